package com.quavora.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric as the launcher does (the manifest's application,
 * then its MAIN/LAUNCHER activity) with the school server stand-in, lets the splash pass and
 * prints the screen reached with the texts it shows. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		SchoolServer server = SchoolServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity splash = open(launch);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Activity screen = open(shadowOf(splash).getNextStartedActivity());
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Application: " + app.getClass().getName());
			System.out.println("Screen reached: " + screen.getClass().getName());
			print(screen.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
