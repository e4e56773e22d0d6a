/*
 * Renders a chat message list as ListView rows, picking a left or right layout from the message's
 * sender flag and a string type code. getView builds each row, fills text through ExpressionUtil,
 * and wires click and long-click listeners. These listeners play voice archives with MediaPlayer,
 * open, download or share files, and enlarge or share images. Files are stored under the local
 * sel_ folders, and received names are checked with isInside before use. Some rows publish
 * Handlers in public static fields (handler1 to handler4), so other code can update the row that
 * was bound most recently. Voice playback shares the static playState flag and this adapter's
 * media player.
 */
package com.alroria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvolix.Message;

import com.alroria.datum.Datum;
import com.alroria.utils.ExpressionUtil;
import com.alroria.utils.FileSizeUtil;
import com.alroria.utils.Utils;
import com.alroria.voice.ZipUtil;
import com.veltatec.ChatActivity;
import com.veltatec.R;
import com.veltatec.TalkMessageImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天内容
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
	/**
	 * Local folders under external storage for images, voice archives and files; every lookup
	 * appends the message's stored name or, for voice, a name built from the send time.
	 */
	private static String sel_img = Environment.getExternalStorageDirectory()+"/cloudchat/myphoto/";
	private static String sel_voice= Environment.getExternalStorageDirectory()+"/cloudchat/myvoice/";
	private static String sel_file= Environment.getExternalStorageDirectory()+"/cloudchat/myfile/";
	/**
	 * getView reassigns these static handlers while binding rows, so a message posted from
	 * elsewhere reaches only the most recent matching bind: handler2 on an own file row, handler3
	 * on the last row, handler4 on every bind.
	 */
	public static Handler handler2,handler3,handler4;
	/** item类型：自己或对方 */
	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Created on the UI thread when a received file download starts; the worker thread sends 1 to
	 * it so the row shows the file name again.
	 */
	public Handler handler;
	private static final int ITEMCOUNT = 2;
	
	/**
	 * Read directly on every call, so changes the caller makes to this list show up at the next
	 * getCount or getView.
	 */
	private List<Message> coll;
	private LayoutInflater mInflater;
	private Context ctx;
	/**
	 * Voice base name derived from a row's send time on tap; one field for all rows, overwritten
	 * by each tap.
	 */
	String voiceFileName="";
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public TextView textView;
		public ImageView icon;
		public ImageView talkimageview;
		public ImageView chatimg_right,chatimg_left;
		public int isComMsg;
		public String isComMsg_img;
		public String isMsgtype;
	}

	public ChatMsgViewAdapter(Context context, List<Message> coll) {
		ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Flag 1 (the other party) maps to type 0; every other flag value maps to type 1.
	 */
	public int getItemViewType(int position) {
		Message entity = coll.get(position);
		return entity.getIsComMeg()==1?IMsgViewType.IMVT_COM_MSG:IMsgViewType.IMVT_TO_MSG;
	}

	public int getViewTypeCount() {
		return ITEMCOUNT;
	}
	/**
	 * Progress handler for received file downloads, replaced on each download tap.
	 */
	public static Handler handler1;
    private ProgressBar bar;
	private MediaPlayer media;
	private Thread barThread;
	/**
	 * Static, so one play/stop toggle is shared by every row and every adapter instance, while
	 * media belongs to this adapter.
	 */
	private static boolean playState = false;
	int pro = 0;
	private String down_img = "http://chat.example/app/src/img";
	private String down_voice = "http://chat.example/app/src/voice";
	private String down_file = "http://chat.example/app/src/file";
	private String type_file = "file";
	private String type_img = "img";
	private String type_voice = "voice";
	
	private String qz_wz = "2";
	private String qz_img = "_img2_";
	private String qz_voice = "_voice2_";
	private String qz_file = "_file2_";
	private String wz = "1";
	private String img = "_img_";
	private String voice = "_voice_";
	private String file = "_file_";
	private String files="";
	/**
	 * Type codes are compared as strings against getMsgtype() + "", with odd and even pairs:
	 * getView treats 1/2 as text, 3/4 as voice, 5/6 as image and 7/8 as file rows.
	 */
	private String typewz = "1";//文字类型
	private String typeqzwz = "2";//群组文字类型
	private String typevoice = "3";
	private String typeqzvoice = "4";
	private String typeimg = "5";//图片类型
	private String typeqzimg = "6";//群组图片类型
	private String typefile = "7";
	private String typeqzfile = "8";
	/**
	 * Inflates a new row on every call instead of reusing convertView, and fills a fresh
	 * ViewHolder. It then attaches listeners that capture this row's views and this position's
	 * message. Because of that, every Handler created here updates exactly the row built in this
	 * call.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message entity = coll.get(position);
		int isComMsg = entity.getIsComMeg();
		final String isComMsg_img = entity.getIsMsgtype_img();
		final String isMsgtype = entity.getMsgtype() + "";
		ViewHolder viewHolder = new ViewHolder();
        // Flag 1 picks a left layout and any other value a right one; text, voice and file
        // messages share the text layouts. For the other party's group files, the test is a
        // substring match on "8" rather than equality.
        if (isComMsg==1&&(isMsgtype.equals(typewz)||isMsgtype.equals(typeqzwz)||isMsgtype.equals(typevoice)||isMsgtype.equals(typeqzvoice))) {//对方文字
        	convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
		}else if( isComMsg!=1&&(isMsgtype.equals(typewz)||isMsgtype.equals(typeqzwz)||isMsgtype.equals(typevoice)||isMsgtype.equals(typeqzvoice))){//自己文字
    		convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
        }else if(isComMsg==1&&(isMsgtype.equals(typeimg)||isMsgtype.equals(typeqzimg))){//对方图片
			convertView = mInflater.inflate(R.layout.chatting_item_msg_img_left, null);
		}else if(isComMsg!=1&&(isMsgtype.equals(typeimg)||isMsgtype.equals(typeqzimg))){//自己图片
			convertView = mInflater.inflate(R.layout.chatting_item_msg_img_right, null);
		}else if(isComMsg==1&&(isMsgtype.equals(typewz)||isMsgtype.equals(typeqzwz)||isMsgtype.equals(typefile)||isMsgtype.indexOf(typeqzfile)>=0)){//对方文件
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
		}else if(isComMsg!=1&&(isMsgtype.equals(typewz)||isMsgtype.equals(typeqzwz)||isMsgtype.equals(typefile)||isMsgtype.equals(typeqzfile))){//自己文件
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
		}
        viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
        viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
		viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_userhead);
		viewHolder.chatimg_right=(ImageView) convertView.findViewById(R.id.iv_chatimg_right);
		viewHolder.chatimg_left=(ImageView) convertView.findViewById(R.id.iv_chatimg_left);
		viewHolder.isComMsg=isComMsg;
		viewHolder.isComMsg_img=isComMsg_img;
		viewHolder.isMsgtype=isMsgtype;
		convertView.setTag(viewHolder);
	    viewHolder.talkimageview = (ImageView) convertView.findViewById(R.id.talkmessage_imageview);
		viewHolder.tvSendTime.setText(entity.getDate());
		viewHolder.icon.setImageResource(R.drawable.f9);
		// Kept because a voice tap derives the .amr file name from this send-time text.
		final String da = viewHolder.tvSendTime.getText().toString();//语音特有日期
        
		/*--------------------文字--------------------*/
		if(isMsgtype.equals(typewz)||isMsgtype.equals(typeqzwz)||isMsgtype.equals(typevoice)||isMsgtype.equals(typeqzvoice)||isMsgtype.equals(typefile)||isMsgtype.equals(typeqzfile)){
        // Matches f000 to f099 and f100 to f107. If building the spanned text throws, the content
        // keeps the layout's text, and the listeners below capture that text.
        String zhengze = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情
		SpannableString spannableString;
		try {
			spannableString = ExpressionUtil.getExpressionString(ctx,
					entity.getMessage(), zhengze);
			viewHolder.tvContent.setText(spannableString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/*--------------------语音--------------------*/
		if(isMsgtype.equals(typevoice)||isMsgtype.equals(typeqzvoice)){
			viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.BlueViolet));
		}else if(isMsgtype.equals(typefile)||isMsgtype.equals(typeqzfile)){
			
			// Only own file rows (flag 0) get handler2: message 0 shows "uploading..." in Tomato,
			// and message 1 restores the file name in DodgerBlue.
			if(isComMsg==0){
			handler2 = new Handler() {//发送文件handler	
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						viewHolder.tvContent.setText("uploading...");
						viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.Tomato));
						break;
					case 1:
						viewHolder.tvContent.setText(entity.getMessage());
						viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.DodgerBlue));
						break;
					default:
						break;
					}
				}
			};			
				viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.DodgerBlue));
			}else{
				// A received file shows DodgerBlue once a copy exists under sel_file, and Tomato
				// until then.
				if(fileIsExists(sel_file + "/" + isComMsg_img)){
					viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.DodgerBlue));
					}else {
					viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.Tomato));
					}
			}
		}
		// Captured after rendering, so s is the shown text: the voice tap compares it with the
		// yyxx string, and file actions use it as the file name.
		final String s =viewHolder.tvContent.getText().toString();
		final String isMsgtype_temp = viewHolder.isMsgtype;
		final String isComMsg_img_temp = viewHolder.isComMsg_img;
		final int isCommsg_temp = isComMsg;
		 /*--------------------内容长按分享--------------------*/
		 viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {			
			public boolean onLongClick(View v) {
				ArrayList arraylist = new ArrayList();
				arraylist.clear();
				// Text is shared as a string with mode "1"; files are shared as a file Uri with
				// mode "2".
				if(isMsgtype_temp.equals(typewz)||isMsgtype_temp.equals(typeqzwz)){
					arraylist.add(s);
					Utils.share(ctx, arraylist, "1");
				}else if(isMsgtype_temp.equals(typefile)||isMsgtype_temp.equals(typeqzfile)){
					if(isCommsg_temp==0){
					// Takes the text from the first "/" up to the last "_f" as the sender's
					// directory. For example, "u/storage/docs_file_1" gives "/storage/docs".
					String sendDir = isComMsg_img_temp.substring(isComMsg_img_temp.indexOf("/"),isComMsg_img_temp.lastIndexOf("_f"));
					Uri uri =  Uri.fromFile(new File(sendDir + "/" + s)); 
					arraylist.add(uri);
					 Utils.share(ctx, arraylist, "2");
					}else{
						// A name that resolves outside sel_file, such as one containing "../",
						// ends the share here.
						if(!isInside(sel_file, isComMsg_img_temp)){
							return false;
						}
						// A copy under 1 KB counts as not downloaded.
						if(FileSizeUtil.getFileOrFilesSize(sel_file + "/" + isComMsg_img_temp,FileSizeUtil.SIZETYPE_KB)<1){//文件大小小于1则认为此文件不存在，提示未下载
							Utils.showMsg(ctx, ctx.getResources().getString(R.string.notdown));
					    }else {
					    	Uri uri =  Uri.fromFile(new File(sel_file + "/" + isComMsg_img_temp)); 
					    	arraylist.add(uri);
							Utils.share(ctx, arraylist, "2");
					    }
					}
					
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
			});
		 /*--------------------语音--------------------*/
		viewHolder.tvContent.setOnClickListener(new View.OnClickListener( ) {
			public void onClick(View v) {
					/*------------------播放语音-------------------*/
				if(s.equals(ctx.getString(R.string.yyxx))){//语音特有日期
					// Splits the send time at spaces and needs at least one; a time text "A
					// 12:30:45" gives voiceFileName "A_12-30-45".
					String[] ds = da.split(" ");
					String ti = ds[1];
					
					voiceFileName = ds[0] + "_" + ti.replace(":", "-");
					// The first tap plays; a tap while playState is true goes to the stop branch
					// below instead.
					if (playState == false) {
						if(isCommsg_temp==0){
				      		try {
					      		// Own voice: the archive with the same base name is unzipped into
					      		// sel_voice, and its .amr is played. Unzip failures are only
					      		// logged, and playback is still attempted.
					      		ZipUtil.unzip(sel_voice + voiceFileName +".zip",sel_voice );
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
				      		media = new MediaPlayer();
				      		try {
				      			media.setDataSource(sel_voice + voiceFileName + ".amr");
				      			media.prepare();
				      			media.start();
				      			playState = true;
				      			// The listener releases the finished player and clears media only
				      			// if it still points to that player, so a newer player is never
				      			// cleared.
				      			media.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
									public void onCompletion(MediaPlayer mp) {
										playState = false;
										mp.release();
										if (media == mp) {
											media = null;
										}
									}
								});
				      		} catch (Exception e) {
				      			// Releases the failed player so media holds no half-prepared
				      			// instance.
				      			media.release();
				      			media = null;
				      			e.printStackTrace();
				      		}
		                }else if(isCommsg_temp==1){
							try {
				            	// A received name that resolves outside sel_voice stops the tap.
				            	if(!isInside(sel_voice, isComMsg_img_temp)){
				            		return;
				            	}
				            	setFile(sel_voice + isComMsg_img_temp);
					            File file_c = new File(getFile());//查询语音是否存在
					            // Under 1 KB counts as not yet downloaded: this tap only starts a
					            // background download and plays nothing, so a later tap plays the
					            // file.
					            if(FileSizeUtil.getFileOrFilesSize(getFile(),FileSizeUtil.SIZETYPE_KB)<1){//文件大小小于1则认为此文件不存在，开始下载
									new Thread(){
											public void run(){
												Utils.download(type_voice , isComMsg_img_temp);
								    		}
									}.start();
		    				    }else{
					            	try {
					            		// Unzips into myvoice and then plays voiceFileName.amr, so
					            		// playback works only if the archive yields a file named
					            		// after the send time.
					            		ZipUtil.unzip(sel_voice + isComMsg_img_temp,Environment.getExternalStorageDirectory()+"/cloudchat/myvoice");
					        		} catch (IOException e1) {
					        			e1.printStackTrace();
					        		} catch (Exception e1) {
					        			e1.printStackTrace();
					        		}
					    		    	media = new MediaPlayer();
						    	        setFile(sel_voice + voiceFileName+".amr");
						                try {
						                	file_c = new File(getFile());	
						                	media.setDataSource(file_c.getAbsolutePath());
						                	media.prepare();
						                	media.start();
						                	playState = true;
						                	media.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
												public void onCompletion(MediaPlayer mp) {
													if (playState == true) {
														playState = false;
													}
													mp.release();
													if (media == mp) {
														media = null;
													}
												}
											});
						                } 	catch (IllegalArgumentException e) {
						                	  e.printStackTrace();                	
						                } catch (SecurityException e) {
						                    e.printStackTrace();
						                } catch (IllegalStateException e) {
						                    e.printStackTrace();
						                } catch (IOException e) {
						                    e.printStackTrace();
						                }catch (NullPointerException e){
						                	e.printStackTrace();
				        				}catch (Exception e){
				        					e.printStackTrace();
				        				}
		    				    }
	
				         }catch (Exception e){
		                	e.printStackTrace();
		                }
		               }
					}else{
						// Stops and releases a playing player; otherwise it only resets the flag,
						// so the next tap plays again.
						if (media != null && media.isPlaying()) {
							media.stop();
							media.release();
							media = null;
							playState = false;
						}else{
							playState = false;
						}
					}
				}else if(isMsgtype_temp.equals(typefile)||isMsgtype_temp.equals(typeqzfile)){
					/*------------------点击打开文件-------------------*/
					if(isCommsg_temp==0){
						// Same directory extraction as the long-click share.
						String sendDir = isComMsg_img_temp.substring(isComMsg_img_temp.indexOf("/"),isComMsg_img_temp.lastIndexOf("_f"));
						   File file = new File(sendDir + "/" + s);//路径和文件名    
							 openFile(file);
					}else if(isCommsg_temp==1){
					// A received name that resolves outside sel_file ends the tap before any open
					// or download.
					if(!isInside(sel_file, isComMsg_img_temp)){
						return;
					}
					if(fileIsExists(sel_file + "/" + isComMsg_img_temp)){//本地存在，打开文件 
						File file = new File(sel_file + "/" + isComMsg_img_temp);//路径和文件名    
						openFile(file);
		    		    }else{//本地不存在，去下载
	    			    	// Marks the row and records "c" through Datum.setTfile before the
	    			    	// worker thread downloads.
	    			    	viewHolder.tvContent.setText("downloading...");
				        	Datum.setTfile("c");		            	
		                	new Thread() {
			            		public void run() {
			            			// Gives the worker thread a Looper; Looper.loop then blocks,
			            			// so the thread stays alive after the download and the
			            			// completion message.
			            			Looper.prepare();
		    		           	    Utils.download(type_file, isComMsg_img_temp);
		    		           	    handler.sendEmptyMessage(1); // 下载完成, 行内恢复文件名
		    		           	    Looper.loop();
		    	            	}
		    		       }.start();
		                    		        	
			        	// Assigned on the UI thread after the thread starts; case 1 puts the file
			        	// name back in DodgerBlue.
			        	handler = new Handler() {//下载文件handler
	    					public void handleMessage(android.os.Message msg) {
	    						super.handleMessage(msg);
	    						switch (msg.what) {
	    						case 1:
	    							viewHolder.tvContent.setText(entity.getMessage());
	    							viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.DodgerBlue));
	    							break;
	    						}
	    					}
	    				};		
	    				handler1 = new Handler() {//下载文件handler
		    					public void handleMessage(android.os.Message msg) {
		    						super.handleMessage(msg);
		    						switch (msg.what) {
		    						case 1:
		    							// Integer percentage from Datum's sizes: 300 of 1200 gives
		    							// 300*100/1200 = 25. Multiplying first keeps fractions
		    							// from truncating to 0 before scaling.
		    							int temp = Datum.getFilesize()*100 / Datum.getTotalFileSize();
		    							viewHolder.tvContent.setText(temp + "%");
		    							viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.Tomato));
		    							break;
		    						}
		    					}
		    				};
		    			}
					}
					}
				
			}
			});
        }
	/*--------------------图片--------------------*/
		if(isMsgtype.equals(typeimg)||isMsgtype.equals(typeqzimg)){
			// Received image: it is shown from sel_img if a copy of at least 1 KB exists;
			// otherwise it is downloaded in the background and this bind shows nothing. Names
			// resolving outside sel_img skip the whole block.
			if(isComMsg==1){//别人发送的图片，先查询本地，有则显示，没有则下载
				if(isInside(sel_img, isComMsg_img)){
				try {
					final String isComMsg_img_temp = isComMsg_img;
					setFile(sel_img + isComMsg_img);
		            File file_c = new File(getFile());//查询图片是否存在，有则显示，没有则下载
		            if(FileSizeUtil.getFileOrFilesSize(getFile(),FileSizeUtil.SIZETYPE_KB)<1){//文件大小小于1则认为此文件不存在，开始下载
						new Thread(){
								public void run(){
									Utils.download(type_img , isComMsg_img);
					    		}
						}.start();
					}else{
				     Uri uri = Uri.parse(sel_img + isComMsg_img); 
					 viewHolder.chatimg_left.setImageURI(uri);
					 // The Intent carries the image's Uri rather than its pixels, which a camera-sized
					 // photo would make too large to start the enlarged view.
					 final Drawable chatimg_temp1 = viewHolder.chatimg_left.getDrawable();
					 BitmapDrawable bd = (BitmapDrawable) chatimg_temp1;  
					 final Bitmap bm1 = bd.getBitmap();
					 viewHolder.chatimg_left.setOnClickListener(new View.OnClickListener( ) {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("chatimg_temp", uri);
							intent.setClass(ChatActivity.chatActivity, TalkMessageImageView.class);
							ChatActivity.chatActivity.startActivity(intent);//图片放大toalkmessageimageview
						 }
					 });
					}
					 // Attached even while the image is still missing, so a long press before the
					 // download finishes shows the notdown message.
					 viewHolder.chatimg_left.setOnLongClickListener(new View.OnLongClickListener() {//长按分享图片			
						public boolean onLongClick(View v) {
							if(FileSizeUtil.getFileOrFilesSize(sel_img + "/" + isComMsg_img_temp,FileSizeUtil.SIZETYPE_KB)<1){//文件大小小于1则认为此文件不存在，提示未下载
								Utils.showMsg(ctx, ctx.getResources().getString(R.string.notdown));
						    }else {
						    	ArrayList<Uri> arraylist = new ArrayList();
							    Uri uri =  Uri.fromFile(new File(sel_img +"/"+ isComMsg_img_temp)); 
								arraylist.add(uri);
								Utils.share(ctx, arraylist, "2");
						    }
							return false;
						}
						});
				} catch (Exception e) {
					// Any failure in the try block, including a drawable that is not a
					// BitmapDrawable, shows the downloading picture instead.
					viewHolder.chatimg_left.setImageResource(R.drawable.downloading);
					e.printStackTrace();
				}
				}
		    }else if( isComMsg!=1){//自己发送的图片，显示小图，点击放大		
	    		    	// Local name is the text after the last "_" up to and including the last
	    		    	// "g": "x_photo.jpg" gives "photo.jpg".
	    		    	final String name =isComMsg_img.substring(isComMsg_img.lastIndexOf("_")+1,isComMsg_img.lastIndexOf("g")+1);
				        Uri uri = Uri.parse(sel_img + name); 
					    viewHolder.chatimg_right.setImageURI(uri);
				        viewHolder.chatimg_right.setOnClickListener(new View.OnClickListener( ) {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("chatimg_temp", uri);
							intent.setClass(ChatActivity.chatActivity, TalkMessageImageView.class);
							ChatActivity.chatActivity.startActivity(intent);//图片放大toalkmessageimageview
						 }
						});
				    viewHolder.chatimg_right.setOnLongClickListener(new View.OnLongClickListener() {//长按分享图片			
						public boolean onLongClick(View v) {
							ArrayList<Uri> arraylist = new ArrayList();
						    Uri uri =  Uri.fromFile(new File(sel_img + name)); 
							arraylist.add(uri);
							Utils.share(ctx, arraylist, "2");
							return false;
						}
					});
		    } 
		}
		// Only the last message in coll is examined, so only the row bound for it keeps handler3,
		// and it marks that row only while it is still the last.
		// Own images get the warning background, while own voice and file rows get the failure
		// text appended in Tomato.
		if (position == coll.size() - 1) handler3 = new Handler() {//发送图片语音handler
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:	
		            int lastp = coll.size()-1;
		            Message m = coll.get(lastp);
		            String type = m.getMsgtype()+ "";
		            if(position==lastp&&m.getIsComMeg()==0){
						if(!type.equals(typevoice)&&!type.equals(typefile)&&!type.equals(typeqzvoice)&&!type.equals(typeqzfile)){	
						  viewHolder.chatimg_right.setBackgroundResource(R.drawable.warning);
						 }else{
							 viewHolder.tvContent.setText(m.getMessage()  + "\n" + ctx.getResources().getString(R.string.fssb));
							 viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.Tomato));
						 } 
		            }	
					break;
				}
			}
		};	
		// Rebuilt on every bind and ignores the row's views. On message 1, it clears the uploading
		// mark of the last message if that message is the user's own and its date equals
		// Datum.getTime().
		handler4 = new Handler() {//改变上传状态图标handler
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:	
		            int lastp = coll.size()-1;
		            Message ms = coll.get(lastp);
		            if(ms.getIsComMeg()==0 && ms.getDate().equals(Datum.getTime())){
		            	ms.setUploading(0);
		            } 
					break;
				}
			}
		};
		return convertView;
	}
	/**
	 * Canonicalizes both paths and requires the file to start with the base directory plus a
	 * separator. So base "myfile" with name "../a" gives false, and a name resolving to the base
	 * itself also gives false. An IOException gives false too.
	 */
	private static boolean isInside(String base, String name) {
		try {
			File dir = new File(base).getCanonicalFile();
			File f = new File(base, name).getCanonicalFile();
			return f.getPath().startsWith(dir.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/*--------------------查询文件是否存在--------------------*/
	public boolean fileIsExists(String url) {
		try {
			File f = new File(url);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	//open file 
	protected void openFile(File file) { 
		Activity currentActivity = (Activity)ctx;
	  Intent intent = new Intent();     
	  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      
	  intent.setAction(android.content.Intent.ACTION_VIEW);     
	   String type =  getMIMEType(file);      
	   intent.setDataAndType(Uri.fromFile(file),type);      
	   currentActivity.startActivity(intent);
	} 
	/**
	 * Picks a MIME type from the file extension alone; the extension test is case sensitive, so
	 * "A.JPG" falls through to the default.
	 */
	private String getMIMEType(File file) {               
	 	String type="";     
	 	String fName = file.getName();     
	 	/* 取得扩展名*/     
	 	String end=fName.subSequence(fName.lastIndexOf(".")+1,fName.length()).toString(); 
	 	 /* 按扩展名的类型决定MimeType*/     
	 	if(end.equals("apk")) { 
	 		 type = "application/vnd.android.package-archive";
	 	}else if(end.equals("mp3")||end.equals("m4a")||end.equals("mid")||end.equals("xmf")||end.equals("ogg")||end.equals("wav")){        
	 		 type = "audio";    
	 	}else if(end.equals("3gp")||end.equals("mp4")){        
	 		 type = "video";    
	 	}else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")||end.equals("bmp")){        
	 		 type = "image";    
	 	} else{        
	 		 type = "*";     
	 	} 
	
	if(end.equals("apk")) { 
	}else{ 
	 	type += "/*";     
	} 
	 return type;  
	}

	/**
	 * Scratch path shared by the voice and image branches; each caller sets it with setFile right
	 * before reading it.
	 */
	public String getFile() {
		return files;

	}

	public void setFile(String path) {
		files = path;
	}
}
