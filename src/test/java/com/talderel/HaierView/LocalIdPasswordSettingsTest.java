/*
 * Drives the add-camera screen under Robolectric. typed fills the three fields, ok also taps OK
 * and drains the main looper, and camList reads back the stored rows. The tests cover a save that
 * returns the CameraData, writes a row and a folder and sends a status request; entries refused
 * with a dialog; a duplicate id; a found id filling the form; cancel; rotation; the upgrade of an
 * older table; and the raw status datagram. The assertions that no database file exists rely on
 * each Robolectric test starting with fresh app data.
 */
package com.talderel.HaierView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import daemon.CameraDaemon;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalIdPasswordSettingsTest {

	/**
	 * This is the application the screens run in, so getDatabasePath and getFileStreamPath point
	 * at the files they write.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** The add screen opened by intent, the entries typed in; ok() taps OK. */
	static ActivityController<LocalIdPasswordSettings> typed(Intent intent, String name, String id, String password) {
		// setup() runs create, start and resume and makes the window visible, so findViewById and
		// clicks work. A null intent is a plain launch.
		ActivityController<LocalIdPasswordSettings> controller = Robolectric.buildActivity(LocalIdPasswordSettings.class, intent).setup();
		LocalIdPasswordSettings screen = controller.get();
		((EditText) screen.findViewById(R.id.cameraName_editText)).setText(name);
		((EditText) screen.findViewById(R.id.camId_editText)).setText(id);
		((EditText) screen.findViewById(R.id.password_editText)).setText(password);
		return controller;
	}

	static LocalIdPasswordSettings ok(String name, String id, String password) {
		// The click handler runs at once, but work it posts to the main looper runs only on idle,
		// so idle comes before the caller asserts.
		LocalIdPasswordSettings screen = typed(null, name, id, password).get();
		screen.findViewById(R.id.ok_idPasswd).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private Cursor camList() {
		// order by f_camId gives a fixed row order for the tests that read more than one row.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mCamView.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		return db.rawQuery("select * from camList order by f_camId", null);
	}

	private String dialogMessage() {
		// This reads the most recent AlertDialog, so a later dialog hides an earlier one's
		// message.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void okSavesTheCameraReturnsItAndAsksTheDaemonForItsStatus() throws Exception {
		// try-with-resources closes the daemon, freeing port 6037 for the next test even when an
		// assertion fails.
		try (CameraDaemon daemon = new CameraDaemon("ABC123456", "secret")) {
			LocalIdPasswordSettings screen = ok("Front door", "ABC123456", "secret");

			Cursor row = camList();
			// The column names and their order must match camEntryFieldsInDB exactly. The reads
			// below then take positions 0 to 2 as id, name and password.
			assertArrayEquals(LocalIdPasswordSettings.camEntryFieldsInDB, row.getColumnNames());
			assertEquals(1, row.getCount());
			row.moveToFirst();
			assertEquals("ABC123456 Front door secret", row.getString(0) + " " + row.getString(1) + " " + row.getString(2));
			// A directory named after the camera id is expected in the app's files folder.
			assertTrue(context.getFileStreamPath("ABC123456").isDirectory());
			assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
			CameraData cd = (CameraData) shadowOf(screen).getResultIntent().getSerializableExtra("CameraData");
			assertEquals("Front door", cd.name);
			// assertSame requires that the very object returned is appended to MCamView's shared
			// list, not an equal copy.
			assertSame(cd, MCamView.camDataArray.get(MCamView.camDataArray.size() - 1));
			assertTrue(screen.isFinishing());
			// The daemon records requests on its own thread, so the test polls until the id
			// appears instead of checking once.
			SdCardPlayBackTest.waitFor(() -> daemon.statusRequests.contains("ABC123456"));
		}
	}

	@Test
	public void aMissingEntryShowsItsDialogAndSavesNothing() {
		// Each case breaks one entry: an empty name, an 8-character id, an empty password.
		// messages lines up with cases by index.
		String[][] cases = { { "", "ABC123456", "secret" }, { "Door", "ABC12345", "secret" }, { "Door", "ABC123456", "" } };
		int[] messages = { R.string.cameraName_cannot_be_null, R.string.camId_must_be_9_digits_long_numeric_value, R.string.password_cannot_be_null };
		for (int i = 0; i < cases.length; i++) {
			LocalIdPasswordSettings screen = ok(cases[i][0], cases[i][1], cases[i][2]);
			assertEquals(context.getString(messages[i]), dialogMessage());
			// The screen must stay open so the entry can be corrected.
			assertFalse(screen.isFinishing());
		}
		// None of the three refusals may create the database file, so checking must happen before
		// anything is opened or written.
		assertFalse(context.getDatabasePath("mCamView.db").exists());
	}

	@Test
	public void aSavedIdIsRefusedWithTheSavedCamerasName() {
		// The first save has to succeed so that the second finds its id already stored.
		ok("Front door", "ABC123456", "secret");
		LocalIdPasswordSettings screen = ok("Garage", "ABC123456", "other");

		assertEquals(context.getString(R.string.addcam_camid_already_exists) + "(Front door)", dialogMessage());
		assertFalse(screen.isFinishing());
		// The refusal does not close the screen by itself; its button does. The row count of 1
		// then shows the second camera was not stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(1, camList().getCount());
	}

	@Test
	public void aFoundCameraIdFillsNameAndIdAndTurnsIconUpdateOn() {
		// local_id is the extra a found camera arrives with. Its value is expected in both the
		// name and the id fields.
		Intent found = new Intent(context, LocalIdPasswordSettings.class).putExtra("local_id", "ABC123456");
		LocalIdPasswordSettings screen = Robolectric.buildActivity(LocalIdPasswordSettings.class, found).setup().get();

		assertEquals("ABC123456", text(screen, R.id.cameraName_editText));
		assertEquals("ABC123456", text(screen, R.id.camId_editText));
		assertTrue(((ToggleButton) screen.findViewById(R.id.dynamicIconUpdateBtn_idPasswd)).isChecked());
	}

	@Test
	public void cancelClosesTheScreenAndSavesNothing() {
		// Entries are typed but OK is never tapped, so cancel must leave no database file behind.
		LocalIdPasswordSettings screen = typed(null, "Door", "ABC123456", "secret").get();
		screen.findViewById(R.id.cancel_idPasswd).performClick();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertFalse(context.getDatabasePath("mCamView.db").exists());
	}

	@Test
	public void turningThePhoneKeepsTheEntriesAndTheButtonRow() {
		ActivityController<LocalIdPasswordSettings> controller = typed(null, "Door", "ABC123456", "secret");
		LocalIdPasswordSettings screen = controller.get();

		// +land turns to landscape. configurationChange keeps the same instance, as asserted next,
		// only when the activity handles the change itself; otherwise Robolectric recreates it.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(screen, controller.get());
		View buttons = screen.findViewById(R.id.buttonlayout);
		assertTrue(buttons.isShown());
		// A visible rect as tall as the view means the button row is not clipped by the shorter
		// landscape height.
		Rect shown = new Rect();
		assertTrue(buttons.getGlobalVisibleRect(shown));
		assertEquals(buttons.getHeight(), shown.height());
		assertEquals("Door", text(screen, R.id.cameraName_editText));
		assertEquals("ABC123456", text(screen, R.id.camId_editText));
	}

	@Test
	public void anOlderCamListIsBroughtToTheV4ColumnsAndKeepsItsCameras() {
		// Builds a version-3 database by hand: the table from v3_fieldNames[0] with f_camId as
		// primary key, one row, and user_version 3. Opening it with the screen's version then goes
		// through onUpgrade.
		SQLiteDatabase db = context.openOrCreateDatabase("mCamView.db", 0, null);
		db.execSQL("create table camList (" + String.join(", ", LocalIdPasswordSettings.v3_fieldNames[0]) + ", primary key (f_camId))");
		db.execSQL("insert into camList (f_camId, f_camName, f_password) values (?, ?, ?)", new Object[] { "ABC111111", "Old", "pw" });
		db.setVersion(3);
		db.close();

		ok("New", "ABC222222", "secret");

		Cursor rows = camList();
		// containsAll rather than equality, because alter table appends added columns at the end,
		// so their order can differ from camEntryFieldsInDB.
		assertTrue(Arrays.asList(rows.getColumnNames()).containsAll(Arrays.asList(LocalIdPasswordSettings.camEntryFieldsInDB)));
		// With order by f_camId, ABC111111 comes before ABC222222, so the old row is first and the
		// new one second.
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertEquals("Old", rows.getString(1));
		rows.moveToNext();
		assertEquals("New", rows.getString(1));
	}

	@Test
	public void theStatusRequestSends22BytesAndABadIdSendsNothing() throws Exception {
		// The test binds the daemon's port itself to capture the raw datagram. The 5 s timeout
		// turns a missing packet into a failure instead of a hang.
		try (DatagramSocket daemon = new DatagramSocket(6037, InetAddress.getByName("127.0.0.1"))) {
			daemon.setSoTimeout(5000);
			// null and an 8-character id must return -1 and send nothing, so the single receive
			// below gets the valid id's packet.
			assertEquals(-1, LocalIdPasswordSettings.sendCheckOneCamIDsOnlineStatusRequst(null));
			assertEquals(-1, LocalIdPasswordSettings.sendCheckOneCamIDsOnlineStatusRequst("ABC12345"));
			assertEquals(0, LocalIdPasswordSettings.sendCheckOneCamIDsOnlineStatusRequst("ABC123456"));

			DatagramPacket p = new DatagramPacket(new byte[64], 64);
			daemon.receive(p);
			byte[] expected = { (byte) 0xAB, (byte) 0xCD, 0, 18, 1, 0x13, 1, 1, 1, 2, 10,
					'A', 'B', 'C', '1', '2', '3', '4', '5', '6', 0, (byte) 0xFE };
			// Trimming to getLength compares the datagram's exact size, so one byte too many or
			// too few fails.
			assertArrayEquals(expected, Arrays.copyOf(p.getData(), p.getLength()));
		}
	}
}
