/*
 * Robolectric tests of jobs that run wholly on the device. They cover how the splash routes by a
 * stored teacher id, tab switching, the login input check, and saving and notifying a pushed
 * message. They also cover clearing caches from settings, the network bar and the plugin buttons.
 * Each test builds activities, drives them by clicks, and idles the main looper so posted work
 * finishes before it asserts. afterSplash, shownTab and rows read the outcome back: the next
 * started activity, the visible tab title, and row counts read straight from the database file.
 */
package com.quavora.android.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.activity.KKActivity;
import com.quavora.android.teacher.activity.KefuActivity;
import com.quavora.android.teacher.activity.LiuyanActivity;
import com.quavora.android.teacher.activity.MainTabActivity;
import com.quavora.android.teacher.activity.QunActivity;
import com.quavora.android.teacher.activity.RegisterActivity;
import com.quavora.android.teacher.activity.ShoujianxiangActivity;
import com.quavora.android.teacher.activity.WelcomeActivity;
import com.quavora.android.teacher.activity.YifaxinxiActivity;
import com.quavora.android.teacher.activity.ZiliaoActivity;
import com.quavora.android.teacher.dao.KanKanDAO;
import com.quavora.android.teacher.model.Kk;
import com.quavora.android.teacher.model.MessageItem;
import com.quavora.android.teacher.model.RecentItem;
import com.quavora.android.teacher.service.PushMessageReceiver;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that need no school server. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	private final JxtApplication app = JxtApplication.getInstance();

	@Before
	public void forgetEarlierScreens() {
		// the listener list is static: screens of earlier tests must not hear this one's pushes
		PushMessageReceiver.ehList.clear();
		// Both the listener list and the new-message counter are static and outlive a test, so a
		// count left by an earlier push would change the "(1条新消息)" title checked below.
		PushMessageReceiver.mNewNum = 0;
	}

	/**
	 * Builds the splash and advances the main looper's clock three seconds so its posted work
	 * runs. It checks that the splash finished and returns the intent it started, so callers can
	 * see which screen it chose.
	 */
	private Intent afterSplash() {
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// idleFor moves virtual time. If three seconds did not reach the splash's delay, the
		// splash would still be open and the isFinishing assertion would fail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The title of the tab that shows now. */
	private static String shownTab(Activity tabs) {
		// Walks the pages under realtabcontent and returns the ivTitleName text of the visible
		// one, or null when none is visible.
		ViewGroup content = (ViewGroup) tabs.findViewById(R.id.realtabcontent);
		String shown = null;
		for (int i = 0; i < content.getChildCount(); i++) {
			View page = content.getChildAt(i);
			if (page.getVisibility() == View.VISIBLE) {
				// Fails as soon as a second visible page turns up, so a tab switch that leaves the
				// old page showing is caught.
				assertEquals(null, shown);
				shown = ((TextView) page.findViewById(R.id.ivTitleName)).getText().toString();
			}
		}
		return shown;
	}

	/**
	 * Opens jxt_teacher.db read-only at the app's database path and counts the table's rows. The
	 * finally block closes the handle even when the count throws, for example on a table that does
	 * not exist.
	 */
	private static long rows(String table) {
		Context context = JxtApplication.getInstance();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("jxt_teacher.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, table);
		} finally {
			db.close();
		}
	}

	@Test
	public void launchWithoutTeacherGoesToLogin() {
		// With no tcid stored, the splash routes to the login screen.
		assertEquals(RegisterActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void launchWithTeacherGoesToTheTabs() {
		// Storing a tcid before the splash runs is what makes it choose the tab screen.
		app.getSpUtil().setTcid("101");
		Intent next = afterSplash();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		// Builds the tabs from the splash's own intent, so they get whatever extras the splash put
		// on it.
		Activity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		assertEquals("网站信箱", shownTab(tabs));
		tabs.findViewById(R.id.textView3).performClick();
		// Idling after each click lets the tab change commit before shownTab reads the visible
		// page.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("系统设置", shownTab(tabs));
		tabs.findViewById(R.id.textView2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("其他插件", shownTab(tabs));
	}

	@Test
	public void loginNeedsAPhone() {
		Activity login = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// With the phone field empty, the click ends in the toast alone.
		login.findViewById(R.id.nextButton).performClick();
		assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushedMessageIsSavedAndNotified() {
		// A screen is set up first so that a listener sits in PushMessageReceiver.ehList when the
		// push arrives.
		Robolectric.buildActivity(ZiliaoActivity.class).setup();
		// setPackage makes the broadcast explicit to this app, so only its receiver gets it.
		Intent push = new Intent(PushConstants.ACTION_MESSAGE).setPackage(app.getPackageName());
		push.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING,
				"{\"user_id\":\"p1\",\"nick\":\"张妈妈\",\"message\":\"明天请假\",\"head_id\":0}");
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// One push gives exactly one row in message and one in recent.
		assertEquals(1, rows("message"));
		assertEquals(1, rows("recent"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith("(1条新消息)"));
		// The text is split on ':' and element 1 must be the body. Text of the form "X:明天请假" gives
		// "明天请假", but a body that itself held a colon would be cut at that colon.
		assertEquals("明天请假", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().split(":")[1]);
	}

	@Test
	public void settingsClearTheCaches() {
		// Seeds one row in each cache: a Kk row through KanKanDAO, plus a message row and a recent
		// row through the app's DAOs.
		KanKanDAO kk = new KanKanDAO(app);
		kk.save(Arrays.asList(new Kk("", "nc", "txt", "2026-01-01 10:00:00", "7")));
		app.getMessageDB().saveMsg("p1", new MessageItem(1, "n", 1L, "m", 0, true, 1));
		app.getRecentDB().saveRecent(new RecentItem("p1", 0, "n", "m", 0, 1L));
		Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(R.id.textView3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// kankanLayout, once confirmed, empties only the KanKanDAO cache. The message row must
		// survive it.
		tabs.findViewById(R.id.kankanLayout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, kk.get().size());
		assertEquals(1, rows("message"));
		// smsLayout, once confirmed, empties both message and recent and ends with the
		// cache-cleared toast.
		tabs.findViewById(R.id.smsLayout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows("message"));
		assertEquals(0, rows("recent"));
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void networkBarFollowsConnectivity() {
		// Both screens exist before the network changes, so each bar has to follow the same
		// connectivity broadcast.
		Activity profile = Robolectric.buildActivity(ZiliaoActivity.class).setup().get();
		Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		View bar = profile.findViewById(R.id.net_status_bar_top);
		View tabBar = tabs.findViewById(R.id.net_status_bar_top);
		// setOnline idles the looper itself, so visibility can be read on the next line.
		Robo.setOnline(false);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, tabBar.getVisibility());
		// Tapping the bar while offline opens the Wi-Fi settings screen.
		bar.performClick();
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(profile).getNextStartedActivity().getAction());
		Robo.setOnline(true);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, tabBar.getVisibility());
	}

	@Test
	public void pluginButtonsOpenTheirScreens() {
		Activity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(R.id.textView2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// buttons[i] must open screens[i]. The two arrays have to keep the same length and order.
		int[] buttons = { R.id.sjx_button, R.id.liuyan_button, R.id.yifa_button, R.id.lxkf_button, R.id.kk_button,
				R.id.qidai_button };
		Class<?>[] screens = { ShoujianxiangActivity.class, LiuyanActivity.class, YifaxinxiActivity.class,
				KefuActivity.class, KKActivity.class, QunActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			tabs.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
