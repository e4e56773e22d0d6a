/*
 * Checks a version file on external storage against the installed version code and, when it is
 * newer, offers to download and install the update. checkUpdate calls isUpdate, which parses the
 * file into the name, url and message fields, then shows a dialog whose update button calls
 * showDownloadDialog. That method calls notification(), which creates the static mHandler and
 * posts an indeterminate progress notification, and then starts the download on a new thread. A
 * DOWNLOAD_FINISH message sent to mHandler leads to installApk, which starts the system installer
 * only if the downloaded APK is signed like the installed app.
 */
package com.alroria.utils;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.alroria.datum.Datum;
import com.veltatec.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

/**
 * @ClassName: UpdateManager
 * @Desc: app更新的管理
 */
public class UpdateManager {
    /**
     * Static, so each new instance replaces the context that every instance uses for resources,
     * dialogs and package lookups.
     */
    private static Context mContext;
    static final int DOWNLOAD = 1;
    static final int DOWNLOAD_FINISH = 2;
    /**
     * installApk looks here for a file named update_name.
     */
    private static String mSavePath = Environment.getExternalStorageDirectory() + "/Download/";

    /**
     * Holds the version file one line per entry; only entries 1 to 4 are parsed. A file longer
     * than 50 lines makes the read loop throw, and the generic catch logs it, so parsing goes on
     * with the first 50 lines.
     */
    String[] update_version = new String[50];
    String update_url = "";
    String update_name = "";
    String update_msg = "";
    Notification notification = null;
    NotificationCompat.Builder notificationBuilder;
    Notification.Builder notifiBuilder;
    NotificationManager notificationManager;
    /**
     * Public and static so code outside this class can post DOWNLOAD and DOWNLOAD_FINISH messages
     * to it; it stays null until notification() runs.
     */
    public static Handler mHandler;
    private FileReader m_Fr;
    private BufferedReader m_Readbuf;

    public UpdateManager(Context context){
        this.mContext = context;
    }

    /**
     * The same id is used to post, refresh and cancel the progress notification.
     */
    private int notiID=214;

    /**
     * bl_showmsg only controls the "no update" message; any exception, including one from a
     * malformed version file, is logged and nothing is shown.
     */
    public void checkUpdate(boolean bl_showmsg) {
        try{
            if (isUpdate()) {
                showNoticeDialog();
            }else{
                if(bl_showmsg){
                    Utils.showMsg(mContext,mContext.getResources().getString(R.string.soft_update_no));
                }
            }
        }catch(Resources.NotFoundException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Entry 0 is never parsed; entries 1 to 4 hold the server version code, file name, download
     * url and change notes, in that order.
     */
    private boolean isUpdate() throws IOException {
        int versionCode = getVersionCode(mContext);
        Log.e("version","-------versionCode-------"+versionCode);
        String filepath= Environment.getExternalStorageDirectory() +"/cloudchat/update/version.xml";
        int i=0;
        try {
            m_Fr = new FileReader(filepath);
            m_Readbuf = new BufferedReader(m_Fr);
            String str = null;
            // Each line goes into the next free slot, starting from slot 0.
            while ((str = m_Readbuf.readLine()) != null) {
                update_version[i] = str;
                i++;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                // Closing the BufferedReader also closes the FileReader it wraps, so only one of
                // them needs closing.
                if (m_Readbuf != null) {
                    m_Readbuf.close();
                } else if (m_Fr != null) {
                    m_Fr.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        // Takes the text between the first '>' and the last '<', so a line "<code>12</code>" gives
        // 12. A missing file leaves the entries null, and parsing them throws to checkUpdate.
        int serviceCode=Integer.parseInt(update_version[1].substring(update_version[1].indexOf(">")+1,update_version[1].lastIndexOf("<")));
        update_name=update_version[2].substring(update_version[2].indexOf(">")+1,update_version[2].lastIndexOf("<"));
        update_url=update_version[3].substring(update_version[3].indexOf(">")+1,update_version[3].lastIndexOf("<"));
        update_msg=update_version[4].substring(update_version[4].indexOf(">")+1,update_version[4].lastIndexOf("<"));
        // Full-width semicolons in the notes become line breaks for the dialog text.
        update_msg=update_msg.replaceAll("；","\n");
        // Strictly greater, so equal version codes report no update.
        return serviceCode > versionCode;
    }

    private int getVersionCode(Context context) {
        // Stays 0 when the lookup fails, so then any positive server code counts as newer.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return versionCode;
    }

    public void showNoticeDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.soft_update_title));
        // Shows the fixed update text, then a heading line and the parsed change notes.
        builder.setMessage(mContext.getResources().getString(R.string.soft_update_info)+"\n\n"+mContext.getResources().getString(R.string.gxnr)+"\n"+update_msg);
        // 更新
        builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        // 稍后更新
        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * notification() runs before the thread starts, so mHandler exists before the download can
     * report its progress.
     */
    private void showDownloadDialog() {
        Utils.showMsg(mContext, mContext.getResources().getString(R.string.start));
        notification();
        new Thread(){
            @Override
            public void run() {
                Utils.download("apk",update_name);
            }
        }.start();
    }
    private String id = "my_channel_01";
    private String name = "智慧云谷";
    /**
     * Low importance, so the progress notification appears without sound.
     */
    int importance = NotificationManager.IMPORTANCE_LOW;
    private String TAG = "智慧云谷";
    /**
     * Builds one notification with an indeterminate progress bar. On Android O and later a channel
     * must be registered first, and the framework builder is used with it. Older versions use the
     * support builder, where the channel id has no effect.
     */
    private  void showNotification(){
        try{
            notificationManager=(NotificationManager)Datum.context.getSystemService(Datum.context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                Log.i(TAG, mChannel.toString());
                notificationManager.createNotificationChannel(mChannel);
                notifiBuilder = new Notification.Builder(Datum.context)
                        .setChannelId(id)
                        //设置通知的标题
                        .setContentTitle(mContext.getResources().getString(R.string.start))
                        //设置通知的内容
                        .setContentText(mContext.getResources().getString(R.string.soft_updating))
                        //设置通知的图标
                        .setSmallIcon(R.drawable.noicon)
                        .setAutoCancel(true)
                        .setProgress(100, 0, true);
                notification = notifiBuilder.build();
            }else {

                notificationBuilder = new NotificationCompat.Builder(Datum.context)
                        //设置通知的标题
                        .setContentTitle(mContext.getResources().getString(R.string.start))
                        //设置通知的内容
                        .setContentText(mContext.getResources().getString(R.string.soft_updating))
                        .setSmallIcon(R.drawable.noicon)
                        .setOngoing(true)
                        .setAutoCancel(true)
                        .setChannelId(id)
                        .setProgress(100,0,true);
                notification =notificationBuilder.build();
            }
            // The built notification is kept in a field so that later DOWNLOAD messages can post
            // it again under the same id.
            notificationManager.notify(notiID,notification);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void notification(){
        try{
            // A Handler built without a Looper binds to the calling thread's Looper, here the
            // thread that handled the dialog click, so handleMessage runs there.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case DOWNLOAD:
                            // 更新进度
                            try{
                                Log.i(TAG,"apk下载中");
                                // Each DOWNLOAD message reposts the same notification under
                                // notiID, and the bar stays indeterminate.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // 显示不确定进度的进度条
                                    notifiBuilder.setProgress(100, 0, true);
                                    notificationManager.notify(notiID,notification);
                                } else {
                                    notificationBuilder.setProgress(100,0,true);
                                    notificationManager.notify(notiID,notification);
                                }

                            }catch(Exception e){
                                Log.e(TAG,"mhandler中的错误为："+e.toString());
                            }
                            break;
                        // Install runs on the handler's thread because it starts an activity and
                        // shows messages.
                        case DOWNLOAD_FINISH:
                            // 安装文件
                            installApk();
                            break;
                        default:
                            break;
                    }
                }
            };
            showNotification();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs only after DOWNLOAD_FINISH. A missing file returns silently. A signer mismatch or any
     * exception shows a failure message instead of starting the installer.
     */
    private void installApk() {
        try{
            // The progress notification is removed before any check, so it goes away even if the
            // install is refused.
            notificationManager.cancel(notiID);
            Log.i(TAG,"调用安装apk文件的方法");
            File apkfile = new File(mSavePath, update_name);
            if (!apkfile.exists())
                return;
            if (!hasSameSigner(apkfile)) {
                Log.e(TAG,"-downapk-签名不一致-");
                Utils.showMsg(mContext, "自动安装失败");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // From Android N, intents may not carry file Uris, so the APK is shared through the
            // FileProvider authority with a read grant. setFlags replaces all flags, so each
            // branch sets only its own flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(mContext, "com.veltatec.fileprovider", apkfile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            }else{
                intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            Datum.setRoom(5);
        }catch(Exception e){
            Log.e(TAG,"-downapk-失败："+e+"-");
            Utils.showMsg(mContext, "自动安装失败");
        }
    }

    /**
     * Returns false if the archive cannot be parsed, has no signatures, or declares a different
     * package name. The lookup of the installed package can throw, and installApk catches that.
     */
    private boolean hasSameSigner(File apkfile) throws PackageManager.NameNotFoundException {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
        if (installed.signatures == null) {
            return false;
        }
        // Compares the signatures as sets, so their order and any duplicates do not change the
        // result; Signature equality compares the encoded bytes.
        return new HashSet<>(Arrays.asList(archive.signatures))
                .equals(new HashSet<>(Arrays.asList(installed.signatures)));
    }
}
