/*
 * Supplies the rows of a group chat list, choosing a left or right layout from the sender flag and
 * the numeric message type, then binding text with emoticon spans and tap handlers. Taps play
 * voice clips, open or share files and images, or start background downloads into folders under
 * external storage. Each getView call can reassign the static handlers handler1 to handler4, so a
 * message sent to one updates the row bound most recently. playState and media make a tap while a
 * clip plays stop it instead of starting another.
 */
package com.alroria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvolix.ZuMessage;

import com.alroria.datum.Datum;
import com.alroria.utils.ExpressionUtil;
import com.alroria.utils.FileSizeUtil;
import com.alroria.utils.Utils;
import com.alroria.voice.ZipUtil;
import com.veltatec.R;
import com.veltatec.TalkMessageImageView;
import com.veltatec.ZuChatActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 群聊适配器
 *
 */
public class ZuChatMsgViewAdapter extends BaseAdapter {

	private Context ctx;
	private List<ZuMessage> coll;
	private LayoutInflater mInflater;
	/**
	 * Must equal the number of distinct values getItemViewType returns, which is the two
	 * IMsgViewType constants.
	 */
	private static final int ITEMCOUNT = 2;
	/**
	 * Static, so the play/stop state is shared by every adapter instance; it turns true once a
	 * clip starts and false on completion or when a tap stops playback.
	 */
	private static boolean playState = false;
	/**
	 * Player for the clip now playing, or null; completion listeners clear it only if it still
	 * refers to the finished player, so a newer player is kept.
	 */
	private MediaPlayer media;
	/**
	 * Base name of the voice clip, rebuilt from the row's send time on each tap of a voice row.
	 */
	String voiceFileName = "";
	int progress = 0;
	Handler handler;
	/**
	 * These handlers are reassigned while rows are bound, so each one updates only the row bound
	 * last.
	 */
	public static Handler handler1;
	public static Handler handler2;
	public static Handler handler3;
	public static Handler handler4;
	private String down_img = "http://files.example/app/src/img";
	private String down_voice = "http://files.example/app/src/voice";
	private String down_file = "http://files.example/app/src/file";
	/**
	 * Local folders: sel_img and sel_voice end with a slash, while sel_file gets another one added
	 * where it is used, and the file system reads the double slash as one.
	 */
	private String sel_img = Environment.getExternalStorageDirectory()
			+ "/cloudchat/myphoto/";
	private String sel_voice = Environment.getExternalStorageDirectory()
			+ "/cloudchat/myvoice/";
	private String sel_file = Environment.getExternalStorageDirectory()
			+ "/cloudchat/myfile/";
	/**
	 * Category names passed to Utils.download together with the file name.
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
	 * Message type codes, compared with getMsgtype() turned into a string: 3/4 voice, 5/6 image,
	 * 7/8 file, and 1/2 the text rows shared as plain text.
	 */
	private String typewz = "1";
	private String typeqzwz = "2";
	private String typevoice = "3";
	private String typeqzvoice = "4";
	private String typeimg = "5";
	private String typeqzimg = "6";
	private String typefile = "7";
	private String typeqzfile = "8";

	public ZuChatMsgViewAdapter(Context context, List<ZuMessage> coll) {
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
	 * Received messages (getIsComMeg() == 1) map to IMVT_COM_MSG (0) and all others to IMVT_TO_MSG
	 * (1), so the ListView keeps a separate recycle pool for each side.
	 */
	public int getItemViewType(int position) {
		ZuMessage entity = coll.get(position);
		return entity.getIsComMeg() == 1 ? IMsgViewType.IMVT_COM_MSG
				: IMsgViewType.IMVT_TO_MSG;
	}

	public int getViewTypeCount() {
		return ITEMCOUNT;
	}

	/**
	 * Inflates a new layout and builds a new ViewHolder on every call, so listeners and handlers
	 * are attached anew each time; the sender flag and type code choose the layout and which of
	 * the binding sections below run.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ZuMessage entity = coll.get(position);
		final int isComMsg = entity.getIsComMeg();
		final String isComMsg_img = entity.getIsMsgtype_img();
		// Concatenating an empty string gives the string form that the type code fields are
		// compared against.
		final String isMsgtype = entity.getMsgtype() + "";
		final ViewHolder viewHolder = new ViewHolder();

		// Received rows (isComMsg == 1) get left layouts and every other value gets right ones;
		// text and voice share the text layout, and the fifth and sixth branches send file rows to
		// that same layout.
		if (isComMsg == 1
				&& (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz)
						|| isMsgtype.equals(typevoice) || isMsgtype
							.equals(typeqzvoice))) {
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left,null);
		} else if (isComMsg != 1
				&& (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz)
						|| isMsgtype.equals(typevoice) || isMsgtype
							.equals(typeqzvoice))) {
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_text_right, null);
		} else if (isComMsg == 1
				&& (isMsgtype.equals(typeimg) || isMsgtype.equals(typeqzimg))) {
			convertView = mInflater
					.inflate(R.layout.chatting_item_msg_img_left,
							null);
		} else if (isComMsg != 1
				&& (isMsgtype.equals(typeimg) || isMsgtype.equals(typeqzimg))) {
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_img_right, null);
		} else if (isComMsg == 1
				&& (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz)
						|| isMsgtype.equals(typefile) || isMsgtype
							.equals(typeqzfile))) {
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left,null);
		} else if (isComMsg != 1
				&& (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz)
						|| isMsgtype.equals(typefile) || isMsgtype
							.equals(typeqzfile))) {
			convertView = mInflater.inflate(
					R.layout.chatting_item_msg_text_right, null);
		}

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
		// ------------------------------------------------
		viewHolder.tvUserName.setText(entity.getFromUser());
		// Every row shows the same fixed avatar drawable.
		viewHolder.icon.setImageResource(R.drawable.f9);
		if (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz)
				|| isMsgtype.equals(typevoice) || isMsgtype.equals(typeqzvoice)
				|| isMsgtype.equals(typefile)
				|| isMsgtype.equals(typeqzfile)) {
			viewHolder.tvContent.setText(entity.getMessage());
			if (isMsgtype.equals(typevoice) || isMsgtype.equals(typeqzvoice)) {
				viewHolder.tvContent.setTextColor(ctx.getResources().getColor(
						R.color.BlueViolet));
			} else if (isMsgtype.equals(typefile)
					|| isMsgtype.equals(typeqzfile)) {
				// Sent files (isComMsg == 0) show blue at once; received files are coloured by
				// whether the local copy exists.
				if (isComMsg == 0) {
					// A new handler2 bound to this row: message 0 shows "uploading..." in Tomato,
					// message 1 restores the file name in DodgerBlue.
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
								viewHolder.tvContent.setText(entity
										.getMessage());
								viewHolder.tvContent.setTextColor(ctx
										.getResources().getColor(
												R.color.DodgerBlue));
								break;

							}
						}
					};
					viewHolder.tvContent.setTextColor(ctx.getResources()
							.getColor(R.color.DodgerBlue));
				} else {
					// Blue means the file is already in sel_file and Tomato means it still has to
					// be fetched; the click handler below makes the same check.
					if (fileIsExists(sel_file + "/" + isComMsg_img)) {
						viewHolder.tvContent.setTextColor(ctx.getResources()
								.getColor(R.color.DodgerBlue));
					} else {
						viewHolder.tvContent.setTextColor(ctx.getResources()
								.getColor(R.color.Tomato));

					}
				}

			}

			// 解析表情信息
			String zhengze = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情
			// The pattern matches the codes f000 to f099 and f100 to f107 in the text; if the
			// conversion throws, the plain text set above stays.
			try {
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(ctx, entity.getMessage(), zhengze);
				// 通过上面匹配得到的字符串来生成图片资源id
				viewHolder.tvContent.setText(spannableString);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 对文字加点击事件
			final String s = viewHolder.tvContent.getText().toString();
			// The send time and type values are copied into finals for the listeners; s is the
			// text shown, so for a voice row it is the placeholder string the click handler tests.
			final String da = viewHolder.tvSendTime.getText().toString();
			final String isMsgtype_temp = viewHolder.isMsgtype;
			final String isComMsg_img_temp = viewHolder.isComMsg_img;
			final int isCommsg_temp = isComMsg;

			viewHolder.tvContent.setOnLongClickListener(new OnLongClickListener() {

				public boolean onLongClick(View v) {
					ArrayList arraylist = new ArrayList();
					arraylist.clear();
					// Text is shared as a string with mode "1", and files as a Uri list with mode
					// "2".
					if (isMsgtype_temp.equals(typewz)
							|| isMsgtype_temp.equals(typeqzwz)) {
						arraylist.add(s);
						Utils.share(ctx, arraylist, "1");
					} else if (isMsgtype_temp.equals(typefile)
							|| isMsgtype_temp.equals(typeqzfile)) {
						if (isCommsg_temp == 0) {
							// The folder runs from the first "/" to the last "_f", so
							// "x/sd/docs_fname" gives "/sd/docs", and the file name shown is
							// appended to it; a value missing either marker makes substring throw.
							String sendDir = isComMsg_img_temp.substring(
									isComMsg_img_temp.indexOf("/"),
									isComMsg_img_temp.lastIndexOf("_f"));
							Uri uri = Uri.fromFile(new File(sendDir + "/" + s));
							arraylist.add(uri);
							Utils.share(ctx, arraylist, "2");
						} else {

							// A local file under 1 KB counts as not yet downloaded, so the user
							// gets the notdown message instead of a share.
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

					// Returning false leaves the long press unconsumed, so Android also delivers a
					// click when the finger lifts.
					return false;
				}
			});

			viewHolder.tvContent.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// A voice row is recognised by its text equalling the yyxx string, not by its
					// type code.
					if (s.equals(ctx.getString(R.string.yyxx))) {
						// The send time is split at its space and the colons of the second part
						// are replaced, so "A B:C:D" gives "A_B-C-D"; a time with no space makes
						// ds[1] throw.
						String[] ds = da.split(" ");
						String ti = ds[1];
						voiceFileName = ds[0] + "_" + ti.replace(":", "-");
						if (!playState) {
							if (isCommsg_temp == 0) {
								try {
									// Sent clips are zip archives named after the send time; after
									// unzipping into sel_voice, the code plays voiceFileName.amr
									// from the same folder, and a failed unzip is only logged.
									ZipUtil.unzip(sel_voice + voiceFileName+ ".zip", sel_voice);
								} catch (IOException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								media = new MediaPlayer();
								try {
									media.setDataSource(sel_voice + voiceFileName + ".amr");
									media.prepare();
									media.start();
									playState = true;
									media.setOnCompletionListener(new OnCompletionListener() {
										public void onCompletion(MediaPlayer mp) {
											playState = false;
											mp.release();
											if (media == mp) {
												media = null;
											}
										}
									});
								} catch (Exception e) {
									// On any setup failure the player is released and cleared so
									// the next tap creates a new one; playState stays false
									// because it is set only after start() returns.
									media.release();
									media = null;
									e.printStackTrace();
								}

							} else if (isCommsg_temp == 1) {
								try {
									// files is used as scratch, first holding the received archive
									// path and later the extracted .amr path.
									setFile(sel_voice + isComMsg_img_temp);
									File f = new File(getFile());
									// Under 1 KB counts as not downloaded: this tap only starts a
									// background download and plays nothing, so another tap is
									// needed once the file is present.
									if (FileSizeUtil.getFileOrFilesSize(getFile(),FileSizeUtil.SIZETYPE_KB) < 1) {
										new Thread() {
											public void run() {
												Utils.download(type_voice,
														isComMsg_img_temp);
											}
										}.start();
									} else {
										try {
											// The archive is extracted into the same myvoice
											// folder, and then the .amr named from the send time
											// is played, as for sent clips.
											ZipUtil.unzip(
													sel_voice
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
										setFile(sel_voice + voiceFileName
												+ ".amr");
										try {
											File file = new File(getFile());
											media.setDataSource(file.getAbsolutePath());
											media.prepare();
											media.start();
											playState = true;
											media.setOnCompletionListener(new OnCompletionListener() {

												public void onCompletion(
														MediaPlayer mp) {
													if (playState) {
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
							// Stop branch: an active player is stopped, released and cleared, and
							// in either case playState is reset so the next tap can start
							// playback.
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
						if (isCommsg_temp == 0) {
							// Sent files are opened from their source folder, found as in the
							// long-click handler, under the displayed name.
							String sendDir = isComMsg_img_temp.substring(
									isComMsg_img_temp.indexOf("/"),
									isComMsg_img_temp.lastIndexOf("_f"));
							File file = new File(sendDir + "/" + s);
							openFile(file);
						} else if (isCommsg_temp == 1) {
							// Received files open straight from sel_file when present; otherwise a
							// download starts and this row gets the two progress handlers.
							boolean isExists = fileIsExists(sel_file + "/"
									+ isComMsg_img_temp);
							if (isExists) {
								File file = new File(sel_file + "/"
										+ isComMsg_img_temp);
								openFile(file);
							} else {
								viewHolder.tvContent.setText("downloading...");
								// Sets a shared value in Datum just before the download thread
								// starts.
								Datum.setTfile("c");
								new Thread() {
									public void run() {
										// Looper.prepare gives the worker thread a message queue,
										// which Android requires before a Handler is made on that
										// thread; Looper.loop then runs the queue and returns only
										// when the looper quits.
										Looper.prepare();
										Utils.download(type_file,
												isComMsg_img_temp);
										Looper.loop();
									};
								}.start();
								// Message 1 marks the download as finished by restoring the file
								// name in blue.
								handler = new Handler() {
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
										case 1:
											viewHolder.tvContent.setText(entity
													.getMessage());
											viewHolder.tvContent
													.setTextColor(ctx
															.getResources()
															.getColor(
																	R.color.DodgerBlue));
											break;

										}
									}
								};

								handler1 = new Handler() {
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										switch (msg.what) {
										case 1:
											// The percentage uses integer division, so 512 of 2048
											// gives 51200 / 2048 = 25; totalFileSize must be
											// nonzero here.
											int filesize = Datum.getFilesize();
											int totalFileSize = Datum
													.getTotalFileSize();
											int result = (filesize * 100)
													/ totalFileSize;
											viewHolder.tvContent
													.setText(result + "%");
											viewHolder.tvContent
													.setTextColor(ctx
															.getResources()
															.getColor(
																	R.color.Tomato));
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

		// ----------------------------------------------
		if (isMsgtype.equals(typeimg) || isMsgtype.equals(typeqzimg)) {
			// Received images load from sel_img by the name in isComMsg_img.
			if (isComMsg == 1) {
				try {
					final String isComMsg_img_temp = isComMsg_img;
					File f = new File(sel_img + isComMsg_img);
					// Images under 1 KB count as not yet downloaded, so a background download
					// starts each time this row is bound and the layout's own image stays.
					if (FileSizeUtil
							.getFileOrFilesSize(sel_img + isComMsg_img_temp, FileSizeUtil.SIZETYPE_KB) < 1) {

						new Thread() {
							public void run() {
								Utils.download(type_img, isComMsg_img_temp);
							}
						}.start();
					} else {
						// setImageURI loads the local path and getDrawable is cast to
						// BitmapDrawable; any exception in this block, a failed cast included,
						// switches to the downloading placeholder.
						Uri uri_img = Uri.parse(sel_img + isComMsg_img);
						viewHolder.chatimg_left.setImageURI(uri_img);
						Drawable chatimg_temp1 = viewHolder.chatimg_left
								.getDrawable();
						BitmapDrawable bd = (BitmapDrawable) chatimg_temp1;
						final Bitmap bm1 = bd.getBitmap();

						viewHolder.chatimg_left
								.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										Intent intent = new Intent();
										// The Uri goes as a Parcelable extra named chatimg_temp,
										// and the viewer starts from the static zuchatActivity
										// reference rather than ctx.
										intent.putExtra("chatimg_temp", uri_img);
										intent.setClass(
												ZuChatActivity.zuchatActivity,
												TalkMessageImageView.class);
										ZuChatActivity.zuchatActivity
												.startActivity(intent);

									}
								});
					}
					viewHolder.chatimg_left
							.setOnLongClickListener(new OnLongClickListener() {

								public boolean onLongClick(View v) {

									// A long press shares the image only once the local copy
									// reaches 1 KB.
									if (FileSizeUtil.getFileOrFilesSize(
											sel_img + "/" + isComMsg_img_temp,
											FileSizeUtil.SIZETYPE_KB) < 1) {
										Utils.showMsg(
												ctx,
												ctx.getResources().getString(
														R.string.notdown));
									} else {
										ArrayList<Uri> arraylist = new ArrayList<Uri>();
										Uri uri = Uri.fromFile(new File(
												sel_img + "/"
														+ isComMsg_img_temp));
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
		}
		// 对应图片发送
		if (isMsgtype.equals(typeimg) || isMsgtype.equals(typeqzimg)) {
			if (isComMsg != 1) {
				// The name runs from just after the last "_" to the last "g" inclusive, so
				// "u_img_pic.jpg" gives "pic.jpg"; names not ending in "g" are cut short.
				String name = isComMsg_img.substring(isComMsg_img.lastIndexOf("_") + 1,
						isComMsg_img.lastIndexOf("g") + 1);
				Uri uri_img = Uri.parse(sel_img + name);
				viewHolder.chatimg_right.setImageURI(uri_img);
				viewHolder.chatimg_right
						.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("chatimg_temp", uri_img);
								intent.setClass(ZuChatActivity.zuchatActivity,
										TalkMessageImageView.class);
								ZuChatActivity.zuchatActivity
										.startActivity(intent);

							}
						});
				final String name_temp = name;
				viewHolder.chatimg_right
						.setOnLongClickListener(new OnLongClickListener() {

							public boolean onLongClick(View v) {
								ArrayList<Uri> arraylist = new ArrayList<Uri>();
								Uri uri = Uri.fromFile(new File(sel_img
										+ name_temp));
								arraylist.add(uri);
								Utils.share(ctx, arraylist, "2");
								return false;
							}
						});
			}
		}
		// ----------------------------------------------
		if (position == coll.size() - 1) handler3 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					ZuMessage m = coll.get(coll.size() - 1);
					// position is fixed when the row is bound, so the mark applies only while no
					// message has been added since and the last message is one's own.
					if (position == coll.size() - 1 && m.getIsComMeg() == 0) {
						String type = m.getMsgtype() + "";
						if (type.equals(typevoice) || type.equals(typefile)
								|| type.equals(typeqzvoice)
								|| type.equals(typeqzfile)) {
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
		
		// Replaced on every bind; message 1 clears the uploading flag of the last message when it
		// is one's own and its date equals Datum.getTime().
		handler4 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					ZuMessage m = coll.get(coll.size() - 1);
					if (m.getIsComMeg() == 0 && m.getDate().equals(Datum.getTime())) {
						m.setUploading(0);
					}
					break;
				}
			}
		};
		return convertView;
	}

	/**
	 * Holds the looked-up views and the row's flags; a new one is made per getView call and stored
	 * as the view's tag.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public int isComMsg = 1;
		public ImageView icon;
		public ImageView chatimg_right;
		public ImageView chatimg_left;
		public ImageView talkimageview;
		public String isComMsg_img;
		public String isMsgtype;

	}

	/**
	 * Values returned by getItemViewType; the ListView needs them within 0 to ITEMCOUNT - 1.
	 */
	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	// 判断文件是否存在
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

	protected void openFile(File file) {
		// ctx must be an Activity or this cast throws ClassCastException; the file is passed as a
		// file Uri with a type guessed from its extension.
		Activity currentActivity = (Activity) ctx;
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = getMIMEType(file);
		intent.setDataAndType(Uri.fromFile(file), type);
		currentActivity.startActivity(intent);
	}

	private String getMIMEType(File file) {
		String type = "";
		String fName = file.getName();
		String endName = (String) fName.subSequence(fName.lastIndexOf(".") + 1,
				fName.length());
		if (endName.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else
			type = "";

		if (endName.equals("mp3") || endName.equals("m4a")
				|| endName.equals("mid") || endName.equals("xmf")
				|| endName.equals("ogg") || endName.equals("wav")) {
			type = "audio/*";
		} else if (endName.equals("3gp") || endName.equals("mp4")) {
			type = "video/*";
		} else if (endName.equals("jpg") || endName.equals("gif")
				|| endName.equals("png") || endName.equals("jpeg")
				|| endName.equals("bmp")) {
			type = "image/*";
		}
		if (type.equals("")) {
			type = "*/*";
		}
		return type;
	}

	/**
	 * Returns the scratch path last stored by setFile, or an empty string before any call.
	 */
	public String getFile() {
		return files;
	}

	public void setFile(String string) {
		files = string;
	}

}
