/*
 * Checks the launcher end to end. A camera saved through the add screen is listed when MCamView
 * starts, a second camera added through the add button appears once the result is delivered, and
 * tapping that row starts SdCardPlayBack with its CameraData.
 */
package com.talderel.HaierView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MCamViewTest {

	@Test
	public void listsSavedCamerasAddsOneAndOpensATappedCamerasRecordings() {
		LocalIdPasswordSettingsTest.ok("Front door", "ABC123456", "secret");
		MCamView start = Robolectric.buildActivity(MCamView.class).setup().get();
		ListAdapter cameras = start.getListAdapter();
		assertEquals(1, cameras.getCount());
		assertEquals("Front door", cameras.getItem(0));

		start.findViewById(R.id.addCamera_btn).performClick();
		Intent add = shadowOf(start).getNextStartedActivity();
		LocalIdPasswordSettings screen = LocalIdPasswordSettingsTest.typed(add, "Garage", "DEF123456", "secret").get();
		screen.findViewById(R.id.ok_idPasswd).performClick();
		// Robolectric does not run the started activity on MCamView's behalf. receiveResult hands
		// back the add screen's result so onActivityResult redraws the list.
		shadowOf(start).receiveResult(add, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals("Garage", start.getListAdapter().getItem(1));

		// Position 1 is the second camera. The view argument can be null because onListItemClick
		// uses only the position.
		start.getListView().performItemClick(null, 1, 1);
		Intent open = shadowOf(start).getNextStartedActivity();
		assertEquals(SdCardPlayBack.class.getName(), open.getComponent().getClassName());
		assertEquals("DEF123456", ((CameraData) open.getSerializableExtra("CameraData")).camId);
	}
}
