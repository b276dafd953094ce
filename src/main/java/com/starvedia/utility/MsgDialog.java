/*
 * Holds an AlertDialog.Builder that the constructor sets up once. Each Show call builds and
 * displays a new dialog from that builder, so one MsgDialog can be shown more than once.
 */
package com.starvedia.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message in a dialog with one button.
 */
public class MsgDialog {

	private final AlertDialog.Builder builder;

	/** The message with an OK button that closes it. */
	public MsgDialog(Context context, int msgId) {
		builder = new AlertDialog.Builder(context).setMessage(msgId)
				.setPositiveButton(android.R.string.ok, null);
	}

	public MsgDialog(Context context, int titleId, int msgId, boolean cancelable, int buttonTextId,
			DialogInterface.OnClickListener listener) {
		// With cancelable false, back and outside taps do not dismiss the dialog, so the button
		// and its listener are the way out.
		builder = new AlertDialog.Builder(context).setTitle(titleId).setMessage(msgId)
				.setCancelable(cancelable).setPositiveButton(buttonTextId, listener);
	}

	public void Show() {
		builder.show();
	}
}
