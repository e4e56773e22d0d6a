/*
 * Shows a two-option popup built from the taskdialog layout, using the account taken from
 * MainActivity and the application object as the socket connection. The talk option sends an FList
 * request for that account and later opens FuXuanActivity, while the addf option opens AddFriend
 * at once. Both options set Datum's room to 5 before starting the next screen.
 */
package com.veltatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.Utils;

import java.util.TimerTask;

/**
 * 弹出窗口：聊天或添加好友，点击窗口即关闭
 */
public class TaskDialogActivity extends Activity {
    
    public  LinearLayout talk;
    public  LinearLayout addf;
    public  String account="";
    /**
     * Static and reassigned in every onCreate; the cast fails unless the Application is a
     * socketConn.
     */
    static socketConn appUtil;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taskdialog);
        
        talk = (LinearLayout) findViewById(R.id.talk);
        addf = (LinearLayout) findViewById(R.id.addf);
        ExitApplication.getInstance().addActivity(this); 
        account = MainActivity.account;
        appUtil=(socketConn) getApplication();
        
        //请求好友列表，稍后打开选择界面
        talk.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// With account "u1" this builds {"cmd":"FList","id":"u1"} followed by the
					// Datum.getEnd() marker.
					String sendMsgs = "{\"cmd\":\"FList\",\"id\":\""+ account+ "\"}"+ Datum.getEnd();
					try {
						Utils.send(appUtil, sendMsgs);//列出好友列表。
					} catch (Exception e) {
						e.printStackTrace();
						Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
					}
					
					TimerTask listtask = new TimerTask() {
						public void run() {
					        Datum.setRoom(5);
					       	Intent intent = new Intent();
							intent.setClass(TaskDialogActivity.this, FuXuanActivity.class);
							startActivity(intent);
						};
					};
					// The picker opens one second after the FList request on the main thread,
					// even when sending failed.
					Utils.later(TaskDialogActivity.this, listtask, 1000);
				}
		 });
		 //添加好友
         addf.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		Datum.setRoom(5);	
        		Intent intent = new Intent(TaskDialogActivity.this,AddFriend.class);
				startActivity(intent);
			}
		 });
    }
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs only for touches no child view consumed, so taps on the two options do not close
		// the popup.
		finish();
		return true;
	}
}
