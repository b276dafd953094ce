/*
 * Launcher screen. On creation it fills the static camDataArray from the camList table, if the
 * database file exists, and shows the names in a one-line-per-row list. The add button starts the
 * add screen for a result, and any result redraws the list from camDataArray, whatever its result
 * code, so a cancel just redraws the same rows. A tapped row passes that position's CameraData to
 * SdCardPlayBack.
 */
package com.talderel.HaierView;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * The launcher: lists the saved cameras by name, opens the add screen, and opens a tapped
 * camera's SD card recordings.
 */
public class MCamView extends ListActivity {

	public static boolean skip_check_network = false;
	public static boolean Debug_only = false;
	// Push registration is a sign-in service and is not rebuilt: the id stays null.
	public static String registrationId = null;
	public static ArrayList<CameraData> camDataArray = new ArrayList<CameraData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mcamview);
		// A fresh list on each creation means the rows come from the database alone, not from an
		// earlier instance's entries.
		camDataArray = new ArrayList<CameraData>();
		File dbFile = getDatabasePath(LocalIdPasswordSettings.DATABASE_FILE_NAME);
		// On a first run there is no database file, and opening a missing file OPEN_READONLY
		// throws. Checking first leaves the list empty instead.
		if (dbFile.exists()) {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			// Only id, name and password are read, so the other CameraData fields keep their
			// defaults, null or 0.
			Cursor cursor = db.rawQuery("select f_camId, f_camName, f_password from camList", null);
			while (cursor.moveToNext()) {
				CameraData cd = new CameraData();
				cd.camId = cursor.getString(0);
				cd.name = cursor.getString(1);
				cd.password = cursor.getString(2);
				camDataArray.add(cd);
			}
			cursor.close();
			db.close();
		}
		findViewById(R.id.addCamera_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MCamView.this, LocalIdPasswordSettings.class), 0);
			}
		});
		showCameras();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		showCameras();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, SdCardPlayBack.class);
		// position indexes camDataArray directly. This holds because showCameras builds the
		// adapter from that list in the same order.
		intent.putExtra("CameraData", camDataArray.get(position));
		startActivity(intent);
	}

	private void showCameras() {
		ArrayList<String> names = new ArrayList<String>();
		for (CameraData cd : camDataArray) {
			names.add(cd.name);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
