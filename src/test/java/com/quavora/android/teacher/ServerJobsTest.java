/*
 * Tests of jobs that talk to SchoolServer over HTTP: login, the mailbox, inbox and sent lists,
 * updating the stored students and teachers, and refreshing the profile. The static helpers here
 * are shared with SendingJobsTest. loggedIn writes the profile a login leaves, and rows unwraps a
 * list's adapter. waitForRows and waitForToast poll through Robo.waitFor, resumeReloads checks a
 * pause-and-resume reload, and unreachable makes every later request fail. Each test starts the
 * server in @Before and stops it in @After.
 */
package com.quavora.android.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.activity.MainTabActivity;
import com.quavora.android.teacher.activity.RegisterActivity;
import com.quavora.android.teacher.activity.ShoujianxiangActivity;
import com.quavora.android.teacher.activity.YifaxinxiActivity;
import com.quavora.android.teacher.activity.ZiliaoActivity;
import com.quavora.android.teacher.dao.UserDAO;
import com.quavora.android.teacher.model.MTMessage;
import com.quavora.android.teacher.model.User;
import com.quavora.android.teacher.service.PushMessageReceiver;
import com.quavora.android.teacher.util.NetUtil;
import com.quavora.android.teacher.util.SharePreferenceUtil;
import com.quavora.stubs.SchoolServer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the school server, through its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	static final String PHONE = "13800000001";
	/**
	 * Two classes of grade 3. Entry 1 has classnum 2, the class SendingJobsTest picks.
	 */
	static final String CLASSES = "[{\"classname\":\"三年级一班\",\"gradenum\":\"3\",\"classnum\":\"1\"},"
			+ "{\"classname\":\"三年级二班\",\"gradenum\":\"3\",\"classnum\":\"2\"}]";

	SchoolServer server;
	final JxtApplication app = JxtApplication.getInstance();
	final SharePreferenceUtil sp = app.getSpUtil();

	@Before
	public void startServer() throws Exception {
		PushMessageReceiver.ehList.clear();
		server = SchoolServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores the main teacher's profile as a login leaves it. */
	static void loggedIn() {
		// Tests that call this skip the login screen. Tcid 101 is the teacher the server's rows
		// use.
		SharePreferenceUtil sp = JxtApplication.getInstance().getSpUtil();
		sp.setPhone(PHONE);
		sp.setTcid("101");
		sp.setNick("王芳");
		sp.setSchid("5");
		sp.setSpnumber("10657");
		sp.setClassInfo(CLASSES);
	}

	static ListAdapter rows(Activity screen) {
		// A list with header or footer views wraps its adapter in a HeaderViewListAdapter.
		// Unwrapping it gives counts without those views and lets getItem be cast to the screen's
		// row type. The result is null before any adapter is set.
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.friend_xlistview)).getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static void waitForRows(final Activity screen, final int count) {
		// The null check comes first because the adapter may not be set until the first load ends.
		Robo.waitFor(() -> rows(screen) != null && rows(screen).getCount() == count);
	}

	static void waitForToast(final String text) {
		Robo.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Comes back to the screen and waits for its reload: the list is loaded anew, with no "all loaded" toast. */
	static void resumeReloads(ActivityController<? extends Activity> screen, int count) {
		// Toasts are reset so that only the reload's toasts count. The hidden progress bar marks
		// the end of the load, and then the count is checked.
		ShadowToast.reset();
		screen.pause().resume();
		final View pb = screen.get().findViewById(R.id.pb);
		Robo.waitFor(() -> pb.getVisibility() == View.GONE);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(count, rows(screen.get()).getCount());
	}

	/** Stops the server and leaves the proxy on a closed port: every request fails. */
	static void unreachable(SchoolServer server) {
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
	}

	/**
	 * Fills in the phone and password and presses next. Callers wait for the result, because the
	 * login runs on a worker.
	 */
	private Activity login(String password) {
		Activity login = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phoneEdit)).setText(PHONE);
		((EditText) login.findViewById(R.id.pwdEdit)).setText(password);
		login.findViewById(R.id.nextButton).performClick();
		return login;
	}

	@Test
	public void loginStoresProfileTeachersAndStudents() {
		final Activity login = login("123456");
		Robo.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("101", sp.getTcid());
		assertEquals("王芳", sp.getNick());
		assertEquals("10657", sp.getSpnumber());
		assertTrue(sp.getUserId().length() > 0);
		UserDAO users = app.getUserDB();
		// getUser(2) holds the three teachers and getUser(1) the five students, as the login
		// stored them.
		assertEquals(3, users.getUser(2).size());
		List<User> students = users.getUser(1);
		assertEquals(5, students.size());
		assertEquals("张小明", students.get(0).getNick());
		assertEquals("三年级一班", students.get(0).getChannelId());
	}

	@Test
	public void loginWithWrongPasswordIsRefused() {
		Activity login = login("000000");
		waitForToast("帐号或密码错误");
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		// A refused login leaves the stored tcid empty.
		assertEquals("", sp.getTcid());
	}

	@Test
	public void mailboxListsTheWebsiteMessages() throws Exception {
		loggedIn();
		ActivityController<MainTabActivity> screen = Robolectric.buildActivity(MainTabActivity.class).setup();
		Activity tabs = screen.get();
		waitForRows(tabs, 3);
		// Row 0 must carry the sm text of the first mailbox entry for PHONE.
		String first = server.data().getJSONObject("mailbox").getJSONArray(PHONE).getJSONObject(0).getString("sm");
		assertEquals(first, ((MTMessage) rows(tabs).getItem(0)).getContent());
		// back on the tab, the list is told that its rows were cleared for the reload
		screen.pause().resume();
		ListView list = (ListView) tabs.findViewById(R.id.friend_xlistview);
		// The ListView's count agrees with its adapter only if the adapter announced the change
		// when its rows were cleared.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitForRows(tabs, 3);
	}

	@Test
	public void inboxListsTheReceivedMessages() throws Exception {
		loggedIn();
		ActivityController<ShoujianxiangActivity> screen = Robolectric.buildActivity(ShoujianxiangActivity.class).setup();
		Activity inbox = screen.get();
		waitForRows(inbox, 3);
		String last = server.data().getJSONObject("inbox").getJSONArray(PHONE).getJSONObject(2).getString("content");
		// Each row is a String[] whose element 2 is the content.
		assertEquals(last, ((String[]) rows(inbox).getItem(2))[2]);
		resumeReloads(screen, 3);
	}

	@Test
	public void sentLogListsTheSchoolsMessages() throws Exception {
		loggedIn();
		ActivityController<YifaxinxiActivity> screen = Robolectric.buildActivity(YifaxinxiActivity.class).setup();
		Activity sent = screen.get();
		waitForRows(sent, 2);
		JSONArray log = server.data().getJSONArray("sentlog");
		assertEquals(log.getJSONObject(1).getString("sm_txt"), ((String[]) rows(sent).getItem(1))[2]);
		resumeReloads(screen, 2);
	}

	@Test
	public void settingsUpdateStudentsAndTeachers() {
		loggedIn();
		final UserDAO users = app.getUserDB();
		// A stale student and a teacher's own entry are seeded first. The update must replace the
		// stale student and keep the single getUser(0) entry.
		User stale = new User("u9", "x", "old", 0, 1, "1", "0", "9");
		users.addUser(Arrays.asList(stale, new User("u8", "y", "self", 0, 0, PHONE, "1", "101")));
		final Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(R.id.textView3).performClick();
		// The settings page is built after the tab click, so its views appear only after the
		// looper runs.
		Robo.waitFor(() -> tabs.findViewById(R.id.updateLayout) != null);
		tabs.findViewById(R.id.updateLayout).performClick();
		Robo.waitFor(() -> users.getUser(1).size() == 5);
		assertEquals("1", users.getUser(1).get(0).getFlag());
		waitForToast("学生信息已更新");
		tabs.findViewById(R.id.updateTcLayout).performClick();
		Robo.waitFor(() -> users.getUser(2).size() == 3);
		// Teacher names come back prefixed with their group in brackets.
		assertEquals("[语文组]王芳", users.getUser(2).get(0).getNick());
		assertEquals(1, users.getUser(0).size());
		// a failed update says so and keeps the stored lists
		unreachable(server);
		tabs.findViewById(R.id.updateLayout).performClick();
		waitForToast("更新失败");
		assertEquals(5, users.getUser(1).size());
		ShadowToast.reset();
		tabs.findViewById(R.id.updateTcLayout).performClick();
		waitForToast("更新失败");
		assertEquals(3, users.getUser(2).size());
		// After both failures, no progress dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void profileRefreshNeedsTheBinding() {
		loggedIn();
		// Binds userid u1 and channel c1 to PHONE on the server directly. A refresh with u1
		// succeeds, and the one after switching to u2 fails.
		NetUtil.getSend("http://app.school-link.example/handler/TCuser/Register.ashx",
				"phone=" + PHONE + "&userid=u1&channelid=c1&device=d&pwd=123456", "utf-8");
		sp.setUserId("u1");
		sp.setChannelId("c1");
		// A different nick makes the refreshed name visible both in the preferences and on the
		// screen.
		sp.setNick("旧名字");
		Activity profile = Robolectric.buildActivity(ZiliaoActivity.class).setup().get();
		profile.findViewById(R.id.ziliaoLayout).performClick();
		waitForToast("信息更新成功");
		assertEquals("王芳", sp.getNick());
		assertEquals("王芳", ((TextView) profile.findViewById(R.id.nameTextView)).getText().toString());
		sp.setUserId("u2");
		profile.findViewById(R.id.ziliaoLayout).performClick();
		waitForToast("更新失败");
	}
}
