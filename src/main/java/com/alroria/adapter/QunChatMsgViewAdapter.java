/*
 * Adapter for a list of group chat messages that builds one row per message and wires the actions
 * on it. getView chooses a left or right layout from the incoming flag (getIsComMeg 1 is incoming)
 * and from the type code string "1" to "8". It then fills text with emoticon spans or loads an
 * image from local storage, and attaches click and long-press listeners that share content, play
 * voice clips or open and download files. Static Handlers (handler1 to handler4) are replaced
 * during binding or clicks and change the bound row's views or the last message's flag on upload,
 * download or failure messages. Voice playback shares the static playState flag, the media player
 * and the files path set through setFile and read through getFile.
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
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvolix.GroupMessage;

import com.alroria.datum.Datum;
import com.alroria.utils.ExpressionUtil;
import com.alroria.utils.FileSizeUtil;
import com.alroria.utils.Utils;
import com.alroria.voice.ZipUtil;
import com.veltatec.QunChatActivity;
import com.veltatec.R;
import com.veltatec.TalkMessageImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QunChatMsgViewAdapter extends BaseAdapter {

	private static final int ITEMCOUNT = 2;
	/**
	 * Each of these is reassigned as rows are bound or clicked, so a message sent to one reaches
	 * only the row that assigned it last.
	 */
	public static Handler handler1, handler2, handler3, handler4;
	/**
	 * Static, so it is shared by every adapter instance. It is true from the moment a clip starts
	 * until the clip completes or a later click stops it.
	 */
	private static boolean playState = false;
	/**
	 * Set to null after release, so a later click never stops or releases a player twice.
	 */
	private MediaPlayer media;
	/**
	 * Built from the send time on a voice click and used as the name of the unpacked .amr clip.
	 */
	String voiceName = "";
	int pro = 0;
	private String down_img = "http://chat.example/app/src/img";
	private String down_voice = "http://chat.example/app/src/voice";
	private String down_file = "http://chat.example/app/src/file";
	/**
	 * Local folders for photos, voice archives and files. Stored attachment names are appended to
	 * them.
	 */
	private String sel_img = Environment.getExternalStorageDirectory()
			.toString() + "/cloudchat/myphoto/";
	private String sel_voice = Environment.getExternalStorageDirectory()
			.toString() + "/cloudchat/myvoice/";

	private String sel_file = Environment.getExternalStorageDirectory()
			.toString() + "/cloudchat/myfile/";
	/**
	 * Type tags passed to Utils.download to choose what is fetched.
	 */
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
	private String files = "";
	/**
	 * Message type codes compared with getMsgtype() as strings, in pairs: text 1/2, voice 3/4,
	 * image 5/6 and file 7/8.
	 */
	private String typewz = "1";
	private String typeqzwz = "2";
	private String typevoice = "3";
	private String typeqzvoice = "4";
	private String typeimg = "5";
	private String typeqzimg = "6";
	private String typefile = "7";
	private String typeqzfile = "8";
	/**
	 * Assigned when a missing incoming file is clicked. Its message 1 puts the file name back in
	 * blue.
	 */
	Handler handler;

	/**
	 * The caller's list is kept by reference, so items the caller adds show up in getCount and in
	 * the last-item checks below.
	 */
	private List<GroupMessage> coll;
	private LayoutInflater mInflater;
	private Context ctx;

	public QunChatMsgViewAdapter(Context context, List<GroupMessage> coll) {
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
	 * Incoming messages (flag 1) map to IMVT_COM_MSG (0). Any other flag maps to IMVT_TO_MSG (1),
	 * which matches the two types counted in getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		GroupMessage entity = coll.get(position);
		if (entity.getIsComMeg() == 1) {
			return IMsgViewType.IMVT_COM_MSG;
		} else {
			return IMsgViewType.IMVT_TO_MSG;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * For type codes 1 to 8 a new layout is inflated on every call: left layouts for incoming rows
	 * and right layouts for sent ones. Text, voice and file rows use the text layout, and image
	 * rows use the img layout.
	 */
	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {

		final GroupMessage entity = coll.get(position);
		final int isComMsg = entity.getIsComMeg();
		// Stored attachment name or path. It is used below to find image, voice and file data on
		// disk.
		final String isComMsg_img = entity.getIsMsgtype_img();
		// Turned into a String so it can be compared with the code strings above.
		final String isMsgtype = entity.getMsgtype() + "";
		if (isComMsg == 1) {
			if (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz)
					|| isMsgtype.equals(typevoice)
					|| isMsgtype.equals(typeqzvoice)) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_left, null);
			} else if (isMsgtype.equals(typeimg) || isMsgtype.equals(typeqzimg)) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_img_left, null);
			} else if (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz)
					|| isMsgtype.equals(typefile) || isMsgtype.equals(typeqzfile)) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_left, null);
			}
		} else {
			if (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz)
					|| isMsgtype.equals(typevoice)
					|| isMsgtype.equals(typeqzvoice)) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_right, null);
			} else if (isMsgtype.equals(typeimg) || isMsgtype.equals(typeqzimg)) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_img_right, null);
			} else if (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz)
					|| isMsgtype.equals(typefile) || isMsgtype.equals(typeqzfile)) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_right, null);
			}

		}

		// A fresh holder is built for each call and stored as the row's tag.
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvSendTime = (TextView) convertView
				.findViewById(R.id.tv_sendtime);
		viewHolder.tvUserName = (TextView) convertView
				.findViewById(R.id.tv_username);
		viewHolder.tvContent = (TextView) convertView
				.findViewById(R.id.tv_chatcontent);
		viewHolder.icon = (ImageView) convertView
				.findViewById(R.id.iv_userhead);
		viewHolder.chatimg_right = (ImageView) convertView
				.findViewById(R.id.iv_chatimg_right);
		viewHolder.chatimg_left = (ImageView) convertView
				.findViewById(R.id.iv_chatimg_left);
		viewHolder.isComMsg = isComMsg;
		viewHolder.isComMsg_img = isComMsg_img;
		viewHolder.isMsgtype = isMsgtype;
		convertView.setTag(viewHolder);
		viewHolder.talkimageview = (ImageView) convertView
				.findViewById(R.id.talkmessage_imageview);
		viewHolder.tvSendTime.setText(entity.getDate());
		viewHolder.tvUserName.setText(entity.getFromUser());
		viewHolder.icon.setImageResource(R.drawable.f9);
		// Text, voice and file rows all show the message text in tvContent and take the listeners
		// built below.
		if (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz)
				|| isMsgtype.equals(typevoice)
				|| isMsgtype.equals(typeqzvoice) || isMsgtype.equals(typefile)
				|| isMsgtype.equals(typeqzfile)) {
			viewHolder.tvContent.setText(entity.getMessage());
			if (isMsgtype.equals(typevoice) || isMsgtype.equals(typeqzvoice)) {
				viewHolder.tvContent.setTextColor(ctx.getResources().getColor(
						R.color.BlueViolet));
			} else if (isMsgtype.equals(typefile)
					|| isMsgtype.equals(typeqzfile)) {
				// For a sent file, handler2 shows "uploading..." in Tomato on message 0 and the
				// file name in DodgerBlue on message 1.
				if (isComMsg == 0) {
					handler2 = new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 0:
								viewHolder.tvContent.setText("uploading...");
								viewHolder.tvContent.setTextColor(ctx
										.getResources().getColor(
												R.color.Tomato));
								break;
							case 1:

								viewHolder.tvContent
										.setText(entity.getMessage());
								viewHolder.tvContent.setTextColor(ctx
										.getResources().getColor(
												R.color.DodgerBlue));

								break;
							default:
								break;
							}

						}
					};
					viewHolder.tvContent.setTextColor(ctx.getResources()
							.getColor(R.color.DodgerBlue));
				} else if (fileIsExists(sel_file + "/" + isComMsg_img)) {
					viewHolder.tvContent.setTextColor(ctx.getResources()
							.getColor(R.color.DodgerBlue));
				} else {
					viewHolder.tvContent.setTextColor(ctx.getResources()
							.getColor(R.color.Tomato));
				}

			}

			// Matches codes f000 to f099 and f100 to f107. If getExpressionString throws, the
			// plain message set above stays.
			String zhengze = "f0[0-9]{2}|f10[0-7]";

			try {
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(ctx, entity.getMessage(), zhengze);
				viewHolder.tvContent.setText(spannableString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Copied into finals for the listeners. The text s is checked against the yyxx string
			// and is also used as a sent file's name.
			final String s = viewHolder.tvContent.getText().toString();
			final String da = viewHolder.tvSendTime.getText().toString();
			final String isMsgtype_temp = viewHolder.isMsgtype;
			final String isComMsg_img_temp = viewHolder.isComMsg_img;
			final int isCommsg_temp = isComMsg;

			// Returning false leaves the long press unconsumed, so Android still delivers the
			// click when the finger lifts.
			View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final ArrayList arraylist = new ArrayList();
					arraylist.clear();
					if (isMsgtype_temp.equals(typewz)
							|| isMsgtype_temp.equals(typeqzwz)) {
						arraylist.add(s);
						// Mode "1" shares plain text. Mode "2" below shares a list of file Uris.
						Utils.share(ctx, arraylist, "1");
					} else if (isMsgtype_temp.equals(typefile)
							|| isMsgtype_temp.equals(typeqzfile)) {
						if (isCommsg_temp == 0) {
							// Takes the stored value from its first "/" up to its last "_f" as the
							// directory.
							String sendDir = isComMsg_img_temp.substring(
									isComMsg_img_temp.indexOf("/"),
									isComMsg_img_temp.lastIndexOf("_f"));
							// For a stored value "x/sdcard/docs_f2" and text "a.pdf", the file is
							// /sdcard/docs/a.pdf. The value must hold a "/" before "_f", or
							// substring throws.
							Uri uri = Uri.fromFile(new File(sendDir + "/"
									+ s));
							arraylist.add(uri);
							Utils.share(ctx, arraylist, "2");
						} else if (isInFolder(sel_file, isComMsg_img_temp)) {
							if (FileSizeUtil.getFileOrFilesSize(sel_file + "/"
									+ isComMsg_img_temp, FileSizeUtil.SIZETYPE_KB) < 1) {
								Utils.showMsg(ctx, ctx.getResources()
										.getString(R.string.notdown));
							} else {
								Uri uri = Uri.fromFile(new File(sel_file + "/"
										+ isComMsg_img_temp));
								arraylist.add(uri);
								Utils.share(ctx, arraylist, "2");
							}
						}
					}
					return false;
				}

			};

			View.OnClickListener onClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When the displayed text equals the yyxx string resource, the row is handled
					// as a voice clip.
					if (s.equals(ctx.getString(R.string.yyxx))) {
						// The send time must contain a space. For "D 13:45:10" the clip name
						// becomes "D_13-45-10".
						String[] ds = da.split(" ");
						String ti = ds[1];
						voiceName = ds[0] + "_" + ti.replace(":", "-");
						if (playState == false) {
							// A sent clip is unpacked from voiceName.zip in sel_voice, and then
							// voiceName.amr in the same folder is played.
							if (isCommsg_temp == 0) {
								try {
									ZipUtil.unzip(sel_voice + voiceName
											+ ".zip", sel_voice);
								} catch (IOException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								media = new MediaPlayer();
								try {
									media.setDataSource(sel_voice + voiceName + ".amr");
									media.prepare();
									media.start();
									playState = true;
									// The listener is set after start(). It clears playState and
									// releases the player, and it nulls media only if media still
									// points to this player.
									media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										public void onCompletion(MediaPlayer mp) {
											playState = false;
											mp.release();
											if (media == mp) {
												media = null;
											}
										}
									});
								} catch (Exception e) {
									// On failure the player is released and dropped, and playState
									// stays false, so the next click starts again.
									media.release();
									media = null;
									e.printStackTrace();
								}

							} else if (isCommsg_temp == 1
									&& isInFolder(sel_voice, isComMsg_img_temp)) {
								try {
									setFile(sel_voice + isComMsg_img_temp);
									File filepath = new File(getFile());
									if (FileSizeUtil
											.getFileOrFilesSize(getFile(), FileSizeUtil.SIZETYPE_KB) < 1) {
										new Thread() {
											public void run() {
												Utils.download(type_voice,
														isComMsg_img_temp);
											}
										}.start();
									} else {
										try {
											// The clip played afterwards is named from the send
											// time and not from the archive, so this relies on the
											// archive unpacking a file with that name.
											ZipUtil.unzip(sel_voice
													+ isComMsg_img_temp,
													Environment
															.getExternalStorageDirectory()
															+ "/cloudchat/myvoice");
										} catch (IOException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}

										media = new MediaPlayer();
										// The path goes through the shared files field, which
										// getFile reads back on the next line.
										setFile(sel_voice + voiceName + ".amr");
										try {
											File convertFile = new File(
													getFile());
											media.setDataSource(convertFile
													.getAbsolutePath());
											media.prepare();
											media.start();
											playState = true;
											media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
												public void onCompletion(
														MediaPlayer mp) {
													if (playState == true) {
														playState = false;
													}
													mp.release();
													if (media == mp) {
														media = null;
													}
												}
											});
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (SecurityException e) {
											e.printStackTrace();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										} catch (NullPointerException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// A click while a clip is flagged as playing stops and releases it. If
							// the player already finished, only the flag is cleared.
							if (media != null && media.isPlaying()) {
								media.stop();
								media.release();
								media = null;
								playState = false;
							} else {
								playState = false;
							}
						}

					} else if (isMsgtype_temp.equals(typefile)
							|| isMsgtype_temp.equals(typeqzfile)) {
						// A sent file opens from the directory held in its stored value, which is
						// cut out in the same way as for sharing.
						if (isCommsg_temp == 0) {
							String sendDir = isComMsg_img_temp
									.substring(
											isComMsg_img_temp.indexOf("/"),
											isComMsg_img_temp.lastIndexOf("_f"));
							File file = new File(sendDir + "/" + s);
							openFile(file);
						} else if (isCommsg_temp == 1
								&& isInFolder(sel_file, isComMsg_img_temp)) {
							// A received file opens if it is already on disk. If not, it is
							// downloaded and its row shows progress.
							if (fileIsExists(sel_file + "/" + isComMsg_img_temp)) {
								File file = new File(sel_file + "/"
										+ isComMsg_img_temp);
								openFile(file);
							} else {
								viewHolder.tvContent.setText("downloading...");
								Datum.setTfile("c");
								new Thread() {
									public void run() {
										// Looper.prepare lets Handlers be created on this download
										// thread, and Looper.loop keeps the thread running after
										// download returns.
										Looper.prepare();
										Utils.download(type_file,
												isComMsg_img_temp);
										Looper.loop();
									}
								}.start();
								// Created on the click's UI thread, so both handlers run their
								// messages there. They are assigned after the download thread
								// starts.
								handler = new Handler() {

									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
										case 1:

											viewHolder.tvContent
													.setText(entity
															.getMessage());
											viewHolder.tvContent
													.setTextColor(ctx
															.getResources()
															.getColor(
																	R.color.DodgerBlue));
											break;
										default:
											break;
										}
									}
								};

								handler1 = new Handler() {

									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
										case 1:
											// The percentage uses integer math. For 512 of 2048 it
											// shows "25%". getTotalFileSize must not be zero, or
											// the division throws.
											int percent = Datum.getFilesize()
													* 100
													/ Datum.getTotalFileSize();
											viewHolder.tvContent
													.setText(percent + "%");
											viewHolder.tvContent.setTextColor(ctx
													.getResources().getColor(
															R.color.Tomato));
											break;
										default:
											break;

										}
									}
								};
							}
						}
					}
				}
			};

			viewHolder.tvContent.setOnLongClickListener(onLongClickListener);
			viewHolder.tvContent.setOnClickListener(onClickListener);
		}
		// For a sent image the file name runs from after the last "_" through the last "g".
		// "a_b_pic.jpg" gives "pic.jpg".
		if ((isMsgtype.equals(typeimg) || isMsgtype.equals(typeqzimg))
				&& isComMsg != 1) {
			final String name = isComMsg_img.substring(
					isComMsg_img.lastIndexOf("_") + 1,
					isComMsg_img.lastIndexOf("g") + 1);



			// The plain path is parsed as a Uri, so the image is loaded from sel_img.
			Uri uri_img = Uri.parse(sel_img + name);
			viewHolder.chatimg_right.setImageURI(uri_img);
			viewHolder.chatimg_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Passes the image's Uri in the Intent rather than the decoded bitmap.
					intent.putExtra("chatimg_temp", uri_img);
					intent.setClass(QunChatActivity.qunchatActivity,
							TalkMessageImageView.class);
					QunChatActivity.qunchatActivity.startActivity(intent);

				}
			});

			// A long press shares the local image file as a single Uri in mode "2".
			viewHolder.chatimg_right
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							final ArrayList arraylist = new ArrayList();
							Uri uri = Uri.fromFile(new File(sel_img + name));
							arraylist.add(uri);
							Utils.share(ctx, arraylist, "2");
							return false;
						}
					});

		} else if ((isMsgtype.equals(typeimg) || isMsgtype.equals(typeqzimg))
				&& isComMsg == 1 && isInFolder(sel_img, isComMsg_img)) {
			try {
				final String isComMsg_img_temp = isComMsg_img;
				final File filepath = new File(sel_img + isComMsg_img);

				// If the file is under 1 KB it is fetched on a background thread and no click
				// listener is set. The image view keeps whatever the layout gives it.
				if (FileSizeUtil.getFileOrFilesSize(sel_img + isComMsg_img_temp,
						FileSizeUtil.SIZETYPE_KB) < 1) {
					new Thread() {
						public void run() {
							Utils.download(type_img, isComMsg_img_temp);
						}
					}.start();
				} else {
					Uri uri_img = Uri.parse(sel_img + isComMsg_img);
					viewHolder.chatimg_left.setImageURI(uri_img);
					Drawable chatimg_temp = viewHolder.chatimg_left
							.getDrawable();
					// If the loaded drawable is null or not a BitmapDrawable, the exception
					// reaches the catch below, which shows the downloading image.
					BitmapDrawable bd = (BitmapDrawable) chatimg_temp;
					final Bitmap bm1 = bd.getBitmap();
					viewHolder.chatimg_left
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.putExtra("chatimg_temp", uri_img);
									intent.setClass(
											QunChatActivity.qunchatActivity,
											TalkMessageImageView.class);
									QunChatActivity.qunchatActivity
											.startActivity(intent);
								}
							});
				}

				// Set whether or not the file is present. Each long press checks the size again,
				// so a file that finishes downloading later can be shared.
				viewHolder.chatimg_left
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								if (FileSizeUtil.getFileOrFilesSize(sel_img
										+ "/" + isComMsg_img_temp, FileSizeUtil.SIZETYPE_KB) < 1) {

									Utils.showMsg(ctx, ctx.getResources()
											.getString(R.string.notdown));
								} else {
									final ArrayList arraylist = new ArrayList();
									Uri uri = Uri.fromFile(new File(sel_img
											+ "/" + isComMsg_img_temp));
									arraylist.add(uri);
									Utils.share(ctx, arraylist, "2");
								}

								return false;
							}
						});
			} catch (Exception e) {
				viewHolder.chatimg_left.setImageResource(R.drawable.downloading);
				e.printStackTrace();
			}

		}

		// handler3 and handler4 are static. They always read the last item of coll, and handler3,
		// set only by the row bound for that item, writes into that row's views while it is still last.
		if (position == coll.size() - 1) handler3 = new Handler() {

			// On message 1 nothing happens unless this row is still last and the last message was
			// sent. Voice and file rows then get the fssb string appended in Tomato, and other
			// rows get a warning background on chatimg_right.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					break;

				case 1:
					GroupMessage m = coll.get(coll.size() - 1);
					if (position == coll.size() - 1 && m.getIsComMeg() == 0) {
						String type = m.getMsgtype() + "";
						if (type.equals(QunChatMsgViewAdapter.this.typevoice)
								|| type.equals(QunChatMsgViewAdapter.this.typefile)
								|| type.equals(QunChatMsgViewAdapter.this.typeqzvoice)
								|| type.equals(QunChatMsgViewAdapter.this.typeqzfile)) {
							viewHolder.tvContent.setText(m.getMessage() + "\n"
									+ ctx.getResources().getString(R.string.fssb));
							viewHolder.tvContent.setTextColor(ctx
									.getResources().getColor(R.color.Tomato));
						} else {
							viewHolder.chatimg_right
									.setBackgroundResource(R.drawable.warning);
						}
					}
					break;
				}
			}
		};

		// Replaced on every getView call and touches no views. On message 1, a sent last message
		// whose date equals Datum.getTime() has its uploading flag set to 0.
		handler4 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 1:
					GroupMessage m = coll.get(coll.size() - 1);

					if (m.getIsComMeg() == 0) {

						if (m.getDate().equals(Datum.getTime())) {

						m.setUploading(0);
						}

					}
					break;

				}
			}
		};

		return convertView;
	}

	/**
	 * Holds one row's views and the message fields that the listeners read. isComMsg starts at 1
	 * but getView always overwrites it.
	 */
	static class ViewHolder {
		public ImageView chatimg_left;
		public ImageView chatimg_right;
		public TextView tvSendTime;
		public String isMsgtype;
		public TextView tvUserName;
		public TextView tvContent;
		public ImageView icon;
		public ImageView talkimageview;
		public int isComMsg = 1;
		public String isComMsg_img;
	}

	/**
	 * Returns true for any existing file or directory at the path. Any exception while checking
	 * gives false.
	 */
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

	/**
	 * Both paths are made canonical, so ".." and links are resolved. The result is true only if
	 * the target lies strictly below the folder. With folder "/s/f", name "a.pdf" passes and
	 * "../x" fails. A null name or an IOException gives false.
	 */
	public static boolean isInFolder(String folder, String name) {
		if (name == null) {
			return false;
		}
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@SuppressWarnings("static-access")
	protected void openFile(File file) {
		Activity currentActivity = (Activity) ctx;
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

		String type = getMIMEType(file);
		intent.setDataAndType( Uri.fromFile(file), type);
		currentActivity.startActivity(intent);
	}

	private String getMIMEType(File file) {

		String type = "";
		String fName = file.getName();
		String end = fName.subSequence(fName.lastIndexOf(".") + 1,
				fName.length()).toString();

		if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else if (end.equals("mp3") || end.equals("m4a") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else {
			type = "*";
		}

		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;

	}

	/**
	 * Shared scratch path that voice playback writes through setFile and reads back right away.
	 */
	public String getFile() {
		return files;
	}

	public void setFile(String files) {
		this.files = files;
	}

	/**
	 * Row type ids returned by getItemViewType. There are two, matching getViewTypeCount.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
}
