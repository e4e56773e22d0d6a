/*
 * Tests one-to-one chat between account a, signed in on this phone through the app's own link, and
 * b, a Peer holding a second link to the test server. Each test opens ChatActivity for b and
 * drives its views: typing, the emoji and plus panels, the voice button's touches, and the
 * pull-down. It then checks up to three places: what Peer receives, the message table in the app's
 * zhyg.db read through row(), and the rows the list adapter builds. peerSends makes incoming
 * traffic, and uploads and downloads are compared with the server's /app/src files. signIn wipes
 * the external storage card, and signOut closes both links and clears socketConn's static socket
 * and flag, so tests do not see one another's files or connection.
 */
package com.veltatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.app.Activity;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alroria.datum.Datum;
import com.alroria.internet.PhotoUpload;
import com.alroria.internet.socketConn;
import com.alroria.utils.Notifications;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.Friend;
import cn.lorvolix.Message;
import cn.lorvolix.MessageDao;
import server.TestServer;

@RunWith(HostRunner.class)
public class ChatTest {
	private String a, b;
	private Peer peer;
	private socketConn app;

	/** A signs in on this phone as the app does (AlarmService's login on the app's link); B on another phone. */
	@Before
	public void signIn() throws Exception {
		// The nanoTime suffix gives each test fresh accounts, so server state left by earlier
		// tests cannot collide with them.
		a = "a" + System.nanoTime();
		b = "b" + System.nanoTime();
		TestServer.account(a, "pa", "Ann");
		TestServer.account(b, "pb", "Bob");
		Host.phone();
		// Paths are deleted deepest first (reverse order) so each directory is already empty when
		// it is removed; the card root itself is kept.
		try (Stream<Path> old = Files.walk(Host.card())) {
			old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(Host.card())).forEach(p -> p.toFile().delete());
		}
		app = Host.signedIn(a, "pa");
		peer = new Peer(b, "pb");
	}

	@After
	public void signOut() throws Exception {
		peer.close();
		// The static flag and socket are cleared so the next test's sign-in builds a new link
		// rather than reusing this one.
		socketConn.bl_run = false;
		socketConn.socket.close();
		socketConn.socket = null;
		app.setOut(null);
	}

	private ChatActivity openChat() {
		Intent intent = new Intent(app, ChatActivity.class).putExtra("name", "Bob").putExtra("friid", b);
		return Host.open(ChatActivity.class, intent);
	}

	/**
	 * Rows come back as lines and columns are joined by "|", so two rows of one column read
	 * "one\ntwo"; no rows give an empty string.
	 */
	private String row(String sql, String... args) {
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(app, "zhyg.db", null).getReadableDatabase();
		try (Cursor c = db.rawQuery(sql, args)) {
			StringBuilder sb = new StringBuilder();
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					// "|" goes between columns, and "\n" goes before the first column of each row
					// after the first, once something has been written.
					sb.append(i > 0 ? "|" : sb.length() > 0 ? "\n" : "").append(c.getString(i));
				}
			}
			return sb.toString();
		}
	}

	/** Shows the views' current state: runs the main looper, then lays the activity out. */
	static void layout(Activity activity) {
		// The looper runs first so posted view updates are applied before measuring.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// A fixed 480 by 800 exact size makes adapter-backed views such as GridView create their
		// children, which exist only after layout.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/**
	 * Searches depth first, returns the first match, which may be root itself, and returns null
	 * when nothing matches.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps item i of the grid shown in the pager (emoji page or the "+" panel). */
	static GridView tapGrid(Activity chat, int pager, int i) {
		layout(chat);
		GridView grid = find(chat.findViewById(pager), GridView.class);
		// getChildAt(i) is the i-th child on screen; it is item i only while the grid shows from
		// its first item, which holds just after layout.
		grid.performItemClick(grid.getChildAt(i), i, i);
		return grid;
	}

	/** Picks name in the chat's file entry of the "+" panel, and hands FileManager's result back to the chat. */
	static void chooseFile(Activity chat, String name) {
		Host.click(chat, R.id.chatting_plus_btn);
		// Plus-panel position 1 is the file entry that starts FileManager.
		tapGrid(chat, R.id.vp_contains, 1);
		Intent choose = Host.nextStarted(FileManager.class);
		FileManager files = Host.open(FileManager.class, choose);
		ListView list = files.findViewById(R.id.file_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
				// There is no break, so every entry with that name is clicked.
				list.performItemClick(null, i, i);
			}
		}
		// 1001 is checked as FileManager's result code and then handed to the chat as the result
		// for the intent that started it.
		assertEquals(1001, shadowOf(files).getResultCode());
		shadowOf(chat).receiveResult(choose, 1001, null);
	}

	/** The row the list shows at position (after its header). */
	private static View rowView(ChatActivity chat, int position) {
		ListView list = chat.findViewById(R.id.listview);
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private int rows(ChatActivity chat) {
		ListView list = chat.findViewById(R.id.listview);
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** B sends A a message the way the app sends one (time in Unix seconds). */
	private void peerSends(String text, String type, String uri) throws Exception {
		// Milliseconds are divided by 1000; for example, 1700000000123 becomes "1700000000".
		peerSends(text, type, uri, String.valueOf(System.currentTimeMillis() / 1000));
	}

	private void peerSends(String text, String type, String uri, String time) throws Exception {
		// The line ends with a NUL and then CRLF, the framing the app's link uses, and
		// JSONObject.quote escapes the text.
		peer.send("{\"cmd\":\"sendMsg\",\"fromU\":\"" + b + "\",\"toUs\":[\"" + a + "\"],\"msg\":" + JSONObject.quote(text)
				+ ",\"time\":\"" + time + "\",\"type\":\"" + type + "\",\"uri\":\"" + uri + "\"}\0\r\n");
		// The server's reply must list "1" followed by a as its toUs for the send to count as
		// delivered.
		assertEquals("[\"1\",\"" + a + "\"]", new JSONObject(peer.next("sendMsg")).getString("toUs"));
	}

	private JSONArray sent(String type) throws Exception {
		// In a pushed msgs array, index 0 is the sender, 1 the text or name, 2 the time, 3 the
		// type and 4 the server-side name.
		JSONArray msgs = new JSONObject(peer.next("msg")).getJSONArray("msgs");
		assertEquals(type, msgs.getString(3));
		return msgs;
	}

	/** Waits until the server holds the upload; its bytes. */
	static byte[] uploaded(String type, String name) {
		// The one-element array lets the lambda hand the downloaded bytes out.
		byte[][] got = new byte[1][];
		// Any failure, such as the file not being there yet, counts as not done, so the wait keeps
		// polling.
		Host.await("the upload of " + name, () -> {
			try {
				got[0] = download(type, name);
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		return got[0];
	}

	static File local(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	private static void await(File f, byte[] content) {
		Host.await(f.getName(), () -> {
			try {
				return Arrays.equals(content, Files.readAllBytes(f.toPath()));
			} catch (IOException e) {
				return false;
			}
		});
	}

	/**
	 * Files are fetched from the JSON port under /app/src/<type>/<name>.
	 */
	private static byte[] download(String type, String name) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + Host.SERVER.jsonPort() + "/app/src/" + type + "/" + name).openStream()) {
			return in.readAllBytes();
		}
	}

	static byte[] bytes(int n) {
		byte[] data = new byte[n];
		// The generator is seeded with n, so the same size always gives the same bytes.
		new Random(n).nextBytes(data);
		return data;
	}

	@Test
	public void textWithAnEmojiReachesTheFriendAndIsStored() throws Exception {
		ChatActivity chat = openChat();
		Host.type(chat, R.id.et_sendmessage, "hi ");
		Host.click(chat, R.id.chatting_biaoqing_btn);
		tapGrid(chat, R.id.viewpager, 0);
		// "hi " is 3 characters and the emoji's text "f000" is 4, so exactly one ImageSpan must
		// lie in 0..7.
		assertEquals(1, ((Spanned) ((TextView) chat.findViewById(R.id.et_sendmessage)).getText()).getSpans(0, 7, ImageSpan.class).length);
		Host.click(chat, R.id.btn_send);
		JSONArray msgs = new JSONObject(peer.next("msg")).getJSONArray("msgs");
		// The emoji travels as its code text, not as an image.
		assertEquals(a + " hi f000", msgs.getString(0) + " " + msgs.getString(1));
		assertEquals("1", msgs.getString(3));
		// isComMeg is 0 for a message this phone sent and 1 for one it received.
		assertEquals(a + "|" + b + "|hi f000|0|1", row("select fromUser, toUser, message, isComMeg, Msgtype from message"));
		assertEquals("hi f000", ((TextView) rowView(chat, 0).findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals("", ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString());
	}

	@Test
	public void theFriendsReplyShowsWithItsEmojiAndIsStored() throws Exception {
		ChatActivity chat = openChat();
		peerSends("ok f001", "1", "");
		Host.await("the reply", () -> rows(chat) == 1);
		TextView content = rowView(chat, 0).findViewById(R.id.tv_chatcontent);
		assertEquals("ok f001", content.getText().toString());
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, 7, ImageSpan.class).length);
		assertEquals(b + "|" + a + "|ok f001|1|1", row("select fromUser, toUser, message, isComMeg, Msgtype from message"));
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		ChatActivity chat = openChat();
		// Text of only spaces and a newline counts as empty.
		Host.type(chat, R.id.et_sendmessage, "  \n ");
		Host.click(chat, R.id.btn_send);
		assertEquals(chat.getString(R.string.srbhf), ShadowToast.getTextOfLatestToast());
		// Peer must get no "msg" push for 500 ms.
		assertTrue(peer.quiet("msg", 500));
		assertEquals("", row("select * from message"));
		assertEquals(0, rows(chat));
	}

	@Test
	public void anUploadWhoseFileIsGoneIsGivenUp() throws Exception {
		// PhotoUpload takes its work from Datum's static fields; the path points at a file that
		// does not exist.
		Datum.setTfile("c");
		Datum.setActionUrl("http://upload.example/app/upload.php?action=file&type=img");
		Datum.setUploadFile_ulf(new File(app.getCacheDir(), "gone.jpg").getPath());
		new PhotoUpload().sendByte();
		// After two seconds for its tries, 50 checks 20 ms apart require that no thread is still
		// running inside PhotoUpload.
		Thread.sleep(2000);
		for (int i = 0; i < 50; i++, Thread.sleep(20)) { // no try is running any more
			assertFalse(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
					.anyMatch(frame -> frame.getClassName().startsWith(PhotoUpload.class.getName())));
		}
	}

	@Test
	public void aPictureIsUploadedAndOpensFullSizeWhereItArrives() throws Exception {
		ChatActivity chat = openChat();
		Host.click(chat, R.id.chatting_plus_btn);
		// Plus-panel position 0 is the picture entry, which starts an ACTION_PICK for a result.
		tapGrid(chat, R.id.vp_contains, 0);
		ShadowActivity screen = shadowOf(chat);
		Intent pick = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = screen.getNextStartedActivityForResult().intent;
		// The crop intent's EXTRA_OUTPUT is the file the chat reads afterwards, so the test writes
		// the cropped picture there itself.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		Random r = new Random(1);
		// Seeded random pixels make the JPEG content large and repeatable.
		for (int i = 0; i < 64 * 48; i++) {
			picture.setPixel(i % 64, i / 64, r.nextInt());
		}
		try (OutputStream out = new FileOutputStream(cropped)) { // what the cropping app writes
			picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
		String uri = sent("5").getString(4);
		byte[] jpeg = Files.readAllBytes(cropped.toPath());
		assertArrayEquals(jpeg, uploaded("img", uri));
		// Picture messages are type 5, and the server-side name is stored in isMsgtype_img.
		assertEquals(uri + "|5", row("select isMsgtype_img, Msgtype from message"));

		peerSends("", "5", uri); // B sends it back: it is downloaded, stored and, tapped, opens full size
		await(local("cloudchat/myphoto/" + uri), jpeg);
		assertEquals(b + "|" + uri + "|1", row("select fromUser, isMsgtype_img, isComMeg from message where fromUser=?", b));
		ChatActivity again = openChat();
		// Leftover started intents are drained so the next read sees only the one started by the
		// tap.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		for (int i = 0; i < rows(again); i++) {
			View left = rowView(again, i).findViewById(R.id.iv_chatimg_left);
			if (left != null) {
				left.performClick();
			}
		}
		Intent full = Host.nextStarted(TalkMessageImageView.class);
		android.os.Parcel parcel = android.os.Parcel.obtain();
		full.writeToParcel(parcel, 0);
		// 64 by 48 is 3072 pixels; a parcel smaller than that shows the intent carries a name and
		// not the bitmap.
		assertTrue("the picture goes by its name, not its pixels", parcel.dataSize() < 64 * 48);
		TalkMessageImageView view = Host.open(TalkMessageImageView.class, full);
		Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.talkmessage_imageview)).getDrawable()).getBitmap();
		assertEquals(64 + "x" + 48, shown.getWidth() + "x" + shown.getHeight());
	}

	@Test
	public void aVoiceMessageIsRecordedZippedUploadedAndUnpackedWhereItArrives() throws Exception {
		ChatActivity chat = openChat();
		Host.click(chat, R.id.chatting_voice_btn);
		View talk = chat.findViewById(R.id.btn_yuyin);
		// The down touch starts a recording and sets voiceFileName, which the file path below
		// depends on.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		File amr = local("cloudchat/myvoice/" + chat.voiceFileName + ".amr");
		byte[] sound = bytes(3000);
		Files.write(amr.toPath(), sound); // stands in for the microphone: the host has none
		Thread.sleep(1300);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 5, 5, 0));
		JSONArray msgs = sent("3");
		// Voice messages are type 3, and their text field carries the zip's name.
		assertEquals(chat.voiceFileName + ".zip", msgs.getString(1));
		String uri = msgs.getString(4);
		byte[] zip = Files.readAllBytes(local("cloudchat/myvoice/" + chat.voiceFileName + ".zip").toPath());
		assertArrayEquals(zip, uploaded("voice", uri));

		amr.delete(); // B sends it back: downloaded, and a tap unpacks it to play
		// The time from A's own message is sent back unchanged.
		peerSends(msgs.getString(1), "3", uri, msgs.getString(2));
		await(local("cloudchat/myvoice/" + uri), zip);
		Host.await("the voice row", () -> rows(chat) == 2);
		TextView voice = rowView(chat, 1).findViewById(R.id.tv_chatcontent);
		assertEquals(chat.getString(R.string.yyxx), voice.getText().toString());
		voice.performClick();
		// The .amr was deleted above, so its return with the same bytes shows the tap unzipped the
		// downloaded file.
		assertArrayEquals(sound, Files.readAllBytes(amr.toPath()));
	}

	@Test
	public void aChosenFileIsUploadedAndDownloadedWhenTappedWhereItArrives() throws Exception {
		byte[] content = bytes(4000);
		Files.write(local("notes.txt").toPath(), content);
		ChatActivity chat = openChat();
		chooseFile(chat, "notes.txt");
		JSONArray msgs = sent("7");
		assertEquals("notes.txt", msgs.getString(1));
		String uri = msgs.getString(4);
		assertArrayEquals(content, uploaded("file", uri));

		peerSends("notes.txt", "7", uri);
		Host.await("the file row", () -> rows(chat) == 2);
		TextView file = rowView(chat, 1).findViewById(R.id.tv_chatcontent);
		file.performClick();
		// A tapped file is saved under cloudchat/myfile with its server-side name.
		await(local("cloudchat/myfile/" + uri), content);
		// While downloading, the row shows something other than the name, then the name again.
		Host.await("the row to show the name again", () -> file.getText().toString().equals("notes.txt"));
	}

	@Test
	public void pullingDownLoadsOlderMessagesFifteenAtATime() throws Exception {
		MessageDao dao = new DaoMaster(new DaoMaster.DevOpenHelper(app, "zhyg.db", null).getWritableDatabase()).newSession().getMessageDao();
		for (int i = 0; i < 40; i++) {
			// Forty messages from b at minutes 00 to 39, texts m0 to m39.
			dao.insert(new Message(b, a, String.format("2026-01-01 10:%02d:00", i), "m" + i, 1, 0, "", "1"));
		}
		ChatActivity chat = openChat();
		// The first screen holds the 15 newest, m25 to m39; a pull adds 15 more for 30 rows
		// starting at m10, and a second pull adds the last 10 for 40 rows starting at m0.
		String[] expected = {"15 m25", "30 m10", "40 m0"};
		for (int pull = 0; pull < 3; pull++) {
			if (pull > 0) {
				layout(chat);
				ListView list = chat.findViewById(R.id.listview);
				for (int i = 0; i < 40; i++) {
					// Forty scrolls of 400 px bring the list to its top, where the pull-down is
					// taken.
					list.scrollListBy(-400); // the person scrolls to the top
				}
				View view = chat.findViewById(R.id.chatting_pull_down_view);
				// Down at y 10, move to y 400, then up: a 390 px pull.
				for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
					view.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
				}
			}
			TextView first = rowView(chat, 0).findViewById(R.id.tv_chatcontent);
			assertEquals(expected[pull], rows(chat) + " " + first.getText());
		}
	}

	@Test
	public void aStrangerOpenedFromTheNotificationIsWrittenToByHisId() throws Exception {
		// the notification of a stranger's message names him as AlarmService and ChatActivity.selectFromU do
		PendingIntent tap = Notifications.getDefaultIntent(app, 0, a, null, "", 2, app.getString(R.string.msr) + " " + b, b);
		ChatActivity chat = Host.open(ChatActivity.class, shadowOf(tap).getSavedIntent());
		// The stranger's chat screen shows right_btn.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.right_btn).getVisibility());
		Host.type(chat, R.id.et_sendmessage, "who are you");
		Host.click(chat, R.id.btn_send);
		// What was sent must carry the typed text at index 1.
		assertEquals("who are you", sent("1").getString(1));
	}

	@Test
	public void aSecondOpenHandlesEachMessageOnce() throws Exception {
		// A first chat screen is opened, left with back and destroyed, before the one that is
		// checked.
		ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("name", "Bob").putExtra("friid", b)).setup();
		Host.click(first.get(), R.id.btn_back);
		first.pause().stop().destroy();
		ChatActivity chat = openChat();
		for (String text : new String[] {"one", "two"}) {
			peerSends(text, "1", "");
			Host.await(text, () -> row("select message from message where message=?", text).length() > 0);
		}
		// Idling lets any second handling of the same push run, which would add a row to the table
		// or the list.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("one\ntwo", row("select message from message"));
		assertEquals(2, rows(chat));
	}

	@Test
	public void toAnUnknownAccountSendingFailsAndToAnOfflineFriendTheMessageIsKept() throws Exception {
		// The "nobody" prefix names an account the server does not hold.
		ChatActivity unknown = Host.open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("name", "Nobody").putExtra("friid", "nobody" + b));
		Host.type(unknown, R.id.et_sendmessage, "hello?");
		Host.click(unknown, R.id.btn_send);
		// Two rows: the sent message and the failure row after it.
		Host.await("the failure row", () -> rows(unknown) == 2);
		assertEquals(unknown.getString(R.string.fssb), ((TextView) rowView(unknown, 1).findViewById(R.id.tv_chatcontent)).getText().toString());

		peer.close();
		// The server must drop b before the send, so the message is kept for later.
		Host.await("B offline", () -> Host.SERVER.online(b) == null);
		ChatActivity chat = openChat();
		Host.type(chat, R.id.et_sendmessage, "later");
		Host.click(chat, R.id.btn_send);
		Host.await("the message kept for B", () -> Host.SERVER.pendingCount(b) == 1);
	}

	@Test
	public void theAutoPlaySwitchIsSavedOnTheServerAndForTheFriend() throws Exception {
		new DaoMaster(new DaoMaster.DevOpenHelper(app, "zhyg.db", null).getWritableDatabase()).newSession().getFriendDao()
				.insert(new Friend(a, b, "Bob", "同事", "0"));
		ChatActivity chat = openChat();
		assertTrue(!((ToggleButton) chat.findViewById(R.id.tb_auto)).isChecked());
		Host.click(chat, R.id.tb_auto);
		Host.await("the switch saved", () -> row("select auto from friend where friend_id=?", b).equals("1")); // 3 s after the answer
	}
}
