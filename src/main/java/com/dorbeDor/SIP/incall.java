/*
 * Runs the screen for one SIP voice call. It shows caller details from the shared SIP_Info fields,
 * keeps the calls reported by AmsipService callbacks in mAmsipCalls, and drives hang-up, hold,
 * speaker and video through AmsipCall and IAmsipService. The service listener and the message
 * receiver are registered in onResume and removed in onPause, and the call list exists only
 * between those two points. Each call event is moved onto the UI thread and ends in
 * updateCallInfo, which runs the timer, the button icons and the end-of-call dialog. On destroy,
 * the call length is written into the chat's TalkMessage row and the SIP layer is stopped.
 */
package com.dorbeDor.SIP;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.beldanix.amsip.AudioCompatibility;
import com.beldanix.amsip.AudioInput;
import com.beldanix.amsip.AudioOutput;
import com.beldanix.vbyantisip.AmsipCall;
import com.beldanix.vbyantisip.AmsipService;
import com.beldanix.vbyantisip.IAmsipService;
import com.beldanix.vbyantisip.IAmsipServiceListener;
import com.mitevio.mobile.R;
import com.dorbeDor.Database.DB_message;
import com.dorbeDor.IM.Activity_IM;
import com.dorbeDor.Search.Dialog_Search_Company_Deatil;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.global;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class incall extends BaseActivity implements IAmsipServiceListener {

	/**
	 * Static, so it outlives this activity instance. Every path that ends a call or answers one
	 * for video puts it back to false and resets the speaker icon with it.
	 */
	static boolean speaker_mode = false;

	TextView TV_Company, TV_Job, TV_Who, TV_Status, TV_Descript;

	/**
	 * Public and static, and bound in init to the TV_Status view. onDestroy reads its text as the
	 * call length to store.
	 */
	public static Chronometer mChronometer_duration_incall;

	ImageButton IB_HangUp, IB_VideoCall, IB_Mute, IB_Speaker, IB_Take;
	LinearLayout LL_IM, LL_Mute, LL_HangUP, LL_Take, LL_Speaker, LL_VideoCall;
	LinearLayout LL_Detail;

	/**
	 * Set only by the hang-up button, before SIP_break runs. When the end state arrives,
	 * updateCallInfo skips the "remote hung up" dialog because the local user ended the call.
	 */
	boolean is_Click_Finish;

	/** The timer's text when the call ended: the timer reads 00:00 again once no call is left. */
	CharSequence callLength;

	/**
	 * Created in onResume and set to null in onPause. The call-event runnables return early while
	 * it is null, so events that arrive during a pause are dropped.
	 */
	private List<AmsipCall> mAmsipCalls=null;
	/**
	 * cid of the call the screen follows. -1 means no call is chosen, and getCurrentCall treats
	 * only positive values as real call ids.
	 */
	int active_cid=-1;

	/**
	 * Remote party from the launching intent. Used as the destination of the openCAM and
	 * rejectVideo messages and passed on to invideo.
	 */
	String target = "";
	boolean calltype = false;

	static final int DIALOG_DTMF=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("InCallActivity", "lifecycle // onCreate");
		super.onCreate(savedInstanceState);
		// keep the call screen visible, also over the lock screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_call);

		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		// The launching intent must carry extras, because a null bundle would throw here.
		target = mBundle.getString("target");

		active_cid = -1;
		is_Click_Finish = false;
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer may already read 00:00 again by now, so the length captured when the call
		// ended is restored first and that value is stored.
		if (callLength != null) mChronometer_duration_incall.setText(callLength);
		update_DB(mChronometer_duration_incall.getText());
		// Moves the timer's base to now, so the static chronometer reads zero afterwards.
		mChronometer_duration_incall.setBase(SystemClock.elapsedRealtime());
		AmsipService.getService().StopAmsipLayer();
		SIP_Info.isCalling = false;
	}

	private void init() {
		TV_Company = findViewById(R.id.TV_Company);
		TV_Company.setText(SIP_Info.company);

		TV_Job = findViewById(R.id.TV_Job);
		TV_Job.setText(SIP_Info.job_name);

		TV_Who = (TextView) findViewById(R.id.TV_Who);
		TV_Who.setText(SIP_Info.contact_name);

		TV_Descript = findViewById(R.id.TV_Descript);
		TV_Descript.setVisibility(View.GONE);

		LL_IM = findViewById(R.id.LL_IM);

		LL_HangUP = findViewById(R.id.LL_Hang_UP);
		LL_HangUP.setVisibility(View.VISIBLE);

		LL_Take = findViewById(R.id.LL_Take);
		LL_Take.setVisibility(View.GONE);

		LL_Mute = findViewById(R.id.LL_Mute);
		LL_Mute.setVisibility(View.VISIBLE);

		LL_Speaker = findViewById(R.id.LL_Speaker);
		LL_Speaker.setVisibility(View.VISIBLE);

		LL_VideoCall = findViewById(R.id.LL_VideoCall);
		LL_VideoCall.setVisibility(View.VISIBLE);

		LL_Detail = findViewById(R.id.LL_Detail);
		LL_Detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty sub_id opens the company detail dialog. Otherwise the job detail dialog
				// opens, with both of its callbacks left as no-ops.
				if ("".equals(SIP_Info.sub_id)) {
					Dialog_Search_Company_Deatil dialog_search_company_deatil = new Dialog_Search_Company_Deatil(
							incall.this, SIP_Info.p_id, false, SIP_Info.company);
					dialog_search_company_deatil.show();
				} else {
					Dialog_Search_Result_Deatil dialog_search_result_deatil = new Dialog_Search_Result_Deatil(
							incall.this, SIP_Info.p_id, SIP_Info.sub_id,
							SIP_Info.job_name, true) {

						@Override
						public void close_Dialog() {
						}

						@Override
						public void notifyDataSetChanging(String keyword,
														  boolean isShowProgress) {
						}
					};
					dialog_search_result_deatil.show();
				}

			}
		});

		mChronometer_duration_incall = findViewById(R.id.TV_Status);

		IB_HangUp = findViewById(R.id.IB_HangUp);
		IB_HangUp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before SIP_break, so the end-state update that the stop triggers does not
				// show the remote-hangup dialog.
				is_Click_Finish = true;
				SIP_break();
				finish();
			}
		});

		IB_Take = findViewById(R.id.IB_Take);
		IB_Take.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		IB_Mute = findViewById(R.id.IB_Mute);
		IB_Mute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SIP_hold();
			}
		});

		IB_Speaker = findViewById(R.id.IB_Speaker);
		IB_Speaker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SIP_speaker();
			}
		});

		IB_VideoCall=findViewById(R.id.IB_VideoCall);

		IB_VideoCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Video starts only if camera permission is already held. Otherwise the permission
				// is requested under code 9003 and nothing else happens on this tap.
				int hasWriteCameraPermission = ActivityCompat.checkSelfPermission(incall.this, Manifest.permission.CAMERA);
				if (hasWriteCameraPermission == PackageManager.PERMISSION_GRANTED) {
					SIP_openVideo(true);
				} else {
					ActivityCompat.requestPermissions(incall.this, new String[]{Manifest.permission.CAMERA}, 9003);
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first entry is checked, because each request here asks for the camera alone.
		// Code 9004 comes from an incoming openCAM invite, so after a grant the same accept/reject
		// prompt as the receiver's is shown.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (permissions[0].equals(Manifest.permission.CAMERA)) {
				switch (requestCode) {
					case 9004: {
						Dialog_B ddialog_video_call = new Dialog_B(incall.this) {
							@Override
							protected void ok_BtnkListener() {
								super.ok_BtnkListener();
								// isCallSelf is false because the peer started the video, so no
								// openCAM is sent back.
								SIP_openVideo(false);
							}

							@Override
							protected void cancal_BtnListener() {
								super.cancal_BtnListener();
								AmsipService.getService().sendMessage(target, "rejectVideo@" + SIP_Info.talk_message_id);
							}
						};
						ddialog_video_call.setMessage("對方邀請你開啟視訊");
						ddialog_video_call.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
						ddialog_video_call.openTwo(true);
						ddialog_video_call.show();
						break;
					}
				}
			}
		} else {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (permissions[0].equals(Manifest.permission.CAMERA)) {
					// After a denial, a false rationale result means the system will not prompt
					// again. The dialog therefore offers to open this app's settings page, using
					// the "package:" URI of its own package name.
					if (!this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
						Dialog_B ddialog = new Dialog_B(incall.this) {
							@Override
							protected void ok_BtnkListener() {
								super.ok_BtnkListener();
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setData(Uri.parse("package:" + getPackageName()));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								startActivity(intent);

							}

							@Override
							protected void cancal_BtnListener() {
								super.cancal_BtnListener();
							}
						};
						ddialog.setMessage("相機權限已關閉，前往設定？");
						ddialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
						ddialog.openTwo(true);
						ddialog.show();
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		Log.i("InCallActivity", "lifecycle // onResume");
		super.onResume();


		// Volume keys adjust the stream type that AudioCompatibility picked for calls. onPause
		// switches back to the default.
		setVolumeControlStream(AudioCompatibility.mAudiomanager_stream_type);

		if (mAmsipCalls==null) {
			// Always a new empty list after a pause, because onPause set the field to null.
			mAmsipCalls = new ArrayList<AmsipCall>();
		}
		active_cid=-1;

		IAmsipService mAmsipService = AmsipService.getService();
        if (mAmsipService != null)
            mAmsipService.addListener(this);

		if(mAmsipCalls.size()>0)
			Log.i("InCallActivity", "lifecycle // onResume: active call pending");
		else {
			Log.i("InCallActivity", "lifecycle // onResume: no active call pending");
			// With an empty list, updateCallInfo(null) resets the timer to 00:00 and the buttons
			// to idle.
			updateCallInfo(null);
		}


		IntentFilter filter = new IntentFilter();
		filter.addAction("SIPMessage");
		SIPMessageReceiver = new SIPMessageReceiver();
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The receiver is
		// created again on each resume and unregistered in onPause.
		ContextCompat.registerReceiver(this, SIPMessageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// The flag is cleared first so this runs once: on return the call is hung up and the
		// screen closes.
		if (SIP_Info.Video_cut) {
			SIP_Info.Video_cut = false;
			SIP_break();
			finish();
		}

	}

	@Override
	public void onPause() {
		Log.i("InCallActivity", "lifecycle // onPause");
		
		IAmsipService mAmsipService = AmsipService.getService();
        if (mAmsipService != null)
            mAmsipService.removeListener(this);

		// Clears and drops the list. Later events are then ignored until onResume builds a new
		// one.
		mAmsipCalls.clear();
    	mAmsipCalls =null;
    	
    	Log.i("InCallActivity", "lifecycle // onPause");
    	setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
		
		super.onPause();
		// Paired with the registration in onResume, so each resume has exactly one receiver.
		unregisterReceiver(this.SIPMessageReceiver);
	}

	/**
	 * Keeps active_cid if that call is still in the list. Otherwise it takes the first
	 * positive-cid call with state below 3, and failing that the first positive-cid call, storing
	 * the pick in active_cid. Example: list [cid 4 state 3, cid 7 state 2] with active_cid 9 gives
	 * 9 not found, reset to -1, then cid 7 is chosen. An active_cid of 0 skips both blocks and
	 * returns null.
	 */
	private AmsipCall getCurrentCall() {
		
		if (active_cid>0) {
			for (AmsipCall amsipCall : mAmsipCalls) {
				if (amsipCall.cid == active_cid) {
					return amsipCall;
				}
			}
			active_cid = -1;
		}
			
		if (active_cid==-1) {	
			for (AmsipCall amsipCall : mAmsipCalls) {
				if (amsipCall.cid > 0 && amsipCall.mState < 3) {
					active_cid = amsipCall.cid;
					return amsipCall;
				}
			}
			
			for (AmsipCall amsipCall : mAmsipCalls) {
				if (amsipCall.cid > 0) {
					active_cid = amsipCall.cid;
					return amsipCall;
				}
			}
		}
		return null;
	}

	/**
	 * When no call can be chosen, audio goes back to normal mode if a live call (cid above 0,
	 * state below 3) is still listed. The selection is then cleared, and updateCallInfo(null)
	 * resets the screen only if the list is empty.
	 */
	public AmsipCall checkSIP(){
		AmsipCall mAmsipCall = getCurrentCall();
		if (mAmsipCall == null) {
			for (AmsipCall amsipCall : mAmsipCalls) {
				if (amsipCall.cid > 0 && amsipCall.mState < 3) {
					final IAmsipService mAmsipService = AmsipService.getService();
					if (mAmsipService != null) {
						if (speaker_mode == true) {
							mAmsipService.setSpeakerModeOff();
							IB_Speaker.setImageResource(R.drawable.btn12_05_normal);
							speaker_mode = false;
						}
						mAmsipService.stopPlayer();
						mAmsipService.setAudioNormalMode();
					}
					break;
				}
			}
			active_cid = -1;
			mAmsipCall = null;
			updateCallInfo(null);
		}
		return mAmsipCall;
	}

	public void SIP_break(){

		final AmsipCall amsipCall = checkSIP();
		if (amsipCall == null){
			return;
		}


		// A call in a state below 2 is refused with SIP 486 Busy Here. If that answer returns a
		// negative result, stop() is tried instead. State 2 is stopped directly, and any other
		// state only stops the player.
		if (amsipCall.cid > 0 && amsipCall.mState < 2) {

			final IAmsipService mAmsipService = AmsipService.getService();

			if (mAmsipService != null) {
				mAmsipService.stopPlayer();
			}
			int i = amsipCall.answer(486, 1);
			if (i < 0) {
				i = amsipCall.stop();
			}
			if (i >= 0) {
				// This leaves active_cid on the last listed call whose state is still below 3.
				// Audio is reset only when that is the call just ended. Example: a single call
				// with cid 5 that still reads state 2 right after stop keeps active_cid at 5, so
				// speaker and audio mode return to normal.
				for (AmsipCall amsipCall2 : mAmsipCalls) {
                    if (amsipCall2.cid > 0 && amsipCall2.mState < 3) {
                        active_cid = amsipCall2.cid;
                    }
                }

				if (active_cid==amsipCall.cid && mAmsipService != null) {
					if (speaker_mode == true) {
						mAmsipService.setSpeakerModeOff();
						IB_Speaker.setImageResource(R.drawable.btn12_05_normal);
						speaker_mode = false;
					}
					mAmsipService.stopPlayer();
					mAmsipService.setAudioNormalMode();
				}
			}


			if (i >= 0) {
				updateCallInfo(amsipCall);
			}
		}else if (amsipCall.cid > 0 && amsipCall.mState == 2) {

			final IAmsipService mAmsipService = AmsipService.getService();

			if (mAmsipService != null) {
				mAmsipService.stopPlayer();
			}
			int i=amsipCall.stop();
			if (i >= 0) {
				for (AmsipCall amsipCall2 : mAmsipCalls) {
					if (amsipCall2.cid > 0 && amsipCall2.mState < 3) {
						active_cid = amsipCall2.cid;
					}
				}

			  if (active_cid == amsipCall.cid && mAmsipService != null) {
				  if (speaker_mode == true) {
					  mAmsipService.setSpeakerModeOff();
					  IB_Speaker.setImageResource(R.drawable.btn12_05_normal);
					  speaker_mode = false;
				  }
				  mAmsipService.stopPlayer();
				  mAmsipService.setAudioNormalMode();
			  }
            }

			// The timer stops even if stop() failed.
			mChronometer_duration_incall.stop();

			if (i >= 0) {
				updateCallInfo(amsipCall);
			}
		} else {
			final IAmsipService mAmsipService = AmsipService.getService();

			if (mAmsipService != null) {
				mAmsipService.stopPlayer();
			}
		}

	}

	/**
	 * A call in a state below 2 is answered with 200 and audio switches to in-call mode with the
	 * speaker off. An established call starts video if needed, and sends openCAM to the peer only
	 * when isCallSelf is true. invideo then opens with the dialog id, the target and the message
	 * id.
	 */
	public void SIP_openVideo(boolean isCallSelf){
		final AmsipCall amsipCall = checkSIP();
		if (amsipCall == null)
			return;
		else if (amsipCall.cid > 0 && amsipCall.mState < 2) {
			int i = amsipCall.answer(200, 1);
			updateCallInfo(amsipCall);
			final IAmsipService mAmsipService = AmsipService.getService();
			if (mAmsipService != null && i >= 0) {
				mAmsipService.stopPlayer();
				mAmsipService.setAudioInCallMode();
				if(speaker_mode==true){
					mAmsipService.setSpeakerModeOff();
					IB_Speaker.setImageResource(R.drawable.btn12_05_normal);
					speaker_mode=false;
				}
			}
		}
		else if (amsipCall.cid > 0 && amsipCall.mState==2) {
			Log.i("AmsipService", "starting video");
			if (!amsipCall.mVideoStarted) {
				Log.i("AmsipService", "starting video2");
				amsipCall.startvideo();
			}

			if (isCallSelf)
				AmsipService.getService().sendMessage(target, "openCAM@" + SIP_Info.talk_message_id);
			// invideo opens only if mVideoStarted is true after the startvideo attempt.
			if (amsipCall.mVideoStarted) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClass(this, invideo.class);

				Bundle bundle = new Bundle();
				bundle.putInt("did", amsipCall.did);
				intent.putExtras(bundle);
				intent.putExtra("target", target);
				intent.putExtra("message_id", SIP_Info.talk_message_id);
				intent.putExtra("from", "incall");

				startActivity(intent);
			}
		}
	}

	public void SIP_hold(){

		final AmsipCall amsipCall = checkSIP();

		if (amsipCall==null) {
			return;
		}

		// Hold applies only to an established call, meaning cid above 0 and state exactly 2.
		if (amsipCall.cid<= 0 || amsipCall.mState!=2) {
			return;
		}

		String externalMusicDir = getApplication().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath();
		Log.i("AmsipService",externalMusicDir);
		// holdmusic.wav is looked up in a rings folder under the app's external Music directory
		// and passed to hold() as an absolute path.
		File ringFile = new File(externalMusicDir+"/rings", "holdmusic.wav");

		if(amsipCall.isOnHold())
		{
			amsipCall.offhold();
			// mOnHold is set by hand after each toggle. updateCallInfo later reads it to choose
			// the mute button icon.
			amsipCall.mOnHold = false;
			IB_Mute.setImageResource(R.drawable.btn12_04_normal);
		}
		else
		{
			amsipCall.hold(ringFile.getAbsolutePath());
			amsipCall.mOnHold = true;
            IB_Mute.setImageResource(R.drawable.btn12_04_touch);
		}
	}

	public void SIP_speaker(){
		final IAmsipService mAmsipService = AmsipService.getService();
		if (mAmsipService == null)
			return;
		// The toggle runs once, for the first live call in the list.
		for (AmsipCall amsipCall : mAmsipCalls) {
			if (amsipCall.cid > 0 && amsipCall.mState<=2) {

				if(speaker_mode==true){
					mAmsipService.setSpeakerModeOff();
					// Both restart flags are raised on every toggle, whether the speaker is turned
					// on or off.
					AudioInput.restart = true;
					AudioOutput.restart = true;
					IB_Speaker.setImageResource(R.drawable.btn12_05_normal);
					speaker_mode=false;
				}else{
					mAmsipService.setSpeakerModeOn();
					AudioInput.restart = true;
					AudioOutput.restart = true;
					speaker_mode=true;
					IB_Speaker.setImageResource(R.drawable.btn12_05_touch);
				}
				break;

			}
		}
	}

	public void onUpdateUi() {
		final IAmsipService mAmsipService = AmsipService.getService();
		// Returns at once when the service or its task is missing.
		if (mAmsipService == null || mAmsipService.getAmsipTask() == null )
			return;

		AmsipCall mAmsipCall = null;

		for (AmsipCall amsipCall : mAmsipCalls) {
			if (amsipCall.cid > 0 && amsipCall.mState <= 2) {
				mAmsipCall = amsipCall;
				break;
			}
		}

		if (mAmsipCall != null && mAmsipCall.cid > 0) {
			int did = mAmsipCall.did;
		}

	}

	/**
	 * An empty list resets the screen to idle and returns. Any call other than the one in
	 * active_cid is ignored. State 2 starts the timer from established_date, state 3 or higher
	 * freezes it and saves callLength, and in both cases the mute icon then follows mOnHold.
	 */
	public void updateCallInfo(AmsipCall mamsipCall){

		int nb_active = 0;
		if (mAmsipCalls.size() == 0) {

			final IAmsipService mAmsipService = AmsipService.getService();

			// The service call is made only when the speaker was on, but the speaker flag and icon
			// reset in every case.
			if (mAmsipService != null&&speaker_mode==true) {
				mAmsipService.setSpeakerModeOff();
				IB_Speaker.setImageResource(R.drawable.btn12_05_normal);
			}

			speaker_mode=false;
			mChronometer_duration_incall.setTextSize(25);
			mChronometer_duration_incall.setText("00:00");
			IB_Mute.setImageResource(R.drawable.btn12_04_normal);
			IB_Speaker.setImageResource(R.drawable.btn12_05_normal);
			return;
		}else if(mAmsipCalls.size()> 1){
			for (AmsipCall amsipCall : mAmsipCalls) {
				if (amsipCall.cid > 0 && amsipCall.mState<3)
					nb_active++;
			}
		}

		if (mamsipCall == null || mamsipCall.cid != active_cid)
			return;

		if (mamsipCall.mDisplayName == null) {
			mamsipCall.mDisplayName = mamsipCall.mRemoteUri;
		}

		if(mamsipCall.mState == 2) {

				mChronometer_duration_incall.setVisibility(View.VISIBLE);
				// Chronometer measures from an elapsedRealtime base, so it shows now minus
				// established_date and a resumed screen keeps counting from the real start.
				mChronometer_duration_incall.setBase(mamsipCall.established_date);
                mChronometer_duration_incall.start();
		} else if (mamsipCall.mState >= 3) {
			mChronometer_duration_incall.stop();
			// Captured here because the timer text is later reset to 00:00 when the list empties.
			// onDestroy stores this value instead.
			callLength = mChronometer_duration_incall.getText();
			if (!is_Click_Finish) {
				Dialog_B ddialog_CallEnd = new Dialog_B(incall.this) {
					@Override
					protected void ok_BtnkListener() {
						super.ok_BtnkListener();
						// Closing here leads to onDestroy, which saves the call length.
						finish();
					}
				};
				ddialog_CallEnd.setMessage("對方已掛斷");
				ddialog_CallEnd.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
				ddialog_CallEnd.openTwo(false);
				ddialog_CallEnd.show();
			}

		}

		if (mamsipCall.mOnHold) {
			IB_Mute.setImageResource(R.drawable.btn12_04_touch);
		}
		else {
			IB_Mute.setImageResource(R.drawable.btn12_04_normal);
		}

	}

	/**
	 * For messages containing openCAM, the part after the first '@' must match the current
	 * talk_message_id, so invites for other chats are ignored. Without camera permission, the
	 * request uses code 9004 and onRequestPermissionsResult shows the prompt. Any exception, such
	 * as missing extras or no '@' part, is caught and dropped.
	 */
	public class SIPMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			try {
				String message = mIntent.getExtras().getString("SIPMessage");
				if(global.isTesting)Log.d("aabbcc",message);
				if (message.indexOf("openCAM") != -1) {
					String[] receive_message = message.split("@");
					if (SIP_Info.talk_message_id.equals(receive_message[1])) {
						int hasWriteCameraPermission = ActivityCompat.checkSelfPermission(incall.this, Manifest.permission.CAMERA);
						if (hasWriteCameraPermission != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(incall.this, new String[]{Manifest.permission.CAMERA}, 9004);
						} else {
							Dialog_B ddialog_video_call = new Dialog_B(mContext) {
								@Override
								protected void ok_BtnkListener() {
									super.ok_BtnkListener();
									SIP_openVideo(false);
								}

								@Override
								protected void cancal_BtnListener() {
									super.cancal_BtnListener();
									AmsipService.getService().sendMessage(target, "rejectVideo@" + SIP_Info.talk_message_id);
								}
							};
							ddialog_video_call.setMessage("對方邀請你開啟視訊");
							ddialog_video_call.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
							ddialog_video_call.openTwo(true);
							ddialog_video_call.show();
						}
					}
				}
		    }catch(Exception ex){

			}

		}
	}

	SIPMessageReceiver SIPMessageReceiver;



	/**
	 * Sets talk_text of the TalkMessage row with the current talk_message_id to a fixed prefix
	 * followed by CS. With CS "01:23", the stored text ends in "01:23". The database is closed
	 * before the chat screen is refreshed.
	 */
	private void update_DB(CharSequence CS){

		DB_message mDB_message = new DB_message(incall.this);
		SQLiteDatabase sdb = mDB_message.getWritableDatabase();
		ContentValues cv = new ContentValues();


		cv.put("talk_text", "call:12345@67890@"+CS);

		sdb.update("TalkMessage", cv,
				"TalkMessage_ID = ?", new String[]{String.valueOf(SIP_Info.talk_message_id)});
		cv.clear();

		sdb.close();

		// The chat list is refreshed only when the chat screen is in its paused state and showing
		// the same chat_id.
		if (Activity_IM.IM_in_where.equals("inMessageOnPause")) {
			if (Activity_IM.chat_id.equals(SIP_Info.chat_id)) {
				Activity_IM.setDataChanged();
				Activity_IM.talkAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Runs on the UI thread, because the list and views may only be touched there. A null call
	 * only calls onUpdateUi. A call whose cid and did are both already listed is ignored. A new
	 * call becomes the active one and drives updateCallInfo.
	 */
	@Override
	public void onNewAmsipCallEvent(final AmsipCall call) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAmsipCalls == null)
					return;
				if (call == null) {
					onUpdateUi();
					return;
				}

				for (AmsipCall cl : mAmsipCalls) {
					if (cl.cid == call.cid && cl.did == call.did) {
						if (global.isTesting)
							Log.e("AmsipService", "Adding twice the same call on InCallActivity");
						return;
					}
				}
				mAmsipCalls.add(call);
				active_cid = call.cid;
				updateCallInfo(call);
			}
		});
	}

	@Override
	public void onRemoveAmsipCallEvent(final AmsipCall call) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (call != null && mAmsipCalls != null) {
					// If the removed call was active, another call with cid above 0 and state
					// below 3 takes over. When none exists, active_cid keeps the removed id, so
					// updateCallInfo still handles the removed call, and with an empty list it
					// resets the screen to idle. When another call took over, updateCallInfo
					// returns early because the cids differ.
					mAmsipCalls.remove(call);

					boolean established_found = false;
					if (active_cid == call.cid) {
						for (AmsipCall cl : mAmsipCalls) {
							if (cl.cid > 0 && cl.cid != call.cid && cl.mState <3) {
								established_found = true;
								active_cid = cl.cid;
								break;
							}
						}
					}

					if (active_cid != -1)
						updateCallInfo(call);
				}
			}
		});
	}

	@Override
	public void onStatusAmsipCallEvent(final AmsipCall call) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (call == null || mAmsipCalls == null) {
					return;
				}
				// Each status change goes through updateCallInfo, which starts or stops the timer
				// depending on state.
				updateCallInfo(call);
			}
		});
	}



	/**
	 * Registration events need no action on this screen.
	 */
	@Override
	public void onRegistrationEvent(int sipUsername, String domain, final int register, final String response) {
	}

}
