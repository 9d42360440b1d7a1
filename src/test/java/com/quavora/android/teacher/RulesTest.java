/*
 * Tests of rules that need no server: the date labels of Commond.parseDate, the JSON readers and
 * their failure on missing keys, network state on a device with no mobile radio, and the range
 * SharePreferenceUtil keeps for the face effect. Robolectric supplies the Context that the network
 * and preference calls need.
 */
package com.quavora.android.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavora.android.app.JxtApplication;
import com.quavora.android.teacher.model.Message;
import com.quavora.android.teacher.util.Commond;
import com.quavora.android.teacher.util.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static String daysAgo(int days) {
		// Formats the instant days × 86400000 ms before now as yyyy-MM-dd. For days = 2 that is
		// 172800000 ms earlier. The L suffix makes the product a long.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	@Test
	public void parseDateNamesTheLastThreeDays() {
		// Today, one day back and two days back get a word label in place of the date, and the
		// time is kept. Five days back comes back unchanged, and so does a date with no time part,
		// even today's.
		assertEquals("今天 08:30:00", Commond.parseDate(daysAgo(0) + " 08:30:00"));
		assertEquals("昨天 08:30:00", Commond.parseDate(daysAgo(1) + " 08:30:00"));
		assertEquals("前天 08:30:00", Commond.parseDate(daysAgo(2) + " 08:30:00"));
		String older = daysAgo(5) + " 08:30:00";
		assertEquals(older, Commond.parseDate(older));
		assertEquals(daysAgo(0), Commond.parseDate(daysAgo(0)));
	}

	@Test
	public void pushedJsonIsRead() throws JSONException {
		String json = "{\"HEAD\":3,\"ID\":\"9\",\"SP\":\"106\",\"CONTENT\":\"hi\",\"COMNAME\":\"school\",\"TIME\":\"t\","
				+ "\"user_id\":\"u1\",\"nick\":\"王老师\",\"message\":\"明天开会\",\"head_id\":2}";
		assertEquals(3, Commond.getHead(json));
		// msgModel returns ID, SP, CONTENT, COMNAME and TIME in that order. getMessage reads the
		// lowercase keys.
		assertArrayEquals(new String[] { "9", "106", "hi", "school", "t" }, Commond.msgModel(json));
		Message m = Commond.getMessage(json);
		assertEquals("u1", m.getUser_id());
		assertEquals("王老师", m.getNick());
		assertEquals("明天开会", m.getMessage());
		assertEquals(2, m.getHead_id());
	}

	@Test
	public void missingKeysThrow() {
		// Each string lacks a key its reader needs, and the index picks the reader: 0 is msgModel
		// without SP, 1 is getHead without HEAD, 2 is getMessage without head_id. A new case needs
		// its own branch.
		String[] bad = { "{\"ID\":\"9\"}", "{}", "{\"user_id\":\"u1\",\"nick\":\"n\",\"message\":\"m\"}" };
		for (int i = 0; i < bad.length; i++) {
			try {
				if (i == 0) {
					Commond.msgModel(bad[i]);
				} else if (i == 1) {
					Commond.getHead(bad[i]);
				} else {
					Commond.getMessage(bad[i]);
				}
				fail("no exception for " + bad[i]);
			} catch (JSONException expected) {
			}
		}
	}

	@Test
	public void deviceWithoutMobileRadioHasANetworkState() {
		Context context = JxtApplication.getInstance();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null mobile entry mimics a device with no mobile radio. Commond must still report the
		// Wi-Fi state rather than fail.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Commond.isNetOn(context));
		// netType gives 3 for connected Wi-Fi and 0 once it is disconnected.
		assertEquals(3, Commond.netType(context));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Commond.isNetOn(context));
		assertEquals(0, Commond.netType(context));
	}

	@Test
	public void faceEffectKeepsItsRange() {
		SharePreferenceUtil sp = JxtApplication.getInstance().getSpUtil();
		// The default is 3. Values 0 and 11 are kept, while 12 and -1 read back as 3.
		assertEquals(3, sp.getFaceEffect());
		sp.setFaceEffect(0);
		assertEquals(0, sp.getFaceEffect());
		sp.setFaceEffect(11);
		assertEquals(11, sp.getFaceEffect());
		sp.setFaceEffect(12);
		assertEquals(3, sp.getFaceEffect());
		sp.setFaceEffect(-1);
		assertEquals(3, sp.getFaceEffect());
	}
}
