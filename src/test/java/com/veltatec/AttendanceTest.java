/*
 * Checks face sign-in on AttendanceActivity. A person is enrolled through FaceSettingTest's
 * helpers, the device signs in as a terminal account, and a picture is shot through the sign-in
 * button. The outcome is read from the latest toast and from the server's sign and upload tables.
 * The third test skips the camera and feeds handleResult hand-written recognition answers to probe
 * the score threshold and an identity the device does not know.
 */
package com.veltatec;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.alroria.datum.Datum;
import com.iflytek.cloud.IdentityResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.lorvolix.DaoMaster;
import cn.lorvolix.Person;
import server.TestServer;

@RunWith(HostRunner.class)
@Config(shadows = FaceSettingTest.PictureCamera.class)
public class AttendanceTest {
	@Before
	public void theDevice() {
		// Every test starts from the device state FaceSettingTest prepares, before any enrolment.
		FaceSettingTest.device();
	}

	@Test
	public void checkingInWithTheEnrolledFacePassesAndTheServerRecordsTheSign() throws Exception {
		byte[] face = FaceSettingTest.picture(false);
		// The enrolment screen is taken through pause, stop and destroy so it no longer runs when
		// the attendance screen opens.
		FaceSettingTest.enrol("考勤", "u-pass", "刘芳", "13700000001", face).pause().stop().destroy(); // and left
		TestServer.account("13600000001", "pw123456", "前台终端");
		Host.signedIn("13600000001", "pw123456");
		Datum.setLocation_lat(31.23); // where the location service left the device
		Datum.setLocation_lng(121.47);
		Datum.setAddress("上海市黄浦区");

		AttendanceActivity attendance = Host.open(AttendanceActivity.class, new Intent());
		FaceSettingTest.shoot(attendance, R.id.btn_signin, face);
		Host.await("the sign's answer", () -> "刘芳 签到 成功".equals(ShadowToast.getTextOfLatestToast()));
		// The expected row is the selected columns joined by "|": the name, type 0, the time the
		// activity recorded, and the latitude, longitude and address set through Datum above.
		assertEquals("刘芳|0|" + attendance.time + "|31.23|121.47|上海市黄浦区",
				Host.server("select username, type, time, lat, lng, addr from sign where userid=?", "13700000001"));
		String photo = Host.server("select photoname from sign where userid=?", "13700000001");
		// The photo name is built from the terminal account, then year.month, then day, then sign,
		// then the person's name with the same time as the sign row.
		assertEquals("13600000001/" + Datum.getYear() + "." + Datum.getMonth() + "/" + Datum.getDay() + "/sign/刘芳_" + attendance.time + ".jpg", photo);
		// The upload is awaited on its own because it can finish after the sign row is written.
		Host.await("the photo upload", () -> "1".equals(Host.server("select count(*) from upload where path=?", photo)));
	}

	@Test
	public void anotherFaceFailsWithTheAppsOwnMessageAndSendsNoSign() throws Exception {
		FaceSettingTest.enrol("考勤", "u-other", "Zhao", "13700000004", FaceSettingTest.picture(false)).pause().stop().destroy();
		AttendanceActivity attendance = Host.open(AttendanceActivity.class, new Intent());
		FaceSettingTest.shoot(attendance, R.id.btn_signin, FaceSettingTest.picture(true));
		Host.await("the refusal", () -> "签到，未识别到您的人脸".equals(ShadowToast.getTextOfLatestToast()));
		// sendMsgs stays empty when no sign was sent for a refused face.
		assertEquals("", attendance.sendMsgs);
		assertEquals("0", Host.server("select count(*) from sign where userid=?", "13700000004"));
	}

	@Test
	public void aScoreOf80PassesAndOf79DoesNot() throws Exception {
		TestServer.account("13600000002", "pw123456", "前台终端");
		Host.signedIn("13600000002", "pw123456");
		// The person is put straight into the device's zhyg.db with no face enrolled, which is
		// enough for handleResult to match the candidate's user id.
		try (SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "zhyg.db", null).getWritableDatabase()) {
			new DaoMaster(db).newSession().getPersonDao().insert(new Person(null, "u-80", "Qian", "13700000005", "0"));
		}
		AttendanceActivity attendance = Host.open(AttendanceActivity.class, new Intent());
		attendance.type = "0";
		// A score of 79 gives the refusal toast and sends nothing; the same answer with 80 below
		// is accepted.
		attendance.handleResult(new IdentityResult("{\"ret\":0,\"ifv_result\":{\"candidates\":[{\"user\":\"u-80\",\"score\":79}]}}"));
		assertEquals("签到，未识别到您的人脸", ShadowToast.getTextOfLatestToast());
		assertEquals("", attendance.sendMsgs);
		attendance.handleResult(new IdentityResult("{\"ret\":0,\"ifv_result\":{\"candidates\":[{\"user\":\"u-80\",\"score\":80}]}}"));
		AttendanceActivity.handler.removeMessages(AttendanceActivity.SUCCESS); // no photo was taken here to upload
		Host.await("the sign on the server", () -> "Qian|0".equals(Host.server("select username, type from sign where userid=?", "13700000005")));
		// a face the service knows but this device's people don't: no sign under the last one's name
		String sent = attendance.sendMsgs;
		attendance.handleResult(new IdentityResult("{\"ret\":0,\"ifv_result\":{\"candidates\":[{\"user\":\"u-gone\",\"score\":90}]}}"));
		AttendanceActivity.handler.removeMessages(AttendanceActivity.SUCCESS);
		// An identity missing from the local people gets the R.string.none toast.
		assertEquals(Host.str(R.string.none), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, attendance.sendMsgs);
	}

}
