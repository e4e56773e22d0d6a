package com.veltatec;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alroria.datum.Datum;
import com.alroria.file.FileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件选择器: 从存储卡根目录浏览, 点文件夹进入, 点文件则把文件名和所在文件夹放入 Datum
 * (setFilename / setFile_add), 以结果码 1001 返回。
 */
public class FileManager extends Activity {
	private final File root = Environment.getExternalStorageDirectory();
	private ListView list;
	private TextView path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager);
		path = (TextView) findViewById(R.id.file_path);
		list = (ListView) findViewById(R.id.file_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = (File) parent.getItemAtPosition(position);
				if (f.isDirectory()) {
					show(f);
				} else {
					Datum.setFilename(f.getName());
					Datum.setFile_add(f.getParent());
					setResult(1001);
					finish();
				}
			}
		});
		show(root);
	}

	private void show(File dir) {
		File[] children = dir.listFiles();
		List<File> files = new ArrayList<File>();
		File parent = dir.equals(root) ? null : dir.getParentFile();
		if (parent != null) {
			files.add(parent);
		}
		if (children != null) {
			Arrays.sort(children);
			files.addAll(Arrays.asList(children));
		}
		path.setText(dir.getPath());
		list.setAdapter(new FileAdapter(this, files, parent));
	}
}
