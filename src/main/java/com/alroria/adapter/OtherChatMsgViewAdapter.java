/*
 * Binds a list of OtherMessage chat entries to list rows, choosing a left or right layout by
 * whether the message is incoming (getIsComMeg() == 1) and a text, image or file layout by its
 * numeric type code. getView fills each row and wires click and long-click listeners that play
 * voice clips through MediaPlayer after unzipping them, open or share files and images, and start
 * background downloads through Utils.download into folders under external storage. Upload,
 * download-progress and send-failure updates arrive through the public static Handlers, which
 * getView and the click listeners replace as rows are bound or clicked, so each one acts through
 * the closure of the row that set it last. The play/stop state is a static flag shared by every
 * adapter instance.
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

import cn.lorvolix.OtherMessage;

import com.alroria.datum.Datum;
import com.alroria.utils.ExpressionUtil;
import com.alroria.utils.FileSizeUtil;
import com.alroria.utils.Utils;
import com.alroria.voice.ZipUtil;
import com.veltatec.OtherChatActivity;
import com.veltatec.R;
import com.veltatec.TalkMessageImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OtherChatMsgViewAdapter extends BaseAdapter {
    /**
     * Each static handler is reassigned while rows are bound or clicked, so a message posted to it
     * reaches only the row that created it most recently: handler1 shows download progress,
     * handler2 the upload state of an outgoing file, handler3 failure marks on the last row, and
     * handler4 clears the uploading flag of the last message.
     */
    public static Handler handler1;
    public static Handler handler2;
    public static Handler handler3;
    public static Handler handler4;
    /**
     * Instance handler created on an incoming-file click; a what of 1 restores the file name and
     * DodgerBlue colour in the row that started the download.
     */
    Handler handler;
    private String down_img = "http://files.example/app/src/img";
    private String down_voice = "http://files.example/app/src/voice";
    private String down_file = "http://files.example/app/src/file";
    /**
     * Local folders for media. The image and voice paths end with a separator and are joined
     * directly to names, while the file path has none, so the code puts "/" before file names.
     */
    private String sel_img = Environment.getExternalStorageDirectory() + "/cloudchat/myphoto/";
    private String sel_voice = Environment.getExternalStorageDirectory() + "/cloudchat/myvoice/";
    private String sel_file = Environment.getExternalStorageDirectory() + "/cloudchat/myfile/";
    /**
     * Kind argument passed together with a name to Utils.download.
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
     * Type codes compared as strings against getMsgtype() + "". Each qz code is handled like its
     * plain partner: 1/2 text, 3/4 voice, 5/6 image, 7/8 file.
     */
    private String typewz = "1";
    private String typeqzwz = "2";
    private String typevoice = "3";
    private String typeqzvoice = "4";
    private String typeimg = "5";
    private String typeqzimg = "6";
    private String typefile = "7";
    private String typeqzfile = "8";

    private Context ctx;
    /**
     * Must equal the number of distinct values getItemViewType returns, 0 and 1.
     */
    private static final int ITEMCOUNT = 2;// 消息类型的数量

    private List<OtherMessage> coll;// 消息对象数组

    private LayoutInflater mInflater;

    /**
     * Keeps a reference to the caller's list rather than a copy, and ctx is the same context that
     * openFile later casts to Activity.
     */
    public OtherChatMsgViewAdapter(Context context, List<OtherMessage> coll) {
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
     * Incoming messages (isComMeg 1) map to type 0 and all others to 1, matching IMsgViewType and
     * ITEMCOUNT.
     */
    public int getItemViewType(int position) {
        OtherMessage entity = coll.get(position);

        if (entity.getIsComMeg() == 1) {
            return 0;
        } else {
            return 1;
        }

    }


    public int getViewTypeCount() {
        return ITEMCOUNT;
    }

    /**
     * Static, so the play/stop toggle is shared by all instances and rows: while it is true, the
     * next click on any voice row stops playback instead of starting a clip. media belongs to this
     * adapter and is nulled once released.
     */
    private static boolean playState = false;
    private MediaPlayer media;

    /**
     * Builds each row from scratch: inflates a layout, collects its views in a new ViewHolder,
     * sets time, sender and avatar, then branches by type to set content and listeners. Values the
     * listeners need are copied into final locals so each closure keeps the message it was bound
     * to. It also recreates handler4 on every call and handler3 for the last position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final OtherMessage entity = coll.get(position);
        final int isComMsg = entity.getIsComMeg();
        final String isComMsg_img = entity.getIsMsgtype_img();
        final String isMsgtype = entity.getMsgtype() + "";
        final ViewHolder viewHolder = new ViewHolder();

        // Incoming messages use the left layouts, others the right. Text and voice share the text
        // layout; the two file branches are reached only by codes 7 and 8, since text codes match
        // earlier. For any other code convertView stays as passed in.
        if ((isComMsg == 1) && (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz) || isMsgtype.equals(typevoice) || isMsgtype.equals(typeqzvoice))) {
            convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
        } else if ((isComMsg != 1) && (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz) || isMsgtype.equals(typevoice) || isMsgtype.equals(typeqzvoice))) {
            convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
        } else if ((isComMsg == 1) && (isMsgtype.equals(typeimg) || isMsgtype.equals(typeqzimg))) {
            convertView = mInflater.inflate(R.layout.chatting_item_msg_img_left, null);
        } else if ((isComMsg != 1) && (isMsgtype.equals(typeimg) || isMsgtype.equals(typeqzimg))) {
            convertView = mInflater.inflate(R.layout.chatting_item_msg_img_right, null);
        } else if ((isComMsg == 1) && (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz) || isMsgtype.equals(typefile) || isMsgtype.equals(typeqzfile))) {
            convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
        } else if ((isComMsg != 1) && (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz) || isMsgtype.equals(typefile) || isMsgtype.equals(typeqzfile))) {
            convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
        }
        viewHolder.tvSendTime = (TextView) convertView
                .findViewById(R.id.tv_sendtime);
        viewHolder.tvUserName = (TextView) convertView
                .findViewById(R.id.tv_username);
        viewHolder.tvContent = (TextView) convertView
                .findViewById(R.id.tv_chatcontent);

        viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_userhead);
        viewHolder.chatimg_right = (ImageView) convertView.findViewById(R.id.iv_chatimg_right);
        viewHolder.chatimg_left = (ImageView) convertView.findViewById(R.id.iv_chatimg_left);
        viewHolder.isComMsg = isComMsg;
        viewHolder.isComMsg_img = isComMsg_img;
        viewHolder.isMsgtype = isMsgtype;

        // The holder is stored as the tag, but a new holder is built on every call rather than
        // read back from it.
        convertView.setTag(viewHolder);
        viewHolder.talkimageview = (ImageView) convertView.findViewById(R.id.talkmessage_imageview);
        viewHolder.tvSendTime.setText(entity.getDate());
        viewHolder.tvUserName.setText(entity.getFromUser());
        viewHolder.icon.setImageResource(R.drawable.f9);
        //==========
        if (isMsgtype.equals(typewz) || isMsgtype.equals(typeqzwz) || isMsgtype.equals(typevoice) || isMsgtype.equals(typeqzvoice) || isMsgtype.equals(typefile) || isMsgtype.equals(typeqzfile)) {
            viewHolder.tvContent.setText(entity.getMessage());
            //语音消息字体颜色
            if (isMsgtype.equals(typevoice) || isMsgtype.equals(typeqzvoice)) {
                viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.BlueViolet));
            } else if (isMsgtype.equals(typefile) || isMsgtype.equals(typeqzfile)) {
                // For an outgoing file, handler2 lets the sender switch this row between
                // "uploading..." in Tomato (what 0) and the file name in DodgerBlue (what 1).
                if (isComMsg == 0) {
                    handler2 = new Handler() {
                        public void handleMessage(Message msg) {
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
                            }
                        }
                    };
                    viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.DodgerBlue));
                } else {
                    // Incoming file: DodgerBlue means a copy already exists in the local file
                    // folder, Tomato that it has yet to be downloaded.
                    if (fileIsExists(sel_file + "/" + isComMsg_img)) {
                        viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.DodgerBlue));
                    } else {
                        viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.Tomato));
                    }

                }
            }
            //====表情
            String zhengze = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情
            // Replaces emoticon codes with images. The pattern matches f000 to f099 and f100 to
            // f107; if conversion throws, the plain message set above stays.
            try {
                SpannableString spannableString = ExpressionUtil
                        .getExpressionString(ctx, entity.getMessage(), zhengze);
                viewHolder.tvContent.setText(spannableString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Snapshot of what the row shows. s is the text after emoticon conversion, so for file
            // rows it serves as the file name and for voice rows it is compared with
            // R.string.yyxx; da is the send time used to name voice clips.
            final String s = viewHolder.tvContent.getText().toString();
            final String da = viewHolder.tvSendTime.getText().toString();
            final String isMsgtype_temp = viewHolder.isMsgtype;
            final String isComMsg_img_temp = viewHolder.isComMsg_img;
            final int isCommsg_temp = isComMsg;
            //=================分享================
            viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ArrayList arraylist = new ArrayList();
                    arraylist.clear();
                    if (isMsgtype_temp.equals(typewz) || isMsgtype_temp.equals(typeqzwz)) {
                        arraylist.add(s);
                        Utils.share(ctx, arraylist, "1");
                    } else if (isMsgtype_temp.equals(typefile) || isMsgtype_temp.equals(typeqzfile)) {
                        if (isCommsg_temp == 0) {
                            // The directory is taken from the first "/" up to the last "_f". For
                            // example, "ab/sdcard/docs_f1" gives "/sdcard/docs".
                            String sendDir = isComMsg_img_temp.substring(isComMsg_img_temp.indexOf("/"), isComMsg_img_temp.lastIndexOf("_f"));
                            Uri uri = Uri.fromFile(new File(sendDir + "/" + s));
                            arraylist.add(uri);
                            Utils.share(ctx, arraylist, "2");
                        } else {
                            // A received file is shared only when its name resolves inside the
                            // file folder and FileSizeUtil reports at least 1 KB; anything smaller
                            // counts as not yet downloaded.
                            if (!isInFolder(sel_file, isComMsg_img_temp) || FileSizeUtil.getFileOrFilesSize(sel_file + "/" + isComMsg_img_temp, FileSizeUtil.SIZETYPE_KB) < 1) {
                                Utils.showMsg(ctx, ctx.getResources().getString(R.string.notdown));
                            } else {
                                Uri uri = Uri.fromFile(new File(sel_file + "/" + isComMsg_img_temp));
                                arraylist.add(uri);
                                Utils.share(ctx, arraylist, "2");
                            }
                        }
                    }
                    return false;
                }
            });
            //=================点击====================
            viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //语音
                    if (s.equals(ctx.getString(R.string.yyxx))) {
                        // The clip name comes from the send time: "A B:C" splits on the space into
                        // A and B:C, giving d = "A_B-C". The time text must contain a space, or
                        // ds[1] is out of bounds.
                        String[] ds = da.split(" ");
                        String ti = ds[1];
                        d = ds[0] + "_" + ti.replace(":", "-");
                        if (!playState) {
                            // 如果当前播放状态为停止,则开始播放
                            if (isCommsg_temp == 0) {
                                // Sent clip: the archive <d>.zip in the voice folder is unpacked
                                // in place and <d>.amr is then played; unzip errors are only
                                // logged, so playback is still attempted.
                                try {
                                    ZipUtil.unzip(sel_voice + d + ".zip",
                                            sel_voice);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                media = new MediaPlayer();
                                try {
                                    media.setDataSource(sel_voice + d + ".amr");
                                    media.prepare();
                                    media.start();
                                    playState = true;
                                    // Completion clears the shared flag and releases the player;
                                    // media is nulled only if it still points at this player,
                                    // since a later click may have replaced it.
                                    media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            playState = false;
                                            mp.release();
                                            if (media == mp) {
                                                media = null;
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // If setting the source, preparing or starting fails, the
                                    // player is released and playState stays false.
                                    media.release();
                                    media = null;
                                    e.printStackTrace();
                                }
                            } else if (isCommsg_temp == 1 && isInFolder(sel_voice, isComMsg_img_temp)) {
                                try {
                                    // Received clip: files holds the archive path; under 1 KB the
                                    // archive is treated as missing and only a background download
                                    // starts, so the clip can play on a later click.
                                    setFile(sel_voice + isComMsg_img_temp);
                                    File f = new File(getFile());
                                    if (FileSizeUtil.getFileOrFilesSize(getFile(), FileSizeUtil.SIZETYPE_KB) < 1) {
                                        new Thread() {
                                            public void run() {
                                                Utils.download(type_voice, isComMsg_img_temp);
                                            }
                                        }.start();
                                    } else {
                                        try {
                                            // The archive is unpacked into the voice folder and
                                            // the clip is expected to come out as <d>.amr, named
                                            // from the send time rather than from the archive
                                            // name.
                                            ZipUtil.unzip(sel_voice + isComMsg_img_temp, Environment.getExternalStorageDirectory() + "/cloudchat/myvoice");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        media = new MediaPlayer();

                                        setFile(sel_voice + d + ".amr");

                                        try {
                                            File file = new File(getFile());

                                            media.setDataSource(file.getAbsolutePath());
                                            media.prepare();
                                            media.start();
                                            playState = true;
                                            media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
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
                            // A click while playState is true stops and frees the current player;
                            // if the player has already finished, only the flag is reset.
                            if (media != null && media.isPlaying()) {
                                media.stop();
                                media.release();
                                media = null;
                                playState = false;
                            } else {
                                playState = false;
                            }
                        }
                    } else if (isMsgtype_temp.equals(typefile) || isMsgtype_temp.equals(typeqzfile)) {
                        if (isCommsg_temp == 0) {
                            // A sent file is opened from the directory it was sent from, derived
                            // as in the long-press listener, joined with the shown name.
                            String sendDir = isComMsg_img_temp.substring(isComMsg_img_temp.indexOf("/"), isComMsg_img_temp.lastIndexOf("_f"));
                            File f = new File(sendDir + "/" + s);
                            openFile(f);
                        } else if (isCommsg_temp == 1 && isInFolder(sel_file, isComMsg_img_temp)) {
                            if (fileIsExists(sel_file + "/" + isComMsg_img_temp)) {
                                File f2 = new File(sel_file + "/" + isComMsg_img_temp);
                                openFile(f2);
                            } else {
                                // Missing received file: the row shows "downloading...", Datum's
                                // tfile is set to "c" and the download runs on a new thread.
                                viewHolder.tvContent.setText("downloading...");
                                Datum.setTfile("c");
                                new Thread() {
                                    public void run() {
                                        // Looper.prepare lets code on this thread create Handlers;
                                        // Looper.loop then serves that thread's queue until it is
                                        // quit, so the thread keeps running after the download
                                        // returns.
                                        Looper.prepare();
                                        Utils.download(type_file, isComMsg_img_temp);
                                        Looper.loop();
                                    }

                                }.start();
                                // Both handlers are created on the thread that runs onClick, the
                                // main thread, so messages posted to them from the download thread
                                // are handled there and may touch the row's views.
                                handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        switch (msg.what) {
                                            case 1:
                                                viewHolder.tvContent.setText(entity.getMessage());
                                                viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.DodgerBlue));
                                                break;
                                        }
                                    }
                                };
                                handler1 = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        switch (msg.what) {
                                            case 1:
                                                // Integer percentage: a size of 350 out of a total
                                                // of 1000 gives 350 * 100 / 1000 = 35, shown as
                                                // "35%".
                                                int result = Datum.getFilesize() * 100 / Datum.getTotalFileSize();
                                                viewHolder.tvContent.setText(result + "%");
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
        // Received image whose name resolves inside the image folder. Under 1 KB it is fetched in
        // the background and the row keeps its layout default; otherwise it is loaded from disk
        // and a click opens TalkMessageImageView with the image Uri in the extra chatimg_temp.
        if ((isMsgtype.equals(typeimg) || isMsgtype.equals(typeqzimg)) && isComMsg == 1 && isInFolder(sel_img, isComMsg_img)) {
            try {
                final String isComMsg_img_temp = isComMsg_img;
                File f1 = new File(sel_img + isComMsg_img);

                if (FileSizeUtil.getFileOrFilesSize(sel_img + isComMsg_img_temp, FileSizeUtil.SIZETYPE_KB) < 1) {
                    new Thread() {
                        public void run() {
                            Utils.download(type_img, isComMsg_img_temp);
                        }
                    }.start();
                } else {
                    Uri uri_img = Uri.parse(sel_img + isComMsg_img);
                    viewHolder.chatimg_left.setImageURI(uri_img);

                    Drawable chatimg_temp = viewHolder.chatimg_left.getDrawable();
                    // setImageURI must leave a BitmapDrawable here; a different drawable, or none,
                    // throws, and the catch below then shows the downloading image.
                    BitmapDrawable bd = (BitmapDrawable) chatimg_temp;
                    final Bitmap bm1 = bd.getBitmap();
                    viewHolder.chatimg_left.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("chatimg_temp", uri_img);
                            intent.setClass(OtherChatActivity.otherchatActivity, TalkMessageImageView.class);
                            OtherChatActivity.otherchatActivity.startActivity(intent);
                        }
                    });

                }
                viewHolder.chatimg_left.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (FileSizeUtil.getFileOrFilesSize(sel_img + "/" + isComMsg_img_temp, FileSizeUtil.SIZETYPE_KB) < 1) {
                            Utils.showMsg(ctx, ctx.getResources().getString(R.string.notdown));
                        } else {
                            ArrayList arraylist = new ArrayList();
                            Uri uri = Uri.fromFile(new File(sel_img + "/" + isComMsg_img_temp));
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
        } else if ((isMsgtype.equals(typeimg) || isMsgtype.equals(typeqzimg)) && isComMsg != 1) {
            // The sent image's name is cut from the stored value between the last "_" and the last
            // "g" inclusive: "x_photo.png" gives "photo.png". The value needs a "g" after its last
            // "_".
            String name = isComMsg_img.substring(isComMsg_img.lastIndexOf("_") + 1, isComMsg_img.lastIndexOf("g") + 1);
            Uri uri_img = Uri.parse(sel_img + name);
            viewHolder.chatimg_right.setImageURI(uri_img);

            viewHolder.chatimg_right.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("chatimg_temp", uri_img);
                    intent.setClass(OtherChatActivity.otherchatActivity, TalkMessageImageView.class);
                    OtherChatActivity.otherchatActivity.startActivity(intent);
                }
            });
            final String name2 = name;
            // Sent images are shared with no size check, unlike received ones.
            viewHolder.chatimg_right.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ArrayList arraylist = new ArrayList();
                    Uri uri = Uri.fromFile(new File(sel_img + name2));
                    arraylist.add(uri);
                    Utils.share(ctx, arraylist, "2");
                    return false;
                }
            });
        }
        // handler3 is static and set by the row bound for the last message, whose views it changes
        // only while that row is still the last.
        // Voice and file types get the R.string.fssb note in Tomato, and other types get a warning
        // background.
        if (position == coll.size() - 1) handler3 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // coll is read when the message is handled, so the position check below
                        // compares against the list's current size.
                        OtherMessage m = coll.get(coll.size() - 1);
                        if (position == coll.size() - 1 && m.getIsComMeg() == 0) {
                            String type = m.getMsgtype() + "";
                            if ((type.equals(typevoice)) || type.equals(typefile) || type.equals(typeqzvoice) || type.equals(typeqzfile)) {
                                viewHolder.tvContent.setText(m.getMessage() + "\n" + ctx.getResources().getString(R.string.fssb));
                                viewHolder.tvContent.setTextColor(ctx.getResources().getColor(R.color.Tomato));
                            } else {
                                viewHolder.chatimg_right.setBackgroundResource(R.drawable.warning);
                            }
                        }
                        break;
                }
            }

        };
        // Recreated on every bind whatever the position, since it touches only the data list: when
        // the last message is outgoing and its date text equals Datum.getTime(), its uploading
        // flag is set to 0.
        handler4 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        OtherMessage m = coll.get(coll.size() - 1);
                        if (m.getIsComMeg() == 0) {
                            String time = m.getDate();
                            if (time.equals(Datum.getTime())) {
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
     * True only when base plus name resolves, after canonicalisation, to a path strictly inside
     * base: with base /s/voice, "a.amr" gives /s/voice/a.amr and passes, while "../x" gives /s/x
     * and fails. An IOException while resolving also returns false.
     */
    private boolean isInFolder(String base, String name) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String path = new File(base, name).getCanonicalPath();
            return path.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null path or any exception during the check reports false.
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
     * ctx must be an Activity, since it is cast before the viewer is started. The intent views the
     * file Uri with a MIME type chosen by getMIMEType, so the system picks a viewer by extension.
     */
    protected void openFile(File file) {
        Activity currentActivity = (Activity) ctx;
        Intent intent = new Intent();

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 设置intent的Action属性
        intent.setAction(Intent.ACTION_VIEW);
        // 获取文件file的MIME类型
        String type = getMIMEType(file);
        // 设置intent的data和Type属性。
        intent.setDataAndType(Uri.fromFile(file), type);
        // 跳转
        currentActivity.startActivity(intent);

    }

    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        // 取得扩展名
        String end = fName.subSequence(fName.lastIndexOf(".") + 1,
                fName.length()).toString();
        // 按扩展名的类型决定MIME_TYPE
        if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            if (end.equals("mp3") || end.equals("m4a") || end.equals("mid")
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
            type += "/*";
        }
        return type;
    }

    /**
     * Views and type values of one row; isComMsg defaults to 1, the incoming value.
     */
    static class ViewHolder {
        public TextView tvSendTime;
        public TextView tvUserName;
        public TextView tvContent;
        public ImageView icon;
        public int isComMsg = 1;
        public String isComMsg_img;
        public String isMsgtype;
        public ImageView talkimageview;
        public ImageView chatimg_left;
        public ImageView chatimg_right;
    }

    /**
     * Names for the values getItemViewType returns: 0 for an incoming message, 1 for any other.
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;

    }

    /**
     * Scratch path for the received-voice click branch: it first holds the archive path, then the
     * .amr path to play.
     */
    public String getFile() {
        return files;
    }

    public void setFile(String string) {
        files = string;
    }

    /**
     * Stem of the most recently clicked voice clip, built from its send time; kept per adapter and
     * overwritten on each voice click.
     */
    String d = "";
    int pro = 0;

}
