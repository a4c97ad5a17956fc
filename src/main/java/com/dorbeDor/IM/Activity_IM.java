/*
 * Shows one chat conversation from a local SQLite table, keeps it in step with the server, and
 * sends text, image, video and voice messages. onCreate reads the intent extras into static
 * fields, opens the database, and builds TalkAdapter, whose constructor opens allCursor on the
 * newest 30 rows. It then wires the views, asks the server for the room's status in postRoomData,
 * clears unread counts and registers a broadcast receiver. Each onResume that does not follow a
 * picker or camera return calls postDialogue_record, which merges server rows into the table in
 * setMessageDb_MessageList and then reopens allCursor through setDataChanged. Much state is static
 * (db, allCursor, chat_id, the list view, the adapter), so static methods and pending send objects
 * in putarray reach whichever instance set them last.
 */
package com.dorbeDor.IM;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import com.mitevio.mobile.Activity_Home;
import com.mitevio.mobile.R;
import com.dorbeDor.Database.DBUtilityIMList;
import com.dorbeDor.Database.DB_message;
import com.dorbeDor.SIP.incall_to;
import com.dorbeDor.Search.Dialog_Search_Company_Deatil;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.Tool.Date_Obj;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.Dialog_ask_like_service_Dialog;
import com.dorbeDor.Tool.PhotoPickerHelper;
import com.dorbeDor.Tool.open_browser_webview;
import com.dorbeDor.Toolkit.View_Loading;
import com.dorbeDor.Tool.hideIME;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Sign;
import com.dorbeDor.apis.IM_Api_Message;
import com.dorbeDor.global.SP_Json_data2;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.SP_Setting_States;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AppManager, whose removeSelf and haveMainContext are used in finish to decide whether to
 * reopen the home screen.
 */
public class Activity_IM extends AppManager {
    /**
     * Opens the system media picker for single images or videos, from the attach menu or after the
     * storage permission result for codes 9001 and 9002.
     */
    private PhotoPickerHelper photoPickerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im);
        photoPickerHelper = new PhotoPickerHelper(this);
        SP_Json_data2 s = new SP_Json_data2(this);
        // Read before init and viewCtrl, because viewCtrl picks the call button's behaviour from
        // this flag and the text watcher reads it on every keystroke.
        sipCanUse = s.getSipCanUse();

        // Must run before any chat_id use: the adapter's queries, the notification cancel and the
        // unread reset below all scope by the static chat_id it sets.
        getIntentDate();

        // mContext is static and points at the newest instance; SIPcall, postDialogue_record and
        // the pending-send views use it, and onDestroy compares it with this.
        mContext = this;
        // Static, so a value left by an earlier chat screen is cleared; postRoomData later sets it
        // from the server's maxRecordId.
        reply_dl_id = 0;
        sp = new SP_Mem_States(this);
        sp2 = new SP_Setting_States(this);

        VL = new View_Loading(this);

        MSG_listView = (ListView) findViewById(R.id.MSG_listView);

        cStatus = new call_status();

        // The writable database is opened before the adapter, since TalkAdapter's constructor
        // queries it immediately.
        helper = new DB_message(this);
        db = helper.getWritableDatabase();

        // Constructing the adapter replaces the static allCursor with the newest 30 rows of this
        // chat, so the setSelection below reads that fresh cursor.
        talkAdapter = new TalkAdapter(this, cStatus);
        MSG_listView.setAdapter(talkAdapter);
        MSG_listView.setSelection(allCursor.getCount() - 1);

        // init must come after the adapter, because showFootview inside it calls additemview,
        // which re-sets talkAdapter and selects by allCursor's count.
        init();

        final View bottomContent = findViewById(R.id.LL_Buttom);

        // Moves the bottom input bar with the keyboard animation frame by frame;
        // DISPATCH_MODE_STOP keeps the callback from being passed to the bar's child views.
        ViewCompat.setWindowInsetsAnimationCallback(bottomContent, new WindowInsetsAnimationCompat.Callback(
                WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
            @NonNull
            @Override
            public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets,
                                                 @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
                int imeInsetsBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                int navInsetsBottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomContent.getLayoutParams();

                // The margin is the keyboard height less the navigation bar height. Example: ime
                // bottom 900 px and bars 120 px give a margin of 780; with the keyboard closed,
                // ime 0 is not above 120, so the margin is 0.
                if (imeInsetsBottom > navInsetsBottom) {
                    layoutParams.bottomMargin = imeInsetsBottom - navInsetsBottom;
                } else {
                    layoutParams.bottomMargin = 0;
                }

                bottomContent.requestLayout();

                return insets;
            }
        });

        // Runs after init, as the listeners it sets are attached to views that init looked up
        // (RL_Top, TV_Title, ET_Send, IB_VoiceRec).
        viewCtrl();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the system notification whose id sp2 maps from this chat_id.
        mNotificationManager.cancel(sp2.getNotificationManager(chat_id));
        // Asynchronous; its reply can hide the input, switch the call button to send, and set the
        // block flags that the adapter's rows read.
        postRoomData();

        //清除未讀筆數
        DBUtilityIMList d = new DBUtilityIMList(Activity_IM.this);
        // The DBUtilityIMList helper is closed straight after the two resets, and a new one is
        // opened each time update_List needs it.
        d.ResetCount(chat_id);
        d.ResetUnreadCount();
        d.close();
        //清除未讀筆數

        // 构造 IntentFilter 类型的过滤条件
        IntentFilter intentFilter = new IntentFilter(Activity_IM.this.getClass().getSimpleName() + ".Receiver");
        // 注册广播
        if (Build.VERSION.SDK_INT >= 33) {
            // Both branches register with the not-exported flag, so only broadcasts sent from
            // inside this app reach mMyReceiver; the action must equal the simple class name plus
            // ".Receiver", e.g. "Activity_IM.Receiver".
            registerReceiver(mMyReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, mMyReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Public static lifecycle marker: "inMessage" while resumed, "inMessageOnPause" when
        // paused, "list" after destroy, and "other" before any instance ran.
        IM_in_where = "inMessage";
        // The attach and permission flows set ActivityResultBack before leaving the screen, so the
        // resume that follows a picker, camera or permission dialog skips the server fetch; the
        // flag is then cleared so later resumes fetch again.
        if (!ActivityResultBack) {
            // The loading view started here is stopped at the end of setMessageDb_MessageList,
            // including when the JSON fails to parse.
            VL.start();
            postDialogue_record(false);
        }
        ActivityResultBack = false;


    }

    @Override
    protected void onPause() {
        super.onPause();
        IM_in_where = "inMessageOnPause";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IM_in_where = "list";
        System.gc();
        // Matches the registration in onCreate; the timer callbacks are also removed so no tick
        // touches views after destroy.
        unregisterReceiver(mMyReceiver);
        handler.removeCallbacks(dura);
        // The recorder is created with the activity and reused across recordings, so it is
        // released only here.
        mr.release();
        // Another chat screen created later has already replaced the static cursor with its own,
        // so the cursor is closed only when this instance is still the one in mContext.
        if (mContext == this && allCursor != null) {
            allCursor.close();
        }
    }

    /**
     * Turns a content Uri into a file path by reading the MediaStore DATA column of the first row.
     * A null Uri gives null, and when the resolver returns no cursor the Uri's own path is used
     * instead.
     */
    public String getRealPathFromURI(Uri contentUri) {

        if (contentUri == null) {
            return null;
        }
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();
        } else {
            res = contentUri.getPath();
        }
        return res;
    }

    /**
     * Also used as the camera permission request code in Click_RL_Pic, so
     * onRequestPermissionsResult and onActivityResult both branch on 9003.
     */
    static final int REQUEST_IMAGE_CAPTURE = 9003;
    /**
     * Set by createImageFile just before the camera is launched, then read back when the camera
     * result arrives.
     */
    String currentPhotoPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored for every request code.
        if (resultCode == RESULT_OK) {
            // Gallery picks under 9001 and 9002 upload with whatever puttype the starting click
            // handler left, "m2" for Click_RL_Image and "m4" for Click_RL_Video.
            if (requestCode == 9001) {
                PutFile(getRealPathFromURI(data.getData()));
            } else if (requestCode == 9002) {
                PutFile(getRealPathFromURI(data.getData()));
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) { //相片
                // The camera writes into the file created earlier and returns no Uri, so the saved
                // path is used rather than data.getData().
                File imageFile = new File(currentPhotoPath);

                // 使用 MediaScanner 將檔案加入到媒體庫中
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(imageFile);
                mediaScanIntent.setData(contentUri);
                // Sends a media scanner broadcast for the new file, so the photo also appears in
                // the device's media library.
                sendBroadcast(mediaScanIntent);

                // Reset to "m2" here so the upload goes through newM2 whatever puttype held
                // before.
                puttype = "m2";
                PutFile(currentPhotoPath);
            } else if (requestCode == 9004) { //影片
                puttype = "m4";
                PutFile(getRealPathFromURI(data.getData()));
            } else if (requestCode == 1999) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Dialog_ask_like_service_Dialog(Activity_IM.this, false).show();
                    }
                }, 1000);
            }
        }
    }

    //init
    static ImageView IV_Letter;
    /**
     * These views are static so the static methods setLatter, setMessageDb_MessageList,
     * additemview and showFootview can reach them; they refer to the views of the instance that
     * ran init last.
     */
    static RelativeLayout RL_fMessage;
    static TextView TV_fMessage;
    ImageView IV_UP;
    EditText ET_Send;
    TextView TV_Title, TV_REC_Status, TV_Rec_Time;
    ImageView IV_TransType, IV_Call;
    LinearLayout RL_Top;
    RelativeLayout RL_Buttom_Menu, RL_Attach_Menu, RL_Voice_Menu, RL_Call, RL_Send, RL_Attach;
    ImageButton IB_VoiceRec;
    /**
     * Public and static so other code can refresh the list of the currently open chat.
     */
    public static TalkAdapter talkAdapter;
    static ListView MSG_listView;

    /**
     * Looks up the views, fills the header (title, job line, contact name, transport icon),
     * schedules the header to hide, then restores the menu state and any pending outgoing messages
     * for this chat.
     */
    private void init() {
        RL_fMessage = (RelativeLayout) findViewById(R.id.RL_fMessage);
        TV_fMessage = (TextView) findViewById(R.id.TV_fMessage);

        // The banner is shown by setMessageDb_MessageList when a message arrives while the list is
        // not at its bottom; tapping it hides the banner and, half a second later, selects the
        // last loaded row.
        RL_fMessage.setOnClickListener(new OnClickListener() { //點選最新發話時會自動移動到最後一篇
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        MSG_listView.setSelection(allCursor.getCount() - 1);
                    }
                }, 500);
                RL_fMessage.setVisibility(View.GONE);
            }
        });
        IV_Letter = (ImageView) findViewById(R.id.IV_Letter);
        IV_UP = (ImageView) findViewById(R.id.IV_UP);

        TV_Title = (TextView) findViewById(R.id.TV_Title);
        // isBlock is still false on this fresh instance, so this shows the plain company name; the
        // icon form appears when showMenuData runs again after postRoomData.
        TV_Title.setText(isBlock ? getSpannableString(R.drawable.btn05_04, company) : company);
        RL_Top = (LinearLayout) findViewById(R.id.RL_Top);

        // The header starts open (opentop is true) and closes itself after 8 seconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                close_top();
            }
        }, 8000);

        IV_TransType = (ImageView) findViewById(R.id.IV_TransType);
        // With close_name the job line shows the company instead, and the transport icon keeps its
        // layout default.
        if (close_name) {
            TextView TV_JobBlock = (TextView) findViewById(R.id.TV_Job);
            TV_JobBlock.setText(company);
        } else {
            TextView TV_Job = (TextView) findViewById(R.id.TV_Job);
            // A closed job gets the IM_Job_Close string in front of the job name.
            TV_Job.setText(isClose ? mContext.getString(R.string.IM_Job_Close) + jobName : jobName);
            // TransType 2, 3, and 4 or 7 pick one of three icons; any other value leaves the icon
            // from the layout.
            switch (TransType) {
                case 2:
                    IV_TransType.setImageResource(R.drawable.icon01_05_on);
                    break;
                case 3:
                    IV_TransType.setImageResource(R.drawable.icon01_06_on);
                    break;
                case 4:
                case 7:
                    IV_TransType.setImageResource(R.drawable.icon01_07_on);
                    break;
                default:
                    break;
            }
        }

        TextView TV_Who = (TextView) findViewById(R.id.TV_Who);
        TV_Who.setText(who);

        RL_Buttom_Menu = (RelativeLayout) findViewById(R.id.RL_IM_Menu);
        RL_Attach_Menu = (RelativeLayout) findViewById(R.id.RL_Attach_Menu);
        RL_Voice_Menu = (RelativeLayout) findViewById(R.id.RL_Voice_Menu);

        RL_Call = (RelativeLayout) findViewById(R.id.RL_Call);
        IV_Call = (ImageView) findViewById(R.id.IV_Call);
        RL_Send = (RelativeLayout) findViewById(R.id.RL_Send);

        RL_Attach = (RelativeLayout) findViewById(R.id.RL_Attach);

        ET_Send = (EditText) findViewById(R.id.ET_Send);
        TV_Rec_Time = (TextView) findViewById(R.id.TV_Rec_Time);
        TV_REC_Status = (TextView) findViewById(R.id.TV_REC_Status);
        IB_VoiceRec = (ImageButton) findViewById(R.id.IB_VoiceRec);

        // showFootview re-adds, as list footers, the send objects still in the static putarray
        // whose chatid matches this chat.
        showMenuData();
        showFootview();
    }

    /**
     * Attaches every click, scroll and text listener, and chooses what the call button does from
     * sipCanUse.
     */
    private void viewCtrl() {
        RL_Top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                new hideIME(Activity_IM.this);

                if (isClose) {
                    Toast.makeText(mContext, "職缺已關閉", Toast.LENGTH_SHORT).show();
                } else {
                    // A job detail dialog opens when TransType is not 4 and sub_id is non-empty;
                    // otherwise the company detail dialog opens for p_id.
                    if (TransType != 4 && sub_id.length() != 0) {
                        new Dialog_Search_Result_Deatil(Activity_IM.this, p_id, sub_id, jobName, false) {
                            @Override
                            public void close_Dialog() {
                            }

                            @Override
                            public void notifyDataSetChanging(String a, boolean b) {
                            }
                        }.show();
                    } else {
                        new Dialog_Search_Company_Deatil(Activity_IM.this, p_id, true, company).show();
                    }
                }
            }
        });

        // The title and back button share one listener, which branches on the view id.
        TV_Title.setOnClickListener(titleClickListener);
        findViewById(R.id.IB_Back).setOnClickListener(titleClickListener);
        // The letter and attach buttons toggle the bottom menus, the RL_17…RL_00 rows open mail
        // screens, and the media rows plus the record button go to attachClickListener.
        findViewById(R.id.RL_Letter).setOnClickListener(downClickListener);
        findViewById(R.id.RL_Attach).setOnClickListener(downClickListener);
        findViewById(R.id.RL_17).setOnClickListener(buttomClickListener);
        findViewById(R.id.RL_11).setOnClickListener(buttomClickListener);
        findViewById(R.id.RL_14).setOnClickListener(buttomClickListener);
        findViewById(R.id.RL_22).setOnClickListener(buttomClickListener);
        findViewById(R.id.RL_00).setOnClickListener(buttomClickListener);
        findViewById(R.id.RL_Image).setOnClickListener(attachClickListener);
        findViewById(R.id.RL_Video).setOnClickListener(attachClickListener);
        findViewById(R.id.RL_Pic).setOnClickListener(attachClickListener);
        findViewById(R.id.RL_Rec).setOnClickListener(attachClickListener);
        findViewById(R.id.RL_Voice).setOnClickListener(attachClickListener);

        IB_VoiceRec.setOnClickListener(attachClickListener);

        MSG_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastRowSeen latches true once the last loaded row has been on screen. Older pages load
                // only after the list has first reached its bottom.
                if (firstVisibleItem + visibleItemCount == allCursor.getCount()) {
                    lastRowSeen = true;
                }

                // totalItemCount counts footer views too, so isFooter is true only when the very
                // last child, pending sends included, is on screen; setMessageDb_MessageList uses
                // it to choose between jumping to the bottom and showing the new-message banner.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isFooter = true;
                    if (RL_fMessage.getVisibility() == View.VISIBLE) {
                        RL_fMessage.setVisibility(View.GONE);
                    }
                } else {
                    isFooter = false;
                }

                // Paging: at the top, with rows still unloaded, the window grows by 30 and the
                // cursor reloads. loadedPages counts the pages.
                if ((lastRowSeen)
                        && firstVisibleItem == 0
                        && allCursor.getCount() != tatalCursorGetCount) {
                    // Example: 30 rows loaded of 75. At the top, loadedPages becomes 2,
                    // setDataChanged loads 60 rows, 60 % 30 is 0, so row 31 is selected. The next
                    // time loadedPages is 3, the limit of 90 yields 75 rows, and 75 % 30 selects
                    // row 15. Once all 75 are loaded the counts match and paging stops.
                    loadedPages++;
                    if (loadedPages > 2) {
                        MSG_listView.setFastScrollEnabled(true);
                    }
                    setDataChanged();
                    // setDataChanged closed the cursor the list was drawing from, so the adapter
                    // is set again to rebind every row to the new allCursor.
                    MSG_listView.setAdapter(talkAdapter);
                    MSG_listView.requestLayout();
                    MSG_listView.setSelection((allCursor.getCount()) % 30 == 0 ? 31 : allCursor.getCount() % 30);
                }
            }
        });
        // Tapping a message closes any open bottom menu and hides the keyboard.
        MSG_listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                closeDownLayout();
                new hideIME(Activity_IM.this);
            }
        });

        // These look up the same views init already stored in the fields.
        RL_Call = (RelativeLayout) findViewById(R.id.RL_Call);
        RL_Send = (RelativeLayout) findViewById(R.id.RL_Send);

        // Tapping the input closes the menus, then after 800 ms scrolls to the last loaded row,
        // once the keyboard has had time to open.
        ET_Send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDownLayout();
                MSG_listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MSG_listView.setSelection(allCursor.getCount() - 1);
                    }
                }, 800);
            }
        });

        ET_Send.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The buttons swap only while openCall is true or SIP is unavailable: non-empty
                // text shows send and empty text shows call. When postRoomData clears openCall and
                // SIP is available, typing leaves send showing as postRoomData set it.
                if (openCall || !sipCanUse) {

                if (s.length() != 0) {
                    RL_Call.setVisibility(View.GONE);
                    RL_Send.setVisibility(View.VISIBLE);
                } else {
                    RL_Call.setVisibility(View.VISIBLE);
                    RL_Send.setVisibility(View.GONE);
                }
            }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // With SIP the call button places a call after a microphone check; a missing permission is
        // requested with code 1125 and the call resumes in onRequestPermissionsResult.
        if (sipCanUse) {
            RL_Call.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityCompat.checkSelfPermission(Activity_IM.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Activity_IM.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1125);
                    } else {
                        SIPcall();
                    }
                }
            });
        } else {

            // Without SIP the call button shows a pen and only focuses the input, opens the
            // keyboard and scrolls to the last row.
            IV_Call.setImageResource(R.drawable.pen_icon);

            RL_Call.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ET_Send.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                    MSG_listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MSG_listView.setSelection(allCursor.getCount() - 1);
                        }
                    }, 800);
                }
            });

        }

        // An empty input sends nothing.
        RL_Send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ET_Send.length() > 0) {
                    PutMessage();
                }
            }
        });
    }

    /**
     * Static so onRequestPermissionsResult and the call button can both use it; it reads only
     * static fields. OK opens incall_to with the chat and job details as extras, and cancel only
     * dismisses.
     */
    public static void SIPcall() {
        Dialog_B dialog = new Dialog_B(mContext) {
            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();

                Intent intent = new Intent(mContext, incall_to.class);
                intent.putExtra("chat_id", chat_id);
                intent.putExtra("p_id", p_id);
                intent.putExtra("p_sub_id", p_sub_id);
                intent.putExtra("trans_type", TransType);
                intent.putExtra("sub_id", sub_id);
                intent.putExtra("contact_name", who);
                intent.putExtra("company", company);
                intent.putExtra("job_name", jobName);
                intent.putExtra("trans_id", trans_id);
                mContext.startActivity(intent);
            }

            @Override
            protected void cancal_BtnListener() {
                super.cancal_BtnListener();
                dismiss();
            }
        };
        dialog.setMessage("確認撥出");
        // Alpha 178 of 255 gives a backdrop of about 70 % opaque black; the other dialogs in this
        // class use the same value.
        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
        dialog.openTwo(true);
        dialog.show();
    }

    /**
     * Routes permission results by code: 9003 and 9004 camera, 9001 and 9002 storage, 9005 and
     * 1125 microphone. Each denial where the system will not show a rationale offers a dialog that
     * opens the app's settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 9003 || requestCode == 9004) { //相片 影片
            // Any denied entry returns without launching; a dialog appears only when that entry is
            // CAMERA and no rationale would be shown, i.e. the system will not ask again.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)
                            && !(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                    ) {
                        Dialog_B dialog = new Dialog_B(this) {
                            @Override
                            protected void ok_BtnkListener() {

                                super.ok_BtnkListener();

                                Intent intent = new Intent();
                                // Opens this package's app-details settings page as a new task
                                // with no history and no recents entry.
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                mContext.startActivity(intent);
                                // 跳到系統設置權限頁面

                            }

                            @Override
                            protected void cancal_BtnListener() {
                                super.cancal_BtnListener();
                            }
                        };
                        dialog.setMessage("相機權限已關閉，前往設定？");
                        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        dialog.openTwo(true);
                        dialog.show();
                        return;//拒絕權限不做動作
                    }
                    return;
                }
            }
            // With the camera granted, 9003 repeats Click_RL_Pic's launch and 9004 repeats
            // Click_RL_Rec's, so the user does not have to tap again.
            if (requestCode == 9003) {
                Intent imp = new Intent("android.media.action.IMAGE_CAPTURE");
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    // createImageFile returns null when the file cannot be created; the camera is
                    // then not started, but the menu still closes.
                    photoFile = createImageFile();
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        Uri photoURI = FileProvider.getUriForFile(this,
                                "com.dorbeDor.IM.fileprovider", photoFile);
                        imp.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(imp, REQUEST_IMAGE_CAPTURE);
                    }
                }
                closeDownLayout();
            } else if (requestCode == 9004) {
                // No output Uri is given for video, so the result arrives as data.getData() and
                // onActivityResult resolves it to a path.
                Intent ivp = new Intent(
                        "android.media.action.VIDEO_CAPTURE");
                startActivityForResult(ivp, 9004);
                closeDownLayout();
            }
            return;
        } else if (requestCode == 9001 || requestCode == 9002) { // 相簿 影片
            // The storage branch acts only below API 33 and checks only the first permission; on
            // newer versions these codes do nothing here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (permissions.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意權限
                        if (requestCode == 9001) {
                            photoPickerHelper.pickSingleImage();
                            closeDownLayout();
                        } else if (requestCode == 9002) {
                            photoPickerHelper.pickSingleVideo();
                            closeDownLayout();
                        }
                    } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (!(shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                            Dialog_B dialog = new Dialog_B(this) {
                                @Override
                                protected void ok_BtnkListener() {

                                    super.ok_BtnkListener();

                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    mContext.startActivity(intent);
                                    // 跳到系統設置權限頁面

                                }

                                @Override
                                protected void cancal_BtnListener() {
                                    super.cancal_BtnListener();
                                }
                            };
                            dialog.setMessage("檔案存取權限已關閉，前往設定？");
                            dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                            dialog.openTwo(true);
                            dialog.show();
                            return;//拒絕權限不做動作
                        }
                    }
                }
            }
            // Every storage outcome ends here, including grants on API 33 and above, which need no
            // action.
            return;
        } else if (requestCode == 9005 || requestCode == 1125) {
            // Only the first entry is checked, and it must be RECORD_AUDIO for anything to happen.
            if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意權限
                    if (requestCode == 1125) {
                        SIPcall();
                    } else {
                        // Same toggle as Click_RL_Voice: hide the voice menu if shown, otherwise
                        // show it alone.
                        if (RL_Voice_Menu.isShown()) {
                            RL_Voice_Menu.setVisibility(View.GONE);
                        } else {
                            RL_Buttom_Menu.setVisibility(View.GONE);
                            RL_Attach_Menu.setVisibility(View.GONE);
                            RL_Voice_Menu.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial that still allows a rationale does nothing, so the next tap asks
                    // again.
                    if (!(shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))) {
                        Dialog_B dialog = new Dialog_B(this) {
                            @Override
                            protected void ok_BtnkListener() {

                                super.ok_BtnkListener();

                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                mContext.startActivity(intent);
                                // 跳到系統設置權限頁面

                            }

                            @Override
                            protected void cancal_BtnListener() {
                                super.cancal_BtnListener();
                            }
                        };
                        dialog.setMessage("麥克風權限已關閉，前往設定？");
                        dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                        dialog.openTwo(true);
                        dialog.show();
                        return;//拒絕權限不做動作
                    }
                }
            }
        }
    }

    /**
     * Content type for PutFile: "m2" goes to newM2 and "m4" to newM4, and any other value uploads
     * nothing. It is set by the click handlers before the app leaves for a picker or camera and
     * read when the result returns.
     */
    String puttype;

    /**
     * ActivityResultBack is set first so the resume after the picker skips the server fetch. The
     * system photo picker needs no permission; otherwise, where storage permission applies and is
     * missing, it is requested with code 9001 and picking continues in onRequestPermissionsResult.
     */
    private void Click_RL_Image() {
        ActivityResultBack = true;
        puttype = "m2";

        // All three branches end in the same pickSingleImage and menu close; they differ only in
        // whether a storage permission request comes first.
        if (PhotoPickerHelper.isPhotoPickerAvailable()) {
            // 使用相片選擇器，無需權限
            photoPickerHelper.pickSingleImage();
            closeDownLayout();
        } else if (PhotoPickerHelper.needsStoragePermission()) {
            // 檢查 READ_EXTERNAL_STORAGE 權限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        9001
                );
                return;
            }
            // 已有權限，繼續執行
            photoPickerHelper.pickSingleImage();
            closeDownLayout();
        } else {
            photoPickerHelper.pickSingleImage();
            closeDownLayout();
        }
    }

    /**
     * Same flow as Click_RL_Image with puttype "m4", pickSingleVideo and permission code 9002.
     */
    private void Click_RL_Video() {
        ActivityResultBack = true;
        puttype = "m4";

        if (PhotoPickerHelper.isPhotoPickerAvailable()) {
            // 使用相片選擇器，無需權限
            photoPickerHelper.pickSingleVideo();
            closeDownLayout();
        } else if (PhotoPickerHelper.needsStoragePermission()) {
            // 檢查 READ_EXTERNAL_STORAGE 權限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        9002
                );
                return;
            }
            // 已有權限，繼續執行
            photoPickerHelper.pickSingleVideo();
            closeDownLayout();
        } else {
            photoPickerHelper.pickSingleVideo();
            closeDownLayout();
        }
    }

    /**
     * Creates an empty JPEG for the camera to fill and records its path in currentPhotoPath.
     * createTempFile adds its own digits between the "JPEG_<timestamp>_" prefix and ".jpg", so
     * names do not clash within the same second. On IOException it returns null and
     * currentPhotoPath keeps its previous value.
     */
    private File createImageFile() {
        Log.e("yabelove", "進入createImageFile");
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The public Pictures directory is used when it exists; otherwise public DCIM is used, and
        // neither is created here.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // 檢查是否存在
        if (storageDir.exists()) {
            Log.e("yabelove", "storageDir Directory exists: " + storageDir.getAbsolutePath());
        } else {
            Log.e("yabelove", "storageDir Directory does not exist: " + storageDir.getAbsolutePath());
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }

        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image != null) {
            currentPhotoPath = image.getAbsolutePath();
        }

        return image;
    }

    //相片
    private void Click_RL_Pic() {
        // Photo capture: with no camera at all a one-button notice is shown. Otherwise a missing
        // CAMERA permission is requested with code 9003, which relaunches from
        // onRequestPermissionsResult, or the capture intent is started with a FileProvider output
        // Uri.
        Context context = mContext;

        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) == false) {
            Dialog_B dialog = new Dialog_B(context);
            dialog.setMessage("沒有照相機");
            dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
            dialog.openTwo(false);
            dialog.show();
        } else {
            ActivityResultBack = true;
            puttype = "m2";
            List<String> permissionList = new ArrayList<>();
            int hasCameraPermission = ActivityCompat.checkSelfPermission(Activity_IM.this, Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (permissionList.size() > 0) {
                ActivityCompat.requestPermissions(Activity_IM.this, permissionList.toArray(new String[permissionList.size()]), 9003);
                return;
            }

            Intent imp = new Intent("android.media.action.IMAGE_CAPTURE");
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                // Create the File where the photo should go
                File photoFile = null;
                photoFile = createImageFile();
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority string must match the FileProvider declared for this app, or
                    // getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.dorbeDor.IM.fileprovider", photoFile);
                    imp.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(imp, REQUEST_IMAGE_CAPTURE);
                }
            }
            closeDownLayout();
        }
    }

    //影片
    private void Click_RL_Rec() {
        // Video capture checks FEATURE_CAMERA and requests CAMERA with code 9004; with permission
        // it starts the capture intent with no output Uri.
        Context context = mContext;
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) == false) {
            Dialog_B dialog = new Dialog_B(context);
            dialog.setMessage("沒有照相機");
            dialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
            dialog.openTwo(false);
            dialog.show();
        } else {
            ActivityResultBack = true;
            puttype = "m4";

            List<String> permissionList = new ArrayList<>();
            int hasCameraPermission = ActivityCompat.checkSelfPermission(Activity_IM.this, Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (permissionList.size() > 0) {
                ActivityCompat.requestPermissions(Activity_IM.this, permissionList.toArray(new String[permissionList.size()]), 9004);
                return;
            }

            Intent ivp = new Intent(
                    "android.media.action.VIDEO_CAPTURE"
            );
            startActivityForResult(ivp, 9004);
            closeDownLayout();
        }
    }

    //聲音
    private void Click_RL_Voice() {
        // A missing microphone permission is requested with code 9005, and ActivityResultBack
        // keeps the resume after the dialog from fetching messages; with permission the voice menu
        // toggles.
        int hasRecordAudioPermission = ActivityCompat.checkSelfPermission(Activity_IM.this, Manifest.permission.RECORD_AUDIO);
        if (hasRecordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityResultBack = true;
            ActivityCompat.requestPermissions(Activity_IM.this, new String[]{Manifest.permission.RECORD_AUDIO}, 9005);

            return;
        }

        if (RL_Voice_Menu.isShown()) {
            RL_Voice_Menu.setVisibility(View.GONE);
        } else {
            RL_Buttom_Menu.setVisibility(View.GONE);
            RL_Attach_Menu.setVisibility(View.GONE);
            RL_Voice_Menu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A single recorder serves every recording of this activity: after stop it is reconfigured
     * from scratch on the next start, after a failure it is reset, and it is released in
     * onDestroy.
     */
    MediaRecorder mr = new MediaRecorder();
    // 秒數與計時器
    duration dura = new duration();
    /**
     * Created on the main thread during construction, so the timer's run executes on the UI thread
     * and may set TV_Rec_Time directly.
     */
    Handler handler = new Handler();

    /**
     * sec counts recorded seconds and is sent as "latitude" in the voice payload. recording is 0
     * when idle, 1 while recording, and 2 after stop until the send dialog is resolved.
     */
    int sec = 0;
    int recording = 0;

    /**
     * A state machine on the record button. 0 starts a recording, 1 stops it and asks whether to
     * send, and 2 ignores presses until cancel or a finished upload resets it to 0.
     */
    private void Click_IB_VoiceRec() {
        if (recording != 2) {
            if (recording == 0) {
                recording = 1;
                // A fixed buffer path: deleting any old file makes each recording start empty, and
                // the upload and the cancel branch both use this same path.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/Audiobuffer.m4a");
                if (file.exists()) {
                    file.delete();
                }
                // Source, format, encoder and output file are set in the order MediaRecorder
                // requires before prepare.
                mr.setAudioSource(MediaRecorder.AudioSource.MIC);
                mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mr.setOutputFile(file.getPath());
                mr.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {

                    }
                });

                // A failed prepare is logged and resets the recorder; start is skipped.
                try {
                    // Both failures put the state back to 0 so the next press tries a fresh start.
                    mr.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mr.reset();
                    recording = 0;
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    mr.reset();
                    recording = 0;
                    return;
                }

                mr.start();

                dura.zero();
                TV_Rec_Time.setText("00:00");
                // Removing any queued tick before posting keeps exactly one timer chain running;
                // the chain stops on its own once recording leaves 1.
                handler.removeCallbacks(dura);
                handler.postDelayed(dura, 1000);

                IB_VoiceRec.setBackgroundResource(R.drawable.selector_btn11_02);
                TV_Rec_Time.setText("錄音中...");

            } else if (recording == 1) {
                // stop throws a RuntimeException when no usable audio was captured, for example
                // right after start; the recorder is then reset and the state goes back to idle.
                try {
                    mr.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    mr.reset();
                    recording = 0;
                    TV_Rec_Time.setText("00:00");
                    IB_VoiceRec.setBackgroundResource(R.drawable.selector_btn11_01);
                    return;
                }
                // Leaving state 1 also ends the timer chain, since duration.run reschedules itself
                // only while recording is 1.
                recording = 2;

                TV_Rec_Time.setText("開始錄音");
                IB_VoiceRec.setBackgroundResource(R.drawable.selector_btn11_01);

                final Dialog_B recordDialog = new Dialog_B(this) {
                    @Override
                    protected void ok_BtnkListener() {
                        super.ok_BtnkListener();
                        closeDownLayout();
                        dismiss();
                        // Voice payload: content type "m3", type "c3", the seconds counted as
                        // "latitude" and the buffer file path; newM3 sends it.
                        JSONObject jObj = new JSONObject();

                        try {
                            jObj.put("key", sp.getKey());
                            jObj.put("p_id", p_id);
                            jObj.put("p_sub_id", p_sub_id);
                            jObj.put("people_id", "");
                            jObj.put("sub_id", sub_id);
                            jObj.put("chat_id", chat_id);
                            jObj.put("latitude", sec);
                            jObj.put("content_type", "m3");
                            jObj.put("file", Activity_IM.this.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/Audiobuffer.m4a");
                            jObj.put("type", "c3");
                            jObj.put("trans_type", "" + TransType);
                            jObj.put("trans_id", trans_id);
                            jObj.put("os", "android");

                            newM3 j = new newM3(Activity_IM.this, jObj) {

                                @Override
                                protected void onPostExecute(String result) {
                                    // recording stays 2 through the whole upload, so the button
                                    // stays inert until this callback resets it.
                                    recording = 0;
                                    TV_Rec_Time.setText("00:00");

                                    super.onPostExecute(result);
                                }
                            };
                            j.execute("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void cancal_BtnListener() {
                        // Cancelling resets the state and deletes the buffer file, so nothing of
                        // the recording is kept.
                        super.cancal_BtnListener();
                        TV_Rec_Time.setText("00:00");
                        recording = 0;
                        dismiss();
                        closeDownLayout();

                        Object file = new File(Activity_IM.this.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/Audiobuffer.m4a");
                        ((File) file).delete();
                    }
                };
                recordDialog.setMessage("是否傳送");
                recordDialog.setDialogBackgroundColor(Color.argb(178, 0, 0, 0));
                recordDialog.openTwo(true);
                recordDialog.show();
            }
        }
    }

    /**
     * Static so send objects can call it too. For each pending send in putarray, the last
     * dot-separated part of its class name is compared with the four sender types, e.g.
     * "com.dorbeDor.IM.newM2" gives "newM2", and views whose chatid equals chat_id are added as
     * footers.
     */
    public static void showFootview() {
        for (int i = 0; i < putarray.size(); i++) {
            String[] temp = putarray.get(i).getClass().getName().split("\\.");

            if (temp[temp.length - 1].equals("newM1")) {
                newM1 n1 = (newM1) putarray.get(i);

                if (n1.chatid.equals(chat_id)) {
                    additemview(n1.getView(mContext));
                }

            } else if (temp[temp.length - 1].equals("newM2")) {
                newM2 n2 = (newM2) putarray.get(i);

                if (n2.chatid.equals(chat_id)) {
                    additemview(n2.getView(mContext));
                }

            } else if (temp[temp.length - 1].equals("newM3")) {
                newM3 n3 = (newM3) putarray.get(i);

                if (n3.chatid.equals(chat_id)) {
                    additemview(n3.getView(mContext));
                }

            } else if (temp[temp.length - 1].equals("newM4")) {
                newM4 n4 = (newM4) putarray.get(i);

                if (n4.chatid.equals(chat_id)) {
                    additemview(n4.getView(mContext));
                }
            }
        }
    }

    /**
     * Puts the title icon on when blocked and swaps the notice text. The LL_Message tip appears
     * only when openCall is false and the chat is not blocked, and tapping it hides it. init runs
     * it with openCall still true, and postRoomData runs it again with the server's flags.
     */
    private void showMenuData() {
        TV_Title.setText(isBlock ? getSpannableString(R.drawable.btn05_04, company) : company);
        if (isBlock) {
            TextView TV_Message = (TextView) findViewById(R.id.TV_Message);
            TV_Message.setText(getResources().getString(R.string.IM_Message_Block));
        }

        if (!openCall && !isBlock) {
            findViewById(R.id.LL_Message).setVisibility(View.VISIBLE);
            findViewById(R.id.LL_Message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.LL_Message).setVisibility(View.GONE);
                }
            });
        }
    }

    // ########## ########## Object ########## ##########
    // ########## Fileds ##########
    public static Cursor allCursor;
    /**
     * allCursor holds the loaded page of messages in ascending id order and is read by the
     * adapter, the scroll listener and every setSelection call. tatalCursorGetCount is the chat's
     * full row count; paging continues while the two counts differ.
     */
    static Cursor tatalCursor;
    static int tatalCursorGetCount;

    /**
     * Static, so pending sends outlive this activity; showFootview matches them back to the chat
     * by chatid.
     */
    public static ArrayList<Object> putarray = new ArrayList<>();

    static SP_Mem_States sp;
    SP_Setting_States sp2;
    NotificationManager mNotificationManager;

    static DB_message helper;
    /**
     * Some queries use this name and others spell out "TalkMessage"; both refer to the same table.
     */
    public static String table_name = "TalkMessage";
    static SQLiteDatabase db;

    /**
     * A positive value enables the letter menu and its icon. It comes from the server's
     * maxRecordId, from incoming rows in setMessageDb_MessageList, or from the database in
     * getReply_dl_id.
     */
    static int reply_dl_id = 0;
    /**
     * Every query, notification id and pending-send filter in this class is scoped by this value.
     */
    public static String chat_id = "";

    /**
     * Page counter for allCursor, which holds the newest 30 * loadedPages messages.
     */
    static int loadedPages = 1;

    String favorid;
    /**
     * Filled from the intent extras; p_sub_id is normalised so both null and the text "null"
     * become an empty string.
     */
    static String p_id, sub_id, p_sub_id = "", jobName, who, company = "", trans_id;
    static boolean isClose = false;
    /**
     * The default 2 matches the default getIntentDate uses when the extra is missing.
     */
    static int TransType = 2;
    /**
     * Starts true so the first load jumps to the newest message.
     */
    static boolean isFooter = true;

    static Context mContext;
    static View_Loading VL;

    call_status cStatus;

    // Method ##########
    private void getIntentDate() {
        // The extras use the keys "Who", "pid" and "name" for who, p_id and jobName. With no
        // extras, the statics keep whatever an earlier chat screen left in them.
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            company = bundle.getString("company", "");
            who = bundle.getString("Who");
            TransType = bundle.getInt("TransType", 2);

            trans_id = bundle.getString("trans_id", "");

            p_id = bundle.getString("pid");

            p_sub_id = bundle.getString("p_sub_id");
            if (p_sub_id == null || "null".equals(p_sub_id)) {
                p_sub_id = "";
            }

            sub_id = bundle.getString("sub_id");

            chat_id = bundle.getString("chat_id", "");

            isClose = bundle.getBoolean("isClose", false);

            // With TransType 4 the job name is always empty, so the header shows no job line text.
            if (TransType != 4)
                jobName = bundle.getString("name", "");
            else
                jobName = "";

            close_name = bundle.getBoolean("close_name", false);
        }
    }

    /**
     * Fetches messages from the id get_Start_Message_Id returns. On success they are merged into
     * the table; a timeout the user confirms retries the same call, while timeout cancel or no
     * connection closes the screen. With add_message true the list position shifts by one row and,
     * away from the bottom, the new-message banner appears.
     */
    public static void postDialogue_record(final boolean add_message) {
        Post_method method = new Post_method() {
            @Override
            public void method_OK(String Data) {
                setMessageDb_MessageList(Data, add_message);
            }

            @Override
            public void method_Timeout_OK() {
                postDialogue_record(add_message);
            }

            @Override
            public void method_Timeout_Cancel() {
                ((Activity) mContext).finish();
            }

            @Override
            public void method_notConnection() {
                ((Activity) mContext).finish();
            }
        };

        new IM_Api_Message(mContext, chat_id, p_id, sub_id, p_sub_id, get_Start_Message_Id(), method);
    }

    /**
     * Chooses where the server fetch starts: the highest id of messages with own 0, and one below
     * the lowest id of own-1 messages whose read_count is under 1, taking the smaller. Example:
     * 120 and 95 give candidates 120 and 94, so 94. With neither kind of row the result is 1.
     */
    private static int get_Start_Message_Id() {
        db = helper.getWritableDatabase();
        int message_max_id = 0, message_min_id = 0;
        final String Chatid = "Chatid=?";
        final String[] chatArgs = new String[]{String.valueOf(chat_id)};
        // own is stored from a JSON boolean, so own = '0' selects rows the server marked false and
        // own = '1' those marked true.
        Cursor message_max = db.query(table_name, new String[]{"MAX(TalkMessage_ID)"}, Chatid + " AND own = '0'", chatArgs, null, null, null, null);
        Cursor message_min = db.query(table_name, new String[]{"MIN(TalkMessage_ID)"}, Chatid + " AND own = '1' AND read_count < 1", chatArgs, null, null, null, null);

        if (message_max.getCount() != 0) {
            message_max.moveToLast();

            message_max_id = message_max.getInt(message_max
                    .getColumnIndex("MAX(TalkMessage_ID)"));
        }

        if (message_min.getCount() != 0) {
            message_min.moveToLast();
            message_min_id = message_min.getInt(message_min
                    .getColumnIndex("MIN(TalkMessage_ID)"));
        }

        message_max.close();
        message_min.close();

        List<Integer> message_id = new ArrayList<>();
        if (message_max_id != 0) {
            message_id.add(message_max_id);
        }
        if (message_min_id != 0) {
            message_id.add(message_min_id - 1);
        }
        // A 0 from either aggregate counts as no match, so only real ids take part in the minimum.
        if (message_id.size() != 0) {
            Integer xx[] = new Integer[message_id.size()];
            for (int i = 0; i < message_id.size(); i++) {
                xx[i] = message_id.get(i);
            }
            return Collections.min(Arrays.asList(xx));
        } else {
            return 1;
        }
    }

    /**
     * Merges the server's talk_info rows into TalkMessage in one transaction, then updates the
     * conversation list and reloads the cursor while keeping the scroll position. A null or absent
     * talk_info still refreshes the view with no rows.
     */
    private static void setMessageDb_MessageList(String message, boolean add_message) {

        db.beginTransaction();
        try {
            JSONObject rows = new JSONObject(message);
            JSONArray talk_info = new JSONArray();
            // A missing or null talk_info leaves the array empty, so the loop is skipped but the
            // refresh below still runs.
            if (!rows.isNull("talk_info")) {
                talk_info = rows.getJSONArray("talk_info");
            }

            for (int i = 0; i < talk_info.length(); i++) {
                JSONObject data = talk_info.getJSONObject(i);

                ContentValues updatedValues = new ContentValues();

                updatedValues.put("Chatid", chat_id);
                updatedValues.put("chat", data.getInt("chat"));
                updatedValues.put("TalkMessage_ID", data.getInt("id"));
                updatedValues.put("own", data.getBoolean("own"));
                updatedValues.put("create_time", data.getString("create_time"));
                updatedValues.put("create_timestamp", data.getInt("create_timestamp"));
                updatedValues.put("content_type", data.getString("content_type"));
                updatedValues.put("reply_record_id", data.getInt("reply_record_id"));
                updatedValues.put("reply_type_str", data.getString("reply_type_str"));
                updatedValues.put("latitude", data.getString("latitude"));
                updatedValues.put("file_name", data.getString("file_name"));

                // Each row with a positive reply_record_id overwrites reply_dl_id, so the last
                // such row in the array wins.
                if (data.getInt("reply_record_id") > 0) {
                    reply_dl_id = data.getInt("reply_record_id");
                    setLatter();
                }

                if (data.getBoolean("own")) {
                    updatedValues.put("read_count", data.getInt("read_count"));
                } else {
                    // A message the server marks as not own with read_count 0 is stored as 1, so
                    // the unread search in get_Start_Message_Id, which looks at own-1 rows, never
                    // counts it.
                    updatedValues.put("read_count", (data.getInt("read_count") == 0) ? 1
                            : data.getInt("read_count"));
                }
                updatedValues.put("talk_text", data.getString("talk_text"));

                // 撈出目前DB內是否存在此訊息
                String customWhere = "TalkMessage_ID='" + data.getInt("id") + "'";
                // The existence check matches on TalkMessage_ID alone, not on chat_id.
                Cursor c = db.query("TalkMessage", new String[]{"TalkMessage_ID"}, customWhere,
                        null, null, null, null, null);
                if (c.getCount() == 0) {
                    db.insert("TalkMessage", null, updatedValues);
                } else if (!data.getString("content_type").equals("m6")) {
                    db.update("TalkMessage", updatedValues, customWhere, null);
                }
                updatedValues.clear();
                c.close();
            }
            // Marked successful before the list work, so a JSONException raised afterwards still
            // commits the rows; one raised inside the loop rolls the whole batch back in the
            // finally block.
            db.setTransactionSuccessful();
            String last_message = "";
            if (talk_info.length() > 0) {
                // The last element of talk_info feeds the conversation list and the banner text.
                last_message = update_List(talk_info.getJSONObject(talk_info.length() - 1));
            }
            setDataChanged();
            // The first visible position and its pixel offset are saved before the adapter
            // changes, so the same row can be put back at the same height after the reload.
            int first_position = MSG_listView.getFirstVisiblePosition();
            View firstChildView = MSG_listView.getChildAt(0);
            int offset = (firstChildView == null) ? 0 : firstChildView.getTop();
            talkAdapter.notifyDataSetChanged();
            // With add_message the saved index is reduced by one, e.g. position 12 restores as 11.
            MSG_listView.setSelectionFromTop(add_message ? first_position - 1 : first_position, offset);
            // At the bottom the list jumps to the newest loaded row and hides the banner;
            // otherwise only an added message shows the banner as "who：text".
            if (isFooter) {
                MSG_listView.setSelection(allCursor.getCount() - 1);
                RL_fMessage.setVisibility(View.GONE);
            } else {
                if (add_message) {
                    RL_fMessage.setVisibility(View.VISIBLE);
                    TV_fMessage.setText(who + "：" + last_message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // Runs after every outcome, so the spinner started in onResume always stops once data
        // returns.
        VL.stop();
    }

    /**
     * Builds the conversation-list entry for the newest message and returns the preview text for
     * the banner. Text has "{{br}}" turned into newlines for the list but removed for the preview,
     * e.g. "a{{br}}b" is "a\nb" in the list and "ab" in the banner. Empty text is replaced by a
     * label picked by content_type and by whether the message is own.
     */
    private static String update_List(JSONObject data) {
        String last_message = "圖片已傳送";
        JSONObject jobj;
        String text;
        try {
            update_First(data.getInt("id"));
            jobj = new JSONObject();
            // A failure here returns an empty preview, and the list is not updated.
            text = data.getString("talk_text").replace("{{br}}", "").replace("{{hr}}", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        try {
            jobj.put("chat_id", chat_id);

            // Text starting with "call" is shown in the list as the call-message label.
            if (data.getString("talk_text").length() != 0) {
                jobj.put("talk_text", (!data.getString("talk_text")
                        .startsWith("call")) ? data
                        .getString("talk_text").replace("{{br}}", "\n").replace("{{hr}}", "") : "通話訊息");

                last_message = text;
            } else {
                // For "m4" and "m2" the label wording depends on own; "m3" and "m6" use the same
                // label either way, and other types put no talk_text into the list entry.
                if (data.getBoolean("own")) {
                    if (data.getString("content_type").equals("m6")) {
                        jobj.put("talk_text", "通話訊息");
                        last_message = "通話訊息";
                    } else if (data.getString("content_type").equals("m3")) {
                        jobj.put("talk_text", "語音訊息");
                        last_message = "語音訊息";
                    } else if (data.getString("content_type").equals("m4")) {
                        jobj.put("talk_text", "影音檔案已傳送");
                        last_message = "影音檔案已傳送";
                    } else if (data.getString("content_type").equals("m2")) {
                        jobj.put("talk_text", "圖片已傳送");
                        last_message = "圖片已傳送";
                    } else {
                        last_message = text;
                    }
                } else {
                    if (data.getString("content_type").equals("m6")) {
                        jobj.put("talk_text", "通話訊息");
                        last_message = "通話訊息";
                    } else if (data.getString("content_type").equals("m3")) {
                        jobj.put("talk_text", "語音訊息");
                        last_message = "語音訊息";
                    } else if (data.getString("content_type").equals("m4")) {
                        jobj.put("talk_text", "向您傳送了影音檔案");
                        last_message = "向您傳送了影音檔案";
                    } else if (data.getString("content_type").equals("m2")) {
                        jobj.put("talk_text", "向您傳送了圖片");
                        last_message = "向您傳送了圖片";
                    } else {
                        last_message = text;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure here returns the marker-free text and skips the list update.
            return text;
        }

        try {
            // The server timestamp is multiplied by 1000 for the list, e.g. 5 becomes 5000, so the
            // list receives milliseconds.
            jobj.put("create_timestamp", data.getLong("create_timestamp") * 1000);
            jobj.put("own", data.getBoolean("own"));
            jobj.put("content_type", data.getString("content_type"));

            DBUtilityIMList u = new DBUtilityIMList(mContext);
            u.UpdateList(jobj);
            u.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return last_message;
    }

    private static void update_First(int message_id) {
        Cursor c_first;

        final String Chatid = "Chatid=?";
        final String[] chatArgs = new String[]{String.valueOf(chat_id)};
        c_first = db.query(table_name,
                new String[]{"TalkMessage_ID", "talk_text"}, Chatid
                        + " AND content_type='m6' AND "
                        + "talk_text like '%@first' ", chatArgs, null,
                null, null, null);
        c_first.moveToFirst();

        for (int i = 0; i < c_first.getCount(); i++) {
            c_first.moveToPosition(i);
            int m_id = c_first.getInt(c_first
                    .getColumnIndex("TalkMessage_ID"));

            // Only rows older than the newest message change, so the latest "@first" row keeps its
            // suffix.
            if (m_id < message_id) {
                ContentValues values = new ContentValues();
                values.put(
                        "talk_text",
                        c_first.getString(c_first.getColumnIndex("talk_text"))
                                .replace("@first", "@00:00"));
                db.update("TalkMessage", values, Chatid + " AND "
                        + "TalkMessage_ID='" + m_id + "'", chatArgs);
                values.clear();
            }
        }
        c_first.close();
    }

    /**
     * Reads reply_record_id from the last row of this chat with own 0 and a positive reply id, in
     * the order the query returns rows; with no such row, reply_dl_id keeps its current value.
     */
    private static void getReply_dl_id() {
        Cursor rd = db.query(table_name, new String[]{"reply_record_id"},
                "Chatid=? AND own = '0'"
                        + "AND "
                        + "reply_record_id > 0", new String[]{String.valueOf(chat_id)}, null,
                null, null, null);

        if (rd.getCount() > 0) {
            rd.moveToLast();
            reply_dl_id = rd.getInt(rd
                    .getColumnIndex("reply_record_id"));
        }
        rd.close();
    }

    /**
     * Shows the letter icon on when reply_dl_id is positive and off otherwise.
     */
    private static void setLatter() {
        IV_Letter.setImageResource((reply_dl_id > 0) ? R.drawable.btn05_01
                : R.drawable.btn05_01_off);
    }

    /**
     * Reopens allCursor with the newest 30 * loadedPages messages in ascending id order. The inner query
     * takes the newest by id desc and the outer one reverses them. Example: loadedPages 2 loads up to 60
     * rows. Also refreshes the total count. The old cursor is closed first, so the adapter must be
     * notified or set again afterwards.
     */
    public static void setDataChanged() {
        // The old cursor is closed before the new query, so the list must not draw from it again
        // until the adapter is notified or set again.
        allCursor.close();
        allCursor = db.rawQuery("select * from(select * from TalkMessage"
                + " where Chatid = ? order by "
                + "TalkMessage_ID desc LIMIT " + 30 * loadedPages
                + ") order by TalkMessage_ID", new String[]{String.valueOf(chat_id)});

        // The total row count is what the scroll listener compares with allCursor's count to
        // decide whether older pages remain.
        tatalCursor = db.query(table_name, new String[]{"count(*)"},
                "Chatid=?", new String[]{String.valueOf(chat_id)}, null,
                null, null, null);
        tatalCursor.moveToFirst();
        tatalCursorGetCount = tatalCursor.getInt(tatalCursor.getColumnIndex("count(*)"));

        tatalCursor.close();
    }


    /**
     * Asks the server for this room's block, contract and call status and applies it to the input
     * area, the call button and cStatus. Errors behave as in postDialogue_record: a confirmed
     * timeout retries, while cancel or no connection closes the screen.
     */
    private void postRoomData() {
        Post_method method = new Post_method() {
            @Override
            public void method_notConnection() {
                ((Activity) mContext).finish();
            }

            @Override
            public void method_Timeout_OK() {
                postRoomData();
            }

            @Override
            public void method_Timeout_Cancel() {
                ((Activity) mContext).finish();
            }

            @Override
            public void method_OK(String Data) {
                try {
                    JSONObject rows = new JSONObject(Data);

                    // When the sender blocked the receiver, the text input is replaced by the
                    // noMessage notice.
                    isBlock = rows.getBoolean("isSenderBlockReceiver");
                    if (isBlock) {
                        findViewById(R.id.RL_Text).setVisibility(View.GONE);
                        findViewById(R.id.RL_Message).setVisibility(View.VISIBLE);

                        TextView TV_Message = (TextView) findViewById(R.id.TV_Message);
                        TV_Message.setText(getResources().getString(R.string.noMessage));
                    }

                    // When not between contract, the input is likewise replaced, with the
                    // noMessage2 notice; if both apply, this text wins.
                    isBetweenContract = rows.getBoolean("isBetweenContract");
                    if (!isBetweenContract) {
                        findViewById(R.id.RL_Text).setVisibility(View.GONE);
                        findViewById(R.id.RL_Message).setVisibility(View.VISIBLE);

                        TextView TV_Message = (TextView) findViewById(R.id.TV_Message);
                        TV_Message.setText(getResources().getString(R.string.noMessage2));
                    }
                    Log.e("yabe", "sipCanUse :" + sipCanUse);

                    // getBoolean and getString throw when a key is missing, which skips every
                    // later assignment in this block; showMenuData and setLatter below still run.
                    boolean isReceiverBlockSender = rows.getBoolean("isReceiverBlockSender");
                    // Being blocked by the other side hides the input. Otherwise no SIP, or an empty
                    // receiverVersion, turns the call button into send and clears openCall.
                    if (isReceiverBlockSender) {
                        findViewById(R.id.RL_Text).setVisibility(View.GONE);
                        findViewById(R.id.RL_Message).setVisibility(View.VISIBLE);
                    } else {
                        if (!sipCanUse) {
                            findViewById(R.id.RL_Send).setVisibility(View.VISIBLE);
                            findViewById(R.id.RL_Call).setVisibility(View.GONE);
                            openCall = false;
                        } else {
                            String receiverVersion = rows.getString("receiverVersion");
                            if (receiverVersion.equals("")) {
                                findViewById(R.id.RL_Send).setVisibility(View.VISIBLE);
                                findViewById(R.id.RL_Call).setVisibility(View.GONE);
                                openCall = false;
                            }
                        }
                    }

                    // These flags reach every row through TalkAdapter, which passes cStatus to
                    // each holder.
                    cStatus.setBetweenContract(isBetweenContract);
                    if (isBlock) {
                        cStatus.setBlock(true);
                    }
                    // hasBlock is set when the receiver blocked the sender or when openCall has
                    // been cleared above.
                    if (isReceiverBlockSender || !openCall) {
                        cStatus.setHasBlock(true);
                    }

                    reply_dl_id = rows.getInt("maxRecordId");

                    // is_close is optional; when present it overrides the intent's isClose and
                    // rewrites the job line.
                    if (rows.has("is_close")) {
                        isClose = rows.getBoolean("is_close");
                        TextView TV_Job = (TextView) findViewById(R.id.TV_Job);
                        TV_Job.setText(
                                isClose
                                        ? mContext.getString(R.string.IM_Job_Close)
                                        + jobName
                                        : jobName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Rerun with the server's flags so the title icon, the block text and the tip
                // banner match, and the letter icon reflects maxRecordId.
                showMenuData();
                setLatter();
            }

        };

        new IM_Api_Message(mContext, p_id, sub_id, p_sub_id, method);
    }

    /**
     * Uploads a picked or captured file with the payload shared with voice uploads; puttype
     * chooses newM2 or newM4, and any other value sends nothing. path can be null when
     * getRealPathFromURI gets a null Uri.
     */
    public void PutFile(String path) {
        final JSONObject jObj = new JSONObject();

        try {
            jObj.put("key", sp.getKey());
            jObj.put("p_id", p_id);
            jObj.put("p_sub_id", p_sub_id);
            jObj.put("people_id", "");
            jObj.put("sub_id", sub_id);
            jObj.put("chat_id", chat_id);
            jObj.put("content_type", puttype);
            jObj.put("latitude", 0);
            jObj.put("file", path);
            jObj.put("type", "c3");
            jObj.put("trans_type", "" + TransType);
            jObj.put("trans_id", trans_id);
            jObj.put("os", "android");

            // puttype must already be set; a null puttype makes equals throw a
            // NullPointerException, which the JSONException handler does not catch.
            if (puttype.equals("m2")) {
                newM2 j = new newM2(this, jObj);
                j.execute("");
            } else if (puttype.equals("m4")) {
                newM4 j = new newM4(this, jObj);
                j.execute("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void PutMessage() {
        final JSONObject jObj = new JSONObject();

        try {
            // The text payload uses "apikey", "act" PUT, type "c4" and content type "m1", whereas
            // file uploads use "key" and type "c3".
            jObj.put("apikey", sp.getKey());
            jObj.put("p_id", p_id);
            jObj.put("act", "PUT");
            jObj.put("p_sub_id", p_sub_id);
            jObj.put("people_id", "");
            jObj.put("sub_id", sub_id);
            jObj.put("chat_id", chat_id);
            jObj.put("content_type", "m1");
            jObj.put("talk_text", ET_Send.getText().toString());
            jObj.put("trans_type", "" + TransType);
            jObj.put("trans_id", trans_id);
            jObj.put("type", "c4");
            jObj.put("prefix_text", "");
            jObj.put("os", "android");

            // The input is cleared before the send starts, so its text exists only in jObj from
            // here on.
            ET_Send.setText("");

            // newM1 is started with start(), while the file and voice senders use execute("").
            newM1 j = new newM1(this, jObj);
            j.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ########## ########## Method ########## ##########
    View.OnClickListener downClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The letter menu opens only when reply_dl_id is positive. Opening either menu hides
            // the other bottom menus, and a second tap on the same button closes it.
            int id = arg0.getId();
            if (id == R.id.RL_Letter) {
                if (reply_dl_id > 0) {
                    new hideIME(mContext);
                    if (RL_Buttom_Menu.isShown()) {
                        RL_Buttom_Menu.setVisibility(View.GONE);
                    } else {
                        RL_Buttom_Menu.setVisibility(View.VISIBLE);

                        RL_Attach_Menu.setVisibility(View.GONE);
                        RL_Voice_Menu.setVisibility(View.GONE);
                    }
                }
            } else if (id == R.id.RL_Attach) {
                new hideIME(mContext);
                if (RL_Attach_Menu.isShown()) {
                    RL_Attach_Menu.setVisibility(View.GONE);
                } else {
                    RL_Buttom_Menu.setVisibility(View.GONE);
                    RL_Attach_Menu.setVisibility(View.VISIBLE);
                    RL_Voice_Menu.setVisibility(View.GONE);
                }
            }
        }

    };

    View.OnClickListener buttomClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // reply_dl_id is refreshed from the database first, so every screen opened below gets
            // the latest reply id as a string extra.
            getReply_dl_id();

            int id = arg0.getId();
            // Each row opens Activity_IM_Mail with its own ShowType: 17, 11, 14, 22 or 0.
            if (id == R.id.RL_17) {
                startActivity(new Intent(Activity_IM.this,
                        Activity_IM_Mail.class).putExtra("ShowType", 17)
                        .putExtra("reply_dl_id", "" + reply_dl_id));
                closeDownLayout();
            } else if (id == R.id.RL_11) {
                startActivity(new Intent(Activity_IM.this,
                        Activity_IM_Mail.class).putExtra("ShowType", 11)
                        .putExtra("reply_dl_id", "" + reply_dl_id));
                closeDownLayout();
            } else if (id == R.id.RL_14) {
                startActivity(new Intent(Activity_IM.this,
                        Activity_IM_Mail.class).putExtra("ShowType", 14)
                        .putExtra("reply_dl_id", "" + reply_dl_id));
                closeDownLayout();
            } else if (id == R.id.RL_22) {
                // Only ShowType 22 waits for a result, code 1999, which onActivityResult answers
                // with a delayed dialog.
                startActivityForResult(new Intent(Activity_IM.this,
                        Activity_IM_Mail.class).putExtra("ShowType", 22)
                        .putExtra("reply_dl_id", "" + reply_dl_id), 1999);
                closeDownLayout();
            } else if (id == R.id.RL_00) {
                startActivity(new Intent(Activity_IM.this,
                        Activity_IM_Mail.class).putExtra("ShowType", 0)
                        .putExtra("reply_dl_id", "" + reply_dl_id));
                closeDownLayout();
            }
        }
    };

    /**
     * Dispatches the attach-menu rows and the record button by view id to their click handlers.
     */
    View.OnClickListener attachClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {

            int id = arg0.getId();
            if (id == R.id.RL_Image) {
                Click_RL_Image();
            } else if (id == R.id.RL_Video) {
                Click_RL_Video();
            } else if (id == R.id.RL_Pic) { //相片
                Click_RL_Pic();
            } else if (id == R.id.RL_Rec) { //影片
                Click_RL_Rec();
            } else if (id == R.id.RL_Voice) { //聲音
                Click_RL_Voice();
            } else if (id == R.id.IB_VoiceRec) {
                Click_IB_VoiceRec();
            }
        }
    };

    View.OnClickListener titleClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Back finishes the screen, which goes through the overridden finish; the title
            // toggles the header.
            if (arg0.getId() == R.id.IB_Back) {
                Activity_IM.this.finish();
            } else if (arg0.getId() == R.id.TV_Title) {
                if (opentop) {
                    close_top();
                } else {
                    open_top();
                }
            }
        }
    };

    /**
     * Handles in-app broadcasts. A "p_id" extra opens a job detail dialog tagged "pushJob", and a
     * "url" extra calls Api_Sign and opens the URL in the web view only on success. Both extras in
     * one intent trigger both actions.
     */
    BroadcastReceiver mMyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("p_id")) {
                new Dialog_Search_Result_Deatil((Activity) context,
                        intent.getExtras().getString("p_id"),
                        intent.getExtras().getString("sub_id"),
                        "",
                        "pushJob") {
                    @Override
                    public void notifyDataSetChanging(String where,
                                                      boolean isHit) {
                    }

                    @Override
                    public void close_Dialog() {
                    }
                }.show();
            }

            if (intent.hasExtra("url")) {
                new Api_Sign(context, new Post_method() {

                    @Override
                    public void method_notConnection() {
                    }

                    @Override
                    public void method_Timeout_OK() {
                    }

                    @Override
                    public void method_Timeout_Cancel() {
                    }

                    @Override
                    public void method_OK(String Data) {
                        new open_browser_webview(context, intent.getExtras().getString("url"));
                    }
                });
            }
        }
    };

    /**
     * Only ever posted to the Handler as a Runnable, so run executes on the main thread;
     * Thread.start is never called on it here.
     */
    private class duration extends Thread {
        public duration() {
        }

        public void zero() {
            sec = 0;
        }

        @Override
        public void run() {
            super.run();

            // Counts one second and reschedules itself only while recording is 1, so any state
            // change ends the chain.
            if (recording == 1) {
                sec++;
                TV_Rec_Time.setText(secTotime(sec));
                handler.postDelayed(dura, 1000);
            }

        }
    }

    /**
     * Formats seconds as mm:ss, or h:mm:ss from one hour up, padding minutes and seconds to two
     * digits. Examples: 75 gives "01:15", and 3725 gives h 1, m 62 % 60 = 2, s 5, i.e. "1:02:05".
     */
    private String secTotime(int input_sec) {
        String output;
        int sec_seed = 60, min_seed = sec_seed * 60;
        int sm = input_sec % sec_seed;
        int mm = (input_sec / sec_seed) % sec_seed;
        int hm = input_sec / min_seed;

        if (hm == 0) {
            output = (mm < 10 ? "0" + mm : mm) + ":" + (sm < 10 ? "0" + sm : sm);
        } else {
            output = hm + ":" + (mm < 10 ? "0" + mm : mm) + ":"
                    + (sm < 10 ? "0" + sm : sm);
        }

        return output;
    }

    /**
     * Adds a pending message view as a footer, sets the adapter again so the list rebuilds with
     * it, and selects the last cursor row rather than the footer.
     */
    public static void additemview(View newMessage) {
        MSG_listView.addFooterView(newMessage);
        MSG_listView.setAdapter(talkAdapter);
        MSG_listView.requestLayout();
        MSG_listView.setSelection(allCursor.getCount() - 1);
    }

    /**
     * Static counterpart of additemview for removing a pending message view from the list.
     */
    public static void removeitemview(View oldMessage) {
        MSG_listView.removeFooterView(oldMessage);
    }

    /**
     * Hides all three bottom menus at once.
     */
    private void closeDownLayout() {
        RL_Buttom_Menu.setVisibility(View.GONE);
        RL_Attach_Menu.setVisibility(View.GONE);
        RL_Voice_Menu.setVisibility(View.GONE);
    }

    //################################################################### other

    private boolean sipCanUse = false;

    /**
     * Animates the header's scroll from its current offset to 0 over 350 ms, and schedules another
     * close 8 seconds later; earlier scheduled closes are not cancelled.
     */
    private void open_top() {
        RL_Top.setVisibility(View.VISIBLE);
        opentop = true;
        RL_Top.setEnabled(true);
        IV_UP.setImageResource(R.drawable.btn18);
        ObjectAnimator.ofInt(RL_Top, "scrollY", RL_Top.getScrollY(), 0).setDuration(350).start();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                close_top();
            }
        }, 8000);
    }

    private void close_top() {
        opentop = false;
        // The animation runs from the current offset to the header's full height over 350 ms,
        // while the header is disabled and set to GONE right away.
        ObjectAnimator.ofInt(RL_Top, "scrollY", RL_Top.getScrollY(), RL_Top.getHeight()).setDuration(350).start();
        RL_Top.setEnabled(false);
        RL_Top.setVisibility(View.GONE);
        IV_UP.setImageResource(R.drawable.btn17);
    }

    /**
     * Returns two spaces plus the name in gray, with the first space replaced by the drawable at
     * its own size on the baseline. Example: "ABC" becomes "  ABC" of length 5, colored over 0 to
     * 5 with the image over 0 to 1.
     */
    private SpannableString getSpannableString(int drawableId, String userName) {
        // 兩個空格 + 名稱，第一個字元換成圖示
        SpannableString spannableString = new SpannableString("  " + userName);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(107, 107, 107));
        spannableString.setSpan(colorSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Drawable drawable = getResources().getDrawable(drawableId);

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * lastRowSeen gates paging in the scroll listener; opentop starts true to match the header
     * being open when init schedules its close.
     */
    boolean lastRowSeen = false;
    boolean opentop = true;
    /**
     * Set before leaving for pickers, the camera or a permission dialog, and consumed by the next
     * onResume.
     */
    boolean ActivityResultBack = false;

    boolean isBlock = false;
    boolean isBetweenContract = false;
    boolean close_name = false;
    /**
     * Starts true, so typing toggles call and send until postRoomData clears it for SIP-less or
     * version-less receivers.
     */
    boolean openCall = true;

    /**
     * Detaches this activity through removeSelf, then, when no main screen remains, starts the
     * home activity with CLEAR_TOP before finishing.
     */
    @Override
    public void finish() {
        removeSelf();

        if (!AppManager.haveMainContext()) {
            Intent intent = new Intent(this, Activity_Home.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        super.finish();
    }

    /**
     * Public and static so code outside this activity can read which state the chat screen was
     * last in.
     */
    public static String IM_in_where = "other";

    /**
     * Holds the room status that postRoomData sets and every message row reads: block by the
     * sender, any block or no call, and contract.
     */
    class call_status {
        boolean isBlock = false;
        boolean hasBlock = false;
        /**
         * Defaults to true, so rows built before postRoomData answers are treated as between
         * contract.
         */
        boolean isBetweenContract = true;

        public boolean isBlock() {
            return isBlock;
        }

        public void setBlock(boolean block) {
            isBlock = block;
        }

        public boolean isHasBlock() {
            return hasBlock;
        }

        public void setHasBlock(boolean hasBlock) {
            this.hasBlock = hasBlock;
        }

        public boolean isBetweenContract() {
            return isBetweenContract;
        }

        public void setBetweenContract(boolean betweenContract) {
            isBetweenContract = betweenContract;
        }
    }

    /**
     * Adapter over the static allCursor; each getView moves the cursor to the row and rebuilds a
     * JSON object for ReturnMessageView. getItem and getItemId return placeholders, so the list's
     * item callbacks get no data from them.
     */
    public class TalkAdapter extends BaseAdapter {
        Context mContext;
        int dateCount = 0;
        call_status cStatus;

        public TalkAdapter(Context mContext, call_status cStatus) {
            super();
            this.mContext = mContext;
            this.cStatus = cStatus;
            // A cursor left by an earlier instance is closed before the first page is opened.
            if (allCursor != null) {
                allCursor.close();
            }
            // Opens the first page: the inner query takes the newest 30 by id descending, the
            // outer one reverses them into ascending order.
            allCursor = db.rawQuery("select * from(select * from TalkMessage"
                    + " where Chatid = ? order by "
                    + "TalkMessage_ID desc LIMIT 30) order by "
                    + "TalkMessage_ID", new String[]{String.valueOf(chat_id)});

            tatalCursor = db.query(table_name, new String[]{"count(*)"},
                    "Chatid=?", new String[]{String.valueOf(chat_id)}, null,
                    null, null, null);
            tatalCursor.moveToFirst();
            tatalCursorGetCount = tatalCursor.getInt(tatalCursor.getColumnIndex("count(*)"));

            tatalCursor.close();

        }

        @Override
        public int getCount() {
            return allCursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rv;
            ReturnMessageView holder;

            // A recycled view already has its ReturnMessageView in its tag, so only new views
            // build a holder.
            if (convertView == null) {
                holder = new ReturnMessageView(mContext);
                rv = holder.returnView;
                rv.setTag(holder);
            } else {
                rv = convertView;
                holder = (ReturnMessageView) rv.getTag();
            }

            // Each call repositions the shared cursor, and so does the previous-day check below;
            // every other reader of allCursor moves it before reading.
            allCursor.moveToPosition(position);

            JSONObject message = new JSONObject();

            try {
                message.put("TalkMessage_ID", allCursor.getString(allCursor
                        .getColumnIndex("TalkMessage_ID")));
                message.put("talk_text",
                        allCursor.getString(allCursor
                                .getColumnIndex("talk_text")));
                message.put("own",
                        allCursor.getInt(allCursor
                                .getColumnIndex("own")) > 0);
                message.put("create_time",
                        allCursor.getString(allCursor
                                .getColumnIndex("create_time")));
                message.put("read_count",
                        allCursor.getInt(allCursor
                                .getColumnIndex("read_count")));
                message.put(
                        "content_type",
                        allCursor.getString(allCursor
                                .getColumnIndex("content_type")));
                message.put(
                        "reply_type_str",
                        allCursor.getString(allCursor
                                .getColumnIndex("reply_type_str")));
                message.put("latitude",
                        allCursor.getString(allCursor
                                .getColumnIndex("latitude")));
                message.put("file_name",
                        allCursor.getString(allCursor
                                .getColumnIndex("file_name")));
                // dateCount keeps this row's timestamp for the comparison after the cursor moves.
                message.put("create_timestamp",
                        (dateCount = allCursor.getInt(allCursor
                                .getColumnIndex("create_timestamp"))));

                // Moves to the previous row, or stays on row 0 at the top, to compare days.
                allCursor
                        .moveToPosition((position - 1) < 0 ? 0 : (position - 1));

                // dateTF is true for row 0 and for any row whose previous row is on a different
                // day according to Date_Obj.sameDay, and false otherwise.
                if ((new Date_Obj().sameDay(dateCount, allCursor.getInt(allCursor
                        .getColumnIndex("create_timestamp")))) && position != 0) {
                    message.put("dateTF", false);
                } else {
                    message.put("dateTF", true);
                }
                holder.ItemView(message, mContext, cStatus);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return rv;
        }
    }
}
