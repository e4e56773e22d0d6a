/*
 * Runs the sign-in screen. On start it opens the local database, restores a saved account and
 * password from shared preferences, and may jump straight through when a previous jump set the
 * auto flag. The code button and the login button both post numbered messages to one static
 * handler. That handler builds the code-request (what 1) and validation (what 3) URLs, and reads
 * JSON replies (what 2) using the select field to tell which request a reply answers. A successful
 * validation records the account in again and checkedAccount, so a later login with that same
 * account skips validation and calls jump directly.
 */
package com.veltatec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;

import com.alroria.datum.Datum;
import com.alroria.internet.HTTPRequest;
import com.alroria.internet.NetworkAvailable;
import com.alroria.internet.socketConn;
import com.alroria.sms.CountDownButtonHelper;
import com.alroria.sms.RandomCode;
import com.alroria.sms.SMSHttp;
import com.alroria.sms.XmlEntity;
import com.alroria.utils.Encode;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.Utils;

import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */

public class Login extends Activity implements View.OnClickListener {

    private Button mBtnLogin;
    private EditText mAccounts, mPassword;
    /**
     * Passed to the loading screen as the IsRem extra; nothing here changes it from "0".
     */
    private String isrem = "0";
    /**
     * Preferences file holding only the firststart flag, kept apart from the credential file in
     * sp.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private boolean isFirst;
    Socket socket;
    socketConn appUtil;
    /**
     * Credential preferences: ISCHECK, AUTO_ISCHECK, username and password are read from or
     * written to this file.
     */
    private SharedPreferences sp;
    //获取验证码相关
    private EditText code;
    public Button btn_codes;
    /**
     * Static, so the code and login buttons reach it directly; initView replaces it each time it
     * runs.
     */
    public static Handler handler;
    /**
     * Shared with timer(): the task clears count and then cancels and nulls countResetTimer
     * itself.
     */
    public static TimerTask countResetTask;
    public static Timer countResetTimer;
    public static Thread sms;
    /**
     * Locally generated code, used only to build smsMsg; the what 3 branch clears it after sending
     * a validation request.
     */
    public String codes = "";
    public String smsMsg = "";
    /**
     * Number of code requests since the last reset; only a request made while it is 0 starts the
     * three-minute reset timer.
     */
    public int count = 0;
    XmlEntity xmlentity = new XmlEntity();
    /**
     * Set just before each HTTP request and cleared after its reply is handled, so a reply
     * arriving while it is empty changes nothing.
     */
    public String select = "";//0为发送短信，1为验证
    private String TAG = "智慧云谷";

    /**
     * Turns to 1 only after the server accepts a code, letting onClick skip validation while the
     * account still equals checkedAccount.
     */
    private int again = 0;//0为第一次输入，1为已经验证过不需要在输入
    private String checkedAccount;//送去核对验证码的账号
    private DaoSession daoSession;
    private DaoMaster daoMaster;
    private SQLiteDatabase db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // 软键盘自动弹出/隐藏
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Configures Datum with a NUL, carriage return, line feed sequence before the socket is
        // fetched below.
        Datum.setEnd("\0\r\n");
        //greendao 数据库
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(this, "zhyg.db", null);
        // Kept in a field so onDestroy can close it when the activity goes away.
        db = devOpenHelper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        daoSession.getUserDao();

        sp = getSharedPreferences("zhygtext",
                android.content.Context.MODE_MULTI_PROCESS);
        MenuInflater flater = new MenuInflater(Login.this);
        ExitApplication.getInstance().addActivity(this);
        // Assumes the application object is a socketConn; any other application class would throw
        // ClassCastException here.
        appUtil = (socketConn) getApplication();
        socket = appUtil.getSocket();
        Datum.setRoom(0);
        //判断当前安卓版本 api》22|<22
        preferences = getSharedPreferences("zhygrunTimes", MODE_MULTI_PROCESS);
        // Defaults to true, so only the very first launch enters the block; commit writes false
        // synchronously before initView runs.
        isFirst = preferences.getBoolean("firststart", true);
        if (isFirst) {
            isFirst = false;
            editor = preferences.edit();
            editor.putBoolean("firststart", false);
            editor.commit();
            Utils.getSdkVersion();

        }
        initView();

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onResume() {
        super.onResume();

        // Only warns; the screen stays usable with no network.
        if (!NetworkAvailable.isNetworkAvailable(this)) {
            NetworkAvailable.toast(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    public void initView() {
        //初始化
        code = (EditText) findViewById(R.id.edit_code);
        // Tapping the code button reaches codes(View), which is not registered here.
        btn_codes = (Button) findViewById(R.id.btn_codes);
        mBtnLogin = (Button) findViewById(R.id.login_login_btn);
        mBtnLogin.setOnClickListener(this);

        mAccounts = (EditText) findViewById(R.id.login_user_edit);
        mPassword = (EditText) findViewById(R.id.login_passwd_edit);

        // False only before the unconditional write after this block, so from the second launch on
        // the saved fields are always restored.
        if (sp.getBoolean("ISCHECK", false)) {
            try {
                String uname = sp.getString("username", "");
                // A null read falls back to an empty string, so setText and setSelection get valid
                // input.
                if (uname == null) {
                    uname = "";
                }
                mAccounts.setText(uname);
                mAccounts.setSelection(mAccounts.getText().length());
                String upwd = sp.getString("password", "");
                if (upwd == null) {
                    upwd = "";
                }
                mPassword.setText(upwd);
                mPassword.setSelection(mPassword.getText().length());

                // Auto sign-in needs both flags and a non-empty restored account; jump runs here,
                // before the handler below is created.
                if (sp.getBoolean("AUTO_ISCHECK", false)) {
                    if (mAccounts.getText().toString() != null
                            && !mAccounts.getText().toString().equals("")) {
                        jump();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "-登录自动填充出错-" + e.toString() + "--");
            }

        }
        sp.edit().putBoolean("ISCHECK", true).commit();

        // The no-argument Handler binds to the looper of the thread running initView, the main
        // thread when called from onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:

                        // The SMS send blocks on the network, so it runs on its own thread instead
                        // of the handler's.
                        sms = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // Looper.prepare gives this thread a looper for the toast call
                                // below; Looper.loop then keeps the thread alive after the send.
                                Looper.prepare();
                                StringBuffer result = SMSHttp.SendMessage("", "SMS_ACCOUNT_PLACEHOLDER",
                                        "SMS_PASSWORD_PLACEHOLDER", mAccounts.getText().toString(),
                                        smsMsg, "");
                                String resultString1 = result.toString();
                                Log.e(TAG, "发送短信-" + resultString1 + "-");
                                // Seeds each field with the name of the tag to read, then replaces
                                // the entity with the one parsed from the reply.
                                xmlentity.setReturnstatus("returnstatus");
                                xmlentity.setMessage("message");
                                xmlentity.setRemainpoint("remainpoint");
                                xmlentity.setTaskID("taskID");
                                xmlentity.setSuccessCounts("successCounts");
                                xmlentity = SMSHttp.readStringXmlCommon(xmlentity, resultString1);
                                if (xmlentity.getReturnstatus().equals("Success")) {
                                    Utils.showMsg(Login.this, getResources().getString(R.string.code_success));
                                }
                                Log.e(TAG, "-状态" + xmlentity.getReturnstatus() + "返回信息" +
                                        xmlentity.getMessage() + "成功条数" + xmlentity.getSuccessCounts());
                                Looper.loop();
                            }
                        };
                        sms.start();
                        break;
                    case 1:
                        // Marks the coming reply as a code-request answer, so the what 2 branch
                        // reads its result with the first table of messages.
                        select = "0";
                        String command = "http://" + socketConn.HOST + ":" + socketConn.PORT + "/getcaptcha?u=" + mAccounts.getText().toString() + "&pwd=" + Encode.getEncode("MD5", Encode.getEncode("MD5", mPassword.getText().toString())) + "&t=" + 0;
                        HTTPRequest.send(command);
                        break;
                    case 2:
                        // msg.obj must be a JSONObject with a result field. Values 1 to 4 each map
                        // to a string resource, and any other value shows nothing.
                        JSONObject jo = (JSONObject) msg.obj;
                        try {
                        String str = jo.getString("result").toString();
                            if (select.equals("0")) {
                                if (str.equals("1")) {
                                    Utils.showMsg(Login.this, getResources().getString(R.string.send));
                                } else if (str.equals("2")) {
                                    Utils.showMsg(Login.this, getResources().getString(R.string.zhhmmcw));
                                } else if (str.equals("3")) {
                                    Utils.showMsg(Login.this, getResources().getString(R.string.error));
                                } else if (str.equals("4")) {
                                    Utils.showMsg(Login.this, getResources().getString(R.string.onetime));
                                }
                            } else if (select.equals("1")) {
                                if (str.equals("1")) {
                                    // Only result 1 of a validation reply signs in. jump runs
                                    // first and again is set afterwards.
                                    jump();
                                    again = 1;
                                } else if (str.equals("2")) {
                                    Utils.showMsg(Login.this, getResources().getString(R.string.error1));
                                } else if (str.equals("3")) {
                                    Utils.showMsg(Login.this, getResources().getString(R.string.yzmbcz));
                                } else if (str.equals("4")) {
                                    Utils.showMsg(Login.this, getResources().getString(R.string.error));
                                }
                            }
                            select = "";
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        select = "1";
                        // Stores the account being validated, so onClick can tell later whether
                        // the entered account changed.
                        checkedAccount = mAccounts.getText().toString();
                        String command1 = "http://" + socketConn.HOST + ":" + socketConn.PORT + "/validate?u=" + mAccounts.getText().toString() + "&pwd=" + Encode.getEncode("MD5", Encode.getEncode("MD5", mPassword.getText().toString())) + "&captcha=" + code.getText().toString();
                        HTTPRequest.send(command1);
                        // Clears the typed code right after the request is built, so the next
                        // login needs a new entry.
                        code.setText("");
                        codes = "";
                        break;
                }
            }
        };
    }

    /**
     * 获得验证码
     *
     * @param v
     */
    public void codes(View v) {
        // Accepts 7 to 11 characters inclusive: 6 is rejected and 11 passes.
        if (mAccounts.getText().toString().length() < 7 || mAccounts.getText().toString().length() > 11) {
            Utils.showMsg(this, getResources().getString(R.string.zhcd));
        } else if (mPassword.getText().toString().equals("")) {
            Utils.showMsg(this, getResources().getString(R.string.mmbwk));
        } else if (count == 0 || count != 0) {
            // The enclosing branch runs on every request that passes both checks; only the first
            // one in a reset window starts the timer.
            if (count == 0) {
                timer();
            }
            count++;
            // A new code replaces the previous one each time; smsMsg is read only by the what 0
            // branch.
            codes = RandomCode.getSecurityCode();
            smsMsg = getResources().getString(R.string._thislog) + codes + getResources().getString(R.string.veltatec);
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            // Each tap builds a new countdown on btn_codes; when it finishes, the button shows the
            // again text.
            CountDownButtonHelper helper = new CountDownButtonHelper(btn_codes, getResources().getString(R.string.countdown), 60, 1);
            helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                @Override
                public void finish() {
                    btn_codes.setText(getResources().getString(R.string.again));
                }
            });
            helper.start();
        }
    }


    /**
     * 倒计时3分钟
     */
    public void timer() {
        // Runs on the Timer's own thread, not the main thread. It resets count and disposes of its
        // timer so the next request can start a new one.
        countResetTask = new TimerTask() {
            @Override
            public void run() {
                count = 0;
                countResetTimer.cancel();
                countResetTimer = null;
            }
        };
        countResetTimer = new Timer();
        // 1000 × 60 × 3 = 180000 ms, the three minutes after the first request.
        countResetTimer.schedule(countResetTask, 1000 * 60 * 3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_login_btn:
                // Checked in order: empty fields, account length, empty code, then whether
                // validation is still needed.
                if ("".equals(mAccounts.getText().toString()) || "".equals(mPassword.getText().toString())) {
                    Utils.showMsg(this, getResources().getString(R.string.zhmmbwk));
                } else if (mAccounts.getText().toString().length() > 11 || mAccounts.getText().toString().length() < 7) {
                    Utils.showMsg(this, getResources().getString(R.string.zhcd));
                } else if (code.getText().toString().equals("")) {
                    Utils.showMsg(this, getResources().getString(R.string.code_fail));
                } else if ( again == 0 || !mAccounts.getText().toString().equals(checkedAccount)) {
                    // For example, after account A is validated, again is 1 and checkedAccount is
                    // A. Changing the field to B fails the equality test, so validation is posted
                    // again.
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                } else {
                    jump();
                }

                break;
            default:
                break;
        }

    }

    /**
     *  跳转页面
     */
    public void jump() {
        // Written before navigating, so the next initView signs in automatically when a saved
        // account exists.
        sp.edit().putBoolean("AUTO_ISCHECK", true).commit();
        try {
            Log.e(TAG, "--" + socketConn.socketServer.isAlive() + "--");
            // Starts the socket reader before the loading screen opens; any exception is only
            // printed, and navigation is then skipped.
            socketConn.startReader();
                // Blocks the calling thread, the main thread for a button click, for 300 ms before
                // the next screen starts.
                Thread.sleep(300);
                Intent i = new Intent();
                // The account and password go as plain text extras, together with IsRem.
                i.putExtra("Account", mAccounts.getText().toString());
                i.putExtra("Password", mPassword.getText().toString());
                i.putExtra("IsRem", isrem);
                i.setClass(Login.this, LoadingActivity.class);
                startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void regist_mainweixin(View v) {
        Intent intent = new Intent();
        intent.setClass(Login.this, RegistActivity.class);
        startActivity(intent);
    }

    public void forget_passwd(View v) {
        Intent intent = new Intent();
        intent.setClass(Login.this, ForgetActivity.class);
        startActivity(intent);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the shared socket and exits through ExitApplication. The method returns
        // false for every key, so the default key handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (socket != null) {
                    socket.close();
                }
                ExitApplication.getInstance().exit(this);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
        return false;
    }

    // 强制隐藏输入键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // On a touch down, the soft keyboard is hidden when the focused view is an EditText
            // and the touch lands outside it; the event is then dispatched normally.
            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Reached only for actions other than down that no window view consumed.
        return onTouchEvent(ev);
    }

    /**
     * Returns true only for a focused EditText whose window bounds do not contain the touch.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // Fills l with the view's left and top position in window coordinates.
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are strict. For left 100 and width 200, x 150 counts as inside (returns
            // false), while x 100 on the edge counts as outside (returns true).
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }

}
