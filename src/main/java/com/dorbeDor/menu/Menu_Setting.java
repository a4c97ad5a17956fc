/*
 * Settings screen that loads two push-notification switches from the server, lets the user change
 * those and local ring and vibration options, picks call and message tones in modal dialogs, and
 * sends changed push switches back when the screen pauses. Each resume fetches settings through
 * postGetsetting, whose success callback stores the server values in spss and copies them into
 * mem_center and IM_notify. onPause then calls UpdateSetting, which posts only if spss differs
 * from that copy. Every toggle writes straight to spss, and RefreshScreen repaints all switch
 * images from spss. The two tone dialogs share one MediaPlayer field for previews and release it
 * on either closing button.
 */
package com.dorbeDor.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.mitevio.mobile.R;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.api_method.PostJsonApi;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.base.BaseActivity;
import com.dorbeDor.global.SP_Setting_States;
import com.dorbeDor.global.global;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Menu_Setting extends BaseActivity implements View.OnClickListener {

    RelativeLayout LL_IM, LL_Phone, LL_Gradient;
    LinearLayout notice_l;
    TextView TV_Phone, TV_IM;
    /**
     * Preview player shared by both tone dialogs; each tap, OK and Cancel stops and releases it
     * before replacing it or setting it to null.
     */
    MediaPlayer mPlayer_ringtone = null;
    /**
     * Pending tone choices made in a dialog, written to spss only when OK is pressed.
     */
    int SIP_result = 0, IM_result = 0;
    ImageView IV_IM, IV_Member, IV_Ring_IM, IV_Vibration_IM, IV_Ring_Phone, IV_Vibration_Phone, IV_NotyfyALL;
    /**
     * Push switch values as last loaded from the server, kept as the baseline UpdateSetting
     * compares spss against.
     */
    boolean mem_center, IM_notify;
    SP_Setting_States spss;
    View_Loading vl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_setting);
        // vl and spss are created here because onResume, which always follows onCreate, uses both
        // immediately.
        vl = new View_Loading(this);
        spss = new SP_Setting_States(Menu_Setting.this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch runs on every resume, so coming back from the system notification or overlay
        // screens reloads the server values, and a successful reply replaces the push switches
        // held in spss.
        postGetsetting();
        boolean enable = NotificationManagerCompat.from(this).areNotificationsEnabled();
        // The system-wide notification state is read fresh here rather than stored, and the
        // notice_l panel is shown only while notifications are enabled.
        IV_NotyfyALL.setImageResource(enable ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);
        notice_l.setVisibility(enable? View.VISIBLE:View.GONE);
    }

    private void postGetsetting() {
        //=========from server ============================
        Post_method method = new Post_method() {

            @Override
            public void method_OK(String result) {
                // The server sends "1" for on and anything else counts as off. If a key is
                // missing, getString throws and the catch skips the remaining steps, although vl
                // has already been stopped.
                vl.stop();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    spss.setIM_notify(jsonObject.getString("message").equals("1"));
                    spss.setMem_center_notify(jsonObject.getString("yes_center").equals("1"));
                    // These values are read back from spss after writing, and they become the
                    // baseline that UpdateSetting compares against on pause.
                    mem_center = spss.getMem_center_notify();
                    IM_notify = spss.getIM_notify();
                    RefreshScreen();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_OK() {
                // A retry calls postGetsetting again, which starts vl again and builds a fresh
                // request.
                postGetsetting();
            }

            @Override
            public void method_Timeout_Cancel() {
                // Closing the screen still triggers onPause, so UpdateSetting compares against
                // whatever baseline was last loaded, or the false defaults if no fetch ever
                // succeeded.
                finish();
            }

            @Override
            public void method_notConnection() {
                finish();
            }

        };
        // vl is started before sending and only method_OK stops it; the failure callbacks finish
        // the activity instead.
        vl.start();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "getsetting");
            jsonObject.put("intype", "cl");

            PostJsonApi postJsonApi = new PostJsonApi(this, global.ServerIP2 + "Register", jsonObject, method);
            postJsonApi.execute("");

        } catch (JSONException e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Changes are pushed on pause rather than per click, so any number of toggles produce at
        // most one request per pause.
        UpdateSetting();
    }

    /**
     * Wires every switch and row to this activity's onClick, which tells them apart by reference;
     * the back button gets its own listener.
     */
    private void init() {
        findViewById(R.id.IB_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notice_l = findViewById(R.id.notice_l);
        IV_NotyfyALL = (ImageView) findViewById(R.id.IV_NotyfyALL);
        IV_NotyfyALL.setOnClickListener(this);
        IV_Member = (ImageView) findViewById(R.id.IV_Member);
        IV_Member.setOnClickListener(this);
        IV_IM = (ImageView) findViewById(R.id.IV_IM);
        IV_IM.setOnClickListener(this);

        IV_Ring_IM = (ImageView) findViewById(R.id.IV_Ring_IM);
        IV_Ring_IM.setOnClickListener(this);
        IV_Vibration_IM = (ImageView) findViewById(R.id.IV_Vibration_IM);
        IV_Vibration_IM.setOnClickListener(this);
        IV_Ring_Phone = (ImageView) findViewById(R.id.IV_Ring_Phone);
        IV_Ring_Phone.setOnClickListener(this);
        IV_Vibration_Phone = (ImageView) findViewById(R.id.IV_Vibration_Phone);
        IV_Vibration_Phone.setOnClickListener(this);

        // The LL_IM and LL_Phone rows open the tone dialogs, and TV_IM and TV_Phone show the names
        // of the chosen tones.
        LL_IM = (RelativeLayout) findViewById(R.id.LL_IM);
        LL_IM.setOnClickListener(this);
        LL_Phone = (RelativeLayout) findViewById(R.id.LL_Phone);
        LL_Phone.setOnClickListener(this);
        TV_Phone = (TextView) findViewById(R.id.TV_Phone);
        TV_IM = (TextView) findViewById(R.id.TV_IM);

        LL_Gradient = findViewById(R.id.LL_Gradient);
        LL_Gradient.setOnClickListener(this);
    }

    /**
     * Repaints entirely from spss rather than from the baseline fields, so it shows the latest
     * local choices. btn16_bg2 marks on and btn16_bg1 marks off, the same pair onResume uses.
     */
    private void RefreshScreen() {

        IV_Member.setImageResource(spss.getMem_center_notify() ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);
        IV_IM.setImageResource(spss.getIM_notify() ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);
        IV_Ring_IM.setImageResource(spss.getIM_Ring() ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);
        IV_Vibration_IM.setImageResource(spss.getIM_Vibration() ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);
        IV_Ring_Phone.setImageResource(spss.getSIP_Ring() ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);
        IV_Vibration_Phone.setImageResource(spss.getSIP_Vibration() ? R.drawable.btn16_bg2 : R.drawable.btn16_bg1);
        // A stored call tone index equal to or above calldondon_name.length is the extra
        // default-ringtone row added by SIPSelect, so the fixed label is shown instead of indexing
        // the array; with three names, index 3 shows the label.
        TV_Phone.setText((spss.getSIP_Ring_Num() >= global.calldondon_name.length) ? "預設" : global.calldondon_name[spss.getSIP_Ring_Num()]);
        // The message list has no extra row, so the stored index is used directly.
        TV_IM.setText(global.messagedondon_name[spss.getIM_Ring_Num()]);

    }

    private void UpdateSetting() {
        // Posts only when either push switch in spss differs from the baseline; if the baseline
        // has IM on and the user turns it off and on again, nothing is sent.
        if (spss.getIM_notify() != IM_notify || spss.getMem_center_notify() != mem_center) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The package lookup is needed only for versionCode; a NameNotFoundException skips
                // the whole request.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                jsonObject.put("action", "update");
                jsonObject.put("intype", "cl");
                // Booleans go out as "1" or "0", the same encoding method_OK reads back.
                jsonObject.put("push_msg", spss.getIM_notify() ? "1" : "0");
                jsonObject.put("push_center", spss.getMem_center_notify() ? "1" : "0");
                jsonObject.put("imei", global.getIdentity(this));
                jsonObject.put("version", packageInfo.versionCode);

                // No Post_method is passed here, and the overridden onPostExecute only logs the
                // reply when global.isTesting is set; nothing else reacts to the result.
                PostJsonApi postJsonApi = new PostJsonApi(this, global.ServerIP2 + "Register", jsonObject) {
                    @Override
                    protected void onPostExecute(String result) {
                        if (global.isTesting)
                            Log.d("yabe.UpdateSetting", result);
                    }
                };
                postJsonApi.execute("");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Toggles flip the stored value in spss directly. The final RefreshScreen runs after every
        // branch, including the ones that only open another screen or dialog.
        if (v == IV_NotyfyALL) {
            enableNotification(Menu_Setting.this);
        } else if (v == IV_Member) {
            spss.setMem_center_notify(!spss.getMem_center_notify());
        } else if (v == IV_IM) {
            spss.setIM_notify(!spss.getIM_notify());
        } else if (v == IV_Ring_IM) {
            spss.setIM_Ring(!spss.getIM_Ring());
        } else if (v == IV_Vibration_IM) {
            spss.setIM_Vibration(!spss.getIM_Vibration());
        } else if (v == LL_IM) {
            IMSelect();
        } else if (v == IV_Ring_Phone) {
            spss.setSIP_Ring(!spss.getSIP_Ring());
        } else if (v == IV_Vibration_Phone) {
            spss.setSIP_Vibration(!spss.getSIP_Vibration());
        } else if (v == LL_Phone) {
            SIPSelect();
        } else if (v == LL_Gradient) {
            // Opens the system screen for drawing over other apps, scoped to this package, with
            // request code 0.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 0);
        }
        RefreshScreen();
    }

    /**
     * Builds one row per bundled call tone plus a final row for the device's default ringtone, so
     * calldondon_id of length 3 gives rows 0 to 3 and row 3 plays DEFAULT_RINGTONE_URI. Tapping a
     * row marks it, stores it in SIP_result and previews it; only OK saves it to spss.
     */
    public void SIPSelect() {
        final Dialog dialog = new Dialog(this, R.style.Translucent);
        dialog.setContentView(R.layout.dailog_sample3);
        // Not cancelable, so the dialog closes only through OK or Cancel, and both stop and
        // release the preview player.
        dialog.setCancelable(false);
        TextView title = (TextView) dialog.findViewById(R.id.note_text);
        title.setText("選擇鈴聲");
        final LinearLayout Selector = (LinearLayout) dialog.findViewById(R.id.text_list);
        final ImageView[] selector_item = new ImageView[global.calldondon_id.length + 1];
        for (int i = 0; i < global.calldondon_id.length + 1; i++) {
            View preView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.setting_list_item, null);
            TextView tv = (TextView) preView.findViewById(R.id.selector_name);
            selector_item[i] = (ImageView) preView.findViewById(R.id.selector_item);
            if (i == global.calldondon_id.length)
                tv.setText("預設");
            else
                tv.setText(global.calldondon_name[i]);
            // SIP_result is set only when the stored index matches a row; otherwise it keeps its
            // earlier value, which starts at 0.
            if (spss.getSIP_Ring_Num() == i) {
                SIP_result = spss.getSIP_Ring_Num();
                selector_item[i].setVisibility(View.VISIBLE);
            }
            final int position = i;
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides every check mark before showing the tapped one, so at most one row is
                    // marked.
                    for (int j = 0; j < selector_item.length; j++)
                        selector_item[j].setVisibility(View.GONE);
                    selector_item[position].setVisibility(View.VISIBLE);
                    SIP_result = position;
                    // Stops and frees the previous preview before another starts, so only one
                    // player is active at a time.
                    if (mPlayer_ringtone != null && mPlayer_ringtone.isPlaying()) {
                        mPlayer_ringtone.stop();
                    }
                    if (mPlayer_ringtone != null) mPlayer_ringtone.release();
                    // Clearing the field before the next preview starts matters for the async
                    // branch. A player still preparing is released here, so its onPrepared never
                    // runs; one that does sees it is no longer mPlayer_ringtone and does not start.
                    mPlayer_ringtone = null;
                    if (position == global.calldondon_id.length) {
                        try {
                            mPlayer_ringtone = new MediaPlayer();
                            mPlayer_ringtone.setAudioStreamType(AudioManager.STREAM_RING);
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            // Switches the audio manager to ringtone mode before the default
                            // ringtone is streamed on STREAM_RING.
                            audioManager.setMode(AudioManager.MODE_RINGTONE);
                            mPlayer_ringtone.setDataSource(dialog.getContext(), Settings.System.DEFAULT_RINGTONE_URI);
                            mPlayer_ringtone.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // play only if this preview is still the current one
                                    if (mp == mPlayer_ringtone) {
                                        mp.start();
                                    }
                                }
                            });
                            // Preparation is asynchronous and playback starts in onPrepared. Any
                            // exception below is only printed and leaves mPlayer_ringtone holding
                            // the unprepared player, which the next tap or closing button
                            // releases.
                            mPlayer_ringtone.prepareAsync();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // MediaPlayer.create prepares synchronously, so start can follow at once.
                        mPlayer_ringtone = MediaPlayer.create(dialog.getContext(), global.calldondon_id[position]);
                        mPlayer_ringtone.start();
                    }

                }
            });
            Selector.addView(preView);
        }
        ImageButton okButton = (ImageButton) dialog.findViewById(R.id.ok_Btn);
        ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.cancel_Btn);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pending choice is saved first so that RefreshScreen shows the new name in
                // TV_Phone.
                spss.setSIP_Ring_Num(SIP_result);
                RefreshScreen();
                if (mPlayer_ringtone != null && mPlayer_ringtone.isPlaying()) {
                    mPlayer_ringtone.stop();
                }
                if (mPlayer_ringtone != null) mPlayer_ringtone.release();
                mPlayer_ringtone = null;
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel discards SIP_result, and spss keeps the earlier tone.
                if (mPlayer_ringtone != null && mPlayer_ringtone.isPlaying()) {
                    mPlayer_ringtone.stop();
                }
                if (mPlayer_ringtone != null) mPlayer_ringtone.release();
                mPlayer_ringtone = null;
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Same flow as SIPSelect, but for message tones: there is no default-ringtone row, and every
     * preview is created synchronously from messagedondon_id.
     */
    public void IMSelect() {
        final Dialog dialog = new Dialog(this, R.style.Translucent);
        // IM_result starts from the stored index, so pressing OK without tapping a row keeps the
        // current tone.
        IM_result = spss.getIM_Ring_Num();
        dialog.setContentView(R.layout.dailog_sample3);
        dialog.setCancelable(false);
        TextView title = (TextView) dialog.findViewById(R.id.note_text);
        title.setText("選擇鈴聲");
        final LinearLayout Selector = (LinearLayout) dialog.findViewById(R.id.text_list);
        final ImageView[] selector_item = new ImageView[global.messagedondon_id.length];
        for (int i = 0; i < global.messagedondon_id.length; i++) {
            View preView = LayoutInflater.from(dialog.getContext()).inflate(R.layout.setting_list_item, null);
            TextView tv = (TextView) preView.findViewById(R.id.selector_name);
            selector_item[i] = (ImageView) preView.findViewById(R.id.selector_item);
            tv.setText(global.messagedondon_name[i]);
            if (spss.getIM_Ring_Num() == i) {
                selector_item[i].setVisibility(View.VISIBLE);
            }
            final int position = i;
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    for (int j = 0; j < selector_item.length; j++)
                        selector_item[j].setVisibility(View.GONE);
                    selector_item[position].setVisibility(View.VISIBLE);
                    IM_result = position;
                    if (mPlayer_ringtone != null && mPlayer_ringtone.isPlaying()) {
                        mPlayer_ringtone.stop();
                    }
                    if (mPlayer_ringtone != null) mPlayer_ringtone.release();
                    mPlayer_ringtone = null;
                    mPlayer_ringtone = MediaPlayer.create(dialog.getContext(), global.messagedondon_id[position]);
                    mPlayer_ringtone.start();

                }
            });
            Selector.addView(preView);
        }
        ImageButton okButton = (ImageButton) dialog.findViewById(R.id.ok_Btn);
        ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.cancel_Btn);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Persists IM_result, after which RefreshScreen shows its name in TV_IM.
                spss.setIM_Ring_Num(IM_result);
                RefreshScreen();
                if (mPlayer_ringtone != null && mPlayer_ringtone.isPlaying()) {
                    mPlayer_ringtone.stop();
                }
                if (mPlayer_ringtone != null) mPlayer_ringtone.release();
                mPlayer_ringtone = null;
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel leaves the stored message tone unchanged and only frees the preview.
                if (mPlayer_ringtone != null && mPlayer_ringtone.isPlaying()) {
                    mPlayer_ringtone.stop();
                }
                if (mPlayer_ringtone != null) mPlayer_ringtone.release();
                mPlayer_ringtone = null;
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Opens this app's notification settings, passing the package both under the platform extra
     * and under the "app_package" and "app_uid" keys. If starting it throws, the catch opens the
     * general app details screen for the same package instead.
     */
    private void enableNotification(Context context) {
        try {
            Intent mIntent = new Intent();
            mIntent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            mIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            mIntent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            mIntent.putExtra("app_package", context.getPackageName());
            mIntent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }

    }
}
