/*
 * Looks up how the logged-in account relates to one contact in the local SQLite tables, then sends
 * the matching add, move or delete request to the server. onCreate opens a greenDAO session on a
 * shared helper, reads child_name and child_id from the intent, and registers five receivers that
 * parse replies into Datum and then unregister themselves. The move and del handlers call
 * getFriend first; the temp value it sets picks both the request and which name list (names from
 * selG, gnames from selW_G or selW_G1) a popup spinner shows, so a list method must run before its
 * dialog. Each request's delayed task checks the stored cmd and result code, and for deletes and
 * moves writes a success into the friend, message or work_group tables.
 */
package com.veltatec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.Friend;
import cn.lorvolix.FriendDao;
import cn.lorvolix.Message;
import cn.lorvolix.MessageDao;
import cn.lorvolix.WorkGroup;
import cn.lorvolix.WorkGroupDao;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.TDate;
import com.alroria.utils.Utils;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action screen for one contact or work group, given by the childname and childid extras: chat,
 * add as friend, move and delete. Each request goes out through Utils.send. Its reply arrives as a
 * broadcast that is stored in Datum, and a task posted to the main thread reads it 3000 ms later.
 */
public class ChildChange extends Activity {
    /**
     * Scratch lists behind the spinners: selG refills Frinamelist with friend group names, and
     * selW_G or selW_G1 refill WGnamelist with work group names. Each method clears its list first
     * and then copies it into names or gnames, so each array matches that method's latest query.
     */
    List Frinamelist;
    List WGnamelist;

    /**
     * Static, so it is built on the first onCreate in the process and reused by every later
     * instance of this screen; each onCreate still takes its own writable database, DaoMaster and
     * session from it.
     */
    private static DaoMaster.DevOpenHelper helper;
    /**
     * All raw SQL below runs on this handle, and the greenDAO delete in delW_M goes through a DAO
     * created on the same database.
     */
    private SQLiteDatabase db;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private FriendDao friendDao;
    private MessageDao messageDao;
    private WorkGroupDao workgroupDao;


    /**
     * Both come from the launching intent's extras and stay fixed for the life of the screen.
     * child_id is matched against friend_id and member_id in the queries, and child_name against
     * friend_name and gname.
     */
    private String child_name;
    private String child_id;
    /**
     * Account id of the logged-in user, taken from the application object; every query filters on
     * it through user_id or userid, and every request puts it in the id field.
     */
    String account;
    private Spinner move_name;
    Button add_f, move_ok, move_no;
    private ArrayAdapter<String> adapter;
    /**
     * Arrays the spinner adapters are built from; the selection listeners index them by spinner
     * position, so each dialog must use the array filled just before it opens. Both stay null
     * until their list method has run.
     */
    String[] names;
    String[] gnames;
    /**
     * Text of the last spinner selection, shared by both dialogs; the confirm handlers pass it to
     * selid, sel and updateF. It keeps its old value when the current list is empty and no
     * selection event fires.
     */
    String name = "";
    /**
     * Relation code written by getFriend and read by move, del and add_f. It starts at -1, for
     * which move and del do nothing, and getFriend writes it only when a query matches, so a value
     * from an earlier call stays when none does.
     */
    int temp = -1;
    /**
     * Holds the payload of whichever receiver ran last; each receiver overwrites it before
     * parsing.
     */
    String str;
    socketConn appUtil;

    /**
     * At most one popup is kept here; each dialog method dismisses the current one before building
     * and showing its replacement, and the confirm buttons and delayed tasks dismiss it through
     * this field.
     */
    public PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_change);
        if (helper == null) {
            helper = new DaoMaster.DevOpenHelper(getApplicationContext(), "zhyg.db", null);
        }
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        friendDao = daoSession.getFriendDao();
        messageDao = daoSession.getMessageDao();
        workgroupDao = daoSession.getWorkGroupDao();

        Frinamelist = new ArrayList();
        WGnamelist = new ArrayList();
        // The cast needs the application class of this app to be socketConn, or onCreate throws
        // ClassCastException; the same object is passed to every Utils.send call below.
        appUtil = (socketConn) getApplication();
        account = appUtil.getAccount();
        // Room is set to 5 while this screen is active; talk changes it to 1, and the move
        // dialogs' confirm and cancel buttons change it to 0.
        Datum.setRoom(5);
        ExitApplication.getInstance().addActivity(this);
        add_f = (Button) findViewById(R.id.add_f);
        Intent getChild_data = getIntent();
        // A missing extra leaves null here; String.valueOf then turns it into the text null
        // wherever it is bound as a query argument.
        child_name = getChild_data.getStringExtra("childname");
        child_id = getChild_data.getStringExtra("childid");
        // child_id is stored twice: Frid is read by DEL_F and by the changeF request, Id by
        // add_f's addF request. getFriend may write Id again, each time with child_id, and delM
        // and updateF clear Frid after a successful reply.
        Datum.setFrid(child_id);
        Datum.setId(child_id);
        // With a friend row already present for this contact, the add button is hidden, so add_f
        // can only be tapped for contacts without one.
        if (IsFriend()) {
            add_f.setVisibility(View.GONE);
        }
        // Each reply kind gets its own receiver instance, registered once per onCreate. Because
        // every receiver unregisters itself in onReceive, only the first broadcast of each kind
        // reaches this screen.
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.zhyg.client.removefriend");
        registerAppReceiver(new MyBroadcastReceiver1(), intentFilter1);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.zhyg.client.changeF_G");
        registerAppReceiver(new MyBroadcastReceiver2(), intentFilter2);

        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("com.zhyg.client.changeWG_member");
        registerAppReceiver(new MyBroadcastReceiver3(), intentFilter3);

        IntentFilter intentFilter4 = new IntentFilter();
        intentFilter4.addAction("com.zhyg.client.delW_F");
        registerAppReceiver(new MyBroadcastReceiver4(), intentFilter4);

        IntentFilter intentFilter5 = new IntentFilter();
        intentFilter5.addAction("com.zhyg.client.addfriend");
        registerAppReceiver(new MyBroadcastReceiver5(), intentFilter5);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists only from API 33. With it, broadcasts sent by other apps
        // are not delivered to these receivers. Older versions have no such flag and take only
        // senders that hold the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Manifest.permission.C2D_MESSAGE, null);
        }
    }

    public boolean IsFriend() {
        int count = 0;
        // count(...) without GROUP BY yields exactly one row, so the loop reads a single value;
        // any nonzero count means at least one friend row links account to child_id and the method
        // returns true. Example: two duplicate friend rows give count 2, still true.
        String sql = "select count(friend_id) as count from friend" + " where user_id=? and friend_id=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(child_id)});
        try {
            while (c.moveToNext()) {
                count = c.getInt(c.getColumnIndex("count"));
            }
        } finally {
            c.close();
        }
        if (count == 0) {
            return false;
        } else
            return true;
    }

    /**
     * Takes the removefriend reply; it writes the same Datum fields as MyBroadcastReceiver4, so
     * the cmd stored with them tells DEL_F (delF) apart from the work-group deletes (delW_F).
     */
    public class MyBroadcastReceiver1 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            str = intent.getStringExtra("removefriend");
            str.trim();
            getResult1(str);
            unregisterReceiver(this);//注销广播接收器
        }
    }

    /**
     * Parses the reply into Datum statics, where the delayed task reads it. A malformed reply or a
     * missing key is dropped without a message, and Datum keeps its previous values.
     */
    private void getResult1(String str) {
        try {
            JSONObject json_data = new JSONObject(str);
            String delfricmd_response = json_data.getString("cmd");
            String delfri_response = json_data.getString("result");
            Datum.setDelfricmd_response(delfricmd_response);
            Datum.setDelfri_response(delfri_response);
        } catch (JSONException e) {
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the changeF_G reply for a friend-group move; it shares its Datum fields with
     * MyBroadcastReceiver3.
     */
    public class MyBroadcastReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            str = intent.getStringExtra("changeF_G");
            str.trim();
            getResult2(str);
            unregisterReceiver(this);//注销广播接收器
        }
    }

    /**
     * Parses like getResult1, but into the changeF_G pair that createDialogMove's delayed task
     * reads; that task acts only when the stored cmd is changeF.
     */
    private void getResult2(String str) {
        try {
            JSONObject json_data = new JSONObject(str);
            String changeF_Gcmd_response = json_data.getString("cmd");
            String changeF_G_response = json_data.getString("result");
            Datum.setChangeF_Gcmd_response(changeF_Gcmd_response);
            Datum.setChangeF_G_response(changeF_G_response);
        } catch (JSONException e) {
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the changeWG_member reply sent after a work-group move.
     */
    public class MyBroadcastReceiver3 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            str = intent.getStringExtra("changeWG_member");
            str.trim();
            getResult3(str);
            unregisterReceiver(this);//注销广播接收器
        }
    }

    /**
     * Writes the same changeF_G pair as getResult2, so a changeWG_member reply overwrites a
     * changeF reply and the reverse; changeDialogMove's task checks for cmd changeWG_member before
     * using the result.
     */
    private void getResult3(String str) {
        try {
            JSONObject json_data = new JSONObject(str);
            String changeF_Gcmd_response = json_data.getString("cmd");
            String changeF_G_response = json_data.getString("result");
            Datum.setChangeF_Gcmd_response(changeF_Gcmd_response);
            Datum.setChangeF_G_response(changeF_G_response);
        } catch (JSONException e) {
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the delW_F reply for leaving a work group or removing a member.
     */
    public class MyBroadcastReceiver4 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            str = intent.getStringExtra("delW_F");
            str.trim();
            getResult4(str);
            unregisterReceiver(this);//注销广播接收器
        }
    }

    /**
     * Fills the delfri pair shared with getResult1; DEL_CY and DEL_Z act when cmd is delW_F, DEL_F
     * when it is delF.
     */
    private void getResult4(String str) {
        try {
            JSONObject json_data = new JSONObject(str);
            String delfricmd_response = json_data.getString("cmd");
            String delfri_response = json_data.getString("result");
            Datum.setDelfricmd_response(delfricmd_response);
            Datum.setDelfri_response(delfri_response);
        } catch (JSONException e) {
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the addfriend reply that add_f's delayed task reads.
     */
    public class MyBroadcastReceiver5 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            str = intent.getStringExtra("addfriend");
            str.trim();
            getResult5(str);
            unregisterReceiver(this);//注销广播接收器
        }
    }

    /**
     * Fills the addfri pair; the task in add_f compares cmd with addF and maps results 1, 401, 407
     * and 408 to messages.
     */
    private void getResult5(String str) {
        try {
            JSONObject json_data = new JSONObject(str);
            String cmd_response = json_data.getString("cmd");   //获取应答信息
            String addfri_response = json_data.getString("result");
            Datum.setAddfricmd_response(cmd_response);
            Datum.setAddfri_response(addfri_response);
        } catch (JSONException e) {
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //选择分组的ID
    public void selid(String name) {
        // Scans every friend group of the account and copies the groupid of each row whose _group
        // equals the given name into Herd_id, so with duplicate group names the last row returned
        // wins. When no row matches, Herd_id keeps whatever was set before, and that value goes
        // into the changeF request.
        String sql = "select _group,groupid from fri_group" + " where user_id='" + account + "'";
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                String _group = c.getString(c.getColumnIndex("_group"));
                String groupid = c.getString(c.getColumnIndex("groupid"));
                if (_group.equals(name)) {
                    Datum.setHerd_id(groupid);
                }
            }
        } finally {
            c.close();
        }
    }

    /*发起聊天*/
    public void talk(View v) {
        // Room 1 is set before the chat opens; the chat gets the contact through the fname and fid
        // extras.
        Datum.setRoom(1);
        Intent intent = new Intent();
        intent.putExtra("fname", child_name);
        intent.putExtra("fid", child_id);
        intent.setClass(this, ChatActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so leaving the chat does not return
        // here.
        finish();
    }

    /*
      移动  分为移动到其它姓名栏 移动到单位组织
     */
    public void move(View v) {
        // getFriend refreshes temp right before the branch. 0 and 3 fill gnames and open the
        // work-group dialog, 3 leaving out the group named like the contact; 2 fills names for the
        // friend-group dialog; 1 first asks which kind of move through moveDialog. For -1 or any
        // other value nothing happens.
        getFriend();
        if (temp == 0) {
            selW_G();
            changeDialogMove();
        } else if (temp == 1) {
            moveDialog();
        } else if (temp == 2) {
            selG();
            createDialogMove();
        } else if (temp == 3) {
            selW_G1();
            changeDialogMove();
        }
    }

    /*
 移动人员 姓名栏
 */
    public void moveDialog() {
        // Dismissing the old popup first keeps a single popup on screen and frees the field for
        // the new one.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // With a null root the attachToRoot flag has no effect, and inflate returns the inflated
        // layout itself, which becomes the popup content.
        ViewGroup menuView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.move_person, null, true);
        LinearLayout linearlayout = (LinearLayout) menuView.findViewById(R.id.ll_btn);

        Button move_fri = (Button) menuView.findViewById(R.id.move_fri);
        Button move_cy = (Button) menuView.findViewById(R.id.move_cy);
        // Each choice fills its list before the next dialog is built, because createDialogMove and
        // changeDialogMove build their adapters from names and gnames at that moment.
        move_fri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selG();
                popupWindow.dismiss();
                createDialogMove();
            }
        });

        move_cy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selW_G();
                popupWindow.dismiss();
                changeDialogMove();
            }
        });
        // Menu closes the popup; returning true also consumes every other key this layout
        // receives.
        linearlayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        break;
                }
                return true;
            }
        });

        // The last argument makes the popup focusable, so it takes key events and touches inside
        // it.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so the popup closes on outside touches and the back key,
        // which older platform versions do only when one is set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        View decorView = getWindow().getDecorView();
        // Only on API level 24 is the popup shifted from center by one sixth of the width and one
        // quarter of the height; on a 1080x1920 screen that is 180 px right and 480 px down. Every
        // other level centers it without offset.
        if (android.os.Build.VERSION.SDK_INT == 24) {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int height = metric.heightPixels;
            int width = metric.widthPixels;
            popupWindow.showAtLocation(decorView, Gravity.CENTER, width / 6, height / 4);
        } else {
            popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
        }
        popupWindow.update();
    }

    /**
     * 查找并显示出分组
     */
    public void selG() {
        // Clearing first keeps repeated calls from appending duplicates. An account with no friend
        // groups yields an empty names array, and its spinner then offers nothing to pick.
        Frinamelist.clear();

        String sql = "select _group from fri_group where user_id='" + account + "'";
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                String _group = c.getString(c.getColumnIndex("_group"));
                Frinamelist.add(_group);
            }
            names = new String[Frinamelist.size()];
            for (int i = 0; i < Frinamelist.size(); i++) {
                names[i] = Frinamelist.get(i).toString();
            }
        } finally {
            c.close();
        }
    }

    /**
     * 获取组织群名
     */
    public void selW_G() {
        WGnamelist.clear();
        // Only rows whose isMember equals 0 are listed. Example: rows (A, 0), (B, 1) and (C, 0)
        // give gnames {A, C}.
        String sql = "select gname,isMember from work_group" + " where userid='" + account + "'";
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                String group = c.getString(c.getColumnIndex("gname"));
                String isMember = c.getString(c.getColumnIndex("isMember"));
                if (isMember.equals("0")) {
                    WGnamelist.add(group);
                }
            }
            gnames = new String[WGnamelist.size()];
            for (int i = 0; i < WGnamelist.size(); i++) {
                gnames[i] = WGnamelist.get(i).toString();
            }
        } finally {
            c.close();
        }
    }

    /**
     * 获取组织群名(不包含当前群)
     */
    public void selW_G1() {
        // Same query as selW_G, but the group named like the contact is also left out. Example:
        // rows (A, 0) and (B, 0) with child_name B give gnames {A}.
        WGnamelist.clear();
        String sql = "select gname,isMember from work_group" + " where userid='" + account + "'";
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                String group = c.getString(c.getColumnIndex("gname"));
                String isMember = c.getString(c.getColumnIndex("isMember"));
                if (isMember.equals("0") && !group.equals(child_name)) {
                    WGnamelist.add(group);
                }
            }
            gnames = new String[WGnamelist.size()];
            for (int i = 0; i < WGnamelist.size(); i++) {
                gnames[i] = WGnamelist.get(i).toString();
            }
        } finally {
            c.close();
        }
    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            // arg2 is the spinner position and indexes names, the array createDialogMove built
            // this adapter from. Spinner also reports its first selection after layout, so name
            // can hold the first entry without a user pick.
            name = names[arg2];
        }

        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }


    //改变单位组织
    class SpinnerSelectedListener1 implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            // Same as SpinnerSelectedListener, but indexes gnames for the work-group dialog.
            name = gnames[arg2];
        }

        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }

    public void add_f(View v) {
        // getFriend runs here too so temp reflects the current tables; only temp 2 stops the
        // request, and in that case the message matching the server's 407 answer is shown without
        // sending anything.
        getFriend();
        if (temp == 2) {
            Utils.showMsg(getApplicationContext(),
                    getResources().getString(R.string.hyycz));
        } else {
            // The request is a JSON object built by concatenation with fields cmd, id, name, frid
            // and time, followed by the Datum.getEnd suffix; frid comes from Datum.getId, which
            // onCreate set to child_id.
            String sendMsgs = "{\"cmd\":\"" + "addF" + "\",\"id\":\"" + account + "\",\"name\":\""
                    + Datum.getUsername() + "\",\"frid\":\"" + Datum.getId() + "\",\"time\":\""
                    + TDate.getDate(TDate.getDate()) + "\"}" + Datum.getEnd();
            try {
                // Only the result code is reset; the stored cmd stays, so once any addfriend reply
                // has been stored, the task's null branch is not taken and a missing new reply
                // matches none of the codes.
                Datum.setAddfri_response("");
                Utils.send(appUtil, sendMsgs);

                Utils.showMsg(getApplicationContext(),
                        getResources().getString(R.string.sqzfwq));

                TimerTask task = new TimerTask() {
                    public void run() {
                        // Utils.later runs this on the main thread. The check runs
                        // 3000 ms after sending whether or not the reply has arrived; a reply that
                        // comes later is stored but not reported.
                        // Null means no addfriend reply has been stored. A result code other than
                        // the four listed shows nothing.
                        if (Datum.getAddfricmd_response() != null) {
                            if (Datum.getAddfricmd_response().equals("addF")) {
                                if (Datum.getAddfri_response().equals("1")) {
                                    Utils.showMsg(
                                            getApplicationContext(),
                                            getResources().getString(
                                                    R.string.sqytj));

                                } else if (Datum.getAddfri_response().equals(
                                        "401")) {
                                    Utils.showMsg(
                                            getApplicationContext(),
                                            getResources().getString(
                                                    R.string.fwqcw));
                                } else if (Datum.getAddfri_response().equals(
                                        "407")) {
                                    Utils.showMsg(
                                            getApplicationContext(),
                                            getResources().getString(
                                                    R.string.hyycz));
                                } else if (Datum.getAddfri_response().equals(
                                        "408")) {
                                    Utils.showMsg(
                                            getApplicationContext(),
                                            getResources().getString(
                                                    R.string.zhbcz));
                                }
                            }
                        } else {
                            Utils.showMsg(
                                    getApplicationContext(),
                                    getResources().getString(R.string.fwqljsb));
                        }
                    }
                };
                Utils.later(ChildChange.this, task, 3000);
                // The activity finishes right after scheduling, but the task still runs on the
                // main thread. It shows its messages through the application context.
                finish();
            } catch (Exception e1) {
                e1.printStackTrace();
                Utils.showMsg(getApplicationContext(), getResources()
                        .getString(R.string.yfwqljsb));
            }
        }
    }


    public void del(View v) {
        // temp picks the delete: 0 leaves the group through DEL_CY, 2 deletes the friend through
        // DEL_F, 3 removes the member through DEL_Z, and 1 asks which through delDialog. Each
        // direct case finishes right after scheduling; other values do nothing.
        getFriend();
        if (temp == 0) {
            DEL_CY();
            finish();
        } else if (temp == 1) {
            delDialog();
        } else if (temp == 2) {
            DEL_F();
            finish();
        } else if (temp == 3) {
            DEL_Z();
            finish();
        }
    }

    /**
     * 显示删除
     * 删除亲友
     */
    public void delDialog() {
        // Same popup setup as moveDialog, with two buttons that each send one delete and then
        // close both the popup and the screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        ViewGroup menuView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.del_person, null, true);
        LinearLayout linearlayout = (LinearLayout) menuView.findViewById(R.id.ll_btn);

        Button del_fri = (Button) menuView.findViewById(R.id.del_fri);
        Button del_cy = (Button) menuView.findViewById(R.id.del_cy);
        del_fri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DEL_F();
                popupWindow.dismiss();
                finish();
            }
        });

        del_cy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DEL_CY();
                popupWindow.dismiss();
                finish();
            }
        });
        linearlayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        if (popupWindow != null && popupWindow.isShowing()) {

                            popupWindow.dismiss();
                        }
                        break;
                }
                return true;
            }
        });

        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        View decorView = getWindow().getDecorView();
        if (android.os.Build.VERSION.SDK_INT == 24) {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int height = metric.heightPixels;
            int width = metric.widthPixels;
            popupWindow.showAtLocation(decorView, Gravity.CENTER, width / 6, height / 4);
        } else {
            popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
        }
        popupWindow.update();
    }

    /*判断与对方的关系，结果存入temp：
     * 1：既是亲友又是群成员
     * 0：群成员
     * 3：isMember为0的群组记录
     * 2：仅为亲友
     * */
    public void getFriend() {
        // t marks whether an earlier query returned rows; each later query runs only while t is
        // still 0, so the first step with any row decides. A row that matches but carries another
        // isMember value sets t without changing temp.
        int t = 0;
        // First step: the contact is a member (member_id) of a work group whose gname also appears
        // as a friend_name of this account. A row with isMember 1 stores its Gid and the contact
        // id in Datum and gives temp 1.
        String sql = "select Gid,gname,userid,isMember from friend" + " join work_group" + " on user_id=userid and friend_name=gname" +
                " where userid=? and member_id=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(child_id)});
        if (c == null) {
            t = 0;
        } else {
            try {
                while (c.moveToNext()) {
                    int gid = c.getInt(c.getColumnIndex("Gid"));
                    String isMember = c.getString(c.getColumnIndex("isMember"));
                    if (isMember.equals("1")) {
                        Datum.setGid(gid);
                        Datum.setId(child_id);
                        temp = 1;
                    }
                    t = 1;
                }
            } finally {
                c.close();
            }

        }
        if (t == 0) {
            // Second step, member rows alone: isMember 1 gives temp 0 and stores Gid and Id,
            // isMember 0 gives temp 3 and stores only Gid. With several rows the last one decides
            // temp and Gid. Example: a single row with Gid 12 and isMember 0 leaves temp 3 and
            // Datum Gid 12.
            String sql1 = "select Gid,isMember from work_group" + " where userid=? and member_id=?";
            Cursor c1 = db.rawQuery(sql1, new String[]{String.valueOf(account), String.valueOf(child_id)});
            try {
                while (c1.moveToNext()) {
                    int gid = c1.getInt(c1.getColumnIndex("Gid"));
                    String isMember = c1.getString(c1.getColumnIndex("isMember"));
                    if (isMember.equals("1")) {
                        Datum.setGid(gid);
                        Datum.setId(child_id);
                        temp = 0;
                    } else if (isMember.equals("0")) {
                        Datum.setGid(gid);
                        temp = 3;
                    }
                    t = 1;
                }
            } finally {
                c1.close();
            }

        }
        if (t == 0) {
            // Last step: any friend row for child_id gives temp 2. If no step matched, temp keeps
            // its previous value.
            String sql1 = "select count(*) as count from friend" + " where user_id=? and friend_id=?";
            Cursor c1 = db.rawQuery(sql1, new String[]{String.valueOf(account), String.valueOf(child_id)});
            int count = 0;
            while (c1.moveToNext()) {
                count = c1.getInt(c1.getColumnIndex("count"));
                if (count != 0) {
                    temp = 2;
                }
            }
            c1.close();
        }

    }

    /**
     * 删除亲友,同时删除消息记录
     */
    public void DEL_F() {
        // Builds a delF request for Datum.getFrid, the id onCreate set from child_id.
        String sendMsgs = "{\"cmd\":\"" + "delF" + "\",\"id\":\"" + account + "\",\"frid\":\"" + Datum.getFrid() + "\"}" + Datum.getEnd();
        try {
            // Clearing the stored cmd makes the task report an error unless a delete reply arrives
            // within 3000 ms; a reply whose cmd is delW_F makes this task show nothing.
            Datum.setDelfricmd_response(null);
            Utils.send(appUtil, sendMsgs);

            Utils.showMsg(getApplicationContext(),
                    getResources().getString(R.string.zzfwfwq));

            TimerTask task = new TimerTask() {
                public void run() {
                    if (Datum.getDelfricmd_response() != null) {
                        if (Datum.getDelfricmd_response().equals("delF")) {
                            // On result 1 the local friend row goes first, then the messages; delM
                            // receives Frid before it clears it.
                            if (Datum.getDelfri_response().equals("1")) {
                                Utils.showMsg(getApplicationContext(), getResources().getString(R.string.sccg));
                                delF();
                                delM(Datum.getFrid());
                            } else if (Datum.getDelfri_response().equals("401")) {
                                Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
                            }
                        }
                    } else {
                        Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
                    }
                }

            };
            Utils.later(ChildChange.this, task, 3000);

        } catch (Exception e1) {
            e1.printStackTrace();
            Utils.showMsg(getApplicationContext(), getResources()
                    .getString(R.string.yfwqljsb));
        }
    }


    /**
     * 退出当前单位组织
     */
    public void DEL_CY() {
        // The gid field carries child_id here, while DEL_Z sends the Gid that getFriend stored.
        String sendMsgs = "{\"cmd\":\"" + "delW_F" + "\",\"id\":\"" + account + "\",\"gid\":\"" + child_id + "\"}" + Datum.getEnd();
        try {
            Datum.setDelfricmd_response(null);
            Utils.send(appUtil, sendMsgs);
            Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zzfwfwq));

            TimerTask task = new TimerTask() {
                public void run() {
                    if (Datum.getDelfricmd_response() != null) {
                        if (Datum.getDelfricmd_response().equals("delW_F")) {
                            if (Datum.getDelfri_response().equals("1")) {
                                Utils.showMsg(getApplicationContext(), getResources().getString(R.string.sccg));
                                // delW_M deletes the local work_group rows whose Gid equals
                                // Datum's Gid and then resets that Gid to 0; GList is requested
                                // afterwards, and any exception from that send is caught with no
                                // message.
                                delW_M(Datum.getGid());
                                String sendMsgs = "{\"cmd\":\"" + "GList" + "\",\"id\":\"" + account + "\"}" + Datum.getEnd();
                                try {
                                    Utils.send(appUtil, sendMsgs);
                                } catch (Exception e) {

                                }
                            } else if (Datum.getDelfri_response().equals("401")) {
                                // Result 401 and, below, 414 each have their own message; other
                                // codes show nothing.
                                Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
                            } else if (Datum.getDelfri_response().equals("414")) {
                                Utils.showMsg(getApplicationContext(), getResources().getString(R.string.qxbz));
                            }
                        }
                    } else {
                        Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqljsb));
                    }
                }
            };
            Utils.later(ChildChange.this, task, 3000);
        } catch (Exception e1) {
            e1.printStackTrace();
            Utils.showMsg(getApplicationContext(), getResources()
                    .getString(R.string.yfwqljsb));
        }
    }

    /*
     删除组成员
     */
    public void DEL_Z() {
        // The gid comes from Datum.getGid, which getFriend stored for the matching work_group row
        // when it set temp 3.
        String sendMsgs = "{\"cmd\":\"" + "delW_F" + "\",\"id\":\"" + account + "\",\"gid\":\"" + Datum.getGid() + "\"}" + Datum.getEnd();
        try {
            Datum.setDelfricmd_response(null);
            Utils.send(appUtil, sendMsgs);
            Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zzfwfwq));

            TimerTask task = new TimerTask() {
                public void run() {
                    if (Datum.getDelfricmd_response() != null) {
                        if (Datum.getDelfricmd_response().equals("delW_F")) {
                            if (Datum.getDelfri_response().equals("1")) {
                                Utils.showMsg(getApplicationContext(), getResources().getString(R.string.sccg));
                                // On success only local rows are removed; no GList request
                                // follows, unlike DEL_CY.
                                delW_M(Datum.getGid());
                            } else if (Datum.getDelfri_response().equals("401")) {
                                Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
                            }
                        }
                    } else {
                        Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
                    }
                }
            };
            Utils.later(ChildChange.this, task, 3000);
        } catch (Exception e1) {
            e1.printStackTrace();
            Utils.showMsg(getApplicationContext(), getResources()
                    .getString(R.string.yfwqljsb));
        }
    }

    /**
     * The loop only checks whether a friend row of this account has child_name. The delete itself
     * removes this account's row for child_id and runs once per matching row; the runs after the
     * first remove nothing more.
     */
    public void delF() {
        String sql = "select friend_name from friend where user_id='" + account + "'";
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                String friend_name = c.getString(c.getColumnIndex("friend_name"));
                if (friend_name.equals(child_name)) {
                    db.execSQL("delete from friend where user_id=? and friend_id=?",
                            new Object[]{account, child_id});
                }
            }
        } finally {
            c.close();
        }
    }


    public void delW_M(int id) {
        // Selects this account's rows with Gid equal to id and deletes only when that Gid also
        // equals Datum's current Gid. The greenDAO delete matches on Gid alone, so it removes
        // every work_group row with that Gid, whatever its userid. Example: id 12 with Datum Gid
        // 12 deletes all rows of Gid 12; with Datum Gid 0 nothing is deleted.
        String sql = "select Gid from work_group where userid='" + account + "' and Gid='" + id + "'";
        Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                int gid = c.getInt(c.getColumnIndex("Gid"));
                if (gid == Datum.getGid()) {
                    QueryBuilder qb = workgroupDao.queryBuilder();
                    DeleteQuery bd = qb.where(WorkGroupDao.Properties.Gid.eq(gid)).buildDelete();
                    // Entities already loaded into this session are not detached by this call.
                    bd.executeDeleteWithoutDetachingEntities();
                }
            }
        } finally {
            c.close();
        }
        Datum.setDelfri_response("");
        // After this, any later read of Datum's Gid sees 0 until getFriend sets it again.
        Datum.setGid(0);
    }

    /**
     * 删除亲友同时删除与该亲友的消息记录
     *
     * @param fri_id 亲友ID
     */
    public void delM(String fri_id) {
        // Selects messages between account and fri_id; the ORDER BY has no effect on what gets
        // deleted. For any such row, every message between account and fri_id is deleted, and later rows
        // repeat a delete that then removes nothing.
        String sql = "SELECT fromUser,toUser from message where (fromUser=? or toUser=?)" +
                " and (fromUser=? or toUser=?) ORDER BY date DESC ";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(account),
                String.valueOf(fri_id), String.valueOf(fri_id)});
        try {
            while (c.moveToNext()) {
                String fromUser = c.getString(c.getColumnIndex("fromUser"));
                String toUser = c.getString(c.getColumnIndex("toUser"));
                if (fromUser.equals(account) || (toUser.equals(account))) {
                    if (fromUser.equals(fri_id) || (toUser.equals(fri_id))) {
                        db.execSQL("delete from message where (fromUser=? and toUser=?) or (fromUser=? and toUser=?)",
                                new Object[]{account, fri_id, fri_id, account});
                    }
                }
            }
        } finally {
            c.close();
        }
        // Clearing Frid here empties the frid that DEL_F and the changeF request read, until
        // onCreate sets it again.
        Datum.setDelfri_response("");
        Datum.setFrid("");
    }

    /**
     * 更换亲友组
     */
    public void createDialogMove() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        ViewGroup menuView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.child_move, null, true);

        LinearLayout linearlayout = (LinearLayout) menuView.findViewById(R.id.ll_btn);

        // names must already be filled by selG, as move and moveDialog do; the adapter takes that
        // array, and SpinnerSelectedListener indexes the same one.
        move_name = (Spinner) menuView.findViewById(R.id.move_name);
        adapter = new ArrayAdapter<String>(this, R.drawable.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        move_name.setAdapter(adapter);
        move_name.setOnItemSelectedListener(new SpinnerSelectedListener());
        move_name.setVisibility(View.VISIBLE);
        move_ok = (Button) menuView.findViewById(R.id.move_ok);
        move_no = (Button) menuView.findViewById(R.id.move_no);
        move_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selid turns the chosen group name into its groupid in Datum's Herd_id before the
                // changeF request is built from it.
                selid(name);
                String sendMsgs = "{\"cmd\":\"" + "changeF" + "\",\"id\":\"" + account + "\",\"frid\":\"" + Datum.getFrid() + "\",\"group\":\"" + Datum.getHerd_id() + "\"}" + Datum.getEnd();
                try {
                    Utils.send(appUtil, sendMsgs);
                    Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zzfwfwq));
                    TimerTask task = new TimerTask() {
                        public void run() {
                            // A null cmd shows the error message; a stored cmd other than changeF
                            // makes this task show nothing.
                            if (Datum.getChangeF_Gcmd_response() != null) {
                                if (Datum.getChangeF_Gcmd_response().equals("changeF")) {
                                    if (Datum.getChangeF_G_response().equals("1")) {
                                        Utils.showMsg(getApplicationContext(), getResources().getString(R.string.ydcg));
                                        // updateF writes the chosen group into the local friend
                                        // row and then clears Frid and the stored result.
                                        updateF(name);
                                        popupWindow.dismiss();
                                    } else if (Datum.getChangeF_G_response().equals("401")) {
                                        Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
                                        popupWindow.dismiss();
                                    }
                                }
                            } else {
                                Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
                                popupWindow.dismiss();
                            }
                        }
                    };
                    Utils.later(ChildChange.this, task, 3000);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
                }
                // The popup and screen close right after scheduling, before any reply; the task
                // still runs later, and its dismiss calls act on this same, already dismissed
                // popup.
                popupWindow.dismiss();
                Datum.setRoom(0);
                finish();
            }
        });
        // Cancel closes the popup and the screen without sending anything.
        move_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                finish();
                Datum.setRoom(0);
            }
        });
        linearlayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        if (popupWindow != null && popupWindow.isShowing()) {

                            popupWindow.dismiss();
                        }
                        break;
                }
                return true;
            }
        });

        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        View decorView = getWindow().getDecorView();
        if (android.os.Build.VERSION.SDK_INT == 24) {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int height = metric.heightPixels;
            int width = metric.widthPixels;
            popupWindow.showAtLocation(decorView, Gravity.CENTER, width / 6, height / 4);
        } else {
            popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
        }
        popupWindow.update();
    }

    /**
     * 变更单位组织
     */
    public void changeDialogMove() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        ViewGroup menuView = (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.child_move, null, true);
        LinearLayout linearlayout = (LinearLayout) menuView.findViewById(R.id.ll_btn);
        move_name = (Spinner) menuView.findViewById(R.id.move_name);
        // gnames must have been filled by selW_G or selW_G1 before this dialog opens.
        adapter = new ArrayAdapter<String>(this, R.drawable.simple_spinner_item, gnames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        move_name.setAdapter(adapter);
        move_name.setOnItemSelectedListener(new SpinnerSelectedListener1());
        move_name.setVisibility(View.VISIBLE);
        move_ok = (Button) menuView.findViewById(R.id.move_ok);
        move_no = (Button) menuView.findViewById(R.id.move_no);
        move_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sel loads the chosen group's Gid, and its grank plus one, into Datum. Example: a
                // row with Gid 7 and grank 2 gives g_f_id 7 and grank 3 in the request.
                sel(name);
                // gname goes through JSONObject.quote, which adds the quotes and escapes quote and
                // backslash characters in child_name; the other values are placed between literal
                // quotes as they are.
                String sendMsgs = "{\"cmd\":\"" + "changeWG_member" + "\",\"id\":\"" + account + "\",\"gid\":\"" + child_id + "\",\"gname\":" + JSONObject.quote(child_name) + ",\"grank\":\"" + Datum.getGrank() + "\",\"g_f_id\":\"" + Datum.getG_f_id() + "\"}" + Datum.getEnd();
                try {
                    Utils.send(appUtil, sendMsgs);
                    Utils.showMsg(getApplicationContext(), getResources().getString(R.string.zzfwfwq));
                    TimerTask task = new TimerTask() {
                        public void run() {
                            if (Datum.getChangeF_Gcmd_response() != null) {
                                if (Datum.getChangeF_Gcmd_response().equals("changeWG_member")) {
                                    if (Datum.getChangeF_G_response().equals("1")) {
                                        Utils.showMsg(getApplicationContext(), getResources().getString(R.string.ydcg));
                                        // Updates grank and g_f_id on this account's work_group row
                                        // for the moved member only.
                                        db.execSQL("update work_group set grank='" + Datum.getGrank() + "',g_f_id='" + Datum.getG_f_id() + "' where userid='" + account + "' and member_id='" + child_id + "'");
                                        popupWindow.dismiss();
                                        // After a successful move the group list is requested
                                        // again with GList; a failure there shows the send-error
                                        // message.
                                        String sendMsgs = "{\"cmd\":\"" + "GList" + "\",\"id\":\"" + account + "\"}" + Datum.getEnd();
                                        try {
                                            Utils.send(appUtil, sendMsgs);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                            Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
                                        }
                                    } else if (Datum.getChangeF_G_response().equals("401")) {
                                        Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqcw));
                                        popupWindow.dismiss();
                                    } else if (Datum.getChangeF_G_response().equals("414")) {
                                        Utils.showMsg(getApplicationContext(), getResources().getString(R.string.qxbz));
                                        popupWindow.dismiss();
                                    }
                                }
                            } else {
                                Utils.showMsg(getApplicationContext(), getResources().getString(R.string.fwqljsb));
                                popupWindow.dismiss();
                            }
                        }
                    };
                    Utils.later(ChildChange.this, task, 3000);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
                }
                // Clears the result before any reply can be stored, because receivers registered
                // without a handler run on the main thread after this click handler returns. The
                // stored cmd stays, so the task needs a fresh changeWG_member result within 3000
                // ms to report one.
                Datum.setChangeF_G_response("");
                popupWindow.dismiss();
                Datum.setRoom(0);
                finish();
            }
        });

        move_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                finish();
                Datum.setRoom(0);
            }
        });

        linearlayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        break;
                }
                return true;
            }
        });
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        View decorView = getWindow().getDecorView();
        if (android.os.Build.VERSION.SDK_INT == 24) {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int height = metric.heightPixels;
            int width = metric.widthPixels;
            popupWindow.showAtLocation(decorView, Gravity.CENTER, width / 6, height / 4);
        } else {
            popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
        }
        popupWindow.update();
    }

    //查询所选组的Gid，并将其权限等级加一
    public void sel(String n) {
        // Binds account and the chosen name as arguments. For several rows with that gname the
        // last one decides; for none, Grank and G_f_id keep their earlier values.
        String sql = "select Gid,grank from work_group" + " where userid=? and gname=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(n)});
        try {
            while (c.moveToNext()) {
                int gid = c.getInt(c.getColumnIndex("Gid"));
                int grank = c.getInt(c.getColumnIndex("grank"));
                Datum.setGrank(grank + 1);
                Datum.setG_f_id(gid);
            }
        } finally {
            c.close();
        }
    }

    public void updateF(String groupname) {
        // This local temp hides the field of the same name, so getFriend's result is left alone.
        int temp = 0;
        // Rows are looked up by friend_name while the update below targets friend_id. Each _group
        // is compared with the name field, which the caller also passes as groupname; a row
        // already in that group skips the update. Example: rows for child_name in groups X and Y
        // with name Y leave the table unchanged.
        String sql = "select _group from friend where user_id=? and friend_name=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(account), String.valueOf(child_name)});
        try {
            while (c.moveToNext()) {
                String _group = c.getString(c.getColumnIndex("_group"));
                if (_group.equals(name)) {
                    temp = 1;
                    break;
                }
            }
            if (temp == 0) {
                db.execSQL("update friend set _group=? where user_id=? and friend_id=?",
                        new Object[]{String.valueOf(groupname), String.valueOf(account), String.valueOf(child_id)});
            }
        } finally {
            c.close();
        }
        // Clears the stored result and Frid whether or not a row was updated.
        Datum.setChangeF_G_response("");
        Datum.setFrid("");
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity, one no view or popup consumed, closes the screen;
        // returning true marks the event handled.
        finish();
        return true;
    }
}
