/*
 * Runs the SIP phone as an Android foreground service around a native stack reached through
 * AmsipTask. onStartCommand loads preferences into an AmsipAccount, initializes the native layer
 * and registers Bluetooth, connectivity and alarm receivers. StartAmsipLayer then resets the
 * stack, configures codecs, audio processing, encryption and ports, starts the network, registers
 * and starts the task thread with messageHandler; StopAmsipLayer ends calls and resets it. Native
 * events come back to messageHandler as Message objects carrying an event pointer and are routed
 * to call, registration and message handling, which update the static mAmsipCalls list, write the
 * call log and notify the IAmsipServiceListener list. The network receiver restarts or stops the
 * layer as connectivity changes, the alarm receiver refreshes the registration before it expires,
 * and StartAmsipLayer and the call methods rely on fields that onStartCommand sets, so it must run
 * first.
 */
package com.beldanix.vbyantisip;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.beldanix.amsip.AmsipAccount;
import com.beldanix.amsip.AmsipMediaCodecFinder;
import com.beldanix.amsip.AmsipMediaCodecInfo;
import com.beldanix.amsip.AmsipTask;
import com.beldanix.amsip.AudioCompatibility;
import com.beldanix.amsip.AudioInput;
import com.beldanix.amsip.AudioOutput;
import com.beldanix.amsip.H264MediaCodecDecoder;
import com.beldanix.amsip.H264MediaCodecEncoder;
import com.mitevio.mobile.R;
import com.dorbeDor.global.global;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Most state is per instance, but the call list, the two players, the audio manager and the
 * running instance are static; dondonm_ringback, itself static, reads them, and onDestroy sets
 * them to null.
 */
public class AmsipService extends Service implements IAmsipService {

    /**
     * Credentials given to the last StartAmsipLayer call; NetworkBroadcastReceiver passes them
     * back in when it restarts the layer after a network change.
     */
    public static String id;
    public static String pw;
    /**
     * Activity class launched with FLAG_ACTIVITY_NEW_TASK for each incoming call that is accepted
     * for tracking; while it is null the network receiver does not restart the layer.
     */
    public static Class<?> callback;

    private String mTag = "AmsipService";
    /**
     * Running instance, set near the end of onStartCommand only after the native layer
     * initialized, and set to null in onDestroy; onAmsipCallEvent reads the missed-call text
     * through it.
     */
    private static AmsipService mAmsipService;

    /**
     * Wrapper of the native stack obtained from AmsipTask.getAmsipTask in onStartCommand; every
     * SIP, codec and event call goes through it, and onDestroy sets it to null after amquit.
     */
    private AmsipTask mAmsipTask;

    /**
     * Built from preferences in onStartCommand with empty user id and password, then rebuilt with
     * the real credentials by each StartAmsipLayer; domain, identity, proxy and register interval
     * are all read from here.
     */
    private AmsipAccount mAccount;

    /**
     * Default shared preferences; settings are read from here when used, so most changes take
     * effect at the next StartAmsipLayer or speaker switch.
     */
    private SharedPreferences mConfiguration;

    /**
     * The three receivers are created and registered together on the first start that gets past
     * native initialization; a non-null amsipBroadcastReceiver tells later starts to skip
     * registration, and onDestroy unregisters each one that is not null.
     */
    private NetworkBroadcastReceiver networkBroadcastReceiver = null;
    private AmsipBroadcastReceiver amsipBroadcastReceiver = null;
    private AmsipAlarmBroadcastReceiver amsipAlarmBroadcastReceiver = null;

    /**
     * Adapter and profile proxies filled by checkBluetoothDevice and its asynchronous listener;
     * each proxy stays null until the system connects it.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothA2dp mBluetoothA2dp;
    /**
     * Recomputed from scratch by checkIfBluetoothDeviceIsConnected; the speaker switching methods
     * read it right after recomputing it.
     */
    private boolean mBluetoothDeviceIsConnected = false;

    /**
     * Binder rebuilt on every onStartCommand and handed out by onBind; null before the first start
     * and after onDestroy.
     */
    private AmsipServiceBinder mBinder;

    /**
     * Every notification loop and addListener synchronize on this list itself.
     */
    private List<IAmsipServiceListener> mListeners = null;

    /**
     * Calls known to the service; entries with a cid of zero or less are skipped when counting.
     * mState is 0 when a call is created, 1 after a provisional response above 100, 2 once
     * answered and 3 when ended; event 22 removes a call and StopAmsipLayer clears the list.
     */
    private static List<AmsipCall> mAmsipCalls;

    /**
     * Limit on calls with a positive cid and mState of 2 or less; with the value 1 a second
     * outgoing call returns -998 and a second incoming one is refused with 486.
     */
    private int mMaxConcurentCall = 1;

    /**
     * Id returned by amregisterstart; a value above 0 gates unregistering in StopAmsipLayer and
     * refreshes in the alarm receiver, and StopAmsipLayer sets it back to 0.
     */
    private int registration_id = 0;

    /**
     * Ringback plays while an outgoing call waits for an answer and the ringtone is for incoming
     * calls; stopPlayer stops both.
     */
    private static MediaPlayer mPlayer_ringback;
    private static MediaPlayer mPlayer_ringtone;
    /**
     * Set in onStartCommand; the audio mode, speaker and Bluetooth SCO methods use it without a
     * null check, so they need a completed start.
     */
    private static AudioManager mAManager;

    private WifiManager mWifiManager;
    /**
     * Acquired and released together with the screen wake lock.
     */
    private WifiManager.WifiLock mWifiLock;

    /**
     * Screen wake lock and keyguard lock are created in onStartCommand and driven only by
     * turnKeepScreenActiveOn and turnKeepScreenActiveOff.
     */
    private PowerManager.WakeLock mScreenWakeLock = null;
    private KeyguardManager mKeyguardManager = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;

    /**
     * Set to null when the device reports no vibrator, so every vibrate and cancel call checks for
     * null first.
     */
    private Vibrator mVibrator;

    /**
     * Broadcast action of the registration refresh alarm; the intent is restricted to this package
     * and the alarm receiver is registered for this action alone.
     */
    public static final String AMSIP_ALARM_WAKEUP = "com.vbyantisip.AMSIP_ALARM_WAKEUP";

    /**
     * Passed to both aminit and amreset.
     */
    private static final int AMSIP_DEBUG_LEVEL = 6;
    // Not 1: the chats' notices are numbered 1, 2, ... (SP_Setting_States.getNotificationManager), and
    // stopping the foreground would take the first chat's missed-call notice away with it.
    private static final int VOIPBYANTISIP_ID = 12355677;
    private static final int VOIPBYANTISIP_INCOMING_CALL_ID = 2;
    /**
     * Parameter lists for the reflective lookups in startForegroundCompat: setForeground(boolean),
     * startForeground(int, Notification) and stopForeground(boolean).
     */
    private static final Class<?>[] mSetForegroundSignature = new Class[]{boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[]{int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[]{boolean.class};

    /**
     * Found once by startForegroundCompat and reused; stopForegroundCompat only acts once they are
     * set.
     */
    private Method mSetForeground = null;
    private Method mStartForeground = null;
    private Method mStopForeground = null;
    /**
     * Reused on every reflective call; each invocation overwrites the slots just before calling.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];

    /**
     * Adds the listener and at once replays onNewAmsipCallEvent for every call already in
     * mAmsipCalls, so a listener added during a call still sees it. Holding the list lock makes
     * the add and the replay one step relative to notifications. mListeners and mAmsipCalls must
     * both be non-null, which holds after a start and not after onDestroy.
     */
    @Override
    public void addListener(IAmsipServiceListener listener) {
        synchronized (mListeners) {
            Log.i(mTag, "mListeners -> addListener");
            mListeners.add(listener);
            for (AmsipCall call : mAmsipCalls) {
                listener.onNewAmsipCallEvent(call);
            }
            Log.i(mTag, "mListeners <- addListener");
        }
    }

    /**
     * Removes under the same lock; once onDestroy has set mListeners to null the call does
     * nothing.
     */
    @Override
    public void removeListener(IAmsipServiceListener listener) {
        if (mListeners != null) {
            synchronized (mListeners) {
                Log.i(mTag, "mListeners -> removeListener");
                mListeners.remove(listener);
                Log.i(mTag, "mListeners <- removeListener");
            }
        }
    }

    /**
     * Creates a high-importance notification channel with lights, vibration and Do Not Disturb
     * bypass, then goes foreground at once with an empty notification on it, before any start
     * command. On API level 34 and above the phone-call foreground type is passed; below that the
     * two-argument form is used. The local id shadows the static id field, which is left
     * unchanged.
     */
    @Override
    public void onCreate() {
        Log.e("yabe", "Build.VERSION.SDK_INT =  " + Build.VERSION.SDK_INT);

        NotificationManager mNotificationManager = (NotificationManager)getSystemService(this.NOTIFICATION_SERVICE);
        String id = "yes123";
        String name="yes123通知訊息";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        mChannel.canBypassDnd();
        mChannel.enableLights(true);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mChannel.canShowBadge();
        mChannel.enableVibration(true);
        mChannel.getAudioAttributes();
        mChannel.getGroup();
        mChannel.setBypassDnd(true);
        mChannel.setVibrationPattern(new long[]{100, 100, 200});
        mChannel.shouldShowLights();
        mNotificationManager.createNotificationChannel(mChannel);

        int notificationID = VOIPBYANTISIP_ID;

        if (Build.VERSION.SDK_INT >= 34) {
            startForeground(notificationID, new NotificationCompat.Builder(this, id).build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        } else {
            startForeground(notificationID, new NotificationCompat.Builder(this, id).build());
        }
    }

    /**
     * Unregisters and re-registers the connectivity receiver with previous_network cleared, so the
     * next connectivity broadcast is compared with nothing and, when connected, restarts the layer
     * instead of being dropped as a repeat. The receiver must already be registered, as
     * unregisterReceiver throws IllegalArgumentException for one that is not.
     */
    @Override
    public void restartNetworkDetection() {
        unregisterReceiver(networkBroadcastReceiver);
        networkBroadcastReceiver.previous_network = null;

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // From API level 33 the exported flag can be given; these receivers are registered as not
        // exported, so they get system broadcasts and this app's own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            registerReceiver(networkBroadcastReceiver, intentfilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkBroadcastReceiver, intentfilter);
        }
    }

    /**
     * Fetches the Bluetooth adapter and asks for HEADSET and A2DP profile proxies. The answers
     * arrive later through the listener, which stores each proxy and, for the headset, sets
     * mBluetoothDeviceIsConnected when a connected device is found. Without an adapter nothing is
     * requested and both proxies stay null.
     */
    @SuppressLint("MissingPermission")
    private void checkBluetoothDevice(final Context context) {
        try {
            BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bm != null) {
                mBluetoothAdapter = bm.getAdapter();
            }
        } catch (Exception e) {
            Log.e(mTag, "Unable get bluetooth adapter", e);
            mBluetoothAdapter = null;
        }

        if (mBluetoothAdapter == null) {

        } else {
            boolean enabled = mBluetoothAdapter.isEnabled();


            BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    Log.i(mTag, "bluetooth: onServiceConnected");

                    if (profile == BluetoothProfile.A2DP) {
                        mBluetoothA2dp = (BluetoothA2dp) proxy;

                        Log.i(mTag, "bluetooth: onServiceConnected BluetoothProfile.A2DP");
                    }

                    if (profile == BluetoothProfile.HEADSET) {
                        mBluetoothHeadset = (BluetoothHeadset) proxy;

                        Log.i(mTag, "bluetooth: onServiceConnected BluetoothProfile.HEADSET");

                        // Without BLUETOOTH_CONNECT the headset proxy is kept but its device list
                        // is not read, so the flag stays as it was until
                        // checkIfBluetoothDeviceIsConnected runs.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
                        for (BluetoothDevice bluetoothDevice : devices) {


                            // Any device reporting STATE_CONNECTED sets the flag; nothing in this
                            // listener clears it.
                            int state = mBluetoothHeadset.getConnectionState(bluetoothDevice);

                            if (state == BluetoothProfile.STATE_CONNECTED) {

                                Log.i(mTag, "bluetooth: onServiceConnected headset device connected: " + bluetoothDevice);

                                mBluetoothDeviceIsConnected = true;

                            }
                        }
                    }
                }

                // Clearing a proxy makes checkIfBluetoothDeviceIsConnected skip that profile and
                // onDestroy skip closing it.
                public void onServiceDisconnected(int profile) {
                    Log.i(mTag, "bluetooth: onServiceDisconnected");

                    if (profile == BluetoothProfile.A2DP) {
                        mBluetoothA2dp = null;
                        Log.i(mTag, "bluetooth: onServiceDisconnected BluetoothProfile.A2DP");
                    }

                    if (profile == BluetoothProfile.HEADSET) {
                        mBluetoothHeadset = null;
                        Log.i(mTag, "bluetooth: onServiceDisconnected BluetoothProfile.HEADSET");
                    }
                }
            };

            // Both requests share one listener, which tells the profiles apart by the profile
            // argument.
            mBluetoothAdapter.getProfileProxy(context, mProfileListener,
                    BluetoothProfile.HEADSET);
            mBluetoothAdapter.getProfileProxy(context, mProfileListener,
                    BluetoothProfile.A2DP);

        }
    }

    /**
     * Puts the service in the foreground through methods found by reflection: startForeground(int,
     * Notification) when present, else setForeground(true). The lookup runs only while both cached
     * methods are null, so when neither exists it is retried on each call. Failures of the
     * invocation itself are logged by invokeMethod and not thrown.
     */
    void startForegroundCompat(int id, Notification notification) {
        if (mSetForeground == null && mStartForeground == null) {
            try {
                mStartForeground = getClass().getMethod("startForeground",
                        mStartForegroundSignature);
                mStopForeground = getClass().getMethod("stopForeground",
                        mStopForegroundSignature);
            } catch (NoSuchMethodException e) {
                mStartForeground = mStopForeground = null;
            }
            try {
                mSetForeground = getClass().getMethod("setForeground",
                        mSetForegroundSignature);
            } catch (NoSuchMethodException e) {
                mSetForeground = null;
                Log.e(mTag, "OS doesn't have Service.startForeground OR Service.setForeground!");
            }
        }
        // The id and notification are used only on the startForeground path; setForeground takes
        // just the flag.
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

        if (mSetForeground != null) {
            mSetForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }
    }

    /**
     * Leaves the foreground with stopForeground(true), which also removes the notification, or
     * with setForeground(false); the id argument is not used. If startForegroundCompat never found
     * the methods, nothing happens.
     */
    void stopForegroundCompat(int id) {
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }

        if (mSetForeground != null) {
            mSetForegroundArgs[0] = Boolean.FALSE;
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }
    }

    /**
     * Invokes the method on this service; a null method is skipped, and InvocationTargetException
     * and IllegalAccessException are logged, not passed on, so callers cannot tell the call
     * failed.
     */
    void invokeMethod(Method method, Object[] args) {
        if (method != null) {
        } else {
            return;
        }

        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            Log.e(mTag, "Unable to invoke method", e);
        } catch (IllegalAccessException e) {
            Log.e(mTag, "Unable to invoke method", e);
        }
    }

    /**
     * Copies a raw resource into a file under the app's external music directory; foldername is
     * appended directly to the path, so it must start with a separator, and "holdmusic.wav" in
     * "/rings" ends up as Music/rings/holdmusic.wav there. Only one directory level is created, an
     * existing file is left as it is so a changed resource is not copied over it, and IOException
     * is printed and swallowed.
     */
    public void createFileFromRessource(String filename, String foldername, int ressourceaudiofile) {
        String path = getApplication().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath() + foldername;
        File file = new File(path, filename);
        try {
            File rootFolder = new File(path);
            boolean status;
            if (!rootFolder.exists()) {
                if (status = rootFolder.mkdir()) {
                    Log.i(mTag, foldername + " directory Created");
                } else
                    Log.e(mTag, foldername + " directory Not created");
            }
            // createNewFile returns false when the file appeared meanwhile, and then nothing is
            // written.
            if (!file.exists()) {
                if (file.createNewFile()) {
                    int MEDIA_BUFFER_SIZE = 2048;
                    try (BufferedOutputStream bos =
                            new BufferedOutputStream(new FileOutputStream(file));
                    BufferedInputStream bis =
                            new BufferedInputStream(getResources().
                                    openRawResource(ressourceaudiofile))) {
                    byte[] buffer = new byte[MEDIA_BUFFER_SIZE];
                    int bufferindex = 0;
                    // read returns -1 at end of stream, which ends the loop; each chunk is at most
                    // 2048 bytes.
                    while ((bufferindex = bis.read(buffer)) > 0) {
                        bos.write(buffer, 0, bufferindex);
                    }
                    bos.flush();
                    bos.close();
                    }
                    Log.i(mTag, file.getAbsolutePath() + " Created");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the foreground first; when the native layer reported a global failure nothing else is
     * done. Otherwise it tears down in order: receivers, the SIP layer through StopAmsipLayer,
     * amquit, then static and instance state, audio mode, screen locks, players, listeners and
     * Bluetooth proxies. StopAmsipLayer runs before fields are nulled because it uses mAmsipTask,
     * mAmsipCalls and mListeners.
     */
    @Override
    public void onDestroy() {
        Log.i(mTag, "lifecycle // onDestroy");

        stopForeground(true);

        if (AmsipTask.global_failure != 0) {
            return;
        }


        // Each receiver is unregistered only if it was created, since only a start that got past
        // native initialization creates them.
        if (amsipBroadcastReceiver != null) {
            unregisterReceiver(amsipBroadcastReceiver);
        }
        if (networkBroadcastReceiver != null) {
            unregisterReceiver(networkBroadcastReceiver);
        }
        if (amsipAlarmBroadcastReceiver != null) {
            unregisterReceiver(amsipAlarmBroadcastReceiver);
        }

        StopAmsipLayer();

        messageHandler = null;
        if (mAmsipTask != null) {
            mAmsipTask.amquit();
        }
        stopForegroundCompat(1);

        // From here getService returns null.
        mAmsipService = null;

        mConfiguration = null;
        mAmsipTask = null;
        mAccount = null;

        // The static list is cleared and nulled, so the next onStartCommand creates a fresh one;
        // dondonm_ringback needs it non-null in between.
        if (mAmsipCalls != null) {
            mAmsipCalls.clear();
        }
        mAmsipCalls = null;

        setAudioNormalMode();
        turnKeepScreenActiveOff();

        // The readiness flags are static in AudioInput and AudioOutput, so they are reset
        // explicitly.
        AudioOutput.beready = false;
        AudioInput.beready = false;
        mAManager = null;

        stopPlayer();
        mPlayer_ringback = null;
        mPlayer_ringtone = null;

        mVibrator = null;

        synchronized (mListeners) {
            mListeners.clear();
        }
        mListeners = null;

        mBinder = null;

        // Each proxy obtained through getProfileProxy is handed back with closeProfileProxy for
        // its own profile.
        if (mBluetoothAdapter != null) {
            if (mBluetoothHeadset != null) {
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
            }

        }
        if (mBluetoothAdapter != null) {
            if (mBluetoothA2dp != null) {
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
            }

        }
        mBluetoothAdapter = null;
    }

    /**
     * Builds all state on each start, registering receivers and Bluetooth proxies only on the
     * first, and returns START_STICKY so the system restarts the service.
     * It returns 0 before registering receivers if the native layer is unusable or aminit fails.
     */
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        Log.i(mTag, "lifecycle // onCreate");


        // Opens the call log database and runs cleanLog on every start command, before any call of
        // this run is logged.
        CallLogDB callLogDB = new CallLogDB(getApplication().getApplicationContext());
        callLogDB.open();
        callLogDB.cleanLog();
        callLogDB.close();


        // With readAgain false, default values from the two preference screens are written only if
        // defaults were never applied, so stored settings are kept.
        PreferenceManager.setDefaultValues(this.getApplicationContext(), R.xml.account_pref, false);
        PreferenceManager.setDefaultValues(this.getApplicationContext(), R.xml.advanced_pref, false);
        mConfiguration = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Scans H.264 codecs on a separate thread, so codec_loaded and the encoder and decoder
        // lists checked further down may not be filled yet on this start; StartAmsipLayer scans
        // again and waits when a hardware option is on and a list is empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AmsipMediaCodecFinder.ListAllMediaCodec
                            ("video/avc"
                                    , 1
                                    , mConfiguration.getBoolean("key_videocodec_h264_hw_encoder", false)
                                    , mConfiguration.getBoolean("key_videocodec_h264_hw_decoder", false)
                            );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // These three calls fill AudioCompatibility fields read later: the mode used by
        // setAudioInCallMode, the stream type used for focus and solo, and the internal audio
        // source copied into AudioInput next.
        AudioCompatibility.configureAudioManagerMode(getApplicationContext());

        AudioCompatibility.configureAudioManagerStreamType();

        AudioCompatibility.configureAudioRecordAudioSource();

        AudioInput.mAudiomanager_audio_source = AudioCompatibility.mAudiomanager_audio_source_internal;

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken for a call, and
        // ON_AFTER_RELEASE keeps it on briefly after release; the lock is not reference counted,
        // so one release drops any number of acquires.
        mScreenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "pm:AmsipServiceKeepScreenActive");
        mScreenWakeLock.setReferenceCounted(false);

        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("com.vbyantsip.unlockforincomingcall");

        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.vbyantsip.wifi");

        // Made non-counted like the wake lock, so one release in turnKeepScreenActiveOff undoes
        // it.
        if (mWifiLock != null) {
            mWifiLock.setReferenceCounted(false);
        }

        try {
            // Copies the hold music to storage on the first start; later starts find the file and
            // skip the copy, and any exception is printed while startup continues.
            createFileFromRessource("holdmusic.wav", "/rings", R.raw.holdmusic);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // MediaPlayer.create returns null on failure, so both a null and an exception lead to
            // the default ringtone being tried as ringback source.
            mPlayer_ringback = MediaPlayer.create(getApplicationContext(), R.raw.ringback);
        } catch (Exception ringbackError) {
            ringbackError.printStackTrace();
            mPlayer_ringback = null;
        }
        if (mPlayer_ringback == null) {
            try {

                mPlayer_ringback = MediaPlayer.create(getApplicationContext(), Settings.System.DEFAULT_RINGTONE_URI);
            } catch (Exception ringbackError) {
                ringbackError.printStackTrace();
                mPlayer_ringback = null;
            }
        }

        try {
            // Plays the system default ringtone on STREAM_RING; any failure while setting it up
            // leaves the field null, which stopPlayer and dondon handle.
            mPlayer_ringtone = new MediaPlayer();
        } catch (Exception ringbackError) {
            ringbackError.printStackTrace();
            mPlayer_ringtone = null;
        }
        try {
            if (mPlayer_ringtone != null) {
                mPlayer_ringtone.setAudioStreamType(AudioManager.STREAM_RING);
                mPlayer_ringtone.setDataSource(this.getApplicationContext(), Settings.System.DEFAULT_RINGTONE_URI);
                mPlayer_ringtone.prepare();
            }
        } catch (Exception ringbackError) {
            ringbackError.printStackTrace();
            mPlayer_ringtone = null;
        }

        // hasVibrator is called by reflection; if it reports false the field is nulled so no
        // vibration is attempted, while any reflection failure keeps the vibrator.
        mVibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        try {
            Method method = mVibrator.getClass().getMethod("hasVibrator");
            Boolean hasVibrator = (Boolean) method.invoke(mVibrator);
            if (hasVibrator.equals(false)) {
                mVibrator = null;
            }
        } catch (SecurityException e) {
            e.printStackTrace();

        } catch (NoSuchMethodException e) {
            e.printStackTrace();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (InvocationTargetException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Earpiece detection runs once per installation: key_haveearpiecemode_set records that it
        // ran, and key_haveearpiecemode holds the result read by StartAmsipLayer and the speaker
        // methods.
        Boolean haveearpiecemode_set = mConfiguration.getBoolean("key_haveearpiecemode_set", false);
        if (haveearpiecemode_set == false) {
            haveearpiecemode_set = true;
            SharedPreferences.Editor editor = mConfiguration.edit();
            editor.putBoolean("key_haveearpiecemode_set", haveearpiecemode_set);

            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // A proximity sensor counts as an earpiece device; without one, the hidden
            // PowerManager method getSupportedWakeLockFlags and the PROXIMITY_SCREEN_OFF_WAKE_LOCK
            // field are read by reflection instead.
            if (sensor != null) {
                editor.putBoolean("key_haveearpiecemode", true);
                Log.i("AmsipService", "smartphone detected");

            } else {
                try {
                    Method get = powerManager.getClass().getDeclaredMethod("getSupportedWakeLockFlags", new Class[]{});
                    Object result = get.invoke(powerManager);
                    Log.i("AmsipService", ">>> Flags supported : " + result);

                    Field field = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
                    int proximityFlag = (Integer) field.get(null);

                    // The proximity flag's bit is tested in the supported-flags mask; a missing
                    // method or field lands in the catch, which stores false.
                    if ((proximityFlag & ((Integer) result).intValue()) != 0) {
                        editor.putBoolean("key_haveearpiecemode", true);
                        Log.i("AmsipService", "smartphone detected");
                    } else {
                        editor.putBoolean("key_haveearpiecemode", false);
                        Log.i("AmsipService", "smartphone not detected");
                    }

                } catch (Exception e) {
                    editor.putBoolean("key_haveearpiecemode", false);
                    Log.i("AmsipService", "smartphone not detected");
                }
            }
            // commit writes synchronously, so the result is stored before StartAmsipLayer can read
            // it.
            editor.commit();
        }



        // Listeners are created here and not in onCreate, so addListener before the first start
        // command would find no list. A copy-on-write list, as listeners remove themselves while
        // they are being told of an event (SIP_Start once its call rings, callback when it ends).
        if (mListeners == null) {
            mListeners = Collections.synchronizedList(new java.util.concurrent.CopyOnWriteArrayList<IAmsipServiceListener>());
        }

        mAManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // A list that is still non-null keeps its calls across start commands; only onDestroy
        // nulls it.
        if (mAmsipCalls == null) {
            mAmsipCalls = new ArrayList<AmsipCall>();
        }


        // Credentials are left empty here; StartAmsipLayer sets the user id and password it is
        // given before registering.
        mAccount = new AmsipAccount();
        mAccount.setDomain(mConfiguration.getString("key_domain", null));
        mAccount.setUserid("");
        mAccount.setPasswd("");
        mAccount.setIdentity(mConfiguration.getString("key_identity", null));
        mAccount.setOutboundProxy(mConfiguration.getString("key_outboundproxy", null));
        mAccount.setTransport(mConfiguration.getString("key_protocol", "udp"));
        String interval = mConfiguration.getString("key_interval", null);
        // A missing interval leaves the account's value untouched, and a non-numeric one becomes
        // 600.
        if (interval != null) {
            try {
                mAccount.setRegisterInterval(Integer.valueOf(interval));
            } catch (Exception e) {
                mAccount.setRegisterInterval(600);
            }
        }
        mAccount.setEchoCancellation(mConfiguration.getBoolean("key_echocancellation", false));

        mAccount.isDefined();

        mBinder = new AmsipServiceBinder(this);

        mAmsipTask = AmsipTask.getAmsipTask();

        // The 0 returned on these two paths is the value of START_STICKY_COMPATIBILITY, and
        // mAmsipService stays unset.
        if (AmsipTask.global_failure != 0) {
            return 0;
        }

        if (mAmsipTask.aminit(AMSIP_DEBUG_LEVEL) != 0) {
            return 0;
        }

        mAmsipTask.registeraudio();

        // Registers the MediaCodec H.264 encoder and decoder only when the codec scan has finished
        // with results, then picks the codec named by preference. The value "default", or no
        // stored value, takes the first listed codec; any other value is compared, ignoring case,
        // with the codec name followed by a color format tag in parentheses, so "encA(NV12)" picks
        // codec encA reporting COLOR_FormatYUV420SemiPlanar. With no match the earlier selection
        // stays.
        if (AmsipMediaCodecFinder.codec_loaded) {
            if (AmsipMediaCodecFinder.AvcEncoders.size() > 0) {
                int ret = mAmsipTask.registermsh264mediaencoder(Build.VERSION.SDK_INT);
                if (ret >= 0) {
                    Log.i(mTag, "MediaCodec Encoder H264 available!");
                }
                String h264_hardware_encoder_name =
                        mConfiguration.getString("key_h264_hardware_encoder_name", "default");
                if (h264_hardware_encoder_name != null
                        && h264_hardware_encoder_name.equalsIgnoreCase("default") == false) {
                    Log.i(mTag, "H264MediaCodecEncoder H264 preference = " + h264_hardware_encoder_name);
                    for (int i = 0; i < AmsipMediaCodecFinder.AvcEncoders.size(); i++) {
                        AmsipMediaCodecInfo tmp = AmsipMediaCodecFinder.AvcEncoders.get(i);
                        String colorfmt = "?";
                        // Later checks override earlier ones, and a color format matching none of
                        // them is tagged "?".
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
                            colorfmt = "YUV";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
                            colorfmt = "YUVPP";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                            colorfmt = "NV12";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
                            colorfmt = "YUVPPS";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
                            colorfmt = "TIYUVPSP";
                        if (tmp.mColorFormat == 2130706433)
                            colorfmt = "TIYUVPSPI";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)
                            colorfmt = "QYUVSP";
                        String tmpName = tmp.info.getName() + "(" + colorfmt + ")";
                        if (tmpName.equalsIgnoreCase(h264_hardware_encoder_name)) {
                            H264MediaCodecEncoder.mMediaCodecInfo = tmp;
                            Log.i(mTag, "H264MediaCodecEncoder H264 selected = " + tmp.info.getName() + " (" + tmp.mColorFormat + ")");
                            break;
                        }
                    }
                } else {
                    H264MediaCodecEncoder.mMediaCodecInfo = AmsipMediaCodecFinder.AvcEncoders.get(0);
                    Log.i(mTag, "H264MediaCodecEncoder H264 default selected = " + H264MediaCodecEncoder.mMediaCodecInfo.info.getName() + " (" + H264MediaCodecEncoder.mMediaCodecInfo.mColorFormat + ")");
                }
            }
            if (AmsipMediaCodecFinder.AvcDecoders.size() > 0) {
                int ret = mAmsipTask.registermsh264mediadecoder(Build.VERSION.SDK_INT);
                if (ret >= 0) {
                    Log.i(mTag, "MediaCodec Decoder H264 available!");
                }
                String h264_hardware_decoder_name =
                        mConfiguration.getString("key_h264_hardware_decoder_name", "default");
                if (h264_hardware_decoder_name != null
                        && h264_hardware_decoder_name.equalsIgnoreCase("default") == false) {
                    Log.i(mTag, "H264MediaCodecDecoder H264 preference = " + h264_hardware_decoder_name);
                    for (int i = 0; i < AmsipMediaCodecFinder.AvcDecoders.size(); i++) {
                        AmsipMediaCodecInfo tmp = AmsipMediaCodecFinder.AvcDecoders.get(i);
                        String colorfmt = "?";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
                            colorfmt = "YUV";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
                            colorfmt = "YUVPP";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                            colorfmt = "NV12";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
                            colorfmt = "YUVPPS";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
                            colorfmt = "TIYUVPSP";
                        if (tmp.mColorFormat == 2130706433)
                            colorfmt = "TIYUVPSPI";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)
                            colorfmt = "QYUVSP";
                        String tmpName = tmp.info.getName() + "(" + colorfmt + ")";
                        if (tmpName.equalsIgnoreCase(h264_hardware_decoder_name)) {
                            H264MediaCodecDecoder.mMediaCodecInfo = tmp;
                            Log.i(mTag, "H264MediaCodecDecoder Decoder H264 selected = " + tmp.info.getName() + " (" + tmp.mColorFormat + ")");
                            break;
                        }
                    }
                } else {
                    H264MediaCodecDecoder.mMediaCodecInfo = AmsipMediaCodecFinder.AvcDecoders.get(0);
                    Log.i(mTag, "H264MediaCodecDecoder H264 default selected = " + H264MediaCodecDecoder.mMediaCodecInfo.info.getName() + " (" + H264MediaCodecDecoder.mMediaCodecInfo.mColorFormat + ")");
                }
            }
            // The MediaCodec encoder filter is enabled and the two software encoder filters
            // disabled only when the hardware encoder preference is on and a codec was selected;
            // otherwise it is the reverse.
            if (mConfiguration.getBoolean("key_videocodec_h264_hw_encoder", false) == true
                    && H264MediaCodecEncoder.mMediaCodecInfo != null) {
                mAmsipTask.amoptionenablefilter("MSH264MediaCodecEnc");
                mAmsipTask.amoptiondisablefilter("MSX264Enc");
                mAmsipTask.amoptiondisablefilter("MSOPENH264Enc");
            } else {
                mAmsipTask.amoptiondisablefilter("MSH264MediaCodecEnc");
                mAmsipTask.amoptionenablefilter("MSX264Enc");
                mAmsipTask.amoptionenablefilter("MSOPENH264Enc");
            }
            // The decoder filter follows the same rule, with no other filter toggled.
            if (mConfiguration.getBoolean("key_videocodec_h264_hw_decoder", false) == true
                    && H264MediaCodecDecoder.mMediaCodecInfo != null) {
                mAmsipTask.amoptionenablefilter("MSH264MediaCodecDec");
            } else {
                mAmsipTask.amoptiondisablefilter("MSH264MediaCodecDec");
            }
        }

        mAmsipService = this;
        Log.d("asd", "mAmsipService:~~~~~~~~~~~~~~ " + mAmsipService);

        // Receivers and Bluetooth proxies are set up once; later starts return START_STICKY here.
        if (amsipBroadcastReceiver != null) {
            return START_STICKY;
        }

        checkBluetoothDevice(this);

        amsipAlarmBroadcastReceiver = new AmsipAlarmBroadcastReceiver();
        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        amsipBroadcastReceiver = new AmsipBroadcastReceiver();

        IntentFilter br = new IntentFilter();
        // Headset plug and adapter state changes are only logged by AmsipBroadcastReceiver, while
        // connection and ACL changes make it recompute the Bluetooth flag.
        br.addAction(Intent.ACTION_HEADSET_PLUG);
        br.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        br.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        br.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        br.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            registerReceiver(amsipBroadcastReceiver, br, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(amsipBroadcastReceiver, br);
        }

        // Connectivity changes drive NetworkBroadcastReceiver, which starts and stops the SIP
        // layer.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            registerReceiver(networkBroadcastReceiver, intentfilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkBroadcastReceiver, intentfilter);
        }

        intentfilter = new IntentFilter(AMSIP_ALARM_WAKEUP);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            registerReceiver(amsipAlarmBroadcastReceiver, intentfilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(amsipAlarmBroadcastReceiver, intentfilter);
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Static access to the running service; null before a start succeeds and after onDestroy.
     */
    public static AmsipService getService() {
        return mAmsipService;
    }

    @Override
    public AmsipTask getAmsipTask() {
        return mAmsipTask;
    }


    /**
     * Starts an outgoing call and returns its positive call id, -999 when the account is not
     * defined, -998 when the call limit is reached, or the non-positive result of amsessionstart.
     * The call is written to the call log before the session starts, but joins mAmsipCalls and
     * reaches listeners only when it gets a cid.
     */
    @Override
    public int initiateOutgoingCall(String to) {
        Log.e("aabbcc", "initiateOutgoingCall = " + to);

        if (mAccount.isDefined() == false)
            return -999;

        // Counts calls with a positive cid and mState of 0 to 2; with one established call and the
        // limit of 1 the count is 1 and the method returns -998.
        int active_calls = 0;
        for (AmsipCall call : mAmsipCalls) {
            if (call.cid <= 0)
                continue;
            if (call.mState <= 2)
                active_calls++;
        }
        if (active_calls >= mMaxConcurentCall)
            return -998;

        String mRemoteUri = to;

        mRemoteUri = mRemoteUri.trim();

        // A bare target gets the account domain, so "1001" with domain D becomes "sip:1001@D";
        // targets with a sip:, sips: or tel: scheme, a leading quote or a closing angle bracket
        // are used as given after trimming.
        if (!mRemoteUri.startsWith("sip:") && !mRemoteUri.startsWith("sips:") && !mRemoteUri.startsWith("tel:") && !mRemoteUri.startsWith("\"") && !mRemoteUri.endsWith(">")) {
            mRemoteUri = String.format("sip:%s@%s", mRemoteUri, mAccount.getDomain());
        }

        // tid, cid, did and mState start at 0; cid is filled in from amsessionstart below and did
        // by later events.
        AmsipCall call = new AmsipCall();
        call.tid = 0;
        call.cid = 0;
        call.did = 0;

        call.mState = 0;
        call.mRemoteUri = mRemoteUri;

        CallLogDB callLogDB = new CallLogDB(getApplication().getApplicationContext());
        callLogDB.open();
        callLogDB.addCallLog(call);
        callLogDB.close();

        int cid;

        // With an outbound proxy the route is "<sip:proxy;lr>", a loose-route entry; without one
        // null is passed.
        if (mAccount.getOutboundProxy() == null
                || mAccount.getOutboundProxy().length() == 0) {

            cid = mAmsipTask.amsessionstart(mAccount.getIdentity(), mRemoteUri, "sip:" + mAccount.getDomain(), null);
        } else {
            cid = mAmsipTask.amsessionstart(mAccount.getIdentity(), mRemoteUri, "sip:" + mAccount.getDomain(), "<sip:" + mAccount.getOutboundProxy() + ";lr>");
        }

        if (cid > 0) {
            call.cid = cid;
            mAmsipCalls.add(call);

            synchronized (mListeners) {
                for (IAmsipServiceListener listener : mListeners) {
                    listener.onNewAmsipCallEvent(call);
                }
            }

            // Screen, Wi-Fi and keyguard locks are taken for the call and dropped once no call is
            // established or ringing.
            turnKeepScreenActiveOn();

            // The fast setup preferences mark audio output and input ready before the call is
            // answered.
            if (mConfiguration.getBoolean("key_audio_fastoutputsetup", false) == true) {
                AudioOutput.beready = true;
            }
            if (mConfiguration.getBoolean("key_audio_fastinputsetup", false) == true) {
                AudioInput.beready = true;
            }
        }

        return cid;
    }

    /**
     * Drops the foreground state and its notification; StopAmsipLayer calls it first, so stopping
     * the layer, as on network loss, also leaves the foreground.
     */
    public void stopServiceForeground() {
        stopForeground(true);

    }

    /**
     * Stops the SIP layer and returns 0 after amreset succeeds, or -1 with no task or a failed
     * reset. Established dialogs get call.stop while the task thread runs, the registration is
     * ended and the task stopped, then every tracked call is marked ended and removed with
     * listeners told. Players, audio mode, screen locks, readiness flags and the refresh alarm are
     * reset before amreset.
     */
    @Override
    public int StopAmsipLayer() {
        Log.d("aabbcc", "StopAmsipLayer");
        stopServiceForeground();
        if (mAmsipTask == null)
            return -1;


        // Only calls with both a call id and a dialog id have a dialog to end, and only while the
        // task thread is running.
        if (mAmsipTask.thread_started == true) {
            for (AmsipCall call : mAmsipCalls) {
                if (call.cid > 0 && call.did > 0) {
                    call.stop();
                }

            }
        }

        if (registration_id > 0) {
            mAmsipTask.amregisterstop(registration_id);
        }

        mAmsipTask.stop();

        registration_id = 0;

        // Every remaining call, ended or not, gets did 0 and state 3 before listeners are told it
        // is removed; the list is then emptied.
        for (AmsipCall call : mAmsipCalls) {
            call.did = 0;
            call.mState = 3;

            synchronized (mListeners) {
                for (IAmsipServiceListener listener : mListeners) {
                    listener.onRemoveAmsipCallEvent(call);
                }
            }

        }
        mAmsipCalls.clear();

        stopPlayer();

        setAudioNormalMode();

        turnKeepScreenActiveOff();

        AudioOutput.beready = false;
        AudioInput.beready = false;

        // Cancelling the alarm stops refreshes; StartAmsipLayer sets it again after registering.
        if (amsipAlarmBroadcastReceiver != null) {
            amsipAlarmBroadcastReceiver.CancelAlarm(getApplicationContext());
        }

        if (mAmsipTask.amreset(AMSIP_DEBUG_LEVEL) != 0) {
            Log.e(mTag, "amreset failed\n");
            return -1;
        }
        return 0;
    }

    /**
     * Stores the credentials and callback statically, rebuilds the account, resets the stack and
     * configures it fully before starting the network, registering and starting the task thread
     * with messageHandler. Returns the registration id, positive on success, -999 for an undefined
     * account, and -1 when amreset or amnetworkstart fails. When a codec rescan is needed it
     * sleeps one second on the calling thread.
     */
    @Override
    public int StartAmsipLayer(String id, String pw, Class<?> callback) {
        Log.d("aabbcc", "StartAmsipLayer");
        AmsipService.id = id;
        AmsipService.pw = pw;
        AmsipService.callback = callback;


        mAccount.setDomain(mConfiguration.getString("key_domain", null));
        mAccount.setUserid(id);
        mAccount.setPasswd(pw);
        mAccount.setIdentity(mConfiguration.getString("key_identity", null));
        mAccount.setOutboundProxy(mConfiguration.getString("key_outboundproxy", null));
        mAccount.setTransport(mConfiguration.getString("key_protocol", "udp"));
        String interval = mConfiguration.getString("key_interval", null);
        if (interval != null) {
            try {
                mAccount.setRegisterInterval(Integer.valueOf(interval));
            } catch (Exception e) {
                mAccount.setRegisterInterval(600);
            }
        }
        mAccount.setEchoCancellation(mConfiguration.getBoolean("key_echocancellation", false));


        if (mAccount.isDefined() == false)
            return -999;


        // amreset runs before any option is set, so each start configures the stack from its reset
        // state even when the layer was never stopped, as on a network change.
        if (mAmsipTask.amreset(AMSIP_DEBUG_LEVEL) != 0) {
            Log.e(mTag, "amreset failed\n");
            return -1;
        }


        // Both H.264 selections are cleared so a codec no longer listed or a changed preference
        // does not carry over; with no match below, the MediaCodec filters are disabled.
        H264MediaCodecEncoder.mMediaCodecInfo = null;
        H264MediaCodecDecoder.mMediaCodecInfo = null;

        boolean hwenc = mConfiguration.getBoolean("key_videocodec_h264_hw_encoder", false);
        boolean hwdec = mConfiguration.getBoolean("key_videocodec_h264_hw_decoder", false);

        // A rescan happens only when a hardware option is on and its list is empty; the scan runs
        // on a new thread while this one sleeps, and results arriving after the sleep are not used
        // until the next start.
        if ((AmsipMediaCodecFinder.AvcEncoders.size() == 0 && hwenc == true)
                || (AmsipMediaCodecFinder.AvcDecoders.size() == 0 && hwdec == true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AmsipMediaCodecFinder.ListAllMediaCodec
                                ("video/avc"
                                        , 1
                                        , mConfiguration.getBoolean("key_videocodec_h264_hw_encoder", false)
                                        , mConfiguration.getBoolean("key_videocodec_h264_hw_decoder", false)
                                );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // give the codec scan a moment before reading its results
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same selection and filter logic as in onStartCommand, run again after the reset.
        if (AmsipMediaCodecFinder.codec_loaded) {
            if (AmsipMediaCodecFinder.AvcEncoders.size() > 0) {
                mAmsipTask.registermsh264mediaencoder(Build.VERSION.SDK_INT);

                String h264_hardware_encoder_name =
                        mConfiguration.getString("key_h264_hardware_encoder_name", "default");
                if (h264_hardware_encoder_name != null
                        && h264_hardware_encoder_name.equalsIgnoreCase("default") == false) {
                    Log.i(mTag, "H264MediaCodecEncoder H264 preference = " + h264_hardware_encoder_name);
                    for (int i = 0; i < AmsipMediaCodecFinder.AvcEncoders.size(); i++) {
                        AmsipMediaCodecInfo tmp = AmsipMediaCodecFinder.AvcEncoders.get(i);
                        String colorfmt = "?";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
                            colorfmt = "YUV";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
                            colorfmt = "YUVPP";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                            colorfmt = "NV12";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
                            colorfmt = "YUVPPS";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
                            colorfmt = "TIYUVPSP";
                        if (tmp.mColorFormat == 2130706433)
                            colorfmt = "TIYUVPSPI";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)
                            colorfmt = "QYUVSP";
                        String tmpName = tmp.info.getName() + "(" + colorfmt + ")";
                        if (tmpName.equalsIgnoreCase(h264_hardware_encoder_name)) {
                            H264MediaCodecEncoder.mMediaCodecInfo = tmp;
                            Log.i(mTag, "H264MediaCodecEncoder H264 selected = " + tmp.info.getName() + " (" + tmp.mColorFormat + ")");
                            break;
                        }
                    }
                } else {
                    H264MediaCodecEncoder.mMediaCodecInfo = AmsipMediaCodecFinder.AvcEncoders.get(0);
                    Log.i(mTag, "H264MediaCodecEncoder H264 default selected = " + H264MediaCodecEncoder.mMediaCodecInfo.info.getName() + " (" + H264MediaCodecEncoder.mMediaCodecInfo.mColorFormat + ")");
                }
            }

            if (AmsipMediaCodecFinder.AvcDecoders.size() > 0) {
                mAmsipTask.registermsh264mediadecoder(Build.VERSION.SDK_INT);
                String h264_hardware_decoder_name =
                        mConfiguration.getString("key_h264_hardware_decoder_name", "default");
                if (h264_hardware_decoder_name != null
                        && h264_hardware_decoder_name.equalsIgnoreCase("default") == false) {
                    Log.i(mTag, "H264MediaCodecDecoder H264 preference = " + h264_hardware_decoder_name);
                    for (int i = 0; i < AmsipMediaCodecFinder.AvcDecoders.size(); i++) {
                        AmsipMediaCodecInfo tmp = AmsipMediaCodecFinder.AvcDecoders.get(i);
                        String colorfmt = "?";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
                            colorfmt = "YUV";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar)
                            colorfmt = "YUVPP";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                            colorfmt = "NV12";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)
                            colorfmt = "YUVPPS";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar)
                            colorfmt = "TIYUVPSP";
                        if (tmp.mColorFormat == 2130706433)
                            colorfmt = "TIYUVPSPI";
                        if (tmp.mColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar)
                            colorfmt = "QYUVSP";
                        String tmpName = tmp.info.getName() + "(" + colorfmt + ")";
                        if (tmpName.equalsIgnoreCase(h264_hardware_decoder_name)) {
                            H264MediaCodecDecoder.mMediaCodecInfo = tmp;
                            Log.i(mTag, "H264MediaCodecDecoder Decoder H264 selected = " + tmp.info.getName() + " (" + tmp.mColorFormat + ")");
                            break;
                        }
                    }
                } else {
                    H264MediaCodecDecoder.mMediaCodecInfo = AmsipMediaCodecFinder.AvcDecoders.get(0);
                    Log.i(mTag, "H264MediaCodecDecoder H264 default selected = " + H264MediaCodecDecoder.mMediaCodecInfo.info.getName() + " (" + H264MediaCodecDecoder.mMediaCodecInfo.mColorFormat + ")");
                }
            }
            if (mConfiguration.getBoolean("key_videocodec_h264_hw_encoder", false) == true
                    && H264MediaCodecEncoder.mMediaCodecInfo != null) {
                mAmsipTask.amoptionenablefilter("MSH264MediaCodecEnc");
                mAmsipTask.amoptiondisablefilter("MSX264Enc");
                mAmsipTask.amoptiondisablefilter("MSOPENH264Enc");
            } else {
                mAmsipTask.amoptiondisablefilter("MSH264MediaCodecEnc");
                mAmsipTask.amoptionenablefilter("MSX264Enc");
                mAmsipTask.amoptionenablefilter("MSOPENH264Enc");
            }
            if (mConfiguration.getBoolean("key_videocodec_h264_hw_decoder", false) == true
                    && H264MediaCodecDecoder.mMediaCodecInfo != null) {
                mAmsipTask.amoptionenablefilter("MSH264MediaCodecDec");
            } else {
                mAmsipTask.amoptiondisablefilter("MSH264MediaCodecDec");
            }
        }

        // Audio codec slots 0 to 4 are first all written as PCMU with a second argument of 0;
        // slots filled below get 1, and any slot not reached keeps its 0 entry. p counts the slots
        // filled.
        mAmsipTask.amcodecinfomodify(0, 0, "PCMU/8000", 0, 0, 0);
        mAmsipTask.amcodecinfomodify(1, 0, "PCMU/8000", 0, 0, 0);
        mAmsipTask.amcodecinfomodify(2, 0, "PCMU/8000", 0, 0, 0);
        mAmsipTask.amcodecinfomodify(3, 0, "PCMU/8000", 0, 0, 0);
        mAmsipTask.amcodecinfomodify(4, 0, "PCMU/8000", 0, 0, 0);

        int p = 0;
        // On Wi-Fi the enabled codecs are placed in this order, wideband ones first; other
        // networks use a narrowband-first order. On Wi-Fi with only OPUS and PCMU enabled, slot 0
        // is OPUS/48000 and slot 1 PCMU/8000, leaving p at 2.
        if (mConfiguration.getBoolean("wifi_mode", false) == true) {
            if (mConfiguration.getBoolean("key_audiocodec_gsm", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "GSM/8000", 0, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_silkwb", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "SILK/16000", 0, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_opus", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "OPUS/48000", 65, 0, 1 );
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_speex16", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "speex/16000", 6, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_isac16", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "isac/16000", 0, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_g722", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "g722/8000", 0, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_silknb", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "SILK/8000", 0, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_speex8", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "speex/8000", 6, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_ilbc", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "iLBC/8000", 30, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_g729", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "g729/8000", 0, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_pcmu", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "PCMU/8000", 0, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_pcma", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "PCMA/8000", 0, 0, 0);
                p += 1;
            }


        } else {
            if (mConfiguration.getBoolean("key_audiocodec_gsm", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "GSM/8000", 0, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_silknb", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "SILK/8000", 0, 0, 0);
                p += 1;
            }
            // OPUS and both speex rates get different extra arguments here than in the Wi-Fi
            // branch.
            if (mConfiguration.getBoolean("key_audiocodec_opus",false)==true){
                mAmsipTask.amcodecinfomodify(p, 1, "OPUS/48000",17,0,1);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_speex8", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "speex/8000", 2, 1, 1);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_g729", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "g729/8000", 0, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_ilbc", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "iLBC/8000", 30, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_silkwb", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "SILK/16000", 0, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_speex16", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "speex/16000", 2, 1, 1);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_isac16", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "isac/16000", 0, 0, 0);
                p += 1;
            }
            // Off Wi-Fi, g722 is added only while fewer than three codecs are placed; with GSM,
            // SILK/8000 and OPUS enabled, p is already 3 and g722 is skipped.
            if (p<3&&mConfiguration.getBoolean("key_audiocodec_g722",false)==true){
                mAmsipTask.amcodecinfomodify(p,1,"g722/8000",0,0,0);
                p+=1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_pcmu", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "PCMU/8000", 0, 0, 0);
                p += 1;
            }
            if (mConfiguration.getBoolean("key_audiocodec_pcma", false) == true) {
                mAmsipTask.amcodecinfomodify(p, 1, "PCMA/8000", 0, 0, 0);
                p += 1;
            }
        }

        // no audio codec enabled in the settings: fall back to a default set
        if (p == 0) {
            mAmsipTask.amcodecinfomodify(0, 1, "SILK/8000", 0, 0, 0);
            mAmsipTask.amcodecinfomodify(1, 1, "GSM/8000", 0, 0, 0);
            mAmsipTask.amcodecinfomodify(2, 1, "iLBC/8000", 0, 0, 0);
            mAmsipTask.amcodecinfomodify(3, 1, "PCMU/8000", 0, 0, 0);
            mAmsipTask.amcodecinfomodify(4, 1, "PCMA/8000", 0, 0, 0);
        }

        // Passes 0 on Wi-Fi and 30 otherwise.
        if (mConfiguration.getBoolean("wifi_mode", false) == true) {
            mAmsipTask.amcodecattrmodify(0, 0);
        } else {
            mAmsipTask.amcodecattrmodify(0, 30);
        }

        // Each of the four video slots, VP8, H264, MP4V-ES and H263-1998, is written with 0 first
        // and rewritten with 1 only when its preference is on, so a disabled codec never keeps a 1
        // from a previous start.
        mAmsipTask.amvideocodecinfomodify(0, 0, "VP8/90000", 0, 0, 0);
        if (mConfiguration.getBoolean("key_videocodec_vp8", false) == true) {
            mAmsipTask.amvideocodecinfomodify(0, 1, "VP8/90000", 0, 0, 0);
        }
        mAmsipTask.amvideocodecinfomodify(1, 0, "H264/90000", 1, 0, 0);
        if (mConfiguration.getBoolean("key_videocodec_h264", false) == true) {
            mAmsipTask.amvideocodecinfomodify(1, 1, "H264/90000", 1, 0, 0);
        }
        mAmsipTask.amvideocodecinfomodify(2, 0, "MP4V-ES/90000", 0, 0, 0);
        if (mConfiguration.getBoolean("key_videocodec_mp4v", false) == true) {
            mAmsipTask.amvideocodecinfomodify(2, 1, "MP4V-ES/90000", 0, 0, 0);
        }
        mAmsipTask.amvideocodecinfomodify(3, 0, "H263-1998/90000", 0, 0, 0);
        if (mConfiguration.getBoolean("key_videocodec_h2631998", false) == true) {
            mAmsipTask.amvideocodecinfomodify(3, 1, "H263-1998/90000", 0, 0, 0);
        }

        // Rates fall back to 128 when missing or not numeric, and off Wi-Fi both are forced to 64:
        // a stored "256" gives 256 on Wi-Fi and 64 on other networks.
        String videouploadrate = mConfiguration.getString("key_videouploadrate", "128");
        String videodownloadrate = mConfiguration.getString("key_videodownloadrate", "128");
        int b_upload_rate = 128;
        int b_download_rate = 128;
        if (videouploadrate == null) {
            b_upload_rate = 128;
        } else {
            try {
                b_upload_rate = Integer.valueOf(videouploadrate);
            } catch (Exception e) {
                b_upload_rate = 128;
            }
        }
        if (videodownloadrate == null) {
            b_download_rate = 128;
        } else {
            try {
                b_download_rate = Integer.valueOf(videodownloadrate);
            } catch (Exception e) {
                b_download_rate = 128;
            }
        }
        if (mConfiguration.getBoolean("wifi_mode", false) == false) {
            b_download_rate = 64;
            b_upload_rate = 64;
        }
        mAmsipTask.amvideocodecattrmodify(b_upload_rate, b_download_rate);

        // The rate comes from AudioCompatibility.getRate with 16000 requested; a failure is logged
        // and setup continues.
        if (mAmsipTask.amoptionsetrate(AudioCompatibility.getRate(16000)) != 0) {
            Log.e(mTag, "amoptionsetrate failed\n");
        }

        // A device never checked counts as having an earpiece.
        Boolean haveearpiecemode = true;
        haveearpiecemode = mConfiguration.getBoolean("key_haveearpiecemode", haveearpiecemode);

        String apm_alternative = mConfiguration.getString("key_apm_alternative", "0");
        Log.e(mTag, "key_apm_alternative = " + apm_alternative);

        // Initial audio processing is set for earpiece use when the device has one;
        // setSpeakerModeOn and setSpeakerModeOff reconfigure it during a call.
        if (apm_alternative.equalsIgnoreCase("0")) {
            webrtcapm_configure(haveearpiecemode);
        } else {
            amsipapm_configure(haveearpiecemode);
        }

        if (mAmsipTask.amoptionenablerport(1) != 0) {
            Log.e(mTag, "amoptionenablerport failed\n");
        }

        Log.i(mTag, "HW-INFO:" + android.os.Build.MODEL);
        Log.i(mTag, "HW-INFO:" + android.os.Build.VERSION.RELEASE);
        Log.i(mTag, "HW-INFO:" + android.os.Build.DEVICE);
        Log.i(mTag, "HW-INFO:" + android.os.Build.BRAND);

        if (mAmsipTask.amoptionsetdnscapabilities(2) != 0) {
            Log.e(mTag, "amoptionsetdnscapabilities failed\n");
        }

        // Each sound card selection is tried twice before the failure is logged.
        if (mAmsipTask.amoptionselectinsoundcard(0) != 0)
        {
            if (mAmsipTask.amoptionselectinsoundcard(0) != 0) {
                Log.e(mTag, "amoptionselectinsoundcard failed\n");
            }
        }

        if (mAmsipTask.amoptionselectoutsoundcard(0) != 0)
        {
            if (mAmsipTask.amoptionselectoutsoundcard(0) != 0) {
                Log.e(mTag, "amoptionselectoutsoundcard failed\n");
            }
        }

        // MESSAGE requests accepted here are answered by messageHandler, which broadcasts their
        // body.
        if (mAmsipTask.amoptionsetallowedmethods("INVITE, ACK, BYE, OPTIONS, CANCEL, INFO, UPDATE, REFER, NOTIFY, MESSAGE") != 0) {
            Log.e(mTag, "amoptionsetallowedmethods failed\n");
        }

        if (mAmsipTask.amoptionsetsupportedextensions("100rel, replaces") != 0) {
            Log.e(mTag, "amoptionsetsupportedextensions failed\n");
        }

        if (mAmsipTask.amoptionenablesessiontimers(0) != 0) {
            Log.e(mTag, "amoptionenablesessiontimers failed\n");
        }

        if (mAmsipTask.amoptionsetipv4forgateway(mAccount.getDomain()) != 0) {
            Log.e(mTag, "amoptionsetipv4forgateway failed\n");
        }


        String stunserver =
                mConfiguration.getString("key_stunserver", null);

        if (global.isTesting) {
            Log.e("yabelove", "AmsipService stunserver: " + stunserver);

        }


        // The stun server preference is passed to the TURN option with 1; an empty or missing
        // value sets nothing.
        if (stunserver != null && stunserver.length() > 0) {
            mAmsipTask.amoptionenableturnserver(stunserver, 1);
        }

        if (mAmsipTask.amoptionenablesymmetricrtp(1) != 0) {
            Log.e(mTag, "amoptionenablesymmetricrtp failed\n");
        }

        // Credentials are set only when a password is present, with the user id given to
        // StartAmsipLayer.
        String password = mAccount.getPasswd();
        if (password != null) {
            if (mAmsipTask.amoptionsetpassword("", mAccount.getUserid(), password) != 0) {
                Log.e(mTag, "amoptionsetpassword failed\n");
            }
        }


        // key_encryption picks the media mode: "optional SRTP" enables optional encryption, "SRTP"
        // turns optional encryption off and sets both audio and video profiles to RTP/SAVP, and
        // any other value leaves plain RTP. Only the last call of the chosen branch is checked for
        // failure.
        int res = -1;
        String encryption = mConfiguration.getString("key_encryption", "RTP");
        if (encryption.equalsIgnoreCase("optional SRTP")) {
            res = mAmsipTask.amoptionenableoptionnalencryption(1);
        } else
            if (encryption.equalsIgnoreCase("SRTP")) {
                mAmsipTask.amoptionenableoptionnalencryption(0);
                mAmsipTask.amoptionsetaudioprofile("RTP/SAVP");
                res = mAmsipTask.amoptionsetvideoprofile("RTP/SAVP");
            } else {
                res = mAmsipTask.amoptionenableoptionnalencryption(0);
            }
        if (res != 0) {
            Log.e(mTag, "amoptionenableoptionnalencryption failed\n");
        }

        // The first RTP audio port defaults to 40100 and falls back to it when the preference is
        // not numeric.
        int inport = 40100;
        String strinport =
                mConfiguration.getString("key_rtp_port_range", "40100");
        if (strinport == null) {
            inport = 40100;
        } else {
            try {
                inport = Integer.valueOf(strinport);
            } catch (Exception e) {
                inport = 40100;
            }
        }
        if (mAmsipTask.amoptionsetinitialaudioport(inport) != 0) {
            Log.e(mTag, "amoptionsetinitialaudioport failed\n");
        }
        // The local SIP port defaults to 0; when amnetworkstart fails with the configured port it
        // is retried once with 0, and a second failure ends the start with -1.
        int port = 0;
        String strport =
                mConfiguration.getString("key_local_sip_port", "0");

        if (strport == null) {
            port = 0;
        } else {
            try {
                port = Integer.valueOf(strport);
            } catch (Exception e) {
                port = 0;
            }
        }
        if (mAmsipTask.amoptionsetjittermode(-40) != 0) {
            Log.e(mTag, "amoptionsetjittermode failed\n");
        }
        int err = mAmsipTask.amnetworkstart(mAccount.getTransport(), port);
        if (err < 0) {
            err = mAmsipTask.amnetworkstart(mAccount.getTransport(), 0);
        }
        if (err < 0) {
            Log.e(mTag, "amnetworkstart failed\n");
            return -1;
        }

        // The registration id is stored before the task thread starts with messageHandler, which
        // routes events with a positive registration id to onAmsipRegistrationEvent.
        registration_id = mAmsipTask.amregisterstart(mAccount.getIdentity()
                , "sip:" + mAccount.getDomain(), mAccount.getOutboundProxy(), mAccount.getRegisterInterval());

        mAmsipTask.start(messageHandler);

        // A refresh alarm is scheduled at four fifths of the interval: with 600 seconds, SetAlarm
        // gets 480 and 120, so the alarm may fire between 360 and 480 seconds from now.
        if (registration_id > 0) {
            amsipAlarmBroadcastReceiver.SetAlarm(getApplicationContext(), mAccount.getRegisterInterval() * 4 / 5, mAccount.getRegisterInterval() / 5);
        }

        return registration_id;
    }

    /**
     * Sets the alternative echo handling in three cases. In earpiece mode without
     * key_apm_in_earpiecemode, the echo canceller and echo limitation are both turned off.
     * Otherwise, without key_echo_limiter, limitation is off and the canceller follows the
     * account's echo cancellation setting; with key_echo_limiter, the canceller is off and
     * limitation is on. The limitation values come from text preferences, and a value that does
     * not parse skips that call.
     */
    private void amsipapm_configure(Boolean haveearpiecemode) {

        Boolean apm_in_earpiecemode = mConfiguration.getBoolean("key_apm_in_earpiecemode", false);


        if (apm_in_earpiecemode == false && haveearpiecemode == true) {
            mAmsipTask.amoptionenableechocanceller(0
                    , 0 , 0 );
            Log.i(mTag, "earpiece_mode: echo canceller disabled");
            try {
                Float thres_a = Float.valueOf(mConfiguration.getString("key_threshold", "0.02"));
                Float speed_a = Float.valueOf(mConfiguration.getString("key_speed", "0.02"));
                Float gain_a = Float.valueOf(mConfiguration.getString("key_force", "50.0"));
                Integer sustain_a = Integer.valueOf(mConfiguration.getString("key_sustain", "300"));
                mAmsipTask.amoptionsetecholimitation(0
                        , thres_a
                        , speed_a
                        , gain_a
                        , sustain_a
                );
                Log.i(mTag, "earpiece_mode: echo limitation disabled");
            } catch (Exception e) {
            }

        } else {
            boolean echo_limiter = Boolean.valueOf(mConfiguration.getBoolean("key_echo_limiter", false));

            if (echo_limiter == false) {
                try {
                    Float thres_a = Float.valueOf(mConfiguration.getString("key_threshold", "0.02"));
                    Float speed_a = Float.valueOf(mConfiguration.getString("key_speed", "0.02"));
                    Float gain_a = Float.valueOf(mConfiguration.getString("key_force", "50.0"));
                    Integer sustain_a = Integer.valueOf(mConfiguration.getString("key_sustain", "300"));
                    mAmsipTask.amoptionsetecholimitation(0
                            , thres_a
                            , speed_a
                            , gain_a
                            , sustain_a
                    );
                    Log.i(mTag, "speaker_mode: echo limitation disabled");
                } catch (Exception e) {
                }

                if (mAccount.isEchoCancellation() == true) {
                    mAmsipTask.amoptionenableechocanceller(1
                            , 160 , 3200 );

                    Log.i(mTag, "speaker_mode: echo canceller enabled");
                } else {
                    mAmsipTask.amoptionenableechocanceller(0
                            , 0 , 0 );
                    Log.i(mTag, "speaker_mode: echo canceller disabled");
                }

            } else {
                mAmsipTask.amoptionenableechocanceller(0
                        , 0
                        , 0 );
                Log.i(mTag, "speaker_mode: echo canceller enabled");
                try {
                    Float thres_a = Float.valueOf(mConfiguration.getString("key_threshold", "0.02"));
                    Float speed_a = Float.valueOf(mConfiguration.getString("key_speed", "0.02"));
                    Float gain_a = Float.valueOf(mConfiguration.getString("key_force", "50.0"));
                    Integer sustain_a = Integer.valueOf(mConfiguration.getString("key_sustain", "300"));
                    mAmsipTask.amoptionsetecholimitation(1
                            , thres_a
                            , speed_a
                            , gain_a
                            , sustain_a
                    );
                    Log.i(mTag, "speaker_mode: echo limitation enabled");
                } catch (Exception e) {
                }

            }

        }
    }

    /**
     * Configures the webrtc audio processing through amoptionenablewebrtcapm. In earpiece mode
     * without key_apm_in_earpiecemode everything is passed as off. Otherwise echo cancellation is
     * on when the account enables it or key_echo_limiter is set, gain control, noise suppression
     * and the high-pass filter follow their preferences, and the first argument is 1 only when at
     * least one of the four is on. The other fixed arguments are the same in all three calls.
     */
    private void webrtcapm_configure(Boolean haveearpiecemode) {
        boolean echo_cancellation = false;
        boolean ag_control = false;
        boolean noise_suppression = false;
        boolean high_pass_filter = false;

        if (mConfiguration.getBoolean("key_apm_in_earpiecemode", false) == false
                && haveearpiecemode == true) {
            mAmsipTask.amoptionenablewebrtcapm
                    (0
                            , 0
                            , 1
                            , 3
                            , 0
                            , 3
                            , 0
                            , 1
                            , 15
                            , 9
                            , 0
                    );
            Log.i(mTag, "earpiece_mode: audio processing (aec/ns/agc/hpf) disabled");
        } else {
            if (mAccount.isEchoCancellation() == true
                    || mConfiguration.getBoolean("key_echo_limiter", false) == true)
                echo_cancellation = true;

            if (mConfiguration.getBoolean("key_agc", false) == true)
                ag_control = true;

            if (mConfiguration.getBoolean("key_noisesuppression", false) == true)
                noise_suppression = true;

            if (mConfiguration.getBoolean("key_highpassfilter", false) == true)
                high_pass_filter = true;

            if (echo_cancellation == false
                    && ag_control == false
                    && noise_suppression == false
                    && high_pass_filter == false
            ) {
                mAmsipTask.amoptionenablewebrtcapm
                        (0
                                , echo_cancellation ? 1 : 0
                                , 1
                                , 3
                                , noise_suppression ? 1 : 0
                                , 3
                                , ag_control ? 1 : 0
                                , 1
                                , 15
                                , 9
                                , high_pass_filter ? 1 : 0
                        );
                Log.i(mTag, "speaker_mode: audio processing (aec/ns/agc/hpf) disabled");
            } else {
                mAmsipTask.amoptionenablewebrtcapm
                        (1
                                , echo_cancellation ? 1 : 0
                                , 1
                                , 3
                                , noise_suppression ? 1 : 0
                                , 3
                                , ag_control ? 1 : 0
                                , 1
                                , 15
                                , 9
                                , high_pass_filter ? 1 : 0
                        );
                Log.i(mTag, "speaker_mode: audio processing (aec/ns/agc/hpf) enabled");
            }
        }
    }

    /**
     * Handles one native call event routed here by messageHandler and returns 0, or -1 when the
     * message carries no event pointer. The call is found by cid; an unknown cid is handled only
     * for event 2, as a new incoming call, and ignored otherwise. For a known call, event 3
     * updates video, 5 and 6 handle provisional responses and ringback, 7 marks it answered, 4 and
     * 8 to 11 handle failures, 21 and 22 close and release it, and 14 is answered with 200.
     * messageHandler releases the event afterwards, so it is not released here.
     */
    private int onAmsipCallEvent(Message msg) {
        Log.d("aabbcc", "=== " + msg);

        long ctx = 0;

        // A negative what carries no pointer, leaving ctx at 0 and returning -1.
        if (msg.what >= 0)
            ctx = ((Long) msg.obj).longValue();

        if (ctx == 0)
            return -1;

        AmsipCall cstate, call = null;

        int tid = mAmsipTask.ameventgettid(ctx);
        int cid = mAmsipTask.ameventgetcid(ctx);
        int did = mAmsipTask.ameventgetdid(ctx);

        Iterator<AmsipCall> iter_call;
        for (iter_call = mAmsipCalls.iterator(); iter_call.hasNext(); ) {
            cstate = iter_call.next();

            // The first call with this positive cid is used; a call already closed by event 21
            // still matches until event 22 removes it.
            if (cstate.cid > 0 && cstate.cid == cid) {
                call = cstate;
                break;
            }
        }

        if (call == null) {
            if (msg.what == 2) {
                int active_calls = 0;
                for (AmsipCall tmp : mAmsipCalls) {
                    if (tmp.cid <= 0)
                        continue;
                    if (tmp.mState <= 2)
                        active_calls++;
                }
                // With the call limit reached the new call is refused with 486 and is neither
                // tracked nor logged; the phone vibrates once with a 0 ms wait, 300 ms on, 200 ms
                // off, 300 ms on, 200 ms off, as repeat index -1 means no repeat.
                if (active_calls >= mMaxConcurentCall) {
                    mAmsipTask.amsessionanswer(tid, did, 486, 0);

                    if (mVibrator != null) {
                        mVibrator.vibrate(new long[]{0, 300, 200, 300, 200}, -1);
                    }
                    return 0;
                }

                AmsipCall newc;

                Log.i(mTag, "NEW CALL: " + mAmsipTask.ameventgetrequestheader(ctx, "from", 0) + "\n");

                // The new call starts in state 0, marked incoming, with the From header as remote
                // URI.
                newc = new AmsipCall();
                newc.tid = tid;
                newc.cid = cid;
                newc.did = did;
                newc.mState = 0;
                newc.mIncomingCall = true;
                newc.mRemoteUri = mAmsipTask.ameventgetrequestheader(ctx, "from", 0);
                // Drops any display name and the scheme and keeps the user part before '@'. For a
                // From of "<sip:alice@host>", this gives "alice". The result is passed to the callback
                // activity as "target".
                String remote_uri = newc.mRemoteUri.substring(newc.mRemoteUri.indexOf('<') + 1);
                String remote_user = remote_uri.substring(remote_uri.indexOf(':') + 1).split("[@>;]")[0];

                CallLogDB callLogDB = new CallLogDB(getApplication().getApplicationContext());
                callLogDB.open();
                callLogDB.addCallLog(newc);
                callLogDB.close();

                if (mConfiguration.getBoolean("key_audio_fastoutputsetup", false) == true) {
                    AudioOutput.beready = true;
                }
                if (mConfiguration.getBoolean("key_audio_fastinputsetup", false) == true) {
                    AudioInput.beready = true;
                }

                // 180 is sent before the call is added and listeners are told, so the caller is
                // told the phone is ringing while the callback activity starts.
                mAmsipTask.amsessionanswer(tid, did, 180, 0);

                mAmsipCalls.add(newc);

                // A video direction of 0 or more in the request marks the call as video.
                if (mAmsipTask.ammessagegetrequestvideortpdirection(ctx) >= 0) {
                    newc.mVideoStarted = true;
                }

                // Listeners get the new call and then its status, under the list lock.
                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onNewAmsipCallEvent(newc);
                    }
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onStatusAmsipCallEvent(newc);
                    }
                }

                // In vibrate ringer mode the pattern repeats from index 0 until stopPlayer cancels
                // the vibrator.
                if (mAManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    if (mVibrator != null) {
                        mVibrator.vibrate(new long[]{0, 300, 200, 300, 200}, 0);
                    }
                }

                turnKeepScreenActiveOn();


                // The callback activity starts as a new task with CLEAR_TOP and the caller's user
                // part as target; a failing start is only logged.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Log.d("aabbcc", "有人打電話來");

                intent.setClass(getApplicationContext(), callback);
                intent.putExtra("target", remote_user);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Log.i(mTag, "I would really be interested in a bug report // this is not supposed to happen: " + e);
                }
                return 0;

            } else {
                return 0;
            }
        } else if (msg.what == 3) {
            // A re-INVITE changes video state only for an established call: a direction of 0 or
            // more turns video on, otherwise off.
            Log.i(mTag, "CALL: REINVITE\n");

            if (call.mState == 2) {

                if (mAmsipTask.ammessagegetrequestvideortpdirection(ctx) >= 0) {
                    call.mVideoStarted = true;
                } else {
                    call.mVideoStarted = false;
                }
            }
        }

        if (msg.what == 12) {
            call.isIncomingCall();
        }



        // Event 21 marks the call ended but leaves it in the list until event 22. An incoming call
        // closed before it was answered is described as missed, and an answered one gets its end
        // time before the log is updated.
        if (msg.what == 21) {
            Log.i(mTag, "CALL: CLOSED\n");

            call.cid = cid;
            call.did = did;
            Log.d("asd", call.cid + "  amsip  " + call.did);

            if (call.mState < 2) {
                if (call.isIncomingCall() == true) {
                    call.description = (String) getService().getText(R.string.missed_call);
                }
            }
            if (call.mState == 2) {

                call.end_date = new GregorianCalendar().getTime().getTime();
            }

            CallLogDB callLogDB = new CallLogDB(getApplication().getApplicationContext());
            callLogDB.open();
            callLogDB.updateCallLog(call);
            callLogDB.close();

            call.mState = 3;

            // With this call now in state 3, another established call only stops tones; if none is
            // established and none is still ringing, audio returns to normal mode, the screen
            // locks are released, tones stop and audio is marked not ready.
            boolean established = false;
            for (AmsipCall tmp : mAmsipCalls) {
                if (tmp.cid <= 0)
                    continue;
                if (tmp.mState == 2)
                    established = true;
            }
            if (established == true) {
                stopPlayer();
            } else {
                boolean isring = false;
                for (AmsipCall tmp : mAmsipCalls) {
                    if (tmp.cid <= 0)
                        continue;
                    if (tmp.mState < 2)
                        isring = true;
                }
                if (!isring) {
                    setAudioNormalMode();

                    turnKeepScreenActiveOff();

                    stopPlayer();

                    AudioOutput.beready = false;
                    AudioInput.beready = false;
                }
            }

            // Listeners get a status event here, not a removal; the removal comes with event 22.
            synchronized (mListeners) {
                for (IAmsipServiceListener listener : mListeners) {
                    listener.onStatusAmsipCallEvent(call);
                }
            }

            return 0;
        }

        // Event 22 updates the log and marks the call ended, then removes it from the list and
        // tells listeners before checking the remaining calls the same way as event 21.
        if (msg.what == 22) {
            Log.i(mTag, "CALL: RELEASED\n");

            call.cid = cid;
            call.did = did;

            if (call.mState == 2) {
                call.end_date = new GregorianCalendar().getTime().getTime();

            }

            CallLogDB callLogDB = new CallLogDB(getApplication().getApplicationContext());
            callLogDB.open();
            callLogDB.updateCallLog(call);
            callLogDB.close();

            call.mState = 3;

            mAmsipCalls.remove(call);

            synchronized (mListeners) {
                for (IAmsipServiceListener listener : mListeners) {
                    listener.onRemoveAmsipCallEvent(call);
                }
            }


            boolean established = false;
            for (AmsipCall tmp : mAmsipCalls) {
                if (tmp.cid <= 0)
                    continue;
                if (tmp.mState == 2)
                    established = true;
            }
            if (established == true) {
                stopPlayer();
            } else {
                boolean isring = false;
                for (AmsipCall tmp : mAmsipCalls) {
                    if (tmp.cid <= 0)
                        continue;
                    if (tmp.mState < 2)
                        isring = true;
                }
                if (!isring) {
                    setAudioNormalMode();
                    turnKeepScreenActiveOff();

                    stopPlayer();

                    AudioOutput.beready = false;
                    AudioInput.beready = false;
                }
            }

            return 0;
        }

        if (msg.what == 5 || msg.what == 6) {
            call.cid = cid;
            call.did = did;

            String reason;
            int err_code;
            String to;

            reason = mAmsipTask.ameventgetreason(ctx);
            err_code = mAmsipTask.ameventgetstatuscode(ctx);
            to = mAmsipTask.ameventgetrequestheader(ctx, "to", 0);

            // The first response with a status above 100 moves a new call from 0 to 1: 180 sets
            // state 1, while 100 keeps it at 0.
            if (call.mState == 0) {
                if (err_code > 100) {
                    call.mState = 1;
                }
            }

            Log.i(mTag, "CALL: " + to + " " + err_code + " " + reason + "\n");

            // Before the call is answered, listeners get the status and tones are chosen: a
            // response without Content-Type plays local ringback, while one with a body type
            // counts as early media, so ringback stops and audio is marked ready.
            if (call.mState < 2) {
                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onStatusAmsipCallEvent(call);
                    }
                }

                String nextcontenttype = mAmsipTask.ameventgetresponseheader(ctx, "content-type", 0);
                if (nextcontenttype == null) {
                    dondonm_ringback(this);
                } else {
                    Log.i(mTag, "Content-Type detected in provisionnal response\n");
                    stopPlayer();

                    AudioOutput.beready = true;
                    AudioInput.beready = true;
                }
            }
        }

        // The answer moves a new or ringing call to state 2 with its start time from
        // elapsedRealtime, tells listeners, stops tones and switches to in-call audio through the
        // earpiece; audio is marked ready even for a call already established.
        if (msg.what == 7) {

            call.cid = cid;
            call.did = did;

            String reason;
            int err_code;
            String to;

            reason = mAmsipTask.ameventgetreason(ctx);
            err_code = mAmsipTask.ameventgetstatuscode(ctx);
            to = mAmsipTask.ameventgetrequestheader(ctx, "to", 0);

            Log.i(mTag, "CALL: " + to + " " + err_code + " " + reason + "\n");

            if (call.mState < 2) {
                call.established_date = SystemClock.elapsedRealtime();
                call.mState = 2;

                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onStatusAmsipCallEvent(call);
                    }
                }

                stopPlayer();

                setAudioInCallMode();
                setSpeakerModeOff();

            }

            AudioOutput.beready = true;
            AudioInput.beready = true;
        }

        if (msg.what == 4
                || msg.what == 8
                || msg.what == 9
                || msg.what == 10
                || msg.what == 11) {
            call.cid = cid;
            call.did = did;

            String reason;
            int err_code;
            String to;

            reason = mAmsipTask.ameventgetreason(ctx);
            err_code = mAmsipTask.ameventgetstatuscode(ctx);
            to = mAmsipTask.ameventgetrequestheader(ctx, "to", 0);
            // A missing status becomes 408 and a missing reason "Timeout - No Answer", so the log
            // gets "408 Timeout - No Answer" when the stack gives neither.
            if (err_code <= 0) {
                err_code = 408;
            }
            if (reason == null) {
                reason = "Timeout - No Answer";
            }

            // Only calls not yet answered get a failure description written to the log.
            if (call.mState < 2) {
                call.description = "" + err_code + " " + reason;

                CallLogDB callLogDB = new CallLogDB(getApplication().getApplicationContext());
                callLogDB.open();
                callLogDB.updateCallLog(call);
                callLogDB.close();
            }

            Log.i(mTag, "CALL: " + to + " " + err_code + " " + reason + "\n");

            // 401 and 407 are authentication challenges and 422 asks for a longer session
            // interval, so those codes leave the call state unchanged; any other failure before
            // the answer ends the call and stops tones.
            if (call.mState < 2
                    && err_code != 422
                    && err_code != 401
                    && err_code != 407) {
                call.mState = 3;

                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onStatusAmsipCallEvent(call);
                    }
                }

                stopPlayer();
            }
        }

        // Event 14 is logged with its From header and answered with 200.
        if (msg.what == 14) {
            String from;
            from = mAmsipTask.ameventgetrequestheader(ctx, "from", 0);

            Log.i(mTag, "REQUEST: " + from + "\n");
            mAmsipTask.amsessionanswerrequest(tid, did, 200);
        }

        return 0;
    }

    /**
     * Refreshes the registration from an alarm and schedules the next one, so refreshes repeat
     * once StartAmsipLayer or a registration success has set the first alarm.
     */
    public class AmsipAlarmBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(mTag,
                    "AmsipAlarmBroadcastReceiver onReceive");
            // The refresh is sent only while a registration id is held, but the next alarm is set
            // either way, so alarms continue until CancelAlarm runs.
            if (registration_id > 0) {
                mAmsipTask.amregisterrefresh(
                        registration_id, mAccount.getRegisterInterval());
            }

            amsipAlarmBroadcastReceiver.SetAlarm(getApplicationContext(), mAccount.getRegisterInterval() * 4 / 5, mAccount.getRegisterInterval() / 5);
        }

        /**
         * Schedules an inexact RTC_WAKEUP alarm window that ends delay seconds from now and lasts
         * windowlength seconds; with delay 480 and windowlength 120 it starts 360 seconds from
         * now. Request code 0 with the same action and package yields the same PendingIntent each
         * time, so a new alarm replaces the earlier one.
         */
        public void SetAlarm(Context context, int delay, int windowlength) {
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            Intent i = new Intent();
            i.setAction(AMSIP_ALARM_WAKEUP);
            i.setPackage(context.getPackageName());
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            long when = System.currentTimeMillis();
            long windowLength = windowlength * 1000L;
            when += (delay - windowlength) * 1000L;

            am.setWindow(AlarmManager.RTC_WAKEUP, when, windowLength, pi);
            Log.i(mTag, "AmsipAlarm SetAlarm");
        }

        /**
         * Rebuilds an intent equal to the one SetAlarm uses, same action, package and request
         * code, so the matching PendingIntent is found and its alarm cancelled.
         */
        public void CancelAlarm(Context context) {
            Intent intent = new Intent(AMSIP_ALARM_WAKEUP);
            intent.setPackage(context.getPackageName());
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
            Log.i(mTag, "AmsipAlarm CancelAlarm");
        }

    }

    /**
     * Watches headset and Bluetooth broadcasts; adapter state changes and wired headset plugs are
     * only logged, while ACL and connection state changes recompute mBluetoothDeviceIsConnected.
     */
    private class AmsipBroadcastReceiver extends BroadcastReceiver {

        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra reads as 0, which matches none of the adapter states and falls
                // to default.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                int previous_state = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
                Log.i(mTag, "bluetooth: BluetoothAdapter.ACTION_STATE_CHANGED: " + previous_state + " -> " + state);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.i(mTag, "bluetooth: BluetoothAdapter.ACTION_STATE_CHANGED: STATE_OFF");
                        return;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.i(mTag, "bluetooth: BluetoothAdapter.ACTION_STATE_CHANGED: STATE_TURNING_ON");
                        return;
                    case BluetoothAdapter.STATE_ON:
                        Log.i(mTag, "bluetooth: BluetoothAdapter.ACTION_STATE_CHANGED: STATE_ON");
                        return;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.i(mTag, "bluetooth: BluetoothAdapter.ACTION_STATE_CHANGED: STATE_TURNING_OFF");
                        return;
                    default:
                        break;
                }
            } else {
                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.i(mTag, "bluetooth: BluetoothDevice.ACTION_ACL_CONNECTED (" + device + ") connected!");
                    checkIfBluetoothDeviceIsConnected();
                }

                if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.i(mTag, "bluetooth: BluetoothDevice.ACTION_ACL_DISCONNECTED (" + device + ") disconnected!");
                    checkIfBluetoothDeviceIsConnected();
                }

                // Connection state changes without a device extra are ignored.
                if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                    BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                        int previous_state = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, 0);
                        Log.i(mTag, "bluetooth: BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED: "
                                + device.getName() + " state " + previous_state + " -> " + state);
                        checkIfBluetoothDeviceIsConnected();
                    }
                } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                    try {
                        int state = intent.getIntExtra("state", -1);
                        int microphone = intent.getIntExtra("microphone", -1);
                        String name = intent.getStringExtra("name");
                        Log.i(mTag, "HeadsetStateReceiver: state=" + state + " mic=" + microphone + " name=" + name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Follows connectivity broadcasts and starts or stops the SIP layer to match the active
     * network.
     */
    private class NetworkBroadcastReceiver extends BroadcastReceiver {

        /**
         * Last network acted on; null before the first one and after a loss, and
         * restartNetworkDetection clears it.
         */
        public NetworkInfo previous_network = null;

        /**
         * No network now and none before is ignored; losing a network stops the layer, and a
         * network whose description equals the stored one counts as a repeat. Otherwise a
         * connected network is stored, wifi_mode is saved and the layer restarted, while a network
         * in any other state stops it. A switch from Wi-Fi to mobile data gives a different
         * description, sets wifi_mode false and restarts with the mobile codec order and video
         * rates of 64.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo currentNetworkInfo;

            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo active_ni = cm.getActiveNetworkInfo();
                    NetworkInfo WIMAX = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                    NetworkInfo WIFI = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo MOBILE = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                    if (active_ni != null)
                        Log.i(mTag, "NetworkInfo active:" + active_ni.toString());
                    if (WIMAX != null)
                        Log.i(mTag, "NetworkInfo WIMAX:" + WIMAX.toString());
                    if (WIFI != null)
                        Log.i(mTag, "NetworkInfo WIFI:" + WIFI.toString());
                    if (MOBILE != null)
                        Log.i(mTag, "NetworkInfo MOBILE:" + MOBILE.toString());

                    currentNetworkInfo = active_ni;

                    if (currentNetworkInfo == null && previous_network == null) {
                        Log.i(mTag, "no active network yet");
                        return;
                    }

                    if (previous_network != null) {
                        if (currentNetworkInfo == null) {
                            previous_network = currentNetworkInfo;
                            {
                                Log.i(mTag, "network is not active any more");
                                StopAmsipLayer();
                            }
                            return;
                        }

                        // The comparison uses the whole toString text, so any change in reported
                        // details counts as a new network.
                        if (currentNetworkInfo.toString().compareTo(previous_network.toString()) == 0) {
                            Log.i(mTag, "detected duplicate broadcast");
                            return;
                        }
                    }

                    if (currentNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {

                        previous_network = currentNetworkInfo;
                        // commit writes synchronously, so StartAmsipLayer reads the new wifi_mode.
                        SharedPreferences.Editor editor = mConfiguration.edit();
                        if (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                            editor.putBoolean("wifi_mode", true);
                        else
                            editor.putBoolean("wifi_mode", false);
                        editor.commit();
                        // The layer is restarted only when a domain and a user name are stored and
                        // StartAmsipLayer has already saved a callback. It
                        // reuses the id, password and callback saved by the last StartAmsipLayer
                        // call.
                        if (!TextUtils.isEmpty(mConfiguration
                                .getString("key_domain", ""))
                                && !TextUtils.isEmpty(mConfiguration
                                .getString("key_username", ""))
                                && callback != null) {
                            StartAmsipLayer(id, pw, callback);
                        }
                    } else {
                        previous_network = currentNetworkInfo;
                        StopAmsipLayer();
                    }
                }
            }
        }
    }

    /**
     * Receives native events from the task thread started by StartAmsipLayer; the no-argument
     * Handler binds to the looper of the thread creating the service, so events are handled there.
     */
    private Handler messageHandler = new Handler() {

        // Ignores messages when the task is gone or its thread is not running, and what -1 calls
        // onNewAmsipCallEvent with null on every listener. Otherwise obj holds the native event
        // pointer, routed by the first positive id in the order registration, call, incoming
        // subscription, outgoing subscription, and released exactly once on each path after its
        // handler returns.
        @Override
        public void handleMessage(Message msg) {

            if (mAmsipTask == null) {
                return;
            }

            if (mAmsipTask.thread_started == false) {

                return;
            }

            if (msg.what == -1) {
                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onNewAmsipCallEvent(null);
                    }
                }
                return;
            }

            long message_ptr = 0;
            if (msg.what >= 0)
                message_ptr = ((Long) msg.obj).longValue();

            if (message_ptr != 0) {
                Log.i(mTag, "AmsipEvent received (?" + msg.what + " " + msg.arg1 + " " + msg.arg2 + ")\n");

                int cid = mAmsipTask.ameventgetcid(message_ptr);
                int rid = mAmsipTask.ameventgetrid(message_ptr);
                int nid = mAmsipTask.ameventgetnid(message_ptr);
                int sid = mAmsipTask.ameventgetsid(message_ptr);

                if (rid > 0) {
                    onAmsipRegistrationEvent(msg);
                    mAmsipTask.ameventrelease(message_ptr);
                    return;
                }

                if (cid > 0) {
                    onAmsipCallEvent(msg);
                    mAmsipTask.ameventrelease(message_ptr);
                    return;
                }

                if (nid > 0) {
                    onIncomingSubscriptionEvent(msg);
                    mAmsipTask.ameventrelease(message_ptr);
                    return;
                }

                if (sid > 0) {
                    onOutgoingSubscriptionEvent(msg);
                    mAmsipTask.ameventrelease(message_ptr);
                    return;
                }

                // With no positive id and what 23, a MESSAGE body is decoded as UTF-8 and
                // broadcast inside this package under the "SIPMessage" action and extra; the
                // request is answered with 200 whatever its method, even when decoding fails.
                if (msg.what == 23) {
                    byte[] body = mAmsipTask.ameventgetrequestbody(message_ptr, 0);

                    String org = mAmsipTask.ameventgetmethod(message_ptr);
                    try {
                        if (org.equalsIgnoreCase("MESSAGE")) {
                            String bodyString = new String(body, "UTF-8");
                            Log.e("siplog","接收到ＳＩＰ訊息: "+bodyString);
                            Intent intent = new Intent("SIPMessage");
                            intent.setPackage(AmsipService.this.getPackageName());
                            intent.putExtra("SIPMessage",bodyString);
                            AmsipService.this.sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int tid = mAmsipTask.ameventgettid(message_ptr);

                    mAmsipTask.ammessageanswer(tid, 200);

                }

                mAmsipTask.ameventrelease(message_ptr);
            }

        }

    };

    /**
     * Handles registration events by what: 0 tells listeners the result and restarts the refresh
     * alarm from now, and 1 tells them of a failure with a missing status made 408 and a missing
     * reason "Timeout". A failure leaves any scheduled alarm as it is, and other values are
     * ignored.
     */
    private int onAmsipRegistrationEvent(Message msg) {

        long ctx = 0;

        if (msg.what >= 0)
            ctx = ((Long) msg.obj).longValue();

        int rid = mAmsipTask.ameventgetrid(ctx);

        String reason;
        int err_code;
        String from;

        switch (msg.what) {
            case 0:
                reason = mAmsipTask.ameventgetreason(ctx);
                err_code = mAmsipTask.ameventgetstatuscode(ctx);
                from = mAmsipTask.ameventgetrequestheader(ctx, "from", 0);
                Log.i(mTag, "REGISTRATION: " + from + " " + err_code + " " + reason + "\n");
                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onRegistrationEvent(rid, from, err_code,
                                reason);
                    }
                }

                amsipAlarmBroadcastReceiver.CancelAlarm(getApplicationContext());
                amsipAlarmBroadcastReceiver.SetAlarm(getApplicationContext(), mAccount.getRegisterInterval() * 4 / 5, mAccount.getRegisterInterval() / 5);
                break;

            case 1:
                reason = mAmsipTask.ameventgetreason(ctx);
                err_code = mAmsipTask.ameventgetstatuscode(ctx);
                if (err_code == 0)
                    err_code = 408;
                if (reason == null)
                    reason = "Timeout";
                from = mAmsipTask.ameventgetrequestheader(ctx, "from", 0);

                Log.i(mTag, "REGISTRATION: " + from + " " + err_code + " " + reason + "\n");

                synchronized (mListeners) {
                    for (IAmsipServiceListener listener : mListeners) {
                        listener.onRegistrationEvent(rid, from, err_code,
                                reason);
                    }

                }
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Subscription events get no handling beyond returning 0; messageHandler still releases them.
     */
    private int onIncomingSubscriptionEvent(Message msg) {
        return 0;
    }

    private int onOutgoingSubscriptionEvent(Message msg) {
        return 0;
    }

    /**
     * Recomputes mBluetoothDeviceIsConnected from the headset and A2DP proxies, clearing it first
     * so a device that went away is no longer counted. Without BLUETOOTH_CONNECT it returns right
     * after clearing, leaving the flag false and A2DP unchecked.
     */
    private void checkIfBluetoothDeviceIsConnected() {
        mBluetoothDeviceIsConnected = false;
        if (mBluetoothHeadset != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
            for (BluetoothDevice bluetoothDevice : devices) {
                int state = mBluetoothHeadset.getConnectionState(bluetoothDevice);

                if (state == BluetoothProfile.STATE_CONNECTED) {
                    Log.i(mTag, "bluetooth: checkIfBluetoothDeviceIsConnected headset device connected: " + bluetoothDevice);

                    mBluetoothDeviceIsConnected = true;
                }
            }
        }
        if (mBluetoothA2dp != null) {
            List<BluetoothDevice> devices = mBluetoothA2dp.getConnectedDevices();
            for (BluetoothDevice bluetoothDevice : devices) {
                int state = mBluetoothA2dp.getConnectionState(bluetoothDevice);

                if (state == BluetoothProfile.STATE_CONNECTED) {
                    Log.i(mTag, "bluetooth: checkIfBluetoothDeviceIsConnected A2dp device connected: " + bluetoothDevice);

                    mBluetoothDeviceIsConnected = true;
                }
            }
        }
    }

    /**
     * True while this service has started Bluetooth SCO; stopRoutingAudioToBluetooth acts only
     * when it is set.
     */
    private boolean mBluetoothOn;

    /**
     * Starts SCO only when the adapter exists and is enabled and the audio manager reports SCO
     * usable off call.
     */
    @SuppressLint("MissingPermission")
    private void startRoutingAudioToBluetooth() {
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                if (mAManager.isBluetoothScoAvailableOffCall()) {
                    Log.i(mTag, "bluetooth: startRoutingAudioToBluetooth");

                    mAManager.setBluetoothScoOn(true);
                    mAManager.startBluetoothSco();
                    mBluetoothOn = true;
                }
            }
        }
    }

    /**
     * Stops SCO before clearing the SCO routing flag, the reverse of startRoutingAudioToBluetooth.
     */
    private void stopRoutingAudioToBluetooth() {
        if (mBluetoothOn) {
            Log.i(mTag, "bluetooth: setBluetoothOff");

            mAManager.stopBluetoothSco();
            mAManager.setBluetoothScoOn(false);
            mBluetoothOn = false;
        }
    }


    /**
     * Makes repeated calls of either audio mode method do nothing until the other one has run.
     */
    private boolean mInCallAudioMode = false;
    /**
     * Created once and reused, so abandonAudioFocus releases the same listener that
     * requestAudioFocus registered.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = null;

    /**
     * Requests exclusive transient audio focus, switches to the AudioCompatibility mode, makes its
     * stream solo and asks AudioInput and AudioOutput to restart. On a transient focus loss the
     * listener returns to normal mode and marks audio not ready, and on focus gain it restores the
     * call mode; a permanent loss is only logged. When the AudioCompatibility workaround value is
     * 0 or more, MODE_IN_CALL is set before the compatibility mode.
     */
    @Override
    public void setAudioInCallMode() {
        if (mInCallAudioMode == true)
            return;

        Log.i(mTag, "AudioMode: MODE_IN_CALL (using: " + AudioCompatibility.mAudiomanager_mode_internal + ")");

        if (afChangeListener == null) {
            afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        Log.i(mTag, "OnAudioFocusChangeListener: AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");

                        mAManager.setStreamSolo(AudioCompatibility.mAudiomanager_stream_type, false);
                        mAManager.setMode(AudioManager.MODE_NORMAL);

                        AudioInput.beready = false;
                        AudioOutput.beready = false;

                    } else {
                        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            Log.i(mTag, "OnAudioFocusChangeListener: AudioManager.AUDIOFOCUS_GAIN");

                            mAManager.setMode(AudioCompatibility.mAudiomanager_mode_internal);
                            mAManager.setStreamSolo(AudioCompatibility.mAudiomanager_stream_type, true);

                            AudioInput.beready = true;
                            AudioOutput.beready = true;
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            Log.i(mTag, "OnAudioFocusChangeListener: AudioManager.AUDIOFOCUS_LOSS");
                        }
                    }
                }
            };
        }
        try {
            mAManager.requestAudioFocus(afChangeListener, AudioCompatibility.mAudiomanager_stream_type, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
        } catch (Exception e) {
            Log.i(mTag, "AudioMode: requestAudioFocus failure");
        }

        if (AudioCompatibility.mAudiomanager_wa_galaxyS >= 0) {
            mAManager.setMode(AudioManager.MODE_IN_CALL);
        }

        mAManager.setMode(AudioCompatibility.mAudiomanager_mode_internal);
        mAManager.setStreamSolo(AudioCompatibility.mAudiomanager_stream_type, true);

        AudioInput.restart = true;
        AudioOutput.restart = true;

        mInCallAudioMode = true;
    }

    /**
     * Undoes setAudioInCallMode: stream solo off, normal mode, then focus abandoned; it does
     * nothing when in-call mode is not set.
     */
    @Override
    public void setAudioNormalMode() {
        if (mInCallAudioMode == false)
            return;

        Log.i(mTag, "AudioMode: MODE_NORMAL (using: " + AudioCompatibility.mAudiomanager_mode_internal + ")");

        mAManager.setStreamSolo(AudioCompatibility.mAudiomanager_stream_type, false);
        mAManager.setMode(AudioManager.MODE_NORMAL);

        mInCallAudioMode = false;

        try {
            mAManager.abandonAudioFocus(afChangeListener);
        } catch (Exception e) {
            Log.i(mTag, "AudioMode: requestAudioFocus failure");
        }

    }

    /**
     * Applies the speaker-off gains, then, if the device has an earpiece or a Bluetooth device is
     * connected, restores the call mode, turns the speakerphone off, reconfigures audio processing
     * for earpiece use, starts SCO when Bluetooth is connected and switches the capture source
     * back to the internal one. A device with neither gets only the gains.
     */
    @Override
    public void setSpeakerModeOff() {
        Log.i(mTag, "AudioMode: setSpeakerModeOff");
        Float out = Float.valueOf(1.0f);
        Float in = Float.valueOf(1.0f);
        // input gain is only read once the output gain parsed successfully
        try {
            out = Float.valueOf(mConfiguration.getString("key_outputgain_speakeroff", "1.0"));
            in = Float.valueOf(mConfiguration.getString("key_inputgain_speakeroff", "1.0"));
        } catch (Exception e) {
            Log.i(mTag, "setSpeakerModeOff: Exception for gain settings");
        }

        mAmsipTask.amoptionsetvolumegain(in, out);
        if (out.floatValue() != 1.0 || in.floatValue() != 1.0)
            Log.i(mTag, "setSpeakerModeOff: amoptionsetvolumegain enabled (input=" + in + "output=" + out + ")");

        checkIfBluetoothDeviceIsConnected();

        Boolean haveearpiecemode = mConfiguration.getBoolean("key_haveearpiecemode", true);
        if (haveearpiecemode != true && mBluetoothDeviceIsConnected != true)
            return;

        // The mode is set only when the call mode and the speaker mode differ.
        if (AudioCompatibility.mAudiomanager_mode_internal != AudioCompatibility.mAudiomanager_mode_speakermode) {
            mAManager.setMode(AudioCompatibility.mAudiomanager_mode_internal);
        }

        mAManager.setSpeakerphoneOn(false);

        String apm_alternative = mConfiguration.getString("key_apm_alternative", "0");
        if (apm_alternative.equalsIgnoreCase("0")) {
            webrtcapm_configure(true);
        } else {
            amsipapm_configure(true);
        }

        // The SCO flag is cleared before routing is decided, so routing is started again whenever
        // a device is connected.
        mBluetoothOn = false;
        if (mBluetoothDeviceIsConnected == true) {
            startRoutingAudioToBluetooth();
        }

        if (AudioCompatibility.mAudiomanager_audio_source_internal != AudioInput.mAudiomanager_audio_source) {
            Log.i(mTag, "setSpeakerModeOff:" + AudioCompatibility.mAudiomanager_audio_source_internal);
            AudioInput.mAudiomanager_audio_source = AudioCompatibility.mAudiomanager_audio_source_internal;
        }

    }

    /**
     * Mirror of setSpeakerModeOff for the loudspeaker: speaker-on gains, SCO stopped if a
     * Bluetooth device is connected, speaker mode set when it differs from the call mode,
     * speakerphone on, audio processing set for speaker use and the speaker capture source chosen.
     */
    @Override
    public void setSpeakerModeOn() {
        Log.i(mTag, "AudioMode: setSpeakerModeOn");
        Float out = Float.valueOf(1.0f);
        Float in = Float.valueOf(1.0f);
        // input gain is only read once the output gain parsed successfully
        try {
            out = Float.valueOf(mConfiguration.getString("key_outputgain_speakeron", "1.0"));
            in = Float.valueOf(mConfiguration.getString("key_inputgain_speakeron", "1.0"));
        } catch (Exception e) {
            Log.i(mTag, "setSpeakerModeOn: Exception for gain settings");
        }
        mAmsipTask.amoptionsetvolumegain(in, out);
        if (out.floatValue() != 1.0 || in.floatValue() != 1.0)
            Log.i(mTag, "setSpeakerModeOn: amoptionsetvolumegain enabled (input=" + in + "output=" + out + ")");

        checkIfBluetoothDeviceIsConnected();

        Boolean haveearpiecemode = mConfiguration.getBoolean("key_haveearpiecemode", true);
        if (haveearpiecemode != true && mBluetoothDeviceIsConnected != true)
            return;

        if (mBluetoothDeviceIsConnected == true) {
            stopRoutingAudioToBluetooth();
        }

        if (AudioCompatibility.mAudiomanager_mode_internal != AudioCompatibility.mAudiomanager_mode_speakermode) {
            mAManager.setMode(AudioCompatibility.mAudiomanager_mode_speakermode);
        }

        mAManager.setSpeakerphoneOn(true);

        String apm_alternative = mConfiguration.getString("key_apm_alternative", "0");
        if (apm_alternative.equalsIgnoreCase("0")) {
            webrtcapm_configure(false);
        } else {
            amsipapm_configure(false);
        }


        if (AudioCompatibility.mAudiomanager_audio_source_speakermode != AudioInput.mAudiomanager_audio_source) {
            Log.i(mTag, "setSpeakerModeOn:" + AudioCompatibility.mAudiomanager_audio_source_speakermode);
            AudioInput.mAudiomanager_audio_source = AudioCompatibility.mAudiomanager_audio_source_speakermode;
        }

    }

    /**
     * Switches SCO on or off when a Bluetooth device is connected; otherwise does nothing.
     */
    @Override
    public void toggleBluetoothSupport() {
        checkIfBluetoothDeviceIsConnected();

        if (mBluetoothDeviceIsConnected != true)
            return;

        if (mBluetoothOn == true) {
            stopRoutingAudioToBluetooth();
        } else {
            startRoutingAudioToBluetooth();
        }
    }

    /**
     * Takes the screen wake lock and the Wi-Fi lock and disables the keyguard together, and only
     * when the wake lock is not held, so repeated calls do not stack; exceptions are logged.
     */
    public void turnKeepScreenActiveOn() {

        try {
            if (mScreenWakeLock != null && mScreenWakeLock.isHeld() == false) {
                mScreenWakeLock.acquire();

                if (mWifiLock != null) {
                    mWifiLock.acquire();
                }


                if (mKeyguardLock != null) {
                    mKeyguardLock.disableKeyguard();
                }
            }

        } catch (Exception e) {
            Log.e(mTag, "turnKeepScreenActiveOn - exception\n", e);
        }
    }

    /**
     * Releases all three only when the wake lock is held, the reverse of turnKeepScreenActiveOn.
     */
    public void turnKeepScreenActiveOff() {
        try {
            if (mScreenWakeLock != null && mScreenWakeLock.isHeld()) {
                mScreenWakeLock.release();

                if (mWifiLock != null) {
                    mWifiLock.release();
                }
                if (mKeyguardLock != null) {
                    mKeyguardLock.reenableKeyguard();
                }

            }
        } catch (Exception e) {
            Log.e(mTag, "turnKeepScreenActiveOn - exception\n", e);
        }

    }

    /**
     * Sends the text through ammessagesend to sip:to@domain; unlike initiateOutgoingCall the
     * target is always wrapped, so "1001" with domain D becomes "sip:1001@D". The route follows
     * the same outbound proxy rule as calls, and the send result is not returned.
     */
    @Override
    public void sendMessage(String to, String message) {

        String mRemoteUri = String.format("sip:%s@%s", to, mAccount.getDomain());

        if (mAccount.getOutboundProxy() == null
                || mAccount.getOutboundProxy().length() == 0) {

            mAmsipTask.ammessagesend(mAccount.getIdentity(), mRemoteUri, "sip:" +
                    mAccount.getDomain(), null, message);
        } else {

            mAmsipTask.ammessagesend(mAccount.getIdentity(), mRemoteUri, "sip:" +
                    mAccount.getDomain(), "<sip:" + mAccount.getOutboundProxy() + ";lr>", message);
        }
    }

    /**
     * Replaces the ringtone player and starts it looping: a non-zero id plays that raw resource,
     * while 0 plays the system default ringtone on STREAM_RING after switching the audio manager
     * to MODE_RINGTONE. The old player is released first, and any failure leaves the field null.
     */
    @Override
    public void dondon(Context context, int id) {
        if (mPlayer_ringtone != null) {
            mPlayer_ringtone.release();
        }
        mPlayer_ringtone = null;
        try {
            if (id != 0) {
                mPlayer_ringtone = MediaPlayer.create(context.getApplicationContext(), id);
            } else {
                mPlayer_ringtone = new MediaPlayer();
                mPlayer_ringtone.setAudioStreamType(AudioManager.STREAM_RING);

                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_RINGTONE);

                mPlayer_ringtone.setDataSource(context, Settings.System.DEFAULT_RINGTONE_URI);

                mPlayer_ringtone.prepare();
            }

            if (mPlayer_ringtone != null) {
                mPlayer_ringtone.setLooping(true);
                mPlayer_ringtone.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mPlayer_ringtone = null;
        } catch (Exception e) {
            e.printStackTrace();
            mPlayer_ringtone = null;
        }
    }


    /**
     * Plays the ringback tone unless it is already playing, counting calls with a positive cid in
     * states 0 to 2 to decide on looping. The player is recreated from the raw resource, or the
     * default ringtone when that fails, because a player stopped by stopPlayer cannot start again
     * without prepare. mAmsipCalls must be non-null.
     */
    public static void dondonm_ringback(final Context context) {

        if (mPlayer_ringback != null && mPlayer_ringback.isPlaying()) {
            return;
        }


        int active_calls = 0;
        for (AmsipCall tmp : mAmsipCalls) {
            if (tmp.cid <= 0)
                continue;
            if (tmp.mState <= 2)
                active_calls++;
        }


        {

            if (mPlayer_ringback != null) {
                // The old player is released before being replaced by a newly created one.
                mPlayer_ringback.release();
            }
            try {
                mPlayer_ringback = MediaPlayer.create(context.getApplicationContext(), R.raw.ringback);
            } catch (Exception e) {
                e.printStackTrace();
                mPlayer_ringback = null;
            }

            if (mPlayer_ringback == null) {
                try {
                    mPlayer_ringback = MediaPlayer.create(context.getApplicationContext(), Settings.System.DEFAULT_RINGTONE_URI);
                } catch (Exception e) {
                    e.printStackTrace();
                    mPlayer_ringback = null;
                }
            }

            if (mPlayer_ringback != null) {
                // with several active calls the ringback is played only once
                if (active_calls > 1) {
                    mPlayer_ringback.setLooping(false);
                } else {
                    mPlayer_ringback.setLooping(true);
                }
                mPlayer_ringback.start();
            }
        }
    }

    /**
     * Cancels vibration and stops both players without releasing them; dondonm_ringback and dondon
     * create new players for the next use.
     */
    @Override
    public void stopPlayer() {
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        if (mPlayer_ringback != null) {
            mPlayer_ringback.stop();
        }
        if (mPlayer_ringtone != null) {
            mPlayer_ringtone.stop();
        }
    }

}
