/*
 * Lists a camera's SD-card recordings as an expandable list of days, each holding that day's
 * recording times, and opens playback when a time is tapped. onCreate starts a UDP listener thread
 * on port 6038 and then an AsyncTask that sends one request datagram to port 6037 on the loopback
 * address. The listener parses each reply packet of type 79 with isSdCardInfo, which collects
 * timestamps into SDCARDLIST. When the end marker arrives, save_sd_files groups the timestamps by
 * day into arrays and posts message 104. The UI-thread handler then builds the adapter from those
 * arrays. Closing the shared socket and setting end_6038 stops the listener from any exit path.
 */
package com.talderel.HaierView;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.starvedia.utility.MsgDialog;
import com.starvedia.utility.SdCardPlayBackTimeData;
import com.starvedia.utility.Utility;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.util.EncodingUtils;

/**
 * Also receives onChildClick from the expandable list; the empty onClick only satisfies the
 * listener interface.
 */
public class SdCardPlayBack extends ExpandableListActivity implements
		View.OnClickListener {

	private static final String _TAG = "mCamView-SdCardPlayBack";

	/**
	 * Loop flag shared by the listener thread and the UI thread; once true, a socket error in the
	 * listener no longer raises the error dialog.
	 */
	boolean end_6038 = false;
	Context mContext;
	Bundle bundle;
	Bundle bundle_return;
	Handler mHandler = null;
	CameraData cd;
	/**
	 * Copied from the value byte of element 104; only 1 triggers building the day groups.
	 */
	int file_end = -1;
	Activity sd_self;
	TextView sd_card_ui;

	String check_time;
	/**
	 * Running counters used by save_sd_files: g_size is the current day-group index and s_size is
	 * the index within that group.
	 */
	int ymd_size = 0;
	int g_size = 0;
	int s_size = 0;
	/**
	 * Per-day child counts, day titles and [group][child] time strings, built once by
	 * save_sd_files and captured by the adapter constructor.
	 */
	int[] children_count;
	int expandFlag = -1;
	int old_group_flag = -1;
	String[] G_text;
	String[][] sd_card_play_back_data;
	Message msg_log = null;
	/**
	 * Stays true until the first type-79 packet arrives, so a receive timeout shows the error
	 * dialog at most once and only before any data.
	 */
	boolean time_out_show = true;

	SdCardPlayBackTimeData sdpb;

	List<sd_card_time> sd_time_array = new LinkedList<sd_card_time>();
	/**
	 * Raw timestamps in seconds, appended by isSdCardInfo and then sorted newest first.
	 */
	List<sd_card_list> SDCARDLIST = new LinkedList<sd_card_list>();
	DatagramSocket socket = null;
	int sd_size;
	ProgressDialog dialog;
	int ymd_sd_size;
	int sd_card_total_size;
	String sd_date_ymd;
	String sd_date_str;
	DateFormat datePattern;

	ExpandableListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ControlProcess.getInstance().addActivity(this);
		MCamView.skip_check_network = true;
		setContentView(R.layout.sd_cardlisttest);
		dialog = new ProgressDialog(this);
		sd_self = this;

		sd_card_ui = (TextView) findViewById(R.id.sd_title_txt);
		sd_card_ui.setSelected(true);

		bundle = this.getIntent().getExtras();
		cd = (CameraData) bundle.getSerializable("CameraData");


		// Receives replies until end_6038 is set; closing socket from the UI thread makes receive
		// throw, which ends the loop through the outer catch.
		Thread listener = new Thread() {
			@Override
			public void run() {
				socket = null;
				
				try {
					Log.i(_TAG, "Thread listen on 6038 start!");
					socket = new DatagramSocket(6038);
					byte[] buf = new byte[1514];
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					
					Log.i(_TAG, "buf len" + buf.length);

					// Each receive waits up to 40 seconds; a timeout only reports the error and
					// keeps listening.
					socket.setSoTimeout(40000);
					socket.setReceiveBufferSize(1048576);
					while (end_6038==false) {
						try {
							socket.receive(p);
							// Byte 5 of a reply selects its handling; only type 79 is parsed.
							int msg_type = Utility.toUnsigned(buf[5]);
							Log.d(_TAG,
									String.format("msg_type = 0x%x", msg_type));
							switch (msg_type) {
							case 79: // sd_card_play_back
								time_out_show = false;
								isSdCardInfo(buf, msg_type);

								break;

							default:
								break;
							}

						} catch (InterruptedIOException e) {
							if (time_out_show) {
								time_out_show = false;
								msg_log = mHandler.obtainMessage();
								msg_log.what = 9;
								msg_log.sendToTarget();
							}
							Log.i(_TAG, "sock.receive timeout!!!");

						}
					}
				} catch (Exception e) {
					Log.e(_TAG, "S: Error: " + e);
					// A closed socket after the user left also lands here, so the error is shown
					// only when the listener was not told to end.
					if (!end_6038) {
						msg_log = mHandler.obtainMessage();
						msg_log.what = 9;
						msg_log.sendToTarget();
					}
				} finally {
					if (socket != null) {
						socket.close();
						socket = null;
					}
					Log.i(_TAG, "Thread listen on 6038 ended!");
				}
			}
		};

		// Must be assigned before listener.start(), since the listener thread posts messages 9 and
		// 104 through it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by save_sd_files after the arrays are complete, so the adapter can read
				// them.
				case 104:
					end_6038 = true;
					if (dialog.isShowing()) {
						dialog.dismiss();
						run_adapter();
					} else {
						run_adapter();
					}
					Log.i(_TAG, "GSS_VAR_RECORDED_FILE_LIST_END end ");
					break;

				// Shown for a timeout, a socket error or a nonzero status element; confirming it
				// stops the listener and closes the screen.
				case 9:
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					if (!sd_self.isFinishing()) {
						MsgDialog md = new MsgDialog(SdCardPlayBack.this,
								R.string.error, R.string.sd_retrieveFailed,
								false, R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										end_6038 = true;
										if (socket != null) {
											socket.close();
											socket = null;
										}
										SdCardPlayBack.this.finish();
									}
								});
						md.Show();
					}
					break;

				}

				super.handleMessage(msg);
			}
		};
		listener.start();
		// The request goes out only after the listener thread has been started.
		new GetSdCardInfoTask().execute(cd.camId);

		Button back_bt = (Button) findViewById(R.id.sd_list_settings_back);
		back_bt.setSelected(true);
		back_bt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				end_6038 = true;
				if (socket != null) {
					socket.close();
					socket = null;
				}
				SdCardPlayBack.this.finish();
			}
		});

	}

	/**
	 * The adapter copies the array references in its constructor, so this must run only after
	 * save_sd_files has filled them.
	 */
	public void run_adapter() {
		mAdapter = new MyExpandableListAdapter(this);
		setListAdapter(mAdapter);
		registerForContextMenu(getExpandableListView());
	}

	/**
	 * Walks type-length-value elements starting at byte 6: one type byte, one length byte, then
	 * the value, until the total length is reached. Always returns 0; results are left in fields
	 * or posted as messages.
	 */
	int isSdCardInfo(byte[] pkt, int msg_type) // parse sdcard info
	{
		// Bytes 2 and 3 give a big-endian total length, clamped to the buffer size. For example,
		// 0x01 and 0x2C give 300.
		int total_len = Utility.toUnsigned(pkt[2]) * 256
				+ Utility.toUnsigned(pkt[3]);

		int len_list = 0, index = 6;

		Log.i(_TAG, "dataLen" + total_len);
		if (total_len > pkt.length) {
			total_len = pkt.length;
		}
		while (index < total_len) {
			if (index + 1 >= pkt.length) {
				break;
			}
			// Each case checks that its value bytes lie inside the buffer and stops parsing if
			// they do not.
			switch (pkt[index]) {
			case 9:
				if (index + 2 >= pkt.length) {
					return 0;
				}
				// The status byte of element 9; any nonzero value posts error message 9.
				int msg_resp = pkt[index + 2];
				if (msg_resp != 0) {
					msg_log = mHandler.obtainMessage();
					msg_log.what = 9;
					msg_log.sendToTarget();
				}
				Log.i(_TAG, "failed =" + msg_resp);
				break;

			case 102:
				if (index + 3 >= pkt.length) {
					return 0;
				}
				// Element 102 gives the byte length of the following 103 timestamp block as a
				// big-endian value, stored in len_list for the next case.
				len_list = Utility.toUnsigned(pkt[index + 2]) * 256
						+ Utility.toUnsigned(pkt[index + 3]);
				Log.i(_TAG, "fileListLen" + len_list);
				break;

			// The loop reads bytes i+3 down to i, so bytes 0x10 0x20 0x30 0x40 give 0x40302010.
			// Zero entries are dropped. The step skips len_list+2 bytes, not the length byte, and
			// continues so the shared advance below is skipped.
			case 103:
				// each entry is a 4-byte little-endian timestamp
				for (int i = index + 2; i < len_list + (index + 2)
						&& i + 3 < pkt.length; i += 4) {
					long temp_res = 0;
					int len = i + 3;
					do {
						temp_res <<= 8;
						temp_res += Utility.toUnsigned(pkt[len--]);
					} while (len >= i);
					if (temp_res != 0) {
						sd_card_list sd_play = new sd_card_list();
						sd_play.sdCardTime = temp_res;
						SDCARDLIST.add(sd_play);
					}
				}
				index += len_list + 2;
				continue;

			// The list is sorted newest first before grouping, so day groups and their children
			// appear in descending time order.
			case 104:
				// SORT THE sdCardData. Descending
				Collections.sort(SDCARDLIST, new Comparator<sd_card_list>() {
					public int compare(sd_card_list o1, sd_card_list o2) {
						if (o1.sdCardTime > o2.sdCardTime)
							return -1;
						else if (o1.sdCardTime < o2.sdCardTime)
							return 1;
						else
							return 0;
					}
				});
				if (index + 2 >= pkt.length) {
					return 0;
				}
				file_end = pkt[index + 2];
				Log.i(_TAG, "file_end =" + file_end);
				if (file_end == 1)
					save_sd_files();
				break;

			default:
				Log.e(_TAG,
						String.format("unknown variable 0x%x", pkt[index]));
				break;
			}

			// The shared advance is two header bytes plus the unsigned length byte; a length of 4
			// moves index forward by 6.
			index += (2 + (Utility.toUnsigned(pkt[index + 1]))); // opcode and
																	// length
		}
		return 0;
	}

	/**
	 * Maps a signed byte to 0 to 255: a byte with the top bit set, such as -1, gives 0x80 + 0x7F =
	 * 255.
	 */
	int toUnsigned(byte data) {
		if ((data & 0x80) == 0x80) {
			return 0x80 + (data & 0x7F);
		}
		return data;
	}

	/**
	 * Runs on the listener thread. It gives each sorted timestamp a day group and a position
	 * inside that group, and then flattens the result into the arrays read by the adapter.
	 */
	public void save_sd_files() {

		int i = 0;

		sd_card_total_size = SDCARDLIST.size();
		Log.i(_TAG, "sd_card_total_size = " + sd_card_total_size);

		for (i = 0; i < sd_card_total_size; i++) {
			sd_card_time list_sdcard_data = new sd_card_time();

			datePattern = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			datePattern.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Timestamps are seconds, so they are multiplied by 1000 for Date and formatted in GMT
			// as "yyyy/MM/dd HH:mm:ss".
			sd_date_str = datePattern.format(new Date(SDCARDLIST.get(i).sdCardTime * 1000));

			// The first 10 characters, "yyyy/MM/dd", form the day key used for grouping and as the
			// group title.
			list_sdcard_data.sd_card_day = sd_date_str.substring(0, 10);
			sd_date_ymd = sd_date_str;
			list_sdcard_data.sdCardTime = SDCARDLIST.get(i).sdCardTime;
			// The first entry opens group 0 at child index 0 and sets the day key.
			if (ymd_size == 0) {
				list_sdcard_data.sd_card_ymd = sd_date_ymd;
				ymd_size++;
				g_size = 0;
				s_size = 0;
				check_time = list_sdcard_data.sd_card_day;

			} else {
				// A new day advances g_size and resets s_size to 0. The same day only advances
				// s_size, so c_size becomes the child index within the day.
				if (list_sdcard_data.sd_card_day.equals(check_time) == false) {
					list_sdcard_data.g_position = g_size;
					Log.i(_TAG, "g_size" + g_size);
					g_size++;
					list_sdcard_data.c_size = (s_size + 1);
					s_size = 0;
					check_time = list_sdcard_data.sd_card_day;
					list_sdcard_data.sd_card_ymd = sd_date_ymd;
					ymd_size++;
				} else {
					check_time = list_sdcard_data.sd_card_day;
					list_sdcard_data.sd_card_ymd = sd_date_ymd;
					ymd_size++;
					s_size++;
				}
			}
			// This overwrites the c_size set above, so for three entries on days A, A, B the pairs
			// (g_position, c_size) become (0,0), (0,1), (1,0).
			list_sdcard_data.c_size = (s_size);
			list_sdcard_data.g_position = g_size;
			sd_time_array.add(list_sdcard_data);

		}

		if (file_end == 1) {
			sd_size = sd_time_array.size();
			// An empty list gives zero groups; otherwise there are g_size+1 groups.
			G_text = new String[sd_size == 0 ? 0 : g_size + 1];

			ymd_sd_size = g_size;
			// Each row is sized for the total entry count, so any day fits, and unused slots stay
			// null beyond children_count.
			sd_card_play_back_data = new String[(g_size + 1)][sd_size];
			children_count = new int[g_size + 1];
			int f_i = 0;
			for (i = 0; i < sd_size; i++) {

				// A c_size of 0 marks the start of a group. Its title is taken here, and the
				// previous group's count becomes the previous entry's c_size+1. For days A, A, B
				// this gives counts [2, 1].
				if (i == 0) {
					G_text[f_i++] = sd_time_array.get(0).sd_card_day;
					children_count[0] = 1;
				} else if (sd_time_array.get(i).c_size == 0) {
					G_text[f_i++] = sd_time_array.get(i).sd_card_day;
					children_count[f_i - 2] = sd_time_array.get((i - 1)).c_size + 1;
				}
				// The last group has no following start marker, so its count is taken from the
				// final entry.
				if (i == (sd_size - 1)) {
					children_count[g_size] = sd_time_array.get(i).c_size + 1;
				}

				// Each cell holds the full date-time string, shown as the child text and later
				// turned into a file name.
				sd_card_play_back_data[sd_time_array.get(i).g_position][sd_time_array
						.get(i).c_size] = sd_time_array.get(i).sd_card_ymd;

			}

			// Hands the finished arrays to the UI thread.
			msg_log = mHandler.obtainMessage();
			msg_log.what = 104;
			msg_log.sendToTarget();

			Log.i(_TAG, "sd_size ==" + sd_size);
		}
	}

	public static class GroupHolder {
		TextView title;
	}

	/**
	 * Reads the arrays as they were when run_adapter created it; groups are days and children are
	 * recording times.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private String[] groups = G_text;
		private String[][] children = sd_card_play_back_data;
		private int[] children_size = children_count;

		public MyExpandableListAdapter(Context context) {
			mContext = context;
		}

		public Object getChild(int groupPosition, int childPosition) {

			return children[groupPosition][childPosition];
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * The count must match the filled cells of children, because getChild reads row cells
		 * directly.
		 */
		public int getChildrenCount(int groupPosition) {
			return children_size[groupPosition];
		}

		public LinearLayout getGenericView(String string) {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);

			LinearLayout ll = new LinearLayout(mContext);

			ImageView iv = new ImageView(mContext);
			iv.setImageResource(R.drawable.icon_list_big);
			ll.addView(iv);

			TextView textView = new TextView(mContext);
			ll.setLayoutParams(lp);
			ll.addView(textView);
			textView.setText(string);
			return ll;
		}

		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);

			TextView textView = new TextView(SdCardPlayBack.this);
			textView.setLayoutParams(lp);
			// Align the text to the bottom left
			textView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			// Set the text starting position
			textView.setPadding(85, 5, 0, 5);
			textView.setTextSize(24);
			return textView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = convertView;

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.listtestchild, null);
				System.gc();
			}
			TextView tt = (TextView) v.findViewById(R.id.listtx);

			String myText = getChild(groupPosition, childPosition).toString();
			tt.setText(myText);
			ImageView image = (ImageView) v.findViewById(R.id.listim);
			image.setImageResource(R.drawable.icon_list_big);
			v.setPadding(0, 10, 0, 10);
			return v;
		}

		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		public int getGroupCount() {
			return groups.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// Only when a newly created view is expanded, the group expanded before is collapsed,
			// so normally one day is open at a time.
			if (isExpanded) {
				if (convertView == null) {
					if (expandFlag == -1) {
						expandFlag = groupPosition;
						old_group_flag = expandFlag;
					} else {
						if (groupPosition != old_group_flag) {
							final ExpandableListView mExpandableListView = (ExpandableListView) parent;
							mExpandableListView.collapseGroup(old_group_flag);
						}
						old_group_flag = groupPosition;
					}
				}
			}
			TextView textView = getGenericView();
			textView.setText(getGroup(groupPosition).toString());
			return textView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}
	}

	/**
	 * Holds one raw timestamp in seconds from a 103 element.
	 */
	public class sd_card_list {
		public long sdCardTime;
	}

	/**
	 * One grouped entry: the day key, the full date-time, its group index and its index inside the
	 * group.
	 */
	public class sd_card_time {
		public long sdCardTime;
		public String sd_card_day;
		public String sd_card_ymd;
		public int c_size;
		public int g_position;
	}

	/**
	 * Opens SdCardPlayVideoActivity for the tapped time and passes along the same CameraData.
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Build the recording file name from the date and time of the
		// clicked item.
		String tempText = parent.getExpandableListAdapter().getChild(groupPosition, childPosition)
				.toString();
		// "yyyy/MM/dd HH:mm:ss" becomes "yyyyMMdd/HHmmss", and then ".crf" is appended as the
		// requested file name.
		tempText = tempText.replaceAll("/", "").replaceAll(" ", "/")
				.replaceAll(":", "");
		String replaced_final = tempText + ".crf";

		Log.i(_TAG, "replaced_final == " + replaced_final);

		Intent _intent = new Intent();
		Bundle _bundle = new Bundle();
		_bundle.putSerializable("CameraData", cd);
		_bundle.putString("get_time_to_play", replaced_final);
		_intent.putExtras(_bundle);
		_intent.setClass(this, SdCardPlayVideoActivity.class);
		this.startActivity(_intent);

		return true;
	}

	@Override
	public void onBackPressed() {
		// Back, onDestroy and the dialog's back key all stop the listener the same way: set the
		// flag first, then close the socket to unblock receive.
		end_6038 = true;
		if (socket != null) {
			socket.close();
			socket = null;
		}
		Log.i(_TAG, "onBack");
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		end_6038 = true;
		if (socket != null) {
			socket.close();
			socket = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Log.i(_TAG, "onResume");
		super.onResume();
	}

	public static String getTag() {
		return _TAG;
	}

	
	// Get the sd card info.
	private class GetSdCardInfoTask extends AsyncTask<String, Void, byte[]> {
		/**
		 * Set when the user backs out of the progress dialog; the task itself does not read it.
		 */
		boolean cancelled = false;

		@Override
		protected void onPreExecute() {
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getString(R.string.sd_retrieving));

			// A single back press cancels retrieval, stops the listener and closes the screen,
			// because the dialog would otherwise swallow the key.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean ret = false;
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& event.getRepeatCount() == 0) {
						cancelled = true;
						dialog.dismiss();
						end_6038 = true;
						if (socket != null) {
							socket.close();
							socket = null;
						}
						SdCardPlayBack.this.finish();
						ret = true;
					}
					return ret;
				}
			});

			dialog.show();
		}

		@Override
		protected byte[] doInBackground(String... camerId) {
			DatagramSocket sock = null;
			String camid = camerId[0];

			try {
				sock = new DatagramSocket();
				sock.setSoTimeout(30*1000);
				byte[] camid_array = EncodingUtils.getAsciiBytes(camid);
				byte[] passwd_array = EncodingUtils
						.getAsciiBytes(cd.password);

				int passwd_len = cd.password.length();
				// The packet is 28 bytes plus the password length; byte 3 stores that length minus
				// 4 in a single byte.
				int pkt_len = 7 + 3 * 7 + passwd_len;
				byte[] msg = new byte[pkt_len];

				msg[0] = (byte) 0xAB;
				msg[1] = (byte) 0xCD;
				msg[2] = (byte) 0x00;
				msg[3] = (byte) (pkt_len - 4);
				msg[4] = (byte) 0x01;
				msg[5] = (byte) 0x4E;
				msg[6] = (byte) 0x01;

				msg[7] = (byte) 0x01;
				msg[8] = (byte) 0x01;
				msg[9] = (byte) 0x02;

				msg[10] = (byte) 0x0A;
				// Copies exactly the first nine ASCII bytes of the camera id, so camid must have
				// at least nine characters.
				msg[11] = camid_array[0];
				msg[12] = camid_array[1];
				msg[13] = camid_array[2];
				msg[14] = camid_array[3];
				msg[15] = camid_array[4];
				msg[16] = camid_array[5];
				msg[17] = camid_array[6];
				msg[18] = camid_array[7];
				msg[19] = camid_array[8];
				msg[20] = (byte) 0x00;
				msg[21] = (byte) 0x03;
				// The length byte counts the password plus the zero byte written after it.
				msg[22] = (byte) (passwd_len+1);
				for (int i = 0; i < passwd_len; i++) {
					msg[23 + i] = passwd_array[i];
				}	
				msg[23+passwd_len]= (byte) 0x00;
				
				msg[24 + passwd_len] = (byte) 0x6A;
				msg[25 + passwd_len] = (byte) 0x01;

				msg[26 + passwd_len] = (byte) 0x00;
				msg[27 + passwd_len] = (byte) 0xFE;
				// The request goes to port 6037 on the loopback address, not to the camera
				// directly.
				InetAddress local = InetAddress.getByName("127.0.0.1");
				DatagramPacket p = new DatagramPacket(msg, msg.length, local,
						6037);
				try {
					sock.send(p);
					sock.close();
				} catch (InterruptedIOException e) {
					Log.i(_TAG, "sock.receive timeout!!!");
				} catch (IOException ie) {
					Log.e(_TAG, "IOException, ie = " + ie.toString());
				}

			} catch (UnknownHostException uhe) {
				Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
			} catch (SocketException se) {
				Log.e(_TAG, "SocketException = " + se.toString());

			} finally {

				if (sock != null)
					sock.close();

			}

			return null;
		}

	}
	
	@Override
	public void onClick(View v) {
	}


}
