/*
 * Drives FaceSettingActivity on the host as a person would: creating a face group, taking a photo,
 * enrolling and joining, then leaving and deleting. It checks both the local facegroup and person
 * tables and the face service's face_group and face_person tables, read through Host.server.
 * PictureCamera replaces the camera capture with a generated JPEG, and device() registers a front
 * camera before each test. shoot raises the preview surface and presses the capture button. enrol
 * chains the steps, awaiting each database write before the next tap because the screen's replies
 * arrive asynchronously.
 */
package com.veltatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.alroria.datum.Datum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;


/**
 * Registers PictureCamera as Camera's shadow for every test in the class.
 */
@RunWith(HostRunner.class)
@Config(shadows = FaceSettingTest.PictureCamera.class)
public class FaceSettingTest {
	/** The host's camera, returning the picture a person in front of it would give. */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		/**
		 * Static and set by shoot just before the capture button is clicked, so the next
		 * takePicture returns it.
		 */
		static byte[] picture;
		/**
		 * The shadowed Camera instance, handed back to the callback as if a real capture had
		 * produced the picture.
		 */
		@RealObject
		Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the JPEG callback fires, synchronously and with the prepared bytes. The shutter
			// and raw callbacks are ignored.
			jpeg.onPictureTaken(picture, real);
		}
	}

	@Before
	public void theDevice() {
		// Runs before each test, so every screen finds storage, permissions and a camera.
		device();
	}

	@Test
	public void aFaceEnrolledInAGroupShowsHereVerifiesAndReachesTheFaceService() throws Exception {
		// picture(false) is the left-to-right gradient.
		FaceSettingActivity face = enrol("前台", "u-enrol", "Li", "13700000002", picture(false)).get();
		String groupId = MainHost.row("select groupid from facegroup where groupname=?", "前台");
		// The person's gid holds the facegroup row id, not the groupid string, as the next
		// assertion shows.
		String rowId = MainHost.row("select id from facegroup where groupname=?", "前台");
		assertEquals("Li|13700000002|" + rowId, MainHost.row("select uname, phone, gid from person where uid=?", "u-enrol"));
		// The face service is written asynchronously, so this polls instead of asserting once.
		Host.await("the face service", () -> ("Li|13700000002|" + rowId).equals(Host.server("select uname, phone, gid from face_person where uid=?", "u-enrol")));
		assertEquals("前台|1", Host.server("select groupname, projectid from face_group where groupid=?", groupId));

		Host.click(face, R.id.btn_all);
		// btn_all shows a popup whose list gives each enrolled person as "uid(name)".
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("u-enrol(Li)", list.getAdapter().getItem(0));

		Host.click(face, R.id.btn_yanzheng);
		// Success is seen only through the toast text, so this waits until it appears.
		Host.await("the verification", () -> "验证通过".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leavingTheGroupThenDeletingThePersonAndTheGroupClearsBothSides() throws Exception {
		FaceSettingActivity face = enrol("仓库", "u-del", "Sun", "13700000003", picture(false)).get();
		Host.await("the join on the face service", () -> Host.server("select gid from face_person where uid=?", "u-del") != null);

		Host.click(face, R.id.btn_outgroup); // leaving records no join: the person's group goes back to '0'
		Host.await("the person out of the group", () -> "0".equals(MainHost.row("select gid from person where uid=?", "u-del")));
		Host.await("outG on the face service", () -> Host.server("select gid from face_person where uid=?", "u-del") == null);

		Datum.setMap_permission("1"); // an administrator
		Host.click(face, R.id.btn_del);
		Host.await("the person deleted", () -> "0".equals(MainHost.row("select count(*) from person where uid=?", "u-del")));
		Host.await("deleteP on the face service", () -> "0".equals(Host.server("select count(*) from face_person where uid=?", "u-del")));

		// Read before the delete, because the local row is gone afterwards and the server check
		// still needs the id.
		String groupId = MainHost.row("select groupid from facegroup where groupname=?", "仓库");
		Host.click(face, R.id.btn_group);
		// The check then expects no facegroup row at all, so this test's group must be the only
		// one.
		Host.click(face, R.id.btn_delete);
		Host.await("the group deleted", () -> "0".equals(MainHost.row("select count(*) from facegroup")));
		Host.await("deleteG on the face service", () -> "0".equals(Host.server("select count(*) from face_group where groupid=?", groupId)));
	}

	@Test
	public void theFaceServicesRepliesDoNotReachTheResetScreen() throws Exception {
		// Opened first, so a face-service reply that reached it would leave it finishing, which
		// the assertion rules out.
		ForgetActivity forget = Host.open(ForgetActivity.class, new Intent());
		FaceSettingActivity face = Host.open(FaceSettingActivity.class, new Intent());
		Host.click(face, R.id.btn_group);
		Host.type(face, R.id.edit_groupname, "夜班");
		Host.click(face, R.id.btn_create);
		// The reply is detected through the log line under this tag.
		Host.await("the face service's reply", () -> ShadowLog.getLogsForTag("智慧云谷").stream().anyMatch(l -> l.msg.equals("-成功：1")));
		assertFalse(forget.isFinishing());
		assertEquals("人员组创建成功", ShadowToast.getTextOfLatestToast());
	}

	/** In FaceSettingActivity, as a person does: a new group, a photo, enrol, join the group. */
	static ActivityController<FaceSettingActivity> enrol(String group, String uid, String name, String phone, byte[] picture) {
		// setup() takes the screen through create, start and resume before any tap.
		ActivityController<FaceSettingActivity> screen = Robolectric.buildActivity(FaceSettingActivity.class, new Intent()).setup();
		FaceSettingActivity face = screen.get();
		Host.click(face, R.id.btn_group);
		Host.type(face, R.id.edit_groupname, group);
		Host.click(face, R.id.btn_create);
		// Group creation is answered asynchronously, so the enrolment steps wait for the local
		// row.
		Host.await("the group", () -> MainHost.row("select id from facegroup where groupname=?", group) != null);
		Host.click(face, R.id.btn_person);
		Host.click(face, R.id.btn_photo);
		shoot(face, R.id.btn_photo_save, picture);
		Host.type(face, R.id.edit_id, uid);
		Host.type(face, R.id.edit_name, name);
		Host.type(face, R.id.edit_phone, phone);
		Host.click(face, R.id.btn_reg);
		// A gid appears once the person is registered. Before joining it is "0", which the next
		// wait relies on.
		Host.await("the enrolment", () -> MainHost.row("select gid from person where uid=?", uid) != null);
		Host.click(face, R.id.btn_joingroup);
		Host.await("the join", () -> !"0".equals(MainHost.row("select gid from person where uid=?", uid)));
		return screen;
	}

	/** One external storage for the run, as a device has (the screens keep its path in statics). */

	/** The device the screens need: its storage, their permissions granted and a front camera. */
	static void device() {
		Host.phone();
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		info.orientation = 270;
		// Camera id 0 faces front with a 270-degree orientation.
		ShadowCamera.addCameraInfo(0, info);
	}

	/** The preview surface appears (the host makes none by itself), then button takes the picture. */
	static void shoot(Activity activity, int button, byte[] picture) {
		// The host creates no surface, so its callbacks are driven by hand through the fake
		// holder.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// A 480 x 640 portrait size is reported to the screen's surfaceChanged.
		holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 480, 640);
		// Must be set before the click, since the shadow's takePicture reads it.
		PictureCamera.picture = picture;
		Host.click(activity, button);
		// Runs work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}


	/** A 64 x 64 JPEG: brightness rising left to right, or (other) top to bottom. */
	static byte[] picture(boolean other) throws Exception {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				// Each channel gets four times the coordinate: x = 10 gives 40 in red, green and
				// blue (0x282828), and x = 63 gives 252.
				image.setRGB(x, y, (other ? y : x) * 4 * 0x010101);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

}
