/*
 * Runs the app the way a launcher would. It resolves the package's launch Intent from the
 * manifest, builds that activity under Robolectric while a CameraDaemon serves one recording at
 * the current time, and prints the text of every visible TextView in the window. It asserts
 * nothing; the printed output is what there is to check.
 */
package com.talderel.HaierView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import daemon.CameraDaemon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: with the camera daemon's stand-in listening, launches the app in its host,
 * Robolectric, as the launcher does, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		try (CameraDaemon daemon = new CameraDaemon("ABC123456", "secret", System.currentTimeMillis() / 1000)) {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// The manifest chooses the launcher, so its class is loaded by name through reflection
			// rather than named in code.
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
			System.out.println(launcher.getSimpleName() + " shows:");
			print(screen.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// isShown skips views that are hidden themselves or inside a hidden parent. The walk is
		// depth first, so text prints in layout order.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
