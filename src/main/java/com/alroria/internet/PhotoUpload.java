/*
 * Uploads one file as a hand-built multipart/form-data POST, reading every name and path from
 * Datum's static getters at the moment the upload runs. sendByte starts the UploadFile runnable on
 * a new thread. That runnable streams the file and sends progress, and a server reply of "1", to
 * the chat adapter chosen by Datum.getTfile(). On a "0" reply or any exception it starts itself
 * again on another thread. The tries field is shared by those runs, so one instance makes at most
 * MAX_TRIES attempts.
 */
package com.alroria.internet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.alroria.adapter.ChatMsgViewAdapter;
import com.alroria.adapter.OtherChatMsgViewAdapter;
import com.alroria.adapter.QunChatMsgViewAdapter;
import com.alroria.adapter.ZuChatMsgViewAdapter;
import com.alroria.datum.Datum;
import com.loopj.android.http.Base64;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PhotoUpload extends Activity {

private String uploadFile;

private String uploadFile_ulf;

/** 一个文件最多上传几次 (首次加重试) */
private static final int MAX_TRIES = 3;

/**
 * Counts failed runs. Starting at 0, the first and second failures each start a new run (1 < 3, 2
 * < 3) and the third stops (3 is not below 3), so there are three runs at most.
 */
private int tries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       

    }
    
    Runnable UploadFile=new Runnable(){
    	public void run(){
    		String end = "\r\n";
             String twoHyphens = "--";
             // This boundary must match the one declared in the Content-Type header and the
             // closing delimiter.
             String boundary = "*****";
             String tfile=Datum.getTfile();
             // The base name is everything after the last '/': for /sdcard/pic.jpg with id 7 this
             // gives 7_pic.jpg. A path with no '/' is used whole, since lastIndexOf returns -1.
             String imgname=Datum.getId()+"_"+Datum.getUploadFile_ulf().substring(Datum.getUploadFile_ulf().lastIndexOf("/") + 1);
             Log.e("response","-imgname-"+imgname);
             Log.e("response","-Datum.getActionUrl()-"+Datum.getActionUrl());
             HttpURLConnection con = null;
             FileInputStream fStream = null;
             try {
                 // The URL comes from passing Datum.getActionUrl() through socketConn.url.
                 URL url = new URL(socketConn.url(Datum.getActionUrl()));
                 
                 con = (HttpURLConnection) url.openConnection();
                 /* 允许Input、Output，不使用Cache */
                 con.setDoInput(true);
                 con.setDoOutput(true);
                 con.setUseCaches(false);
                 /* 设置传送的method=POST */
                con.setChunkedStreamingMode(1*1024*1024);
                 // Chunked streaming, set just above before the connection is opened, sends the
                 // body in chunks of up to 1 MiB instead of buffering the whole file to learn its
                 // length.
                 con.setRequestMethod("POST");
                 
                 /* setRequestProperty */
                 con.setRequestProperty("Connection", "Keep-Alive");
                 con.setRequestProperty("Accept-Charset", "UTF-8");
                 con.setRequestProperty("contentType", "utf-8");
                 con.setRequestProperty("Content-Type",
                         "multipart/form-data;" + "boundary="
                                 + boundary);

                 /* 设置DataOutputStream */
                 DataOutputStream ds = new DataOutputStream(con.getOutputStream());
                 // The part is laid out as the opening delimiter, a Content-Disposition line with
                 // a URL-encoded filename, a blank line, the raw file bytes, then CRLF and the
                 // closing delimiter with its trailing "--".
                 ds.writeBytes(twoHyphens + boundary + end);
                 // A null tfile throws here, and the outer catch counts it as a failed run that
                 // may be retried.
                 if(tfile.equals("sign_in")){
                  	imgname=Datum.getSignname()+"_"+Datum.getUploadFile_ulf().substring(Datum.getUploadFile_ulf().lastIndexOf("/") + 1);
                  	ds.writeBytes("Content-Disposition: form-data; "
                            + "name=\"uploadfile\";"
                            + "filename=\"" + encode(imgname)
                            + "\"" + end);
                 }
                 else if(tfile.equals("snap")){
                 	ds.writeBytes("Content-Disposition: form-data; "
                            + "name=\"uploadfile\";"
                            + "filename=\"" + encode(imgname)
                            + "\"" + end);
                 }
                 else{
                 	// Any other tfile, including the chat ones, prefixes the base name with the
                 	// IMEI, the id and the file type, joined by underscores.
                 	ds.writeBytes("Content-Disposition: form-data; "
                             + "name=\"uploadfile\";"
                             + "filename=\"" + encode(Datum.getImei()+"_"+Datum.getId()+"_"+Datum.getFile_type()+"_"+Datum.getUploadFile_ulf().substring(Datum.getUploadFile_ulf().lastIndexOf("/") + 1))
                             + "\"" + end);
                 }

                 // This blank line ends the part headers, so the file bytes follow directly.
                 ds.writeBytes(end);

                 /* 取得文件的FileInputStream */
                 uploadFile=Datum.getUploadFile_ulf();
             
                 // A missing file throws here, after the headers are already written, and the
                 // outer catch treats it as a failed run.
                 fStream = new FileInputStream(uploadFile);
                 /* 设置每次写入1024bytes */
                 int bufferSize = 1024;
                 byte[] buffer = new byte[bufferSize];
                 int length = -1;
                 /* 从文件读取数据至缓冲区 */
                 while ((length = fStream.read(buffer)) != -1) {
                 /* 将资料写入DataOutputStream中 */
                    ds.write(buffer, 0, length);
                    // One what 0 message goes out per read of up to 1024 bytes, so a 10 KB file
                    // sends about 10, once a file row has set the adapter's handler2. Tfile values
                    // other than c, z, q and a send no progress.
                    if(tfile.equals("c")){
						Message msg=new Message();
						msg.what=0;
						if (ChatMsgViewAdapter.handler2 != null) ChatMsgViewAdapter.handler2.sendMessage(msg);
                    }
                    else if(tfile.equals("z")){
						Message msg=new Message();
						msg.what=0;
						if (ZuChatMsgViewAdapter.handler2 != null) ZuChatMsgViewAdapter.handler2.sendMessage(msg);
                    }
                    else if(tfile.equals("q")){
						Message msg=new Message();
						msg.what=0;
						if (QunChatMsgViewAdapter.handler2 != null) QunChatMsgViewAdapter.handler2.sendMessage(msg);						
                    }
                    else if(tfile.equals("a")){
						Message msg=new Message();
						msg.what=0;
						if (OtherChatMsgViewAdapter.handler2 != null) OtherChatMsgViewAdapter.handler2.sendMessage(msg);                    	
                    }

                 }

                 Log.e("response","-222222-");
                 ds.writeBytes(end);
                 ds.writeBytes(twoHyphens + boundary + twoHyphens
                         + end);

                 fStream.close();
                 Log.e("response","-000000-");
                 ds.flush();
                 Log.e("response","-999999-");
                 /* 取得Response内容 */
                 ds.close();
                 Log.e("response","-888888-");
                 StringBuffer b = new StringBuffer();
                 Log.e("response","-7777777-");
                
                 // Each response byte becomes one char. A failed read appends '0', which causes
                 // the upload to start again below, as long as tries are left.
                 try{
                 Log.e("response","------");
                 int ch;
                 InputStream is = con.getInputStream();
                     while ((ch = is.read()) != -1) {
                         b.append((char) ch);
                     }
                     is.close();                     
                 }catch(Exception e){
                     Log.e("response","---e---"+e);
                	 b.append('0');                 	
                 }
                 Log.e("response","---b---"+b);
                 // Only the exact text "1" or "0" counts. A reply such as "1\n" or an HTML error
                 // page matches neither, so no success message is sent and no retry starts.
                 if(b.toString().equals("1")){
                	 // Success goes, as what 1, to the same adapter that received the progress
                	 // messages.
                	 if(tfile.equals("c")){
    					Message msg=new Message();
    					msg.what=1;
    					if (ChatMsgViewAdapter.handler2 != null) ChatMsgViewAdapter.handler2.sendMessage(msg);                		 
                	 }
                	 else if(tfile.equals("z")){
         				Message msg=new Message();
     					msg.what=1;
     					if (ZuChatMsgViewAdapter.handler2 != null) ZuChatMsgViewAdapter.handler2.sendMessage(msg);                		 
                	 }
                	 else if(tfile.equals("q")){
     					Message msg=new Message();
       					msg.what=1;
       					if (QunChatMsgViewAdapter.handler2 != null) QunChatMsgViewAdapter.handler2.sendMessage(msg);                    		 
                	 }
                	 else if(tfile.equals("a")){
     					Message msg=new Message();
     					msg.what=1;
     					if (OtherChatMsgViewAdapter.handler2 != null) OtherChatMsgViewAdapter.handler2.sendMessage(msg);                    		 
                	 }
                 }
                 else if(b.toString().equals("0")){
                	 // A "0" reply runs the whole upload again on a new thread, up to MAX_TRIES
                	 // runs in all.
                	 if (++tries < MAX_TRIES) new Thread(UploadFile).start();
                 }

             } catch (Exception e) {
            	 /* 显示异常信息 */
            	 if (++tries < MAX_TRIES) new Thread(UploadFile).start();
            	e.printStackTrace();
             } finally {
                 // On the success path the stream was already closed above, so closing it again
                 // here only matters for runs that threw before that point.
                 if (fStream != null) {
                     try {
                         fStream.close();
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }
                 if (con != null) {
                     con.disconnect();
                 }
             }
    	}
    };

    /**
     * URL-encodes in UTF-8, so spaces become '+' and non-ASCII characters become %XX sequences.
     * Its checked exception reaches the runnable's outer catch.
     */
    private String encode(String value) throws Exception{
        return  URLEncoder.encode(value, "UTF-8");
    }
    /**
     * Returns the Base64 of the UTF-8 bytes of content, or content unchanged if encoding throws.
     */
    public String base64(String content){
        try {
        	content=Base64.encodeToString(content.getBytes("utf-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
        return content;
    }    
    
    /**
     * Each call starts a new thread. The runnable reads Datum only when it runs, so Datum must
     * already hold the file path, action URL and tfile.
     */
    public void sendByte(){
		new Thread(UploadFile).start();
	}
    
    public String getUploadFile_ulf() {
		return uploadFile_ulf;
	}

	public void setUploadFile_ulf(String uploadFile_ulf) {
		this.uploadFile_ulf = uploadFile_ulf;
	}
}
