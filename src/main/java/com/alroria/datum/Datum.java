/*
 * Holds app-wide session and screen state in static fields, so any part of the app can store a
 * value with a setter and read it back later with the matching getter. Nothing is computed here:
 * each setter overwrites one field and each getter returns that field's current value, so two
 * calls are linked only by the order in which callers run them. A read before any write returns
 * the Java default (null, 0, 0.0 or false) unless the field has an initializer. Apart from these
 * statics, ten instance fields hold base addresses, and only those need a Datum object.
 */
package com.alroria.datum;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;

/**
 * All other state lives in static fields, so there is one copy per loaded class, shared by every
 * caller and thread. No access is synchronized and no field is volatile, so a write on one thread
 * is not guaranteed to be seen on another without outside synchronization. There is no explicit
 * constructor, so Java supplies a public no-argument one; within this class it is needed only to
 * reach url1 to url10.
 */
public class Datum {
	
	/**
	 * s_d_l and cur are private and start at 0; only getS_d_l, setS_d_l, getCur and setCur reach
	 * them.
	 */
	private static int s_d_l;
	private static int cur;
	/**
	 * kg and kgs are public, so code can assign them directly as well as through setKg and setKgs;
	 * both start as null.
	 */
	public static String kg;
	public static String[] kgs;
	/**
	 * location, loc_intent and perm are private and start as null, so only their setters change
	 * them.
	 */
	private static Location location;
	private static Intent loc_intent;
	private static String perm;
	/**
	 * bl_change is public, so isBl_change returns whatever was written last, whether directly or
	 * through setBl_change.
	 */
	public static boolean bl_change = false;
	/**
	 * countryCode, fujian_url and session start as "", so their getters return "" before any set.
	 * The other String statics start as null.
	 */
	public static String countryCode = "";
	/**
	 * signname, like every String static here without an initializer, is null until a setter or a
	 * direct assignment gives it a value.
	 */
	public static String signname;
	public static String fujian_url = "";
	/**
	 * img_width and vv start at 0, so their getters return 0 before any set; writes are not
	 * range-checked, so negative values are stored as given.
	 */
	public static int img_width = 0;
	/**
	 * isAlive is a boolean with no accessor of its own and is separate from the String field alive
	 * behind getAlive and setAlive.
	 */
	public static boolean isAlive = false;
	public static int vv = 0;
	public static String session = "";
	/**
	 * camera holds only a reference: storing it neither opens nor releases the device, and the
	 * same object stays reachable here until it is replaced.
	 */
	public static Camera camera;
	public static String year;
	public static String month;
	public static String day;
	/**
	 * mg_permission is an int, separate from the String fields perm, permission and
	 * map_permission; each has its own setter and none updates another.
	 */
	public static int mg_permission;
	public static String photoname;
	public static String account;
	/**
	 * context keeps the Context object it is given, and that object stays reachable through this
	 * class until the field is replaced or set to null.
	 */
	public static Context context;
	public static String grouptablename;
	public static String islogin;
	/**
	 * type is private, so setType and getType are the only way to reach it.
	 */
	private static String type;
	
	/**
	 * The urlN_zh and urlN_en pairs are public and not final, so any code can reassign them at run
	 * time. In pairs 1, 3, 5, 7 and 9 the two strings differ; in pairs 2, 4, 6, 8 and 10 both hold
	 * the same string. Each starts with the base stored in the matching instance field urlN below,
	 * and for 10 both strings equal that base exactly.
	 */
	public static String url1_zh="http://home.cloudportal.example/login.php?action=loginform";
	public static String url1_en="http://home.cloudportal.example/login.php?action=enloginform";
	public static String url2_zh="http://gk.vendorsite.example/wenkong/login.html";
	public static String url2_en="http://gk.vendorsite.example/wenkong/login.html";
	public static String url3_zh="http://wisbox.cloudportal.example/login.php?action=loginform";
	public static String url3_en="http://wisbox.cloudportal.example/login.php?action=enloginform";
	public static String url4_zh="http://gk.vendorsite.example/chaobiao/login.php?action=loginform";
	public static String url4_en="http://gk.vendorsite.example/chaobiao/login.php?action=loginform";
	public static String url5_zh="http://yz.cloudportal.example/login.php?action=loginform&jkl=0";
	public static String url5_en="http://yz.cloudportal.example/login.php?action=loginform&jkl=1";
	public static String url6_zh="http://hotel.cloudportal.example/login.php?action=bloginform";
	public static String url6_en="http://hotel.cloudportal.example/login.php?action=bloginform";
	public static String url7_zh="http://jiudian.cloudportal.example/login.php?action=loginform";
	public static String url7_en="http://jiudian.cloudportal.example/login.php?action=enloginform";
	public static String url8_zh="http://shequ.cloudportal.example/login.php?action=bloginform";
	public static String url8_en="http://shequ.cloudportal.example/login.php?action=bloginform";
	public static String url9_zh="http://xf.cloudportal.example/login.php?action=loginform";
	public static String url9_en="http://xf.cloudportal.example/login.php?action=loginform&jkl=1";
	public static String url10_zh="http://ny.cloudportal.example";
	public static String url10_en="http://ny.cloudportal.example";
	
	
	
	/**
	 * url1 to url10 are instance fields, unlike every other member, so reading them needs a Datum
	 * object. Each new object gets its own copy, and changing one object's value does not affect
	 * another object or the static pairs above.
	 */
	public String url1="http://home.cloudportal.example";
	public String url2="http://gk.vendorsite.example/wenkong";
	public String url3="http://wisbox.cloudportal.example";
	public String url4="http://gk.vendorsite.example/chaobiao";
	public String url5="http://yz.cloudportal.example";
	public String url6="http://hotel.cloudportal.example";
	public String url7="http://jiudian.cloudportal.example";
	public String url8="http://shequ.cloudportal.example";
	public String url9="http://xf.cloudportal.example";
	public String url10="http://ny.cloudportal.example";
	
	/**
	 * After setCountryCode(null) this returns null and no longer the initial empty string, because
	 * the setter stores its argument unchecked.
	 */
	public static String getCountryCode() {
		return countryCode;
	}

	/**
	 * The parameter is named countryCode1, so the bare name countryCode still refers to the static
	 * field and needs no class prefix. The public field can also be written directly, bypassing
	 * this method.
	 */
	public static void setCountryCode(String countryCode1) {
		countryCode = countryCode1;
	}

	public static String getFujian_url() {
		return fujian_url;
	}

	/**
	 * Stores the argument as given, null included, replacing the initial empty string.
	 */
	public static void setFujian_url(String fujian_url) {
		Datum.fujian_url = fujian_url;
	}

	public static int getImg_width() {
		return img_width;
	}

	/**
	 * The width is stored unchecked; 0, the starting value, reads back the same as a width that
	 * was never set.
	 */
	public static void setImg_width(int img_width) {
		Datum.img_width = img_width;
	}

	public static int getVv() {
		return vv;
	}

	public static void setVv(int vv) {
		// Overwrites vv outright; no arithmetic is applied to the previous value.
		Datum.vv = vv;
	}

	/**
	 * fromU is declared near the end of the class. Java lets a method body read a static field
	 * declared later, so where the declaration sits does not change what this returns.
	 */
	public static String getFromU() {
		return fromU;
	}

	public static void setFromU(String fromU) {
		Datum.fromU = fromU;
	}

	/**
	 * session is public, so direct writes bypass setSession but still show up here.
	 */
	public static String getSession() {
		return session;
	}

	public static void setSession(String session) {
		Datum.session = session;
	}

	public static String getGrouptablename() {
		return grouptablename;
	}

	public static void setGrouptablename(String grouptablename) {
		// Replaces the table name; the public field can also be assigned directly with the same
		// effect.
		Datum.grouptablename = grouptablename;
	}

	public static String getBaidu_time() {
		return baidu_time;
	}

	/**
	 * Writes the field that getTime and setTime also use, so whichever of this and setTime runs
	 * last decides what both getters return.
	 */
	public static void setBaidu_time(String baidu_time) {
		Datum.baidu_time = baidu_time;
	}

	/**
	 * Returns null until setContext runs or the public field is assigned.
	 */
	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		Datum.context = context;
	}

	public static String getAccount() {
		return account;
	}

	public static void setAccount(String account) {
		Datum.account = account;
	}

	/**
	 * Stores the String unchecked; null is accepted and returned as is by getType.
	 */
	public static void setType(String type) {
		Datum.type = type;
	}

	public static String getType() {
		return type;
	}

	/**
	 * islogin is a String, not a boolean: it returns whatever text was last stored, or null before
	 * that.
	 */
	public static String getIslogin() {
		return islogin;
	}

	public static void setIslogin(String islogin) {
		Datum.islogin = islogin;
	}

	/**
	 * Starts false because of the field's initializer.
	 */
	public static boolean isBl_change() {
		return bl_change;
	}

	public static void setBl_change(boolean bl_change) {
		Datum.bl_change = bl_change;
	}

	public static String getSignname() {
		return signname;
	}

	public static void setSignname(String signname) {
		Datum.signname = signname;
	}

	/**
	 * Returns the same Camera object that was stored, not a copy; null until set.
	 */
	public static Camera getCamera() {
		return camera;
	}

	public static void setCamera(Camera camera) {
		Datum.camera = camera;
	}

	/**
	 * year, month and day are three independent Strings: setting one leaves the others unchanged,
	 * and nothing checks that together they form a valid date.
	 */
	public static String getYear() {
		return year;
	}

	public static void setYear(String year) {
		Datum.year = year;
	}

	public static String getMonth() {
		return month;
	}

	public static void setMonth(String month) {
		Datum.month = month;
	}

	public static String getDay() {
		return day;
	}

	public static void setDay(String day) {
		Datum.day = day;
	}

	/**
	 * Returns 0 until setMg_permission runs.
	 */
	public static int getMg_permission() {
		return mg_permission;
	}

	public static void setMg_permission(int mg_permission) {
		Datum.mg_permission = mg_permission;
	}

	public static String getPhotoname() {
		return photoname;
	}

	public static void setPhotoname(String photoname) {
		Datum.photoname = photoname;
	}
	
	/**
	 * Declared final, which for a static method stops a subclass from hiding it. It returns the
	 * stored array itself, so writing into the result changes what later callers see; it returns
	 * null until setLoc runs.
	 */
	public static final double[] getLoc() {
		return loc;
	}

	/**
	 * Keeps the caller's array reference, not a copy. Later edits by the caller to that array show
	 * up through getLoc. loc is separate from location and from location_lat and location_lng.
	 */
	public static final void setLoc(double[] loc) {
		Datum.loc = loc;
	}

	/**
	 * No length is enforced on this array, so readers must check its length before indexing.
	 */
	private static double[] loc;
	
	

	/**
	 * comp is private and null until setComp runs.
	 */
	public static String getComp() {
		return comp;
	}

	public static void setComp(String comp) {
		Datum.comp = comp;
	}

	/**
	 * perm is separate from permission, map_permission and mg_permission.
	 */
	public static String getPerm() {
		return perm;
	}

	public static void setPerm(String perm) {
		Datum.perm = perm;
	}

	/**
	 * Returns 0 until set; company_gid is independent of gid.
	 */
	public static int getCompany_gid() {
		return company_gid;
	}

	public static void setCompany_gid(int company_gid) {
		Datum.company_gid = company_gid;
	}

	/**
	 * comp and company_gid are declared after their accessors; that order has no effect on what
	 * the accessors read.
	 */
	private static String comp;
	private static int company_gid;
	
	
	/**
	 * Each *cmd_response field and its plain *_response counterpart, for example logincmd_response
	 * and login_response, are separate fields: setting one leaves the other untouched.
	 */
	public static String getLogincmd_response() {
		return logincmd_response;
	}
	public static void setLogincmd_response(String logincmd_response) {
		Datum.logincmd_response = logincmd_response;
	}

	public static String getRegistercmd_response() {
		return registercmd_response;
	}



	/**
	 * Overwrites the previous value; older responses are not kept.
	 */
	public static void setRegistercmd_response(String registercmd_response) {
		Datum.registercmd_response = registercmd_response;
	}



	public static String getUnreadcmd_response() {
		return unreadcmd_response;
	}



	public static void setUnreadcmd_response(String unreadcmd_response) {
		Datum.unreadcmd_response = unreadcmd_response;
	}



	public static String getGetfricmd_response() {
		return getfricmd_response;
	}



	public static void setGetfricmd_response(String getfricmd_response) {
		Datum.getfricmd_response = getfricmd_response;
	}

	public static String getAddfricmd_response() {
		return addfricmd_response;
	}



	public static void setAddfricmd_response(String addfricmd_response) {
		Datum.addfricmd_response = addfricmd_response;
	}



	public static String getDelfricmd_response() {
		return delfricmd_response;
	}



	public static void setDelfricmd_response(String delfricmd_response) {
		Datum.delfricmd_response = delfricmd_response;
	}



	public static String getSendmsgcmd_response() {
		return sendmsgcmd_response;
	}



	public static void setSendmsgcmd_response(String sendmsgcmd_response) {
		Datum.sendmsgcmd_response = sendmsgcmd_response;
	}



	public static String getGetmsgcmd_response() {
		return getmsgcmd_response;
	}



	public static void setGetmsgcmd_response(String getmsgcmd_response) {
		Datum.getmsgcmd_response = getmsgcmd_response;
	}



	public static String getGetsysmsgcmd_response() {
		return getsysmsgcmd_response;
	}



	public static void setGetsysmsgcmd_response(String getsysmsgcmd_response) {
		Datum.getsysmsgcmd_response = getsysmsgcmd_response;
	}



	public static String getGetuserloctcmd_response() {
		return getuserloctcmd_response;
	}



	public static void setGetuserloctcmd_response(
			String getuserloctcmd_response) {
		Datum.getuserloctcmd_response = getuserloctcmd_response;
	}



	/**
	 * Returns a String stored by setGetLocationcmd_response and is unrelated to getLocation, which
	 * returns the Location object.
	 */
	public static String getGetLocationcmd_response() {
		return getLocationcmd_response;
	}



	public static void setGetLocationcmd_response(
			String getLocationcmd_response) {
		Datum.getLocationcmd_response = getLocationcmd_response;
	}



	/**
	 * Returns login_response, not logincmd_response; the two are set independently.
	 */
	public static String getLogin_response() {
		return login_response;
	}



	public static void setLogin_response(String login_response) {
		Datum.login_response = login_response;
	}



	public static String getRegister_response() {
		return register_response;
	}



	public static void setRegister_response(String register_response) {
		Datum.register_response = register_response;
	}



	public static String getUnread_response() {
		return unread_response;
	}



	public static void setUnread_response(String unread_response) {
		Datum.unread_response = unread_response;
	}



	public static String getGetfri_response() {
		return getfri_response;
	}



	public static void setGetfri_response(String getfri_response) {
		Datum.getfri_response = getfri_response;
	}



	public static String getAddfri_response() {
		return addfri_response;
	}



	public static void setAddfri_response(String addfri_response) {
		Datum.addfri_response = addfri_response;
	}



	public static String getDelfri_response() {
		return delfri_response;
	}



	public static void setDelfri_response(String delfri_response) {
		Datum.delfri_response = delfri_response;
	}



	public static String getSendmsg_response() {
		return sendmsg_response;
	}



	public static void setSendmsg_response(String sendmsg_response) {
		Datum.sendmsg_response = sendmsg_response;
	}



	public static String getGetuserloct_response() {
		return getuserloct_response;
	}



	public static void setGetuserloct_response(String getuserloct_response) {
		Datum.getuserloct_response = getuserloct_response;
	}



	/**
	 * A String field, independent of both the Location object and the numeric location_lat and
	 * location_lng.
	 */
	public static String getGetLocation_response() {
		return getLocation_response;
	}



	public static void setGetLocation_response(String getLocation_response) {
		Datum.getLocation_response = getLocation_response;
	}



	/**
	 * msg_toUs_response, msg_toG_response and msg_toHerd_response are three separate fields, each
	 * written only by its own setter.
	 */
	public static String getMsg_toUs_response() {
		return msg_toUs_response;
	}



	public static void setMsg_toUs_response(String msg_toUs_response) {
		Datum.msg_toUs_response = msg_toUs_response;
	}



	public static String getMsg_toG_response() {
		return msg_toG_response;
	}



	public static void setMsg_toG_response(String msg_toG_response) {
		Datum.msg_toG_response = msg_toG_response;
	}



	/**
	 * mess, mess_img and msg are three separate Strings.
	 */
	public static String getMess() {
		return mess;
	}



	public static void setMess(String mess) {
		Datum.mess = mess;
	}



	/**
	 * times is its own field and is not linked to getTime or setTime.
	 */
	public static String getTimes() {
		return times;
	}



	public static void setTimes(String times) {
		Datum.times = times;
	}



	/**
	 * user is separate from username, UserName, uname and user_num; each has its own pair of
	 * accessors.
	 */
	public static String getUser() {
		return user;
	}



	public static void setUser(String user) {
		Datum.user = user;
	}



	public static String getFrigroup_response() {
		return frigroup_response;
	}



	public static void setFrigroup_response(String frigroup_response) {
		Datum.frigroup_response = frigroup_response;
	}



	public static String getFridi_response() {
		return fridi_response;
	}



	public static void setFridi_response(String fridi_response) {
		Datum.fridi_response = fridi_response;
	}



	public static String getFriname_response() {
		return friname_response;
	}



	public static void setFriname_response(String friname_response) {
		Datum.friname_response = friname_response;
	}



	/**
	 * Returns the stored array itself, so changes made by a caller to its elements are visible to
	 * every later caller.
	 */
	public static String[] getName() {
		return name;
	}



	public static void setName(String[] name) {
		Datum.name = name;
	}



	/**
	 * fid is separate from frid and fri_ids.
	 */
	public static String[] getFid() {
		return fid;
	}



	public static void setFid(String[] fid) {
		Datum.fid = fid;
	}



	/**
	 * count is set on its own and is not derived from the length of name, fid, names or any other
	 * array here; nothing in this class keeps it in step with them.
	 */
	public static int getCount() {
		return count;
	}



	public static void setCount(int count) {
		Datum.count = count;
	}
	
	
	/**
	 * groups is separate from group, fri_groups and gname.
	 */
	public static String[] getGroups() {
		return groups;
	}



	public static void setGroups(String[] groups) {
		Datum.groups = groups;
	}



	public static String[] getNames() {
		return names;
	}



	public static void setNames(String[] names) {
		Datum.names = names;
	}



	/**
	 * q_ids is an array independent of the single qid value.
	 */
	public static String[] getQ_ids() {
		return q_ids;
	}



	public static void setQ_ids(String[] q_ids) {
		Datum.q_ids = q_ids;
	}



	/**
	 * ids is an array independent of the single id value.
	 */
	public static String[] getIds() {
		return ids;
	}



	public static void setIds(String[] ids) {
		Datum.ids = ids;
	}

	public static String getFrid() {
		return frid;
	}



	public static void setFrid(String frid) {
		Datum.frid = frid;
	}



	/**
	 * fromuser is separate from the public fromU.
	 */
	public static String getFromuser() {
		return fromuser;
	}



	public static void setFromuser(String fromuser) {
		Datum.fromuser = fromuser;
	}



	public static String getMsg() {
		return msg;
	}



	public static void setMsg(String msg) {
		Datum.msg = msg;
	}



	// shares its value with baidu_time
	public static String getTime() {
		return baidu_time;
	}



	/**
	 * Writes the same field as setBaidu_time, replacing whatever that setter stored.
	 */
	public static void setTime(String time) {
		Datum.baidu_time = time;
	}

	/**
	 * unmsg_sum is not computed from unmsg or from unmsg_sum1 to unmsg_sum4; each is stored only
	 * by its own setter and starts at 0.
	 */
	public static int getUnmsg_sum() {
		return unmsg_sum;
	}



	public static void setUnmsg_sum(int unmsg_sum) {
		Datum.unmsg_sum = unmsg_sum;
	}



	public static int getUnmsg() {
		return unmsg;
	}



	/**
	 * Stored unchecked, so a negative count is kept as given.
	 */
	public static void setUnmsg(int unmsg) {
		Datum.unmsg = unmsg;
	}



	/**
	 * Returns the single group String, which is independent of the groups array.
	 */
	public static String getGroup() {
		return group;
	}



	public static void setGroup(String group) {
		Datum.group = group;
	}


	/**
	 * fri_names, fri_ids, fri_groups and fri_groupids are four independent arrays: nothing here
	 * checks that they have equal lengths or line up index by index.
	 */
	public static String[] getFri_names() {
		return fri_names;
	}



	public static void setFri_names(String[] fri_names) {
		Datum.fri_names = fri_names;
	}



	public static String[] getFri_groups() {
		return fri_groups;
	}



	public static void setFri_groups(String[] fri_groups) {
		Datum.fri_groups = fri_groups;
	}



	/**
	 * The G-command and group response fields pair up like the others: addGcmd_response and
	 * addgroup_response are separate, and the same holds for the delete and change pairs.
	 */
	public static String getAddGcmd_response() {
		return addGcmd_response;
	}



	public static void setAddGcmd_response(String addGcmd_response) {
		Datum.addGcmd_response = addGcmd_response;
	}



	public static String getDelGcmd_response() {
		return delGcmd_response;
	}



	public static void setDelGcmd_response(String delGcmd_response) {
		Datum.delGcmd_response = delGcmd_response;
	}



	public static String getChangeGcmd_response() {
		return changeGcmd_response;
	}



	public static void setChangeGcmd_response(String changeGcmd_response) {
		Datum.changeGcmd_response = changeGcmd_response;
	}



	/**
	 * changeF_Gcmd_response and changeF_G_response are separate from changeGcmd_response and
	 * changeG_response.
	 */
	public static String getChangeF_Gcmd_response() {
		return changeF_Gcmd_response;
	}



	public static void setChangeF_Gcmd_response(String changeF_Gcmd_response) {
		Datum.changeF_Gcmd_response = changeF_Gcmd_response;
	}



	public static String getAddgroup_response() {
		return addgroup_response;
	}



	public static void setAddgroup_response(String addgroup_response) {
		Datum.addgroup_response = addgroup_response;
	}



	public static String getDelgroup_response() {
		return delgroup_response;
	}



	public static void setDelgroup_response(String delgroup_response) {
		Datum.delgroup_response = delgroup_response;
	}



	public static String getChangeG_response() {
		return changeG_response;
	}



	public static void setChangeG_response(String changeG_response) {
		Datum.changeG_response = changeG_response;
	}



	public static String getChangeF_G_response() {
		return changeF_G_response;
	}



	public static void setChangeF_G_response(String changeF_G_response) {
		Datum.changeF_G_response = changeF_G_response;
	}



	/**
	 * temp and temp1 to temp3 are four independent ints that start at 0; each setter touches only
	 * its own field.
	 */
	public static int getTemp() {
		return temp;
	}



	public static void setTemp(int temp) {
		Datum.temp = temp;
	}



	public static int getTemp1() {
		return temp1;
	}



	public static void setTemp1(int temp1) {
		Datum.temp1 = temp1;
	}



	public static int getTemp2() {
		return temp2;
	}



	public static void setTemp2(int temp2) {
		Datum.temp2 = temp2;
	}



	public static int getTemp3() {
		return temp3;
	}



	public static void setTemp3(int temp3) {
		Datum.temp3 = temp3;
	}



	/**
	 * title_name is null until set.
	 */
	public static String getTitle_name() {
		return title_name;
	}



	public static void setTitle_name(String title_name) {
		Datum.title_name = title_name;
	}



	public static String getMsg_toHerd_response() {
		return msg_toHerd_response;
	}



	public static void setMsg_toHerd_response(String msg_toHerd_response) {
		Datum.msg_toHerd_response = msg_toHerd_response;
	}



	/**
	 * herds is an array separate from the single herd_id String.
	 */
	public static String[] getHerds() {
		return herds;
	}



	public static void setHerds(String[] herds) {
		Datum.herds = herds;
	}



	/**
	 * The Q command fields and the qun response fields are separate pairs, just as the group ones
	 * are.
	 */
	public static String getAddQcmd_response() {
		return addQcmd_response;
	}



	public static void setAddQcmd_response(String addQcmd_response) {
		Datum.addQcmd_response = addQcmd_response;
	}



	public static String getDelQcmd_response() {
		return delQcmd_response;
	}



	public static void setDelQcmd_response(String delQcmd_response) {
		Datum.delQcmd_response = delQcmd_response;
	}



	public static String getChangeQcmd_response() {
		return changeQcmd_response;
	}



	public static void setChangeQcmd_response(String changeQcmd_response) {
		Datum.changeQcmd_response = changeQcmd_response;
	}



	public static String getAddqun_response() {
		return addqun_response;
	}



	public static void setAddqun_response(String addqun_response) {
		Datum.addqun_response = addqun_response;
	}



	public static String getDelqun_response() {
		return delqun_response;
	}



	public static void setDelqun_response(String delqun_response) {
		Datum.delqun_response = delqun_response;
	}



	public static String getChangeQ_response() {
		return changeQ_response;
	}



	public static void setChangeQ_response(String changeQ_response) {
		Datum.changeQ_response = changeQ_response;
	}



	/**
	 * id is separate from ids, qid, frid and groupid.
	 */
	public static String getId() {
		return id;
	}



	public static void setId(String id) {
		Datum.id = id;
	}



	/**
	 * uname is separate from username and UserName.
	 */
	public static String getUname() {
		return uname;
	}



	public static void setUname(String uname) {
		Datum.uname = uname;
	}



	/**
	 * unmsg_sum1 to unmsg_sum4 each start at 0 and are not summed into unmsg_sum.
	 */
	public static int getUnmsg_sum1() {
		return unmsg_sum1;
	}



	public static void setUnmsg_sum1(int unmsg_sum1) {
		Datum.unmsg_sum1 = unmsg_sum1;
	}



	public static int getUnmsg_sum2() {
		return unmsg_sum2;
	}



	public static void setUnmsg_sum2(int unmsg_sum2) {
		Datum.unmsg_sum2 = unmsg_sum2;
	}



	public static int getUnmsg_sum3() {
		return unmsg_sum3;
	}



	public static void setUnmsg_sum3(int unmsg_sum3) {
		Datum.unmsg_sum3 = unmsg_sum3;
	}



	public static int getUnmsg_sum4() {
		return unmsg_sum4;
	}



	public static void setUnmsg_sum4(int unmsg_sum4) {
		Datum.unmsg_sum4 = unmsg_sum4;
	}



	/**
	 * change_u_cmd and change_u are stored independently.
	 */
	public static String getChange_u_cmd() {
		return change_u_cmd;
	}



	public static void setChange_u_cmd(String change_u_cmd) {
		Datum.change_u_cmd = change_u_cmd;
	}



	public static String getChange_u() {
		return change_u;
	}



	public static void setChange_u(String change_u) {
		Datum.change_u = change_u;
	}



	/**
	 * Returns -1 until setRoom runs, because room is the only int field here with a nonzero
	 * initializer.
	 */
	public static int getRoom() {
		return room;
	}



	public static void setRoom(int room) {
		Datum.room = room;
	}



	/**
	 * qlist_cmd is null until set.
	 */
	public static String getQlist_cmd() {
		return qlist_cmd;
	}



	public static void setQlist_cmd(String qlist_cmd) {
		Datum.qlist_cmd = qlist_cmd;
	}



	public static String getQid() {
		return qid;
	}



	public static void setQid(String qid) {
		Datum.qid = qid;
	}



	public static String getQname() {
		return qname;
	}



	public static void setQname(String qname) {
		Datum.qname = qname;
	}



	public static String getMess_img() {
		return mess_img;
	}



	public static void setMess_img(String mess_img) {
		Datum.mess_img = mess_img;
	}



	/**
	 * gid, grank and g_f_id are separate ints starting at 0; gid is not linked to company_gid or
	 * to the String groupid.
	 */
	public static int getGid() {
		return gid;
	}



	public static void setGid(int gid) {
		Datum.gid = gid;
	}


	public static int getGrank() {
		return grank;
	}



	public static void setGrank(int grank) {
		Datum.grank = grank;
	}

	public static int getG_f_id() {
		return g_f_id;
	}

	public static void setG_f_id(int g_f_id) {
		Datum.g_f_id = g_f_id;
	}

	/**
	 * username here and UserName below are two different fields, since Java names are
	 * case-sensitive: getUsername and setUsername reach the first, getUserName and setUserName the
	 * second.
	 */
	private static String username;
	private static String uploadFile_ulf;
	public static String getUploadFile_ulf() {
		return uploadFile_ulf;
	}

	public static void setUploadFile_ulf(String uploadFile_ulf) {
		Datum.uploadFile_ulf = uploadFile_ulf;
	}
	
	
	/**
	 * PassWord keeps the String exactly as passed, and getPassWord returns that same reference.
	 */
	private static String UserName;
	private static String PassWord;
	
	public static String getUserName() {
		return UserName;
	}

	/**
	 * The parameter differs from the field only in case, so the bare name UserName still refers to
	 * the static field and needs no class prefix.
	 */
	public static void setUserName(String userName) {
		UserName = userName;
	}

	public static String getPassWord() {
		return PassWord;
	}

	public static void setPassWord(String passWord) {
		PassWord = passWord;
	}
	
	/**
	 * imei is null until setImei runs.
	 */
	private static String imei;
	/**
	 * The whole size that download progress (filesize * 100 / this) is measured against. It is
	 * separate from filesize and ufilesize.
	 */
	public static int getTotalFileSize() {
		return totalFileSize;
	}

	/**
	 * Stored as given, 0 or negative included; it is independent of filesize and ufilesize.
	 */
	public static void setTotalFileSize(int totalFileSize) {
		Datum.totalFileSize = totalFileSize;
	}

	public static String getImei() {
		return imei;
	}

	public static void setImei(String imei) {
		Datum.imei = imei;
	}

	private static int totalFileSize;
	
	/**
	 * isEnd is separate from the end field behind getEnd.
	 */
	public static String getIsEnd() {
		return isEnd;
	}

	public static void setIsEnd(String isEnd) {
		Datum.isEnd = isEnd;
	}

	/**
	 * isMember is a String and null until set.
	 */
	public static String getIsMember() {
		return isMember;
	}

	public static void setIsMember(String isMember) {
		Datum.isMember = isMember;
	}

	private static String isEnd;
	private static String isMember;

	
	/**
	 * file_type is null until set.
	 */
	public static String getFile_type() {
		return file_type;
	}

	public static void setFile_type(String file_type) {
		Datum.file_type = file_type;
	}

	private static String file_type;

	/**
	 * gname is separate from group, groups and grouptablename.
	 */
	public static String getGname() {
		return gname;
	}

	
	public static void setGname(String gname) {
		Datum.gname = gname;
	}

	/**
	 * root_id and rootid are two separate ints, each with its own accessors.
	 */
	public static int getRoot_id() {
		return root_id;
	}

	public static void setRoot_id(int root_id) {
		Datum.root_id = root_id;
	}

	public static String getHerd_id() {
		return herd_id;
	}

	public static void setHerd_id(String herd_id) {
		Datum.herd_id = herd_id;
	}

	/**
	 * downloadresult is null until set.
	 */
	public static String getDownloadresult() {
		return downloadresult;
	}

	public static void setDownloadresult(String downloadresult) {
		Datum.downloadresult = downloadresult;
	}

	/**
	 * groupid is a String, unlike the int gid.
	 */
	public static String getGroupid() {
		return groupid;
	}

	public static void setGroupid(String groupid) {
		Datum.groupid = groupid;
	}

	/**
	 * permission is separate from perm, map_permission and mg_permission.
	 */
	public static String getPermission() {
		return permission;
	}

	public static void setPermission(String permission) {
		Datum.permission = permission;
	}

	public static String getMap_permission() {
		return map_permission;
	}

	public static void setMap_permission(String map_permission) {
		Datum.map_permission = map_permission;
	}

	/**
	 * These fields are declared after their accessors; that order has no effect on the values
	 * read.
	 */
	private static String gname;
	private static int root_id;
	private static String herd_id;
	private static String downloadresult;
	private static String groupid;
	private static String permission;
	private static String map_permission;

	
	/**
	 * Returns rootid, not root_id.
	 */
	public static int getRootid() {
		return rootid;
	}

	public static void setRootid(int rootid) {
		Datum.rootid = rootid;
	}

	private static int rootid;
	
	/**
	 * Returns username, not UserName.
	 */
	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		Datum.username = username;
	}

	/**
	 * ltname is null until set.
	 */
	public static String getLtname() {
		return ltname;
	}

	public static void setLtname(String ltname) {
		Datum.ltname = ltname;
	}

	/**
	 * actionUrl is independent of the url fields above; setting it changes none of them.
	 */
	public static String getActionUrl() {
		return actionUrl;
	}

	public static void setActionUrl(String actionUrl) {
		Datum.actionUrl = actionUrl;
	}

	
	private static String actionUrl;
	private static String ltname;
	
	/**
	 * mb_ids is declared here, and its accessors sit at the end of the class.
	 */
	private static String[] mb_ids;
	/**
	 * filename is separate from photoname, tfile and file_add.
	 */
	public static String getFilename() {
		return filename;
	}

	public static void setFilename(String filename) {
		Datum.filename = filename;
	}

	public static String getFile_add() {
		return file_add;
	}

	public static void setFile_add(String file_add) {
		Datum.file_add = file_add;
	}

	public static String getIsMsgtype() {
		return isMsgtype;
	}

	public static void setIsMsgtype(String isMsgtype) {
		Datum.isMsgtype = isMsgtype;
	}

	public static String getEnd() {
		return end;
	}

	public static void setEnd(String end) {
		Datum.end = end;
	}

	/**
	 * filesize, ufilesize and totalFileSize are three independent ints, and none is computed from
	 * another here.
	 */
	public static int getFilesize() {
		return filesize;
	}

	public static void setFilesize(int filesize) {
		Datum.filesize = filesize;
	}

	public static int getUfilesize() {
		return ufilesize;
	}

	public static void setUfilesize(int ufilesize) {
		Datum.ufilesize = ufilesize;
	}

	public static String getTfile() {
		return tfile;
	}

	public static void setTfile(String tfile) {
		Datum.tfile = tfile;
	}

	private static String file_add;
	private static String filename;
	private static String isMsgtype;
	private static String end;
	private static int filesize;
	private static int ufilesize;
	private static String tfile;

	
	/**
	 * location_lat and location_lng default to 0.0, so a getter called before any set cannot be
	 * told apart from a stored coordinate of 0.0.
	 */
	private static double location_lat;
	public static double getLocation_lat() {
		return location_lat;
	}

	public static void setLocation_lat(double location_lat) {
		Datum.location_lat = location_lat;
	}

	public static double getLocation_lng() {
		return location_lng;
	}

	public static void setLocation_lng(double location_lng) {
		Datum.location_lng = location_lng;
	}

	public static String getAddress() {
		return address;
	}

	public static void setAddress(String address) {
		Datum.address = address;
	}

	/**
	 * alive is a String, separate from the boolean isAlive.
	 */
	public static String getAlive() {
		return alive;
	}

	public static void setAlive(String alive) {
		Datum.alive = alive;
	}

	private static double location_lng;
	private static String address;
	private static String alive;
	
	/**
	 * user_num is a String, so any numeric form it has is kept as text.
	 */
	private static String user_num;
	public static String getUser_num() {
		return user_num;
	}

	public static void setUser_num(String user_num) {
		Datum.user_num = user_num;
	}

	/**
	 * Returns the stored Intent reference, or null before setLoc_intent runs.
	 */
	public static Intent getLoc_intent() {
		return loc_intent;
	}

	public static void setLoc_intent(Intent loc_intent) {
		Datum.loc_intent = loc_intent;
	}

	public static Location getLocation() {
		return location;
	}

	/**
	 * Stores only the Location object. location_lat, location_lng, loc and address are not derived
	 * from it and stay as they were.
	 */
	public static void setLocation(Location location) {
		Datum.location = location;
	}

	/**
	 * Returns 0 until setCur runs.
	 */
	public static int getCur() {
		return cur;
	}

	public static void setCur(int cur) {
		Datum.cur = cur;
	}

	/**
	 * Returns 0 until setS_d_l runs.
	 */
	public static int getS_d_l() {
		return s_d_l;
	}

	public static void setS_d_l(int s_d_l) {
		Datum.s_d_l = s_d_l;
	}

	/**
	 * country is separate from countryCode and starts as null, not as an empty string.
	 */
	public static String getCountry() {
		return country;
	}

	public static void setCountry(String country) {
		Datum.country = country;
	}

	private static String country;

	/**
	 * osusername and ospwd are separate from UserName, PassWord and username.
	 */
	private static String osusername;
	private static String ospwd;
	
	public static String getOsusername() {
		return osusername;
	}

	public static void setOsusername(String osusername) {
		Datum.osusername = osusername;
	}

	public static String getOspwd() {
		return ospwd;
	}

	public static void setOspwd(String ospwd) {
		Datum.ospwd = ospwd;
	}

	/**
	 * group is declared here, far below its accessors, which still read it the same way.
	 */
	private static String group;
	private static String[] fri_names;
	private static String[] fri_ids;
	public static String[] getFri_ids() {
		return fri_ids;
	}

	public static void setFri_ids(String[] fri_ids) {
		Datum.fri_ids = fri_ids;
	}

	public static String[] getFri_groupids() {
		return fri_groupids;
	}

	public static void setFri_groupids(String[] fri_groupids) {
		Datum.fri_groupids = fri_groupids;
	}

	/**
	 * Reads the public kg field, which code may also assign directly.
	 */
	public static String getKg() {
		return kg;
	}

	public static void setKg(String kg) {
		Datum.kg = kg;
	}

	public static String[] getKgs() {
		return kgs;
	}

	public static void setKgs(String[] kgs) {
		Datum.kgs = kgs;
	}

	private static String[] fri_groupids;
	private static String[] fri_groups;
	
	/**
	 * Each response field below is null until its own setter runs.
	 */
	private static String logincmd_response;
	private static String registercmd_response;
	private static String unreadcmd_response;
	private static String getfricmd_response;
	private static String addfricmd_response;
	private static String delfricmd_response;
	private static String sendmsgcmd_response;
	private static String getmsgcmd_response;
	private static String getsysmsgcmd_response;
	private static String getuserloctcmd_response;
	private static String getLocationcmd_response;
	private static String login_response;
	private static String register_response;
	private static String unread_response;
	private static String getfri_response;
	private static String addfri_response;
	private static String delfri_response;
	private static String sendmsg_response;
	private static String getuserloct_response;
	private static String getLocation_response;
	private static String msg_toUs_response;
	private static String msg_toG_response;
	private static String mess;
	private static String times;
	private static String user;
	
	private static String frigroup_response;
	private static String fridi_response;
	private static String friname_response;
	private static String[] name;
	private static String[] fid;
	
	private static int temp;
	private static int temp1;
	private static int temp2;
	private static int temp3;
	private static int count;
	private static String[] groups;
	private static String[] names;
	private static String[] q_ids;
	private static String[] ids;
	
	private static String title_name;
	private static String msg_toHerd_response;
	private static String[] herds;
	private static String addQcmd_response;
	private static String delQcmd_response;
	private static String changeQcmd_response;
	private static String addqun_response;
	private static String delqun_response;
	private static String changeQ_response;
	private static String id;
	private static String uname;
	private static int unmsg_sum1;
	private static int unmsg_sum2;
	private static int unmsg_sum3;
	private static int unmsg_sum4;
	private static String change_u_cmd;
	private static String change_u;
	private static String qlist_cmd;
	private static String qid;
	private static String qname;
	private static String mess_img;
	private static int gid;
	private static int grank;
	private static int g_f_id;
	private static String addGcmd_response;
	private static String delGcmd_response;
	private static String changeGcmd_response;
	private static String changeF_Gcmd_response;
	private static String addgroup_response;
	private static String delgroup_response;
	private static String changeG_response;
	private static String changeF_G_response;
	private static String frid;
	private static String fromuser;
	private static String msg;
	private static String time;
	private static int unmsg_sum;
	private static int unmsg;
	/**
	 * room starts at -1 rather than at the int default of 0.
	 */
	private static int room = -1;
	
	
		/**
		 * These two are public, so they can be written directly as well as through their setters;
		 * the first is also the field behind getTime and setTime.
		 */
		public static String baidu_time;
		public static String fromU;
	
		/**
		 * Returns the stored array itself, or null until setMb_ids runs.
		 */
		public static String[] getMb_ids() {
		return mb_ids;
	}

	public static void setMb_ids(String[] mb_ids) {
		// Keeps the caller's array reference, so later changes the caller makes to that array show
		// through getMb_ids.
		Datum.mb_ids = mb_ids;
	}

}
