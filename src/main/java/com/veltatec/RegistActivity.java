/*
 * Runs the registration screen: it checks the form, asks the server for a verification code,
 * confirms the code the user typed, then sends the registration and saves the new user locally.
 * Each server reply arrives on a background callback from the static send or sendReg and goes to
 * the static handler as a Message whose what value picks the branch. The fields select, again and
 * checkedAccount carry state between a request and its reply. The static mDialog and timer are
 * shared by tijiao, the sendReg callbacks and getResult, so each of them can dismiss the progress
 * dialog or cancel the timeout. A broadcast with action com.zhyg.client.register is a second way
 * for a registration reply to arrive, and it is parsed by getResult(String).
 */
package com.veltatec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.DaoSession;
import cn.lorvolix.User;
import cn.lorvolix.UserDao;

import com.alroria.datum.Datum;
import com.alroria.internet.socketConn;
import com.alroria.sms.CountDownButtonHelper;
import com.alroria.sms.RandomCode;
import com.alroria.sms.SMSHttp;
import com.alroria.sms.XmlEntity;
import com.alroria.utils.DialogFactory;
import com.alroria.utils.Encode;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends Activity {

	private EditText username;
	private EditText name;
	private EditText pwd;
	private EditText qrpwd;
	private EditText email;
	private EditText code;
	/**
	 * Static so that the static send and sendReg callbacks can post to it; it is assigned near the
	 * end of onCreate, so anything that posts before that point finds it null.
	 */
	public static Handler handler;
	private static String TAG = "ExampleApp";
	private static final int LENGTH_SHORT = 0;
	private static final long SPLASH_DELAY_MILLIS = 5000;
	/**
	 * Holds the timeout timer that tijiao gets back from Utils.later; sendReg cancels it when a
	 * reply or a failure arrives before the timeout fires.
	 */
	private static Timer timer = new Timer();
	/**
	 * Static progress dialog shared by every path that must close it: each one dismisses it and
	 * sets it back to null, and showRequestDialog closes any earlier dialog before it opens a new
	 * one.
	 */
	private static Dialog mDialog = null;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase db;
	private UserDao userDao;
	public Button btn_codes;
	String id;
	String str;
	LoadingActivity loading=new LoadingActivity();
	/**
	 * Holds the code made on the last code request; it is reset to "" after a validation request
	 * is sent and after a registration succeeds.
	 */
	public String codes = "";
	/**
	 * Counts code requests since the last reset; the first request of a window starts timer(),
	 * which sets it back to 0 after 180000 ms.
	 */
	public int count = 0;
	XmlEntity xmlentity=new XmlEntity();
	public static Timer countResetTimer;
	public static TimerTask countResetTask;
	public static Thread sms;
	public String smsMsg="";
	/**
	 * Tells branch 2 of the handler which request the reply belongs to: "0" means a code request,
	 * "1" means a validation request. It is cleared once a reply is handled.
	 */
	public String select="";
	/**
	 * Set to 1 after the server accepts a code; while it is 1 and the account matches
	 * checkedAccount, register_btn calls tijiao directly and does not validate again.
	 */
	private int again=0;
	private String checkedAccount;// 送去核对验证码的帐号
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Keeps the soft keyboard hidden when the screen opens; dispatchTouchEvent hides it again
		// after a tap outside a text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		username = (EditText) findViewById(R.id.tel);
	    name = (EditText)findViewById(R.id.nc);
		pwd = (EditText) findViewById(R.id.pwd);
		qrpwd= (EditText) findViewById(R.id.qrpwd);
		email= (EditText) findViewById(R.id.email);
		code= (EditText) findViewById(R.id.code);
		btn_codes=(Button) findViewById(R.id.codes);
		pattern = Pattern.compile(".+@.+\\.[a-z]+");
		matcher = pattern.matcher(email.getText().toString());
	//数据库对象初始化
	DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "zhyg.db", null);
	// Opens the local zhyg.db database; the same db is used by the raw duplicate check in addUser
	// and by userDao.insert.
	db = helper.getWritableDatabase();
	daoMaster = new DaoMaster(db);
	daoSession = daoMaster.newSession();
	userDao = daoSession.getUserDao();
	MyBroadcastReceiver server = new MyBroadcastReceiver();
	IntentFilter filter = new IntentFilter();
	filter.addAction("com.zhyg.client.register"); // 只有持有相同的action的接受者才能接收此广播
	// Only senders holding this permission can deliver to the receiver; the receiver unregisters
	// itself after the first broadcast it gets.
	registerReceiver(server, filter, Manifest.permission.C2D_MESSAGE, null);
	ExitApplication.getInstance().addActivity(this);
	btn_codes.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An account must be 7 to 11 characters long, so "123456" (6) is rejected and
					// "13812345678" (11) is accepted; register_btn applies the same rule.
					if(username.getText().toString().length()<7||username.getText().toString().length()>11)
					{
						Utils.showMsg(RegistActivity.this,getResources().getString(R.string.zhcd));
					}
					else{
						// Only the first request in a window starts the reset timer, so the 180 s
						// window runs from that first request and does not restart on later taps.
						if (count == 0) {
							timer();
						}
						count++;
						codes = RandomCode.getSecurityCode();
						smsMsg=getResources().getString(R.string._this)+codes+getResources().getString(R.string.veltatec);
						// Posts what=1, which the handler turns into a getcaptcha request to the
						// server for the typed account.
						Message msg1 = new Message();
						msg1.what = 1;
						handler.sendMessage(msg1);
				         // Runs the countdown on the button itself; when it ends, the finish
				         // listener sets the button text to the "again" string.
				         CountDownButtonHelper helper=new CountDownButtonHelper(btn_codes, getResources().getString(R.string.countdown), 60, 1);
				         helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
							@Override
							public void finish() {
								btn_codes.setText(getResources().getString(R.string.again));
							}
						});
				         helper.start();
					}
				}
			});
			handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {

					// 通过短信平台发送验证码
					case 0:
						// Sends smsMsg to the typed number through SMSHttp on a new thread, so the
						// network call stays off the main thread.
						sms = new Thread() {
							@Override
							public void run() {
								super.run();
								// Gives this background thread its own message loop before the
								// send; the Looper.loop at the end of the block keeps the thread
								// running after the result is logged.
								Looper.prepare();
								String str = SMSHttp.SendMessage("", "SMS_ACCOUNT", "SMS_PASSWORD",
										username.getText().toString(), smsMsg, "").toString();
								Log.e(TAG, "发送短信-" + str + "-");
								xmlentity.setReturnstatus("returnstatus");
								xmlentity.setMessage("message");
								xmlentity.setRemainpoint("remainpoint");
								xmlentity.setTaskID("taskID");
								xmlentity.setSuccessCounts("successCounts");
								// Parses the XML reply into xmlentity; the success message is
								// shown only when the parsed return status is exactly "Success".
								xmlentity = SMSHttp.readStringXmlCommon(xmlentity, str);
								if (xmlentity.getReturnstatus().equals("Success")) {
									Utils.showMsg(RegistActivity.this, getResources().getString(R.string.code_success));
								}
								Log.e(TAG, "-状态" + xmlentity.getReturnstatus() + "返回信息" + xmlentity.getMessage()
										+ "成功条数" + xmlentity.getSuccessCounts());
								Looper.loop();
							}
						};
						sms.start();
						break;
					// 获取验证码
					case 1:
						select="0";
						// The account is URL-encoded, pwd is empty and t=1; the reply comes back
						// through send as what=2 with select already set to "0".
						String command = "http://" + socketConn.HOST + ":" + socketConn.PORT + "/getcaptcha?u=" + URLEncoder.encode(username.getText().toString()) + "&pwd=" + "" + "&t=1";
						send(command);
						break;
					// JSON解析
					case 4:
						getResult((JSONObject) msg.obj);
						break;
					// Handles the "result" field of both the code-request reply and the validation
					// reply; select decides how values "1" to "4" are read.
					case 2:
						JSONObject obj = (JSONObject) msg.obj;
						try {
							String str = obj.getString("result").toString();
							if(select.equals("0"))
							{
							if (str.equals("1")) {
								Utils.showMsg(RegistActivity.this, getResources().getString(R.string.send));
							} else if (str.equals("2")) {
								Utils.showMsg(RegistActivity.this, getResources().getString(R.string.bcz));
							} else if (str.equals("3")) {
								Utils.showMsg(RegistActivity.this, getResources().getString(R.string.error)); 
							} else if (str.equals("4")) {
								Utils.showMsg(RegistActivity.this, getResources().getString(R.string.onetime)); 
							}
							}
							else if(select.equals("1"))
							{
						// A validation result of "1" starts registration at once and sets again,
						// so the next tap on register for the same account skips validation.
						if (str.equals("1")) {
							tijiao();
							again=1;
						} else if (str.equals("2")) {
							Utils.showMsg(RegistActivity.this, getResources().getString(R.string.error1));
						} else if (str.equals("3")) {
							Utils.showMsg(RegistActivity.this, getResources().getString(R.string.yzmbcz));
						} else if (str.equals("4")) {
							Utils.showMsg(RegistActivity.this, getResources().getString(R.string.error));
						}
							}
						// Cleared after each reply, so a late or repeated reply with no request
						// pending matches neither branch.
						select="";
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						break;
						case 3:
							//验证验证码
							select="1";
							// Records which account was validated, so that if the user later edits
							// the account field, register_btn validates again.
							checkedAccount = username.getText().toString();
							String command1 = "http://" + socketConn.HOST + ":" + socketConn.PORT + "/validate?u="+ URLEncoder.encode(username.getText().toString()) + "&pwd=" + "" + "&captcha=" + URLEncoder.encode(code.getText().toString());
							send(command1);
							// The typed code and the stored code are cleared as soon as the
							// validation request is sent, so every later validation needs a new
							// code typed in.
							code.setText("");
							codes = "";
							break;
						case 5://服务器连接失败
							Utils.showMsg(getApplicationContext(), getResources()
									.getString(R.string.yfwqljsb));
							break;
					}
				}
			};

	}
	
		/**
		 * Handles the what=4 reply from sendReg. It stores cmd in Datum, which lets the timeout
		 * task in tijiao know that a reply came, closes the dialog, then maps result 401, 402 or
		 * 403 to an error message. Result "1" clears the code, saves the user, opens Login and
		 * closes this screen after 1000 ms. A reply with no cmd or result field ends in the empty
		 * JSONException catch and shows nothing.
		 */
		private void getResult(JSONObject json_data) {
			try {
				try {
					
					try {
						
						String cmd_response;
						
						cmd_response = json_data.getString("cmd");
						String register_response = json_data.getString("result");
						
						Datum.setRegistercmd_response(cmd_response);
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}

						if (cmd_response != null) {
							if (cmd_response.equals("register")) {
								if (register_response.equals("401")) {
									Utils.showMsg(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.fwqcw));
								} else if (register_response.equals("402")) {
									Utils.showMsg(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.hmyzc));
								} else if (register_response
										.equals("403")) {
									Utils.showMsg(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.yxyzc));
								} else if (register_response.equals("1")) {
									code.setText("");
									codes = "";
									Utils.showMsg(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.zccg));
									// Runs before this screen closes, while the form fields still
									// hold the values that were registered.
									addUser();
									Intent intent = new Intent();
									intent.setClass(RegistActivity.this,
											Login.class);
									startActivity(intent);
									// Closing is put off by 1000 ms so the success message can
									// show before this screen goes.
									TimerTask task = new TimerTask() {
										@Override
										public void run() {
											RegistActivity.this.finish();
										}
									};
									Utils.later(RegistActivity.this, task, 1000);
								}
							}
						} else {
							Utils.showMsg(getApplicationContext(),
									getResources().getString(
											R.string.fwqljsb));
						}
					} catch (JSONException e) {
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		
		/**
		 * Sends a GET request without waiting for it. Only a body that contains the text "result"
		 * is parsed and posted to the handler as what=2. A failure is only logged, so the user
		 * sees no message when a code or validation request fails.
		 */
		public static void send(String url) {
			Log.e(TAG, "--" + url);
			// 生成异步HTTP客户端对象
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					try {
						Log.e(TAG, "-" + "成功：" + new String(responseBody));
						String temp = new String(responseBody);
						// When the body contains "result" but is not valid JSON, the message still
						// goes out, with a null obj.
						if (temp.indexOf("result") >= 0) {
							JSONObject ob = null;
							try {
								ob = new JSONObject(temp);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = 2;
							msg.obj = ob;
							handler.sendMessage(msg);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Log.e(TAG, "-" + "发送失败！错误代码：" + statusCode);
					
				}

				@Override
				public void onRetry(int retryNo) {
					// 输出重试次数
					Log.e(TAG, "-" + "retryNo-" + retryNo);
				}
			});
		}
		
		/**
		 * Sends the registration GET. On success it cancels the timeout timer, closes the dialog
		 * and posts bodies that contain "register" as what=4. On failure it does the same cleanup
		 * and posts what=5, which shows the connection-failure message.
		 */
		public static void sendReg(String url) {
			// 生成异步HTTP客户端对象
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						Log.e(TAG, "-" + "成功：" + new String(responseBody));
						timer.cancel();
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						String temp = new String(responseBody);
						if (temp.indexOf("register") >= 0) {
							JSONObject ob = null;
							try {
								ob = new JSONObject(temp);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = 4;
							msg.obj = ob;
							handler.sendMessage(msg);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					try {
						Log.e(TAG, "-" + "发送失败！错误代码：" + statusCode);
						timer.cancel();
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						Message msg = new Message();
						msg.what = 5;
						handler.sendMessage(msg);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onRetry(int retryNo) {
					// 输出重试次数
					Log.e(TAG, "-" + "retryNo-" + retryNo);
				}
			});
		}

	 // 三分钟后重置验证码请求计数
	 public void timer() {
			countResetTask = new TimerTask() {
				@Override
				public void run() {
					count = 0;
					// The reset timer cancels itself and is set back to null, so the next first
					// request in a new window creates a new one.
					countResetTimer.cancel();
					countResetTimer = null;

				}
			};
			countResetTimer = new Timer();
			countResetTimer.schedule(countResetTask, 180000);
		}
	
	 Pattern pattern;
	  Matcher matcher;
	public boolean isEmail(String email){   
	String str="^[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?";  
	 Pattern p = Pattern.compile(str);  
	        Matcher m = p.matcher(email);  
	        return m.matches();  
	    }  

	
	/**
	 * Checks run in this order and stop at the first failure: the two passwords must match and not
	 * be empty, the account must be 7 to 11 characters, the email must be valid, and the code must
	 * not be empty.
	 */
	public void register_btn(View v) {
		if(!pwd.getText().toString().equals(qrpwd.getText().toString())||pwd.getText().toString().equals(""))
		{
			Utils.showMsg(RegistActivity.this, getResources().getString(R.string.mmbyz));

		}//验证帐号格式
		else if(username.getText().toString().length()<7||username.getText().toString().length()>11)
		{
			Utils.showMsg(RegistActivity.this, getResources().getString(R.string.zhcd));
		}
		else if(!isEmail(email.getText().toString())==true){
			Utils.showMsg(RegistActivity.this, getResources().getString(R.string.yxcw));

		} else if (code.getText().toString().equals("")) {
			Utils.showMsg(RegistActivity.this, getResources().getString(R.string.code_fail));

		}
		// 查询验证码是否正确
		else {
			         // Validates the code again on the first attempt, or when the account differs
			         // from the one last validated; otherwise it goes straight to registration.
			         if(again==0 || !username.getText().toString().equals(checkedAccount))
			         {
							Message msg1 = new Message();
							msg1.what = 3;
							handler.sendMessage(msg1);
			         }
			         else{
			        	 tijiao();
			         }
	    	}
	}
	
		/**
		 * Builds the registration JSON by joining strings. The user-typed fields pass through
		 * JSONObject.quote so quotes in them are escaped, and the password goes through
		 * Encode.getEncode with "MD5" twice. The os and luntan fields are sent as empty strings,
		 * and Datum.getEnd() is appended after the closing brace.
		 */
		public void tijiao(){
		// 组合注册数据
		String sendMsgs = "{\"cmd\":\"register\",\"object\":{"
				+ "\"email\":" + JSONObject.quote(email.getText().toString())
				+ "," + "\"password\":" + "\""
				+ Encode.getEncode("MD5",Encode.getEncode("MD5", pwd.getText().toString()))
				+ "\"" + "," + "\"id\":"
				+ JSONObject.quote(username.getText().toString()) + "," + "\"name\":"
				+ JSONObject.quote(name.getText().toString())
				+ "," + "\"os_username\":"
				+ "\""  + "\"" + "," + "\"os_pwd\":" + "\""
				+"\"" + "," + "\"luntan_username\":" + "\""
				+  "\"" + "}" + "}" + Datum.getEnd();
		
		try {
			// The payload is Base64-encoded with DEFAULT, which adds line breaks, and then
			// URL-encoded, so it fits safely in the data query parameter.
			String command = "http://"
					+ socketConn.HOST + ":" + socketConn.PORT + "/"
					+ "reg?data="
					+ URLEncoder.encode(Base64.encodeToString(
							sendMsgs.getBytes(), Base64.DEFAULT));
			sendReg(command);
			// The dialog is shown after the request is sent; the sendReg callbacks and getResult
			// close it.
			showRequestDialog();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}

					timer.cancel();
					// Shows the timeout message only when no reply has stored a cmd in Datum
					// within SPLASH_DELAY_MILLIS (5000 ms).
					if (Datum.getRegistercmd_response() == null) {
						Log.e(TAG, "---注册超时---");
						Utils.showMsg(getApplicationContext(), getResources()
								.getString(R.string.ljcs));
					}
				}

			};
			// Kept in the static timer so the sendReg callbacks can cancel it if a reply comes
			// first.
			timer = Utils.later(RegistActivity.this, task, SPLASH_DELAY_MILLIS);

		} catch (Exception e) {
			e.printStackTrace();
		}
	
		}
		
		/**
		 * Inserts the registered user into the local table only when no row has the same id. For
		 * example, if the table already holds "1234567" and that is the account, biaozhi becomes 1
		 * and nothing is inserted.
		 */
		public void addUser(){
			User user =new User(username.getText().toString(),pwd.getText().toString(), email.getText().toString(), name.getText().toString(), "");
			Cursor c = db.rawQuery("select id from user", null);
			int biaozhi=0;
			
			try {
			while (c.moveToNext()) {
				id = c.getString(c.getColumnIndex("id"));
				if(username.getText().toString().equals(id)==true)
				{
					biaozhi=1;
					break;
					}
			}
			if(biaozhi==0)
			{
				userDao.insert(user);
			}
			} finally {
			// Closes the cursor even when the scan or the insert throws.
			c.close();
			}
			
		}
	
	/**
	 * Handles a registration reply that comes by broadcast, in the same way as the JSONObject
	 * version. It returns without any message when the text is not valid JSON or has no cmd or
	 * result field.
	 */
	private void getResult(String str) {
		try {
			JSONObject json_data;
			try {
				json_data = new JSONObject(str);
			}catch (JSONException e) {
				return;
				}
			
			try {
				
				String cmd_response;
				
				cmd_response = json_data.getString("cmd");
				String register_response = json_data.getString("result");
				
				Datum.setRegistercmd_response(cmd_response);
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}

				if (cmd_response != null) {
					if (cmd_response.equals("register")) {
						if (register_response.equals("401")) {
							Utils.showMsg(
									getApplicationContext(),
									getResources()
											.getString(
													R.string.fwqcw));
						} else if (register_response.equals("402")) {
							Utils.showMsg(
									getApplicationContext(),
									getResources()
											.getString(
													R.string.hmyzc));
						} else if (register_response
								.equals("403")) {
							Utils.showMsg(
									getApplicationContext(),
									getResources()
											.getString(
													R.string.yxyzc));
						} else if (register_response.equals("1")) {
							code.setText("");
							codes = "";
							Utils.showMsg(
									getApplicationContext(),
									getResources()
											.getString(
													R.string.zccg));
							addUser();

							Intent intent = new Intent();
							intent.setClass(RegistActivity.this,
									Login.class);
							startActivity(intent);
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									RegistActivity.this.finish();
								}
							};
							Utils.later(RegistActivity.this, task, 1000);
						}
					}
				} else {
					Utils.showMsg(getApplicationContext(),
							getResources().getString(
									R.string.fwqljsb));
				}
			} catch (JSONException e) {
				return;
				}

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Goes back to Login and closes this screen, leaving the code timer and the local data as they
	 * are.
	 */
	public void register_back(View v) {
		Intent intent = new Intent();
		intent.setClass(RegistActivity.this, Login.class);
		startActivity(intent);
		RegistActivity.this.finish();

	}

	

	/**
	 * Makes sure only one request dialog is open, because mDialog is static and shared with the
	 * reply handlers.
	 */
	private void showRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.createRequestDialog(RegistActivity.this,
				getResources().getString(R.string.zzzc));
		mDialog.show();
	}

	/**
	 * Receives the registration broadcast, reads its "register" extra and passes it to getResult.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		str= intent.getStringExtra("register");//获取接受广播
		str.trim();
		// Unregisters on the first broadcast, so later broadcasts are not delivered to this
		// receiver.
		unregisterReceiver(this);
		getResult(str);
		}
	}
	
	 /**
	  * Calls ExitApplication's exit first, then still opens Login and closes this screen; if exit
	  * throws, the error is logged and the navigation still runs.
	  */
	 @Override
		public void onBackPressed() {
	    	try{
		    	ExitApplication.getInstance().exit(this);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
				Intent intent = new Intent();
				intent.setClass(RegistActivity.this, Login.class);
				startActivity(intent);
				RegistActivity.this.finish();
	  }
	 /**
	  * On a press, it hides the keyboard when the focused view is a text field and the touch lands
	  * outside it, then dispatches the event as usual. Other actions go to the window first and
	  * fall back to onTouchEvent.
	  */
	 @Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				View v = getCurrentFocus();
				if (isShouldHideInput(v, ev)) {
					InputMethodManager imm = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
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
			return onTouchEvent(ev);
		}
	 /**
	  * Compares the touch point with the focused field's bounds in window coordinates, and the
	  * edges count as outside. For a field at (20,100) that is 300x50, a touch at (400,120) is
	  * outside (400 > 320), so the method returns true. A null focus or a view that is not a text
	  * field gives false.
	  */
	 public boolean isShouldHideInput(View v, MotionEvent event) {
			if (v != null && (v instanceof EditText)) {
				int[] leftTop = { 0, 0 };
				// 获取输入框当前的location位置
				v.getLocationInWindow(leftTop);
				int left = leftTop[0];
				int top = leftTop[1];
				int bottom = top + v.getHeight();
				int right = left + v.getWidth();
				if (event.getX() > left && event.getX() < right
						&& event.getY() > top && event.getY() < bottom) {
					// 点击的是输入框区域，保留点击EditText的事件
					return false;
				} else {
					return true;
				}
			}
			return false;
		}
	 
	
}
