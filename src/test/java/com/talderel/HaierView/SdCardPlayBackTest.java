/*
 * Exercises the SD card recordings screen against CameraDaemon over UDP on 127.0.0.1. open starts
 * the screen for one camera, and listed waits on the main looper until the listing arrives. The
 * tests check grouping by day across packets, an empty card, a wrong password, tapping a
 * recording, and closing. The screen listens on port 6038, so closeScreen presses back after every
 * test and waits until the port binds again; otherwise the next test's screen could not open its
 * socket.
 */
package com.talderel.HaierView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import daemon.CameraDaemon;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SdCardPlayBackTest {

	static final long NEWER_DAY = 1700000000L; // 2023/11/14 22:13:20 GMT
	static final long OLDER_DAY = 1699900000L; // 2023/11/13 18:26:40 GMT

	/** Runs the main looper until done holds, for 10 s at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Idling before each check runs what other threads posted to the paused main looper, which
		// would otherwise stay queued.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Whether 6038 is free: on the JVM a closed socket frees it once its reading thread wakes. */
	static boolean portFree() {
		try {
			// Binding and closing at once probes the port; a SocketException means something still
			// holds it.
			new DatagramSocket(6038).close();
			return true;
		} catch (SocketException e) {
			return false;
		}
	}

	private ActivityController<SdCardPlayBack> controller;
	private SdCardPlayBack opened;

	/** A screen left open would keep 6038 from the next one. */
	@After
	public void closeScreen() throws InterruptedException {
		// opened is the screen from the last open(), so tests that open several screens must close
		// the earlier ones themselves.
		opened.onBackPressed();
		waitFor(SdCardPlayBackTest::portFree);
	}

	private SdCardPlayBack open() {
		// Only name, id and password are set: the daemon checks the id and the password, and the
		// player shows the name.
		CameraData cd = new CameraData();
		cd.name = "Front door";
		cd.camId = "ABC123456";
		cd.password = "secret";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdCardPlayBack.class).putExtra("CameraData", cd);
		controller = Robolectric.buildActivity(SdCardPlayBack.class, intent).setup();
		opened = controller.get();
		return opened;
	}

	private SdCardPlayBack listed() throws InterruptedException {
		SdCardPlayBack screen = open();
		// Right after setup the waiting dialog must be the latest dialog, that is, shown before
		// any reply arrives.
		assertSame(screen.dialog, ShadowDialog.getLatestDialog());
		// The adapter appears only once the listing is in, so it marks completion, and the waiting
		// dialog must be gone by then.
		waitFor(() -> screen.getExpandableListAdapter() != null);
		assertFalse(screen.dialog.isShowing());
		return screen;
	}

	@Test
	public void recordingsAreListedADayAGroupNewestFirstFromSeveralPackets() throws Exception {
		// 401 times: one on the older day, then 400 a minute apart going back from NEWER_DAY.
		// TIMES_PER_PACKET is (1514 - 19) / 4 = 373, so the daemon sends two packets and the
		// screen must join them. The last time is 399 minutes, 6 h 39 min, before NEWER_DAY and
		// still on the same day, hence 400 children in group 0.
		long[] times = new long[401];
		times[0] = OLDER_DAY;
		for (int k = 1; k < times.length; k++) {
			times[k] = NEWER_DAY - (k - 1) * 60;
		}
		try (CameraDaemon daemon = new CameraDaemon("ABC123456", "secret", times)) {
			SdCardPlayBack screen = listed();
			ExpandableListAdapter list = screen.getExpandableListAdapter();

			// Days run newest first, and so do the recordings within a day, even though the older
			// day's time was sent first.
			assertEquals(2, list.getGroupCount());
			assertEquals("2023/11/14", list.getGroup(0));
			assertEquals(400, list.getChildrenCount(0));
			assertEquals("2023/11/14 22:13:20", list.getChild(0, 0));
			assertEquals("2023/11/14 15:34:20", list.getChild(0, 399));
			assertEquals("2023/11/13", list.getGroup(1));
			assertEquals(1, list.getChildrenCount(1));
			assertEquals("2023/11/13 18:26:40", list.getChild(1, 0));
		}
	}

	@Test
	public void aCardWithoutRecordingsListsNoDay() throws Exception {
		// With no times the daemon sends one packet with an empty list and the last flag set. The
		// screen must still set an adapter, with zero groups.
		try (CameraDaemon daemon = new CameraDaemon("ABC123456", "secret")) {
			assertEquals(0, listed().getExpandableListAdapter().getGroupCount());
		}
	}

	@Test
	public void aWrongPasswordShowsTheErrorWhoseOkClosesTheScreen() throws Exception {
		// The daemon's password differs from the screen's "secret", so it answers with result 1.
		try (CameraDaemon daemon = new CameraDaemon("ABC123456", "other", NEWER_DAY)) {
			SdCardPlayBack screen = open();
			// The error dialog is recognised as any AlertDialog other than the waiting one.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != screen.dialog);
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();

			assertEquals(screen.getString(R.string.sd_retrieveFailed), shadowOf(error).getMessage().toString());
			assertFalse(screen.dialog.isShowing());
			error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.isFinishing());
			// A failed retrieval must leave no list adapter set.
			assertNull(screen.getExpandableListAdapter());
		}
	}

	@Test
	public void tappingARecordingOpensThePlayerWithIt() throws Exception {
		// Two recordings on the newer day and one on the older day.
		try (CameraDaemon daemon = new CameraDaemon("ABC123456", "secret", NEWER_DAY, NEWER_DAY - 60, OLDER_DAY)) {
			SdCardPlayBack screen = listed();
			screen.getExpandableListView().expandGroup(0);
			// With both groups expanded, the flat positions are 0 for the first header, 1 and 2
			// for its recordings, 3 for the second header and 4 for its recording.
			screen.getExpandableListView().expandGroup(1);
			shadowOf(Looper.getMainLooper()).idle();
			// the second day's recording, below the first day's two
			screen.getExpandableListView().performItemClick(null, 4, 0);

			Intent play = shadowOf(screen).getNextStartedActivity();
			assertEquals(SdCardPlayVideoActivity.class.getName(), play.getComponent().getClassName());
			// The older time comes out as yyyyMMdd/HHmmss.crf.
			assertEquals("20231113/182640.crf", play.getStringExtra("get_time_to_play"));
			assertEquals("ABC123456", ((CameraData) play.getSerializableExtra("CameraData")).camId);
			SdCardPlayVideoActivity player = Robolectric.buildActivity(SdCardPlayVideoActivity.class, play).setup().get();
			// The player's content is a bare TextView, so it is the first child of the content
			// frame.
			TextView shown = (TextView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("Front door\n20231113/182640.crf", shown.getText().toString());
		}
	}

	@Test
	public void backOrDestroyClosesTheScreenAndItsSocketSoItOpensAgain() throws Exception {
		SdCardPlayBack waiting = open();
		// No daemon runs here, so the screen is still waiting. Waiting for its socket makes sure
		// it is listening before back is pressed.
		waitFor(() -> waiting.socket != null);
		// Back reaches the waiting dialog first, and that must finish the whole screen, not just
		// dismiss the dialog.
		waiting.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(waiting.isFinishing());
		waitFor(SdCardPlayBackTest::portFree);

		try (CameraDaemon daemon = new CameraDaemon("ABC123456", "secret", NEWER_DAY)) {
			SdCardPlayBack screen = listed();
			screen.findViewById(R.id.sd_list_settings_back).performClick();
			assertTrue(screen.isFinishing());
			waitFor(SdCardPlayBackTest::portFree);

			// destroyed without back, as when the phone is turned
			listed();
			// Destroyed without back: teardown alone must release 6038, or the listed() that
			// follows could not bind.
			controller.pause().stop().destroy();
			waitFor(SdCardPlayBackTest::portFree);
			listed();
		}
	}
}
