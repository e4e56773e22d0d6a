package com.veltatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioTrack;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;

import com.alroria.datum.Datum;
import com.alroria.facedemo.adapter.MessagePlusEndity;
import com.alroria.internet.VSocketConn;
import com.alroria.internet.socketConn;
import com.alroria.pop.ChatAgreePop;
import com.alroria.pop.WaittingPop;
import com.alroria.utils.FCS;
import com.alroria.utils.Utils;
import com.speex.util.SpeexUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import server.TestServer;

/** Voice and video calls between this phone and another (Peer for its JSON link, Media for its media link). */
@RunWith(HostRunner.class)
@Config(shadows = CallTest.Speaker.class)
public class CallTest {
	private String a, b; // a calls b
	private Peer peer;
	private Media media;
	private socketConn app;

	/** The phone's loudspeaker: keeps what the app plays. */
	@Implements(AudioTrack.class)
	public static class Speaker extends ShadowAudioTrack {
		static final List<short[]> played = new CopyOnWriteArrayList<>();

		@Implementation
		protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
			played.add(Arrays.copyOfRange(data, off, off + size));
			return size;
		}
	}

	@Before
	public void phones() throws Exception {
		a = number();
		b = number();
		TestServer.account(a, "pa", "Ann");
		TestServer.account(b, "pb", "Bob");
		Host.phone();
		Speaker.played.clear();
		// the microphone: silence, in real time (160 samples each 20 ms)
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				pause(20);
				return size;
			}
		});
	}

	@After
	public void hangUp() throws Exception {
		// the app's link first, its reader ended and its last lines handled: the end_<t> push that closing the
		// other links makes then reaches no later test
		if (socketConn.socket != null) {
			socketConn.socket.close();
			socketConn.socketServer.join(5000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (AutoCloseable c : new AutoCloseable[] { peer, media, VSocketConn.socket }) {
			if (c != null) {
				c.close();
			}
		}
		VSocketConn.socket = null;
		WaittingPop.Stop();
		Datum.setVv(0);
		socketConn.socket = null;
		app.setOut(null);
	}

	/** A calls by voice; B, in A's chat, answers in ChatAgreePop and hears A; A hangs up and B's call closes. */
	@Test
	public void voiceCall() throws Exception {
		String session = ring("voice");
		ChatAgreePop.btn_jt.performClick();
		assertEquals("1", new JSONObject(peer.next("replyvoice")).getString("isagree"));
		assertEquals(1, media.next(1)[16]);
		Host.await("the call's timer", () -> WaittingPop.timer.getVisibility() == View.VISIBLE);

		for (int i = 0; i < 10; i++) {
			media.send(FCS.Voice(a, b, speex(i)));
			pause(20);
		}
		Host.await("A's voice from B's speaker", () -> Speaker.played.stream().anyMatch(f -> f.length == 160 && loudness(f) > 1000));
		byte[] fromB = media.next(3);
		assertEquals(b, number(fromB, 8));
		assertEquals(45, fromB.length);

		media.send(FCS.EndCall(a, b, session));
		assertEquals(1, media.next(4)[16]);
		Host.await("B's call to close", () -> !WaittingPop.popupWindow.isShowing());
	}

	/** A calls B by video from the chat: frames from A's camera and microphone reach B, B's reach A's decoder; A leaves and B's call ends. */
	@Test
	public void videoCall() throws Exception {
		// the host's camera and codecs: an encoder that makes a 2000-byte key frame of each picture, a decoder that keeps what it gets
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.avc.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
						.setMediaFormat(MediaFormat.createVideoFormat("video/avc", 320, 240))
						.setColorFormats(new int[] { CodecCapabilities.COLOR_FormatYUV420SemiPlanar }).build()).build());
		ShadowMediaCodec.addEncoder("fake.avc.encoder", new ShadowMediaCodec.CodecConfig(115200, 2000, (in, out) -> {
			out.put(new byte[] { 0, 0, 0, 1, 0x65 });
			in.limit(in.position() + 1995);
			out.put(in);
		}));
		List<byte[]> decoded = new CopyOnWriteArrayList<>();
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(200000, 16, (in, out) -> {
			byte[] unit = new byte[in.remaining()];
			in.get(unit);
			decoded.add(unit);
		}));

		ChatActivity chat = chatWithBob();
		peer = new Peer(b, "pb");
		call(chat, R.string.spdh);
		JSONObject ringing = new JSONObject(peer.next("video"));
		assertEquals(a, ringing.getString("fromU"));
		ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, Host.nextStarted(VideoActivity.class)).setup();
		SurfaceView preview = screen.get().findViewById(R.id.sv_surfaceview);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}

		peer.send("{\"cmd\":\"isvideo\",\"id\":\"" + b + "\",\"fromU\":\"" + a + "\",\"isagree\":\"1\",\"port\":\"\",\"address\":\"\"}");
		media = new Media(b, a, ringing.getString("id"));
		assertEquals(1, media.next(1)[16]);
		Host.await("the camera preview", () -> VideoActivity.started);

		byte[] picture = new byte[115200];
		for (int i = 0; i < picture.length; i++) {
			picture[i] = (byte) (i * 7);
		}
		shadowOf(VideoActivity.mCamera).invokePreviewCallback(picture);
		shadowOf(VideoActivity.mCamera).invokePreviewCallback(picture);
		Host.await("the encoded pieces", () -> shadowOf(Looper.getMainLooper()).isIdle());
		byte[] sent = Arrays.copyOf(payload(media.next(2)), 2000);
		System.arraycopy(payload(media.next(2)), 0, sent, 900, 900);
		System.arraycopy(payload(media.next(2)), 0, sent, 1800, 200);
		byte[] keyFrame = new byte[2000];
		keyFrame[3] = 1;
		keyFrame[4] = 0x65;
		System.arraycopy(Utils.rotateNV21Degree90(picture, 320, 240), 0, keyFrame, 5, 1995);
		assertArrayEquals(keyFrame, sent);
		assertEquals(a, number(media.next(3), 8)); // A's microphone

		byte[] unit = unit(0x65, 400);
		media.send(FCS.Video(b, a, unit));
		long handled = System.currentTimeMillis() + 200; // handled and read before the next arrives
		Host.await("the first unit", () -> System.currentTimeMillis() > handled);
		media.send(FCS.Video(b, a, unit(0x41, 50)));
		Host.await("B's picture in A's decoder", () -> decoded.stream().anyMatch(u -> Arrays.equals(u, unit)));
		// units that come faster than the screen reads them are all kept, in order
		media.send(FCS.Video(b, a, unit(0x65, 300)));
		media.send(FCS.Video(b, a, unit(0x42, 300)));
		media.send(FCS.Video(b, a, unit(0x43, 50)));
		Host.await("the middle one of three quick units", () -> decoded.stream().anyMatch(u -> Arrays.equals(u, unit(0x42, 300))));

		screen.pause().stop().destroy();
		assertEquals(1, media.next(4)[16]);
		assertEquals(a, new JSONObject(peer.next("end_video")).getString("fromU"));
	}

	/** The caller's screen says why a call does not go on: B not online, then B refusing (which closes the video screen). */
	@Test
	public void callerIsToldWhyTheCallEnds() throws Exception {
		ChatActivity chat = chatWithBob();
		call(chat, R.string.spdh);
		Host.await("the offline message", () -> chat.getString(R.string.dfbzx).equals(ShadowToast.getTextOfLatestToast()));

		peer = new Peer(b, "pb");
		call(chat, R.string.spdh);
		VideoActivity screen = Host.open(VideoActivity.class, Host.nextStarted(VideoActivity.class));
		assertEquals(a, new JSONObject(peer.next("video")).getString("fromU"));
		peer.send("{\"cmd\":\"isvideo\",\"id\":\"" + b + "\",\"fromU\":\"" + a + "\",\"isagree\":\"0\",\"port\":\"\",\"address\":\"\"}");
		Host.await("the refusal", () -> screen.isFinishing());
		assertEquals(chat.getString(R.string.rzsb), ShadowToast.getTextOfLatestToast());
	}

	/** A calls B by voice from the chat's plus panel: B is rung and accepts, speech passes both ways, A hangs up and B's call ends. */
	@Test
	public void voiceCallFromTheChat() throws Exception {
		ChatActivity chat = chatWithBob();
		peer = new Peer(b, "pb");
		call(chat, R.string.yydh);
		JSONObject ringing = new JSONObject(peer.next("voice"));
		assertEquals(a, ringing.getString("fromU"));
		Host.await("the call's popup", () -> WaittingPop.popupWindow != null && WaittingPop.popupWindow.isShowing() && "Bob".equals(WaittingPop.tv_name.getText().toString()));
		peer.send("{\"cmd\":\"isvoice\",\"id\":\"" + b + "\",\"fromU\":\"" + a + "\",\"isagree\":\"1\",\"port\":\"\",\"address\":\"\"}\0\r\n");
		media = new Media(b, a, ringing.getString("id"));
		assertEquals(1, media.next(1)[16]);
		Host.await("the call's timer", () -> WaittingPop.timer.getVisibility() == View.VISIBLE);
		assertEquals(a, number(media.next(3), 8)); // A's microphone
		for (int i = 0; i < 10; i++) {
			media.send(FCS.Voice(b, a, speex(i)));
			pause(20);
		}
		Host.await("B's voice from A's speaker", () -> Speaker.played.stream().anyMatch(f -> f.length == 160 && loudness(f) > 1000));
		WaittingPop.close.performClick();
		assertEquals(a, new JSONObject(peer.next("end_voice")).getString("fromU"));
		assertEquals(1, media.next(4)[16]);
	}

	/** A signs in on this phone and opens the chat with Bob. */
	private ChatActivity chatWithBob() {
		app = Host.signedIn(a, "pa");
		return Host.open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("name", "Bob").putExtra("friid", b));
	}

	/** Taps the plus panel's entry of that name, as the person does to call. */
	private static void call(ChatActivity chat, int name) {
		Host.click(chat, R.id.chatting_plus_btn);
		int position = name == R.string.spdh ? 4 : 5;
		GridView panel = ChatTest.tapGrid(chat, R.id.vp_contains, position);
		assertEquals(chat.getString(name), ((MessagePlusEndity) panel.getItemAtPosition(position)).name);
	}

	/** The media link keeps every frame whole and handles each once: two kinds sent back to back, two arriving while the looper waits. */
	@Test
	public void mediaLinkKeepsEachFrame() throws Exception {
		ring("voice");
		ChatAgreePop.btn_jt.performClick();
		media.next(1);
		Host.await("the call's timer", () -> WaittingPop.timer.getVisibility() == View.VISIBLE);

		for (int i = 0; i < 5; i++) {
			VSocketConn.send(FCS.Video(b, a, unit(0x41 + i, 300)));
		}
		VSocketConn.send(FCS.Voice(b, a, speex(0)));
		for (int i = 0; i < 5; i++) {
			assertArrayEquals(unit(0x41 + i, 300), payload(media.next(2)));
		}

		ShadowLog.clear();
		media.send(FCS.Video(a, b, unit(0x65, 2548))); // a frame of 2573 bytes: its length field reads 0d 0a
		pause(300);
		media.send(FCS.Voice(a, b, speex(1)));
		pause(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("2", "3"), ShadowLog.getLogsForTag("智慧云谷").stream().map(l -> l.msg).filter(m -> m.contains("数据流-控制码："))
				.map(m -> m.substring(m.length() - 1)).collect(Collectors.toList()));
	}

	/** B (this phone) has A's chat open; A calls from another phone: the server gives A a session and B's screen rings. */
	private String ring(String type) throws Exception {
		app = Host.signedIn(b, "pb");
		Host.open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("name", "Ann").putExtra("friid", a));
		peer = new Peer(a, "pa");
		peer.send("{\"cmd\":\"start" + type + "\",\"id\":\"" + a + "\",\"toU\":[\"" + b + "\"]}\0\r\n");
		JSONObject started = new JSONObject(peer.next("start" + type));
		assertEquals("1", started.getString("result"));
		String session = started.getString("id");
		assertTrue(session.matches("[0-9a-f]{10}"));
		Host.await("the ringing", () -> ChatAgreePop.popupWindow != null && ChatAgreePop.popupWindow.isShowing() && ChatAgreePop.tv_name.getText().toString().equals("Ann"));
		assertEquals(app.getString(R.string.yydh), ChatAgreePop.tv_type.getText().toString());
		media = new Media(a, b, session);
		return session;
	}

	private static long next = 20_000_000_000L + System.nanoTime() % 1_000_000_000L;

	/** A new account number whose bytes (6, low first) the app's hex framing of media frames reads right. */
	private static synchronized String number() {
		for (;; next++) {
			String hex = FCS.bytesToHexString(FCS.longToBytes(next));
			if ((next & 0xFF) > 4 && !hex.matches(".*(ff|0d|d0).*")) {
				return String.valueOf(next++);
			}
		}
	}

	private static String number(byte[] frame, int at) {
		long n = 0;
		for (int i = 5; i >= 0; i--) {
			n = n << 8 | (frame[at + i] & 0xFF);
		}
		return String.valueOf(n);
	}

	/** Frame i of a 440 Hz tone, coded by SpeexUtil (20 bytes). */
	private static byte[] speex(int i) {
		short[] pcm = new short[160];
		for (int k = 0; k < 160; k++) {
			pcm[k] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (i * 160 + k) / 8000));
		}
		byte[] coded = new byte[320];
		assertEquals(20, SpeexUtil.getInstance().encode(pcm, 0, coded, 160));
		return Arrays.copyOf(coded, 20);
	}

	private static int loudness(short[] samples) {
		int max = 0;
		for (short s : samples) {
			max = Math.max(max, Math.abs(s));
		}
		return max;
	}

	/** An H.264 unit: start code, type, then length bytes of 0x10..0x4f. */
	private static byte[] unit(int type, int length) {
		byte[] u = new byte[length];
		for (int i = 5; i < length; i++) {
			u[i] = (byte) (0x10 + i % 0x40);
		}
		u[3] = 1;
		u[4] = (byte) type;
		return u;
	}

	private static byte[] payload(byte[] frame) {
		return Arrays.copyOfRange(frame, 23, frame.length - 2);
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The other phone's media link to the relay: the app's frames out, frames in by their length field. */
	private static final class Media implements AutoCloseable {
		private final Socket socket;
		private final DataInputStream in;

		Media(String own, String other, String session) throws IOException {
			socket = new Socket("127.0.0.1", Host.SERVER.mediaPort());
			socket.setSoTimeout(20000);
			in = new DataInputStream(socket.getInputStream());
			send(FCS.StartCall(own, other, session));
		}

		void send(byte[] frame) throws IOException {
			socket.getOutputStream().write(frame);
			socket.getOutputStream().flush();
		}

		/** The next frame of this control code (a reply's at byte 14, a media frame's at 20); others are skipped. */
		byte[] next(int control) throws IOException {
			for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
				byte[] f = new byte[4];
				in.readFully(f);
				f = Arrays.copyOf(f, (f[2] & 0xFF) | (f[3] & 0xFF) << 8);
				in.readFully(f, 4, f.length - 4);
				if (f[f.length == 19 ? 14 : 20] == control) {
					return f;
				}
			}
			throw new AssertionError("no frame " + control + " within 20 s");
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}
}
