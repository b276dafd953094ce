/*
 * Collects a camera's name, 9-character ID and password from a form, validates them in order, and
 * adds the camera as a row in the local "camList" SQLite table through MySQLiteOpenHelper. On a
 * successful insert it creates a per-camera directory and returns the new CameraData to the caller
 * through the activity result. It also appends the camera to MCamView's shared list and sends a
 * UDP status request for that ID to a process on the same device. An insert that throws is
 * reported as an already-registered ID, naming the camera that owns it. dbHelper is static and
 * rebuilt in each onCreate, so addCamera2DB depends on onCreate having run first.
 */
package com.talderel.HaierView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.starvedia.utility.MsgDialog;
import com.starvedia.utility.SupportModelData;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class LocalIdPasswordSettings extends Activity {
	
	private static final String _TAG = "mCamView-LocalIdPasswordSettings";
	
    static final String DATABASE_FILE_NAME = "mCamView.db";
    public static ArrayList<CameraData>			camDataArray = null;
    
    private static MySQLiteOpenHelper			dbHelper = null;
    
	private static final String[] tables = {"camList"};
	/**
	 * Column order for every insert. addCamera2DB fills its 14-element values array index by index
	 * in this same order, so adding or moving a column means changing both.
	 */
	public static final String[] camEntryFieldsInDB = {
			"f_camId", "f_camName", "f_password", "f_streamingType",
			"f_updateIcon", "f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_registrationId",
			"f_push_trigger", "f_support_sdCard", "f_support_speaker" ,"f_speaker_volume","f_camModelId"
			};

	/**
	 * Column lists with 13, 10 and 9 names. None of them has f_camModelId, and the last one also
	 * lacks f_registrationId.
	 */
	public static String[][] v1_fieldNames = {
			{"f_camId", "f_camName", "f_password", "f_streamingType",
				"f_updateIcon", "f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_registrationId"
				, "f_push_trigger", "f_support_sdCard", "f_support_speaker" ,"f_speaker_volume"
				}
	};
	
	public static String[][] v2_fieldNames = {
			{"f_camId", "f_camName", "f_password", "f_streamingType",
				"f_updateIcon", "f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_registrationId"
				, "f_push_trigger"
				}
	};
	
	public static String[][] v3_fieldNames = {
			{"f_camId", "f_camName", "f_password", "f_streamingType",
				"f_updateIcon", "f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_push_trigger"
				}
	};
	
	static SupportModelData smd;
	
	/**
	 * Schema version passed to MySQLiteOpenHelper together with fieldNames and fieldTypes.
	 */
	private final int version = 4;
	
	 private final String[][] fieldNames = {{"f_camId", "f_camName", "f_password", "f_streamingType",
		 												"f_updateIcon", "f_saveAdmin", "f_savaAccount", "f_savaPassword", "f_registrationId"
		 												, "f_push_trigger" , "f_support_sdCard" , "f_support_speaker", "f_speaker_volume", "f_camModelId"
		 												}};//v4

	/**
	 * Paired with fieldNames by index: 14 names, 14 types. f_camId is the only text PRIMARY KEY
	 * column; f_streamingType defaults to 0 and f_updateIcon to 1.
	 */
	private final String[][] fieldTypes = 	{
			 										{"text PRIMARY KEY", "text", "text", "integer default 0", "integer default 1",
			 											"integer default 0", "text", "text", "text"
			 											, "integer", "integer", "integer", "integer", "integer"
			 											}
			 										};//v4	
	
	Intent intent;
	Bundle bundle;
	String Local_add_camid;//设备添加查询出来的cmaid
	boolean edit_entry = false;
	
	CameraData cd;
	String old_camid = null;
	int support_sd_card = -1;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);   
	   MCamView.skip_check_network=true;
	   ControlProcess.getInstance().addActivity(this);	   
	   setContentView(R.layout.id_password_settings); 
	   EditText nameET = (EditText) findViewById(R.id.cameraName_editText);
	   final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	   // Rebuilt on every onCreate and stored in the static field that addCamera2DB reads; the
	   // helper gets the v4 names and types.
	   dbHelper = new MySQLiteOpenHelper(this, DATABASE_FILE_NAME, null, version, tables, fieldNames, fieldTypes);  
	   // Forces the soft keyboard visible whenever the name field gains focus; the requestFocus
	   // call below gives it that focus at start.
	   nameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		   @Override
		   public void onFocusChange(View v, boolean hasFocus) {
			 if (hasFocus) {
				 getWindow().setSoftInputMode(WindowManager.
																		LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				 
			 }
		   }		 
	    });
	   ToggleButton streamingType_btn = (ToggleButton) findViewById(R.id.streamingTypeBtn_idPasswd);
	   streamingType_btn.setVisibility(View.GONE);
	   TextView stream =(TextView) findViewById(R.id.streamingType_idPasswd);
	   stream.setVisibility(View.GONE);
	   TextView save_account = (TextView) findViewById(R.id.sava_admin_account);
	   save_account.setSelected(true);
	   TextView Icon_update = (TextView) findViewById(R.id.dynamicIconUpdate_idPasswd);
	   Icon_update.setSelected(true);
	   nameET.requestFocus();
	   intent = this.getIntent();
	   bundle = intent.getExtras(); 	   
	   ToggleButton save_account_tb = (ToggleButton) findViewById(R.id.sava_admin_account_tb);	   
	   // Extras mean the screen was opened with a known ID under "local_id". That value prefills
	   // both the name and ID fields, the icon-update toggle is turned on and edit_entry is set.
	   if(bundle != null){
			 Local_add_camid= (String) bundle.getSerializable("local_id"); 
			 nameET.setText(Local_add_camid);
			 EditText ed = (EditText) findViewById(R.id.camId_editText);
			 ed.setText(Local_add_camid); 
			 ToggleButton tb = (ToggleButton) findViewById(R.id.dynamicIconUpdateBtn_idPasswd);
			 tb.setChecked(true);
			 edit_entry = true;
	   }
	   
	   Button ok_btn = (Button) findViewById(R.id.ok_idPasswd);
	   ok_btn.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v){
			   // Checks run in the order name, ID, password. The first one that fails shows a
			   // message and stops; each field that passes has its keyboard hidden before the next
			   // check.
			   EditText camName_et = (EditText) findViewById(R.id.cameraName_editText);
			   if(camName_et.getText().length()<=0){
				   MsgDialog md = new MsgDialog(LocalIdPasswordSettings.this, R.string.cameraName_cannot_be_null);
				   md.Show(); 
			   }else{				  
				   imm.hideSoftInputFromWindow(camName_et.getWindowToken(), 0);
				   EditText camID_et = (EditText) findViewById(R.id.camId_editText);
				   // Exactly 9 characters, the same length sendCheckOneCamIDsOnlineStatusRequst
				   // requires before it sends anything.
				   if(9 != camID_et.getText().length()){
					   MsgDialog md = new MsgDialog(LocalIdPasswordSettings.this, R.string.camId_must_be_9_digits_long_numeric_value);
					   md.Show();  
				   }else{
				   imm.hideSoftInputFromWindow(camID_et.getWindowToken(), 0);
				   EditText camPasswd_et = (EditText) findViewById(R.id.password_editText);
				   if(camPasswd_et.getText().length()<=0){
					   MsgDialog md = new MsgDialog(LocalIdPasswordSettings.this, R.string.password_cannot_be_null);
					   md.Show();  
				   }else{
					   imm.hideSoftInputFromWindow(camPasswd_et.getWindowToken(), 0);
					   ToggleButton dynamicIconUpdate_btn = (ToggleButton) findViewById(R.id.dynamicIconUpdateBtn_idPasswd);  
					   cd = new CameraData();
					   cd.name = camName_et.getText().toString();
					   cd.camId = camID_et.getText().toString();
					   cd.password = camPasswd_et.getText().toString();
					   //add c2dm_registerid 
						    String c2dm_registerid = MCamView.registrationId;
						    if(c2dm_registerid != null){
						   	 	cd.registerId = c2dm_registerid;
						   	    Log.i(_TAG,"id add_ c2dm_registerid =="+c2dm_registerid);
							}else{
							    cd.registerId = MCamView.registrationId; 
								Log.i(_TAG,"id add_ MCamView.registrationId =="+MCamView.registrationId);
							}
					   // Streaming type is always 0 here, and the stored account and password stay
					   // null. push_event, support_sdCard, support_speaker, speaker_volume and
					   // model_id keep whatever values a new CameraData has.
					   cd.streamingType=0;
					   cd.updateIcon = dynamicIconUpdate_btn.isChecked() ? 1 : 0;
					   if(save_account_tb.isChecked()){
						   cd.save_admin = 1;
						   }else{
							   cd.save_admin = 0;
						   }
					   cd.save_account=null;
					   cd.save_password=null;
					   if(MCamView.Debug_only)
					   Log.i(_TAG,"cd.save_admin === "+cd.save_admin);
					   boolean createNewDirectory = true;
					   if (createNewDirectory) {
							// Create a new directory for newly added cam
							File dir = getFileStreamPath(cd.camId);
							// getFileStreamPath resolves the ID as a file name in the app's
							// private files directory. If a directory from an earlier add of the
							// same ID already exists, mkdir leaves it in place and the same path
							// is used.
							cd.path = dir.toString();
							dir.mkdir();
					   }
					   // The result bundle replaces the incoming extras on the launching intent
					   // and carries the new CameraData under "CameraData".
					   bundle = new Bundle();
					   bundle.putSerializable("CameraData", cd);
					   intent.putExtras(bundle);
						// Only a successful insert sets RESULT_OK, adds to the shared list, sends
						// the status request and finishes. Otherwise the activity stays open, and
						// if the duplicate dialog later finishes it, no result was set, so the
						// caller receives RESULT_CANCELED.
						if (addCamera2DB(cd)) {
							setResult(RESULT_OK, intent);
							MCamView.camDataArray.add(cd);
							// check if camera online
							// send check cam status request to daemon
							sendCheckOneCamIDsOnlineStatusRequst(cd.camId);	
							finish();
						}
				   }				  
			   }			   
			   }
		   }  		   
	  });
	   // Hides the keyboard for all three fields and returns RESULT_CANCELED with the launching
	   // intent.
	   Button cancel_btn = (Button) findViewById(R.id.cancel_idPasswd);
	   cancel_btn.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v){
			   EditText camName_et = (EditText) findViewById(R.id.cameraName_editText);
			   imm.hideSoftInputFromWindow(camName_et.getWindowToken(), 0);
			   EditText camID_et = (EditText) findViewById(R.id.camId_editText);
			   imm.hideSoftInputFromWindow(camID_et.getWindowToken(), 0);
			   EditText camPasswd_et = (EditText) findViewById(R.id.password_editText);
			   imm.hideSoftInputFromWindow(camPasswd_et.getWindowToken(), 0);
			   setResult(RESULT_CANCELED,intent);
			   finish();    	
		   	}  		   
	  	});
	 }
@Override
public	 void onConfigurationChanged(Configuration newConfig) {
		  super.onConfigurationChanged(newConfig); 
		  // The button row is made visible in either orientation.
		  if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
			  LinearLayout buttonlayout = (LinearLayout) findViewById(R.id.buttonlayout);
			  buttonlayout.setVisibility(View.VISIBLE);
			  
		  } else {
			  LinearLayout buttonlayout = (LinearLayout) findViewById(R.id.buttonlayout);
			  buttonlayout.setVisibility(View.VISIBLE);
		}}


	/**
	 * Inserts one row built from cd and returns true on a non-negative row id. values follows
	 * camEntryFieldsInDB order, and ints are stored as their decimal strings, e.g. updateIcon 1
	 * becomes "1".
	 */
	private boolean addCamera2DB(CameraData cd) {
      String[] values = new String[14];
      
      values[0] = cd.camId;
      values[1] = cd.name;
      values[2] = cd.password;
      values[3] = Integer.toString(cd.streamingType);
      values[4] = Integer.toString(cd.updateIcon);
      values[5] = Integer.toString(cd.save_admin);
      values[6] = cd.save_account;
      values[7] = cd.save_password;
      values[8] = cd.registerId;
      values[9] = Integer.toString(cd.push_event);
      values[10] = Integer.toString(cd.support_sdCard);
      values[11] = Integer.toString(cd.support_speaker);
      values[12] = Integer.toString(cd.speaker_volume);
      values[13] = Integer.toString(cd.model_id);
      
  	// All rows are read before the insert. The cursor is scanned only if the insert throws, to
  	// find the name already stored for this ID, and the finally block closes it on every path,
  	// including the early return true.
  	String[] fields = {"*"};
	Cursor cursor = dbHelper.select(tables[0], // table
					fields, // columns
					null, // selection
					null, // selectionArgs
					null, // groupBy
					null, // having
					null); // orderBy
      
      String add_camid_already_exists_name = null;
      try {
      long rowid = dbHelper.insertOrThrow(tables[0], camEntryFieldsInDB, values);
      	if(0 <= rowid) {
      		return true;
      	}
      }
      catch (SQLException sex) {
    	  Log.e(_TAG, "Exception, " + sex.toString());
    	  String dbcamid = cd.camId;  	
    		// Column 0 is taken as the ID and column 1 as the name, matching the first two entries
    		// of fieldNames. If no row matches, the name stays null and the message ends in
    		// "(null)".
    		while(cursor.moveToNext()) {
    		String select_camID = cursor.getString(0);
    		String select_camName = cursor.getString(1);
    			if(dbcamid.equals(select_camID)){
    				add_camid_already_exists_name = select_camName;
    			}
    		}
          // Non-cancelable dialog whose OK button closes this activity. The method still returns
          // false right away, since show does not wait for the user.
          AlertDialog.Builder ab = new AlertDialog.Builder(this);
    	   ab.setMessage(getText(R.string.addcam_camid_already_exists)+"("+add_camid_already_exists_name+")");
    	   ab.setCancelable(false);
    	   ab.setPositiveButton(R.string.ok, null);
    	   ab.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    			 @Override
    			 public void onClick(DialogInterface dialog, int which) {
    				 finish();
    			 }
    	    	 });
    	   AlertDialog alert = ab.create();
    	   alert.show();
    	   return false;
      }
      finally {
    	  cursor.close();
      }
      
      // Reached only when the insert returns a negative row id without throwing.
      Log.e(_TAG, "addCamera2DB, insert failed");      	

   	return false;
   }
	
	/**
	 * Sends one UDP datagram asking for this ID's online status and reads no reply. Returns -1 for
	 * a null ID or one not exactly 9 characters long, and 0 otherwise. That includes cases where
	 * creating the socket, resolving the address or sending fails, since those exceptions are only
	 * logged.
	 */
	public static int sendCheckOneCamIDsOnlineStatusRequst(String camid)
    {
        int iRs = 0;

        if (camid == null || 9 != camid.length())
        {
            iRs = -1;
            Log.e(_TAG, "sendCheckOneCamIDsOnlineStatusRequst - camid is either null or len isn't 9");
        }
        else
        {
            // 22-byte request to the local daemon, camid at offset 11
            DatagramSocket s = null;

            byte[] req = new byte[22];
            InetAddress	svr_local_addr;

            try
            {
                req[0] = (byte) 0xab;
                req[1] = (byte) 0xcd;
                req[2] = 0x00;
                req[3] = 0x12;
                req[4] = 0x01;
                req[5] = 0x13;
                req[6] = 0x01;
                req[7] = 0x01;
                req[8] = 0x01;
                req[9] = 0x02;
                req[10] = 0x0a;
                // getBytes uses the platform default charset and only its first 9 bytes are
                // copied. A 9-character ID therefore fills offsets 11 to 19 exactly only when each
                // character encodes to one byte.
                System.arraycopy(camid.getBytes(), 0, req, 11, 9);
                req[20] = 0x00;
                req[21] = (byte) 0xfe;

                s = new DatagramSocket();

                // The request goes to the loopback address, so only a process on the same device
                // listening on UDP port 6037 receives it.
                svr_local_addr = InetAddress.getByName("127.0.0.1");

                DatagramPacket p = new DatagramPacket(req, req.length, svr_local_addr, 6037);
                s.send(p);
                // After a successful send the socket is closed and nulled so the finally block
                // skips it. After an exception it is still set, and finally closes it.
                s.close();
                s = null;

                if(MCamView.Debug_only)
                	Log.i(_TAG, String.format("Get CamID %s online status request sent!", camid));
            }
            catch (SocketException se)
            {
                Log.e(_TAG, "SocketException = " + se.toString());
            }
            catch (UnknownHostException uhe)
            {
                Log.e(_TAG, "UnknownHostException, uhe = " + uhe.toString());
            }
            catch (IOException ie)
            {
                Log.e(_TAG, "IOException, ie = " + ie.toString());
            }
            finally
            {
                if (s != null)
                    s.close();
            }
        }

        return iRs;
    }
	 
	  	 }
