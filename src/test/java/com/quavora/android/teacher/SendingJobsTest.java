/*
 * Tests of jobs that send to or load from SchoolServer: parent replies, feedback, Kk paging and
 * its offline cache, class messages, the version check and download, web pages and
 * pull-to-refresh. @Before starts the server on its default data and stores a logged-in profile
 * through ServerJobsTest.loggedIn. @After stops the server and clears school.data so the next test
 * starts on default data. Tests check what a request wrote through server.data(), and restartWith
 * swaps that data mid-test. The waits come from ServerJobsTest's helpers, because the app loads on
 * worker threads.
 */
package com.quavora.android.teacher;

import static com.quavora.android.teacher.ServerJobsTest.resumeReloads;
import static com.quavora.android.teacher.ServerJobsTest.rows;
import static com.quavora.android.teacher.ServerJobsTest.unreachable;
import static com.quavora.android.teacher.ServerJobsTest.waitForRows;
import static com.quavora.android.teacher.ServerJobsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.activity.KKActivity;
import com.quavora.android.teacher.activity.KefuActivity;
import com.quavora.android.teacher.activity.LiuyanActivity;
import com.quavora.android.teacher.activity.MainTabActivity;
import com.quavora.android.teacher.activity.QunActivity;
import com.quavora.android.teacher.activity.ShoujianxiangActivity;
import com.quavora.android.teacher.activity.VersionActivity;
import com.quavora.android.teacher.activity.WebHtmlActivity;
import com.quavora.android.teacher.dao.KanKanDAO;
import com.quavora.android.teacher.model.User;
import com.quavora.android.teacher.service.PushMessageReceiver;
import com.quavora.android.teacher.service.UpdateService;
import com.quavora.stubs.SchoolServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The sending jobs, jokes, version update and web pages, through the school server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SendingJobsTest {

	SchoolServer server;
	final JxtApplication app = JxtApplication.getInstance();

	@Before
	public void startServer() throws Exception {
		// Screens built in earlier tests must not stay registered for pushes.
		PushMessageReceiver.ehList.clear();
		server = SchoolServer.start();
		ServerJobsTest.loggedIn();
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("school.data");
	}

	/** Restarts the server on the given data. */
	private void restartWith(JSONObject data) throws Exception {
		// Writes the data as UTF-8 JSON to a temp file removed at exit and points school.data at
		// it. The property is set before start is called again.
		server.stop();
		File file = File.createTempFile("school", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("school.data", file.getPath());
		server = SchoolServer.start();
	}

	private static void clickPositive() {
		// The first idle shows the dialog a click posted. The idle after the press runs its
		// handler.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void drag(ListView list, float... ys) {
		// Plays one gesture through onTouchEvent: the first y is DOWN, the last is UP and the rest
		// are MOVE, 50 ms apart at x = 50. drag(list, 10, 100, 200, 300, 300) pulls down 290 px
		// and releases.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Every event shares the downTime t, so the list reads them as one gesture.
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 50, ys[i], 0));
		}
	}

	@Test
	public void replyToAParentReachesTheServer() throws Exception {
		ActivityController<LiuyanActivity> screen = Robolectric.buildActivity(LiuyanActivity.class).setup();
		final Activity liuyan = screen.get();
		// The default data gives this teacher two messages.
		waitForRows(liuyan, 2);
		// Empty input is refused with a toast before any request.
		liuyan.findViewById(R.id.send_btn).performClick();
		assertEquals("输入一点内容嘛.", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) liuyan.findViewById(R.id.friend_xlistview);
		// Tapping the first row and confirming opens the reply bar for that message. The reply is
		// stored under the first leavemsgs entry with stuid 2001.
		rows(liuyan).getView(0, null, list).performClick();
		clickPositive();
		assertEquals(View.VISIBLE, liuyan.findViewById(R.id.inputBar).getVisibility());
		((EditText) liuyan.findViewById(R.id.msg_et)).setText("好的，我来辅导");
		liuyan.findViewById(R.id.send_btn).performClick();
		waitForToast("回复成功");
		JSONObject reply = server.data().getJSONArray("leavemsgs").getJSONObject(0).getJSONArray("replies").getJSONObject(0);
		assertEquals("好的，我来辅导", reply.getString("content"));
		assertEquals("2001", reply.getString("stuid"));
		// a message left since shows when the teacher comes back
		JSONObject data = server.data();
		// The added entry uses tcid 101, the profile's teacher, so the reload after pause and
		// resume shows three rows.
		data.getJSONArray("leavemsgs").put(new JSONObject().put("LYID", 9).put("tcid", "101").put("wtime", "2014-03-13 21:00:00")
				.put("stuname", "陈小刚").put("stuid", "2003").put("content", "明天请假一天"));
		restartWith(data);
		screen.pause().resume();
		waitForRows(liuyan, 3);
		// a reply that can't reach the server is not reported as sent
		unreachable(server);
		((EditText) liuyan.findViewById(R.id.msg_et)).setText("收到");
		liuyan.findViewById(R.id.send_btn).performClick();
		// This send needs no row tap, because the bar is still open for the same message.
		waitForToast("回复失败");
	}

	@Test
	public void feedbackForAPickedClassShowsInTheList() throws Exception {
		ActivityController<KefuActivity> screen = Robolectric.buildActivity(KefuActivity.class).setup();
		Activity kefu = screen.get();
		waitForRows(kefu, 1);
		((EditText) kefu.findViewById(R.id.msg_et)).setText("请增加一个学生");
		kefu.findViewById(R.id.send_btn).performClick();
		// Sending opens a popup for picking a class. Position 1 is the second class in CLASSES,
		// classnum 2, which the stored row must carry.
		ListView classes = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tcListView);
		classes.performItemClick(null, 1, 1);
		waitForRows(kefu, 2);
		// Each row is a String[] whose element 1 is the feedback text.
		assertEquals("请增加一个学生", ((String[]) rows(kefu).getItem(1))[1]);
		JSONArray services = server.data().getJSONArray("services");
		JSONObject row = services.getJSONObject(services.length() - 1);
		assertEquals("请增加一个学生", row.getString("info"));
		assertEquals("2", row.getString("classnum"));
		resumeReloads(screen, 2);
	}

	@Test
	public void jokesPageAndStayCachedOffline() {
		KanKanDAO cache = new KanKanDAO(app);
		Activity kk = Robolectric.buildActivity(KKActivity.class).setup().get();
		// The first page is 10 rows and the cache's highest id is 25.
		waitForRows(kk, 10);
		assertEquals(25, cache.getMaxId());
		ListView list = (ListView) kk.findViewById(R.id.friend_xlistview);
		// The adapter's last view is the load-more footer. After one click the list holds 20 rows
		// and the lowest cached id is 6.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitForRows(kk, 20);
		assertEquals(6, cache.getMinId());
		Robo.setOnline(false);
		Activity offline = Robolectric.buildActivity(KKActivity.class).setup().get();
		// The new screen, built offline, shows the 20 cached rows without a request.
		assertEquals(20, rows(offline).getCount());
		// back online, a pull-down adds the older jokes to the cached rows
		Robo.setOnline(true);
		list = (ListView) offline.findViewById(R.id.friend_xlistview);
		drag(list, 10, 100, 200, 300, 300);
		// The pull-down brings the list to 25: the 20 cached rows plus 5 more.
		waitForRows(offline, 25);
		// with nothing more to load, it says so and stops the progress bar
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitForToast("数据已全部加载");
		final View pb = offline.findViewById(R.id.pb);
		// The wait ends only once the progress bar is hidden, so a footer click that leaves it
		// spinning times out.
		Robo.waitFor(() -> pb.getVisibility() == View.GONE);
	}

	@Test
	public void classMessageGoesToTheCheckedStudents() throws Exception {
		// Three students in one class. Rows 0 and 2 are checked, so their phones go out joined,
		// each followed by a comma.
		app.getUserDB().addUser(Arrays.asList(new User("a", "三年级一班", "张小明", 0, 1, "13900000011", "0", "2001"),
				new User("b", "三年级一班", "刘小红", 0, 1, "13900000012", "0", "2002"),
				new User("c", "三年级一班", "陈小刚", 0, 1, "13900000013", "0", "2003")));
		Activity qun = Robolectric.buildActivity(QunActivity.class).setup().get();
		ListView list = (ListView) qun.findViewById(R.id.friend_xlistview);
		CheckBox first = (CheckBox) rows(qun).getView(0, null, list);
		CheckBox third = (CheckBox) rows(qun).getView(2, null, list);
		first.performClick();
		third.performClick();
		EditText text = (EditText) qun.findViewById(R.id.msg_et);
		text.setText("明天春游");
		qun.findViewById(R.id.send_btn).performClick();
		waitForToast("发送成功");
		JSONArray log = server.data().getJSONArray("sentlog");
		assertEquals("13900000011,13900000013,", log.getJSONObject(log.length() - 1).getString("phones"));
		// Clicking the same boxes again unchecks them, and the send with nobody checked ends in
		// the failure toast.
		first.performClick();
		third.performClick();
		text.setText("第二条");
		qun.findViewById(R.id.send_btn).performClick();
		waitForToast("发送失败");
		// Empty text gets its own toast before anything is sent.
		text.setText("");
		qun.findViewById(R.id.send_btn).performClick();
		assertEquals("输入一点内容吧.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upToDateWhenTheServerHasNoNewerVersion() throws Exception {
		JSONObject data = server.data();
		JSONArray versions = data.getJSONArray("versions");
		// With the last versions entry removed, the check finds nothing newer.
		versions.remove(versions.length() - 1);
		restartWith(data);
		Activity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
		version.findViewById(R.id.versionLinearLayout).performClick();
		waitForToast("当前是最新版本");
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		Activity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
		version.findViewById(R.id.versionLinearLayout).performClick();
		Robo.waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowAlertDialog.getLatestDialog().isShowing());
		// Confirming starts UpdateService. Robolectric only records a started service, so the test
		// creates it and runs startCommand itself.
		clickPositive();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		// The service downloads on a worker and then starts the installer, so the test waits for
		// that activity.
		Robo.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer must match, byte for byte, the package content of
		// versions[1] in stubs/school.json. That path resolves against the working directory.
		byte[] served = new JSONObject(new String(Files.readAllBytes(new File("stubs/school.json").toPath()),
				StandardCharsets.UTF_8)).getJSONArray("versions").getJSONObject(1).getJSONObject("package")
				.getString("content").getBytes(StandardCharsets.UTF_8);
		assertTrue(Arrays.equals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void aboutHelpAndAgreementOpenTheirPages() {
		final Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(R.id.textView3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// rows[i] must open pages[i]. The last page is a bundled asset and the others are remote
		// pages.
		int[] rows = { R.id.aboutLayout, R.id.helpLayout, R.id.xieyiLayout };
		String[] pages = { "http://app.school-portal.example/htm/about.html",
				"http://app.school-portal.example/htm/help.html", "file:///android_asset/protol.htm" };
		for (int i = 0; i < rows.length; i++) {
			tabs.findViewById(rows[i]).performClick();
			Intent open = shadowOf(tabs).getNextStartedActivity();
			assertEquals(WebHtmlActivity.class.getName(), open.getComponent().getClassName());
			Activity web = Robolectric.buildActivity(WebHtmlActivity.class, open).setup().get();
			assertEquals(pages[i], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		}
	}

	@Test
	public void pullDownRefreshesTheList() {
		Activity inbox = Robolectric.buildActivity(ShoujianxiangActivity.class).setup().get();
		waitForRows(inbox, 3);
		// The adapter object is kept so the reload can be detected by its replacement.
		ListAdapter before = rows(inbox);
		ShadowToast.reset();
		drag((ListView) inbox.findViewById(R.id.friend_xlistview), 10, 100, 200, 300, 300);
		// The header's time text is filled in as soon as the drag is released.
		assertTrue(((TextView) inbox.findViewById(R.id.xlistview_header_time)).getText().length() > 0);
		// the list is loaded anew from the first message
		Robo.waitFor(() -> rows(inbox) != before);
		assertEquals(3, rows(inbox).getCount());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
