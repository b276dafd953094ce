/*
 * Reads the CameraData and the get_time_to_play string from its Intent. It shows the camera's name
 * above that string in one TextView built in code, with no layout resource.
 */
package com.talderel.HaierView;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stands in for the player screen: playing a recording (the stream from the camera and its
 * decoding) is the device's and a renderer's work and is not rebuilt. It shows which recording
 * of which camera it was handed.
 */
public class SdCardPlayVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CameraData cd = (CameraData) getIntent().getSerializableExtra("CameraData");
		TextView recording = new TextView(this);
		recording.setText(cd.name + "\n" + getIntent().getStringExtra("get_time_to_play"));
		setContentView(recording);
	}
}
