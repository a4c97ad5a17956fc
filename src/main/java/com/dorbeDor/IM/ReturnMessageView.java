/*
 * Builds one chat-message row from a JSON message record. A record whose own flag is true becomes
 * a right-hand bubble, and any other becomes a left-hand bubble. The constructor inflates a single
 * layout that holds every bubble variant. ItemView hides all ten variant layouts, sets the date
 * header, and passes the record to owntrue or ownfalse. Those pick one variant by content_type (m1
 * text, m2 image, m3 voice, m4 video, m6 call, anything else a numeric mail code), fill it in and
 * attach its listeners. Text links become MyURLSpan spans that ask before opening, and voice
 * bubbles keep their own MediaPlayer inside their click listener.
 */
package com.dorbeDor.IM;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.Date_Obj;
import com.dorbeDor.Tool.Dialog_B;
import com.dorbeDor.Tool.Bitmap_compress;
import com.dorbeDor.global.SP_Json_data2;
import com.dorbeDor.global.SP_Mem_States;
import com.dorbeDor.global.global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one inflated row view. ItemView writes into the same returnView on every call
 * and returns it, so a second call reshapes the row already handed out rather than making a new
 * one.
 */
public class ReturnMessageView {
    /**
     * Root of the inflated row and the value returned by ItemView, owntrue and ownfalse. Every
     * findViewById in this class searches under it.
     */
    public View returnView;
    LinearLayout msg_time_ll;

    LinearLayout right_text_layout;
    LinearLayout right_pic_layout;
    LinearLayout right_voice_layout;
    LinearLayout right_phone_layout;
    LinearLayout right_mail_layout;
    LinearLayout left_text_layout;
    LinearLayout left_pic_layout;
    LinearLayout left_voice_layout;
    LinearLayout left_phone_layout;
    LinearLayout left_mail_layout;
    /**
     * Fetched on first use by copyFromEditText and then kept for later copies.
     */
    ClipboardManager mClipboard;
    Context mContext;

    /**
     * These four fields are assigned by ItemView on every call and read by the branches and
     * listeners in owntrue and ownfalse. Calling owntrue or ownfalse directly, before any ItemView
     * call, leaves them null when those branches reach them.
     */
    SP_Mem_States sp;
    Bitmap_compress bc;
    WeakReference<Bitmap> wr;
    Activity_IM.call_status status;
    /**
     * Read once in the constructor. Both call-bubble listeners do nothing at all on a tap while it
     * is false, so a later change to the stored setting only reaches rows built after that change.
     */
    private boolean sipCanUse = false;


    /**
     * Inflates the row and caches the ten variant layouts, five for each side. The record is not
     * read here; all content arrives later through ItemView.
     */
    public ReturnMessageView(Context context){
        mContext = context;
        // This local sp only reads the call flag and hides the sp field of the same name for the
        // rest of the constructor.
        SP_Json_data2 sp = new SP_Json_data2(mContext);
        sipCanUse = sp.getSipCanUse();

        LayoutInflater inflater = LayoutInflater.from(context);
        // A null parent means the row gets no layout params from a list here; the adapter or
        // container that receives returnView supplies them.
        returnView = inflater.inflate(R.layout.ohmygod,null);
        msg_time_ll = (LinearLayout)returnView.findViewById(R.id.msg_time_ll);

        right_text_layout  = (LinearLayout)returnView.findViewById(R.id.right_text_layout);
        right_pic_layout   = (LinearLayout)returnView.findViewById(R.id.right_pic_layout);
        right_voice_layout = (LinearLayout)returnView.findViewById(R.id.right_voice_layout);
        right_phone_layout = (LinearLayout)returnView.findViewById(R.id.right_phone_layout);
        right_mail_layout  = (LinearLayout)returnView.findViewById(R.id.right_mail_layout);
        left_text_layout  = (LinearLayout)returnView.findViewById(R.id.left_text_layout);
        left_pic_layout   = (LinearLayout)returnView.findViewById(R.id.left_pic_layout);
        left_voice_layout = (LinearLayout)returnView.findViewById(R.id.left_voice_layout);
        left_phone_layout = (LinearLayout)returnView.findViewById(R.id.left_phone_layout);
        left_mail_layout  = (LinearLayout)returnView.findViewById(R.id.left_mail_layout);
    }

    /**
     * Returns null when dateTF or own is missing, or when dateTF is true and create_timestamp is
     * missing. In every other case it returns returnView, even when owntrue or ownfalse caught an
     * exception partway. The status argument is kept for the call-bubble listeners, which read it
     * when tapped rather than now.
     */
    public View ItemView(JSONObject jo,Context context, final Activity_IM.call_status status){
        this.status = status;
        sp = new SP_Mem_States(context);
        bc = new Bitmap_compress(context);
        boolean dateTF=false;
        TextView msg_time = (TextView)returnView.findViewById(R.id.msg_time);
        // All ten variants are hidden first because returnView may still show the variant from a
        // previous call. Each branch below then makes exactly one of them visible again.
        right_text_layout.setVisibility(View.GONE);
        right_pic_layout.setVisibility(View.GONE);
        right_voice_layout.setVisibility(View.GONE);
        right_phone_layout.setVisibility(View.GONE);
        right_mail_layout.setVisibility(View.GONE);

        left_text_layout.setVisibility(View.GONE);
        left_pic_layout.setVisibility(View.GONE);
        left_voice_layout.setVisibility(View.GONE);
        left_phone_layout.setVisibility(View.GONE);
        left_mail_layout.setVisibility(View.GONE);
        // The header flag is read before anything else, so a record without it yields no row at
        // all.
        try{
            dateTF = jo.getBoolean("dateTF");
        }catch(JSONException e){
            e.printStackTrace();
            return null;
        }

        // When set, the header shows create_timestamp formatted by Date_Obj.IM. Otherwise the
        // whole header strip is collapsed.
        if(dateTF){
            msg_time_ll.setVisibility(View.VISIBLE);
            try{
                msg_time.setText(new Date_Obj().IM(jo.getLong("create_timestamp")));
            }catch(JSONException e){
                e.printStackTrace();
                return null;
            }
        }else{
            msg_time_ll.setVisibility(View.GONE);
        }

        // The own flag alone decides the side. A true value gives the right-hand variants, which
        // also show a read marker, and a false value gives the left-hand ones.
        try {
            boolean own = jo.getBoolean("own");
            if(own){
                return owntrue(jo);
            }else{
                return ownfalse(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills one right-hand variant. All eight keys are read up front, even those the chosen branch
     * never uses, so a record missing any of them skips every branch. The method then returns
     * returnView with every variant still hidden.
     */
    public View owntrue(JSONObject jo) {
        try {
            final String TalkMessage_ID = jo.getString("TalkMessage_ID");
            final String contentType = jo.getString("content_type");
            final Long create_timestemp = jo.getLong("create_timestamp");
            final String talkText = jo.getString("talk_text");
            // The {{br}} markers become real newlines. This copy is what the text bubble shows and
            // what the long-press copy puts on the clipboard.
            final String copy_text_con = talkText.replace("{{br}}","\n");
            final String file_name = jo.getString("file_name");
            final String replyType = jo.getString("reply_type_str");
            final int readCount = jo.getInt("read_count");


            if(contentType.equals("m1")){ //右 Text
                right_text_layout.setVisibility(View.VISIBLE);
                LinearLayout right_text_error_msg   = (LinearLayout) returnView.findViewById(R.id.right_text_error_msg);
                TextView right_text_people_name     = (TextView) returnView.findViewById(R.id.right_text_people_name);
                TextView right_text_is_read         = (TextView) returnView.findViewById(R.id.right_text_is_read);
                TextView right_text_call_time       = (TextView) returnView.findViewById(R.id.right_text_call_time);
                TextView right_text_mail_con        = (TextView) returnView.findViewById(R.id.right_text_mail_con);
                right_text_people_name.setVisibility(View.GONE);

                right_text_error_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                // Any positive read_count shows the read marker; zero or a negative count hides
                // it. The same test repeats in each right-hand branch.
                if(readCount > 0)
                    right_text_is_read.setVisibility(View.VISIBLE);
                else
                    right_text_is_read.setVisibility(View.GONE);


                // The bubble time shows only hour and minute, through date() below.
                right_text_call_time.setText(date(create_timestemp));
                // text1 is the escaped form that becomes HTML. text stays raw so the address
                // search runs on the characters the user typed, not on entities such as &amp;.
                String text1= TextUtils.htmlEncode(copy_text_con);
                String text= copy_text_con;

                // Each escaped URL is linked once, at its first occurrence after the previous link.
                int from = 0;
                // The search starts after the anchor just inserted, because that anchor itself
                // contains encodedUrl twice. For "see a and a", the second match must land on the
                // second plain copy and not inside the first link. The list comes back in order of
                // appearance, so each index found moves forward.
                for ( String url : getUrlsInContent(text) ){
                    String encodedUrl = TextUtils.htmlEncode(url);
                    String anchor = "<a href='"+encodedUrl+"'>"+encodedUrl+"</a>";
                    int at = text1.indexOf(encodedUrl, from);
                    text1 = text1.substring(0, at) + anchor + text1.substring(at + encodedUrl.length());
                    from = at + anchor.length();
                }

                Spannable sp = (Spannable) Html.fromHtml(text1);
                URLSpan[] urls = sp.getSpans(0, sp.length(), URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(sp);
                // Every span from the parse is dropped, and each URLSpan is put back as a
                // MyURLSpan over the same range. A tap then goes through the confirm dialog
                // instead of opening the address directly.
                style.clearSpans();
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                right_text_mail_con.setText(style);
                // LinkMovementMethod is what makes the spans respond to taps. Turning focus off
                // afterwards keeps the bubble from taking focus, because setting the movement
                // method makes a TextView focusable.
                right_text_mail_con.setMovementMethod(new LinkMovementMethod());
                right_text_mail_con.setFocusable(false);
                // The tag is read by MyURLSpan.onClick. LinkMovementMethod still fires the span's
                // click when the finger lifts after a long press, and the tag makes that one click
                // skip the confirm dialog and clear itself.
                right_text_mail_con.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        view.setTag("longClick");
                        new AlertDialog.Builder(mContext).setItems(new String[]{"複製"},  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only one item is offered, so the index i is not checked; any
                                // choice copies the newline form of the message.
                                copyFromEditText(copy_text_con);
                            }
                        }).show();
                        return true;
                    }
                });


            }else if(contentType.equals("m2")){  // image
                // An image record and a video record share the same picture layout. Here the play
                // overlay is hidden, and the m4 branch shows it.
                right_pic_layout.setVisibility(View.VISIBLE);

                TextView right_pic_is_read      = (TextView) returnView.findViewById(R.id.right_pic_is_read);
                TextView right_pic_people_name  = (TextView) returnView.findViewById(R.id.right_pic_people_name);
                TextView right_pic_call_time    = (TextView) returnView.findViewById(R.id.right_pic_call_time);
                ImageView right_pic_pic_img     = (ImageView) returnView.findViewById(R.id.right_pic_pic_img);
                ImageView right_pic_pic_play    = (ImageView) returnView.findViewById(R.id.right_pic_pic_play);


                // When localimage gives null, the ImageView is cleared instead of keeping
                // whatever it already shows.
                wr = new WeakReference<>(bc.localimage(TalkMessage_ID));
                if(wr.get() != null)
                    right_pic_pic_img.setImageBitmap(wr.get());
                else
                    right_pic_pic_img.setImageDrawable(null);

                right_pic_pic_play.setVisibility(View.GONE);
                if(readCount > 0)
                    right_pic_is_read.setVisibility(View.VISIBLE);
                else
                    right_pic_is_read.setVisibility(View.GONE);

                right_pic_people_name.setVisibility(View.GONE);
                right_pic_call_time.setText(date(create_timestemp));
                right_pic_pic_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The full-size viewer receives the message ID, the file name and the raw
                        // timestamp in seconds as a Long under "date".
                        Intent intent = new Intent(mContext, Show_image.class);
                        intent.putExtra("TalkMessage_ID",TalkMessage_ID);
                        intent.putExtra("file_name",file_name);
                        intent.putExtra("date",create_timestemp);
                        mContext.startActivity(intent);
                    }
                });
            }else if(contentType.equals("m3")){ //voice
                    // The voice bubble hides its download strip and sender name. The label starts
                    // with the recorded length, taken from the latitude key and formatted by the
                    // same seconds formatter the countdown uses.
                    right_voice_layout.setVisibility(View.VISIBLE);
                    LinearLayout right_voice_download_bg    = (LinearLayout) returnView.findViewById(R.id.right_voice_download_bg);
                    TextView right_voice_people_name        = (TextView) returnView.findViewById(R.id.right_voice_people_name);
                    TextView right_voice_is_read            = (TextView) returnView.findViewById(R.id.right_voice_is_read);
                    TextView right_voice_call_time          = (TextView) returnView.findViewById(R.id.right_voice_call_time);
                    final TextView right_voice_call_text    = (TextView) returnView.findViewById(R.id.right_voice_call_text);
                    final ImageView right_voice_voice_icon  = (ImageView) returnView.findViewById(R.id.right_voice_voice_icon);
                    final ImageView right_voice_voice_play  = (ImageView) returnView.findViewById(R.id.right_voice_voice_play);
                    right_voice_download_bg.setVisibility(View.GONE);
                    right_voice_people_name.setVisibility(View.GONE);
                    if(readCount > 0)
                        right_voice_is_read.setVisibility(View.VISIBLE);
                    else
                        right_voice_is_read.setVisibility(View.GONE);

                    right_voice_call_time.setText(date(create_timestemp));
                    right_voice_call_text.setText(new Date_Obj().secTotime(jo.getInt("latitude")));

                    // Three frames of 500 ms each, looping, give one 1.5 s cycle. The same
                    // drawable is put back on the icon whenever playback starts, because the idle
                    // path swaps in a still image.
                    final AnimationDrawable anim = new AnimationDrawable();
                    anim.addFrame(returnView.getResources().getDrawable(R.drawable.icon10_01),500);
                    anim.addFrame(returnView.getResources().getDrawable(R.drawable.icon10_02),500);
                    anim.addFrame(returnView.getResources().getDrawable(R.drawable.icon10_03),500);
                    anim.setOneShot(false);
                    right_voice_voice_icon.setImageDrawable(anim);

                    // Each voice bubble keeps its own MediaPlayer in this listener. A tap has
                    // three states: mp null means load and play, playing means stop and release,
                    // and prepared but idle means replay from the start.
                    right_voice_voice_play.setOnClickListener(new View.OnClickListener() {
                    // Listener fields hold this bubble's playback state: mp is the player or null,
                    // total is the length in milliseconds saved when the file was prepared, and
                    // the handler drives the countdown loop.
                    MediaPlayer mp;
                    int total;
                        Handler handler = new Handler();
                        Runnable updateThread = new Runnable(){
                            //textview 顯示剩餘播放時間
                            @Override
                            public void run() {
                                if(mp != null && mp.isPlaying()){
                                    // Remaining time uses integer division. With a 65,000 ms file
                                    // at position 20,400 the label shows 44 seconds, so any
                                    // partial second is dropped.
                                    int nCurPos = mp.getDuration() - mp.getCurrentPosition();
                                    nCurPos = nCurPos / 1000;
                                    right_voice_call_text.setText(new Date_Obj().secTotime(nCurPos));
                                    //每 100 毫秒更新一次位置
                                    handler.postDelayed(updateThread, 100);
                                }else{
                                    // Reached after playback stops or completes. mp may already be
                                    // released, so the length saved by player() is used. The label
                                    // goes back to the full length and the icons back to the idle
                                    // images.
                                    right_voice_call_text.setText(new Date_Obj().secTotime(total/1000));
                                    right_voice_voice_play.setImageResource(R.drawable.selector_btn11_04);
                                    right_voice_voice_icon.setImageResource(R.drawable.icon10_01);
                                }
                            }
                        };
                        @Override
                        public void onClick(View view) {
                            // With no player yet, the file is looked up under the app's external
                            // music directory as the message ID followed by "big". The request
                            // parameters are built first in either case, but they are only used
                            // when the file is absent.
                            if(mp == null){
                                try{
                                    File files =new File(mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC)+"/"+TalkMessage_ID+"big");
                                    JSONObject params = new JSONObject();
                                    params.put("apikey", sp.getKey());
                                    params.put("action", "get_talk_file");
                                    params.put("talk_message_id", TalkMessage_ID);

                                    if(files.exists()){
                                        player(files);
                                        right_voice_voice_play.setImageResource(R.drawable.selector_btn11_05);
                                    }else{
                                        // When the file is absent, a PostToPath task is started
                                        // with the Files endpoint, the parameters and the target
                                        // path. player() is called from its onPostExecute, so
                                        // playback begins only after that task finishes.
                                        new PostToPath(mContext,global.IMServer+"Files",params,files.getPath()){
                                            @Override
                                            protected void onPostExecute(String result) {
                                                player(files);
                                                right_voice_voice_play.setImageResource(R.drawable.selector_btn11_05);
                                            }
                                        }.execute("");
                                    }
                                }catch ( JSONException e ){
                                    e.printStackTrace();
                                }
                            }else if(mp.isPlaying()){
                                // Stopping releases the player instead of keeping it paused. mp
                                // becomes null, so the next tap reopens the file, and the next
                                // countdown run resets the label to the full length from total.
                                right_voice_voice_play.setImageResource(R.drawable.selector_btn11_04);
                                anim.stop();
                                mp.pause();
                                mp.seekTo(0);
                                mp.release();
                                mp = null;
                            }else{
                                right_voice_voice_play.setImageResource(R.drawable.selector_btn11_05);
                                right_voice_voice_icon.setImageDrawable(anim);
                                anim.start();
                                mp.start();
                                handler.postDelayed(updateThread, 100);
                            }
                        }
                        //播放影音檔案
                        public void player(final File files){
                            // Called only while mp is null, so each bubble holds at most one
                            // MediaPlayer at a time. The completed and exception paths release it
                            // and clear mp.
                            mp = new MediaPlayer();
                            File file = new File(files.getPath());
                            try {
                                FileInputStream fis = new FileInputStream(file);
                                try {
                                    mp.setDataSource(fis.getFD());
                                } finally {
                                    fis.close();
                                }
                                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mediaPlayer) {
                                        handler.postDelayed(updateThread, 100);
                                    }
                                });
                                // On completion the player is rewound and released. mp is
                                // cleared and the next tap loads it again.
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        anim.stop();
                                        mp.pause();
                                        mp.seekTo(0);
                                        mp.release();
                                        mp = null;
                                    }
                                });
                                // Preparing is synchronous, so the length is known at once. With a
                                // 65,000 ms recording, total is 65000 and the reset label reads 65
                                // seconds.
                                mp.prepare();
                                total = mp.getDuration();
                                right_voice_voice_icon.setImageDrawable(anim);
                                anim.start();
                                mp.start();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                mp.release();
                                mp = null;
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                mp.release();
                                mp = null;
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                mp.release();
                                mp = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                                mp.release();
                                mp = null;
                            }
                        }
                    });
            }else if(contentType.equals("m4")){ //video
                // The video branch reuses the right-hand picture layout with its play overlay
                // shown, and the thumbnail comes from the same local lookup as the image branch.
                right_pic_layout.setVisibility(View.VISIBLE);

                TextView right_pic_is_read              = (TextView) returnView.findViewById(R.id.right_pic_is_read);
                TextView right_pic_people_name          = (TextView) returnView.findViewById(R.id.right_pic_people_name);
                TextView right_pic_call_time            = (TextView) returnView.findViewById(R.id.right_pic_call_time);
                ImageView right_pic_pic_img             = (ImageView) returnView.findViewById(R.id.right_pic_pic_img);
                ImageView right_pic_pic_play            = (ImageView) returnView.findViewById(R.id.right_pic_pic_play);


                wr = new WeakReference<>(bc.localimage(TalkMessage_ID));
                if(wr.get() != null)
                    right_pic_pic_img.setImageBitmap(wr.get());
                else
                    right_pic_pic_img.setImageDrawable(null);

                right_pic_pic_play.setVisibility(View.VISIBLE);
                if(readCount > 0)
                    right_pic_is_read.setVisibility(View.VISIBLE);
                else
                    right_pic_is_read.setVisibility(View.GONE);

                right_pic_people_name.setVisibility(View.GONE);
                right_pic_call_time.setText(date(create_timestemp));
                right_pic_pic_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A locally stored video is looked for under the external pictures
                        // directory as the ID followed by "big". If it exists, only its path is
                        // passed to Show_mp4.
                        File files = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/"+TalkMessage_ID+"big");
                        if(files.exists()){
                            Intent intent = new Intent(mContext, Show_mp4.class);
                            intent.putExtra("path", mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/"+TalkMessage_ID+"big");
                            mContext.startActivity(intent);
                        }else{
                            // Without a local copy, Show_mp4 gets a server address that carries
                            // the key, the action and the message ID as query parameters, plus the
                            // file name and ID as separate extras.
                            String path = global.IMServer + "Files?apikey=" + sp.getKey() + "&action=get_talk_file&talk_message_id=" + TalkMessage_ID;
                            Intent intent = new Intent(mContext, Show_mp4.class);
                            intent.putExtra("path",path);
                            intent.putExtra("file_name",file_name);
                            intent.putExtra("TalkMessage_ID",TalkMessage_ID);
                            mContext.startActivity(intent);
                        }

                    }
                });
            }else if(contentType.equals("m6")){ //voip
                // Tapping the call bubble runs four checks in order: blocked by this user, blocked
                // by the other side, no plan allowing calls, and only then a call through
                // Activity_IM.SIPcall. The first check that applies shows its dialog and stops.
                right_phone_layout.setVisibility(View.VISIBLE);

                LinearLayout right_phone_click  = (LinearLayout) returnView.findViewById(R.id.right_phone_click);
                TextView right_phone_is_read    = (TextView) returnView.findViewById(R.id.right_phone_is_read);
                ImageView right_phone_phone_icon = (ImageView) returnView.findViewById(R.id.right_phone_phone_icon);
                TextView right_phone_people_name = (TextView) returnView.findViewById(R.id.right_phone_people_name);
                TextView right_phone_phone_time  = (TextView) returnView.findViewById(R.id.right_phone_phone_time);
                TextView right_phone_phone_text  = (TextView) returnView.findViewById(R.id.right_phone_phone_text);

                right_phone_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(sipCanUse){
                            if (status.isBlock()){//黑名單
                                Dialog_B dialog_b = new Dialog_B(mContext);
                                dialog_b.setMessage(mContext.getResources().getString(R.string.IM_Message_Block2));
                                dialog_b.openTwo(false);
                                // Alpha 178 of 255 gives a black backdrop of about 70 percent
                                // opacity behind each call dialog.
                                dialog_b.setDialogBackgroundColor(Color.argb(178,0,0,0));
                                dialog_b.show();
                            }else if(status.hasBlock){//被加黑名單
                                Dialog_B dialog_b = new Dialog_B(mContext);
                                dialog_b.setMessage("對方暫不接受連絡");
                                dialog_b.openTwo(false);
                                dialog_b.setDialogBackgroundColor(Color.argb(178,0,0,0));
                                dialog_b.show();
                            }else if(!status.isBetweenContract()){//無合約以上方案
                                Dialog_B dialog_b = new Dialog_B(mContext);
                                dialog_b.setMessage(mContext.getResources().getString(R.string.noMessage2));
                                dialog_b.openTwo(false);
                                dialog_b.setDialogBackgroundColor(Color.argb(178,0,0,0));
                                dialog_b.show();
                            }else{//無事
                                Activity_IM.SIPcall();
                            }
                        }
                    }
                });


                right_phone_people_name.setVisibility(View.GONE);
                if(readCount > 0)
                    right_phone_is_read.setVisibility(View.VISIBLE);
                else
                    right_phone_is_read.setVisibility(View.GONE);

                right_phone_phone_time.setText(date(create_timestemp));

                // talk_text is split on "@". With "x@y@03:15" the third part, "03:15", is shown
                // with the answered icon. With "x@00:00" the two-part form yields the missed text,
                // and "first" in the last part counts as missed too.
                String text[] = talkText.split("@");
                // This default covers part counts other than two or three, with the unanswered
                // icon.
                right_phone_phone_text.setText("未接聽");
                right_phone_phone_icon.setImageResource(R.drawable.icon13_02);
                if(text.length == 3){
                    if(text[2].equals("00:00") || text[2].equals("first")){
                        right_phone_phone_text.setText("未接聽");
                        right_phone_phone_icon.setImageResource(R.drawable.icon13_02);

                    }else{
                        right_phone_phone_text.setText(text[2]);
                        right_phone_phone_icon.setImageResource(R.drawable.icon13_01);

                    }
                }else if(text.length == 2){
                    if(text[1].equals("00:00") || text[1].equals("first")){
                        right_phone_phone_text.setText("未接聽");
                        right_phone_phone_icon.setImageResource(R.drawable.icon13_02);

                    }else{
                        right_phone_phone_text.setText(text[1]);
                        right_phone_phone_icon.setImageResource(R.drawable.icon13_01);

                    }
                }
            }else{ //Mail
                // Every content_type other than m1, m2, m3, m4 and m6 lands here and is treated as
                // a mail record whose type is a plain number.
                right_mail_layout.setVisibility(View.VISIBLE);
                TextView right_mail_people_name = (TextView) returnView.findViewById(R.id.right_mail_people_name);
                right_mail_people_name.setVisibility(View.GONE);
                // Despite its name, this variable holds the right-hand mail icon view.
                ImageView left_mail_mail_icon   = (ImageView) returnView.findViewById(R.id.right_mail_mail_icon);
                TextView right_mail_mail_title  = (TextView) returnView.findViewById(R.id.right_mail_mail_title);
                TextView right_mail_mail_sub    = (TextView) returnView.findViewById(R.id.right_mail_mail_sub);
                TextView right_mail_mail_con    = (TextView) returnView.findViewById(R.id.right_mail_mail_con_text);
                TextView right_mail_is_read     = (TextView) returnView.findViewById(R.id.right_mail_is_read);
                TextView right_mail_call_time   = (TextView) returnView.findViewById(R.id.right_mail_call_time);
                String talkText_br = talkText.replace("{{br}}","\n");
                // The text splits at the first {{hr}}, and the body skips its six characters. For
                // "Hi{{br}}there{{hr}}Body", the subject is "Hi", a newline and "there", and the
                // body is "Body".
                String title = talkText_br.substring(0,talkText_br.indexOf("{{hr}}"));
                String con   = talkText_br.substring(talkText_br.indexOf("{{hr}}")+6,talkText_br.length());

                right_mail_mail_title.setText(replyType);
                right_mail_mail_sub.setText(title);
                right_mail_mail_con.setText(con);

                if(readCount > 0)
                    right_mail_is_read.setVisibility(View.VISIBLE);
                else
                    right_mail_is_read.setVisibility(View.GONE);

                right_mail_call_time.setText(date(create_timestemp));

                // The code is parsed from content_type itself. For example, "11" selects mail_11,
                // and "12", "13", "20", "24", "25" and "26" all share mail_12.
                int ct = Integer.parseInt(contentType);

                // Each case ends in break, so no case falls into the next. A code with no case
                // leaves the icon as the layout or an earlier call left it.
                switch (ct){
                    case 0:  {
                        left_mail_mail_icon.setImageResource(R.drawable.mail_00);
                    }
                    break;
                    case  11:  {
                        left_mail_mail_icon.setImageResource(R.drawable.mail_11);
                    }
                    break;
                    case 12:
                    case 13:
                    case 20:
                    case 24:
                    case 25:
                    case 26:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_12);
                    break;
                    case 14:
                    case 15:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_14);
                    break;
                    case 16:
                    case 21:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_21);
                    break;
                    case 17:
                    case 18:
                    case 19:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_17);
                    break;
                    case 22:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_22);
                    break;
                    case 23:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_23);
                    break;
                    case 27:
                    case 28:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_27);
                    break;
                    case 29:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_29);
                    break;
                }
            }


        }catch(JSONException e){
            // A failed read is only printed. The method still returns returnView with whatever the
            // branch had set before the failure.
            e.printStackTrace();
        }catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return returnView;
    }

    /**
     * Fills one left-hand variant in the same way as owntrue. These bubbles have no read marker
     * and the code never reads read_count, so a record without that key still renders here.
     */
    public View ownfalse(JSONObject jo) {
        try {
            final String TalkMessage_ID = jo.getString("TalkMessage_ID");
            final String contentType = jo.getString("content_type");
            final Long create_timestemp = jo.getLong("create_timestamp");
            final String talkText = jo.getString("talk_text");
            final String copy_text_con = talkText.replace("{{br}}","\n");
            final String file_name = jo.getString("file_name");
            final String replyType = jo.getString("reply_type_str");


            // The text pipeline repeats the right-hand one: escape, link each address once in
            // order, reparse, and swap each URLSpan for a MyURLSpan.
            if(contentType.equals("m1")){ //左 Text
                    left_text_layout.setVisibility(View.VISIBLE);
                    TextView left_text_text_con = (TextView) returnView.findViewById(R.id.left_text_text_con);
                    TextView left_text_call_time = (TextView) returnView.findViewById(R.id.left_text_call_time);

                    left_text_call_time.setText(date(create_timestemp));

                    String text1= TextUtils.htmlEncode(copy_text_con);
                    String text= copy_text_con;
                    int from = 0;
                    // As on the right, from moves past each inserted anchor so repeated addresses
                    // link at their own positions.
                    for ( String url : getUrlsInContent(text) ){
                        String encodedUrl = TextUtils.htmlEncode(url);
                        String anchor = "<a href='"+encodedUrl+"'>"+encodedUrl+"</a>";
                        int at = text1.indexOf(encodedUrl, from);
                        text1 = text1.substring(0, at) + anchor + text1.substring(at + encodedUrl.length());
                        from = at + anchor.length();
                    }


                    // In this block the local sp is the parsed text and hides the field of the
                    // same name.
                    Spannable sp = (Spannable) Html.fromHtml(text1);
                    URLSpan[] urls = sp.getSpans(0, sp.length(), URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(sp);
                    style.clearSpans();
                    for (URLSpan url : urls) {
                        MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                        style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }



                    left_text_text_con.setText(style);
                    left_text_text_con.setMovementMethod(new LinkMovementMethod());
                    left_text_text_con.setFocusable(false);
                    // The long press marks the view so the span click fired on release is skipped
                    // once, then offers the single copy item.
                    left_text_text_con.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            view.setTag("longClick");
                            new AlertDialog.Builder(mContext).setItems(new String[]{"複製"},  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    copyFromEditText(copy_text_con);
                                }
                            }).show();
                            return true;
                        }
                    });
            }else if(contentType.equals("m2")){ //image
                // The left image shows the local thumbnail when one exists and clears the view
                // otherwise. A tap opens Show_image with the same three extras as the right side.
                left_pic_layout.setVisibility(View.VISIBLE);
                TextView left_pic_call_time = (TextView) returnView.findViewById(R.id.left_pic_call_time);
                ImageView left_pic_pic_img = (ImageView) returnView.findViewById(R.id.left_pic_pic_img);
                ImageView left_pic_pic_play = (ImageView) returnView.findViewById(R.id.left_pic_pic_play);
                left_pic_pic_play.setVisibility(View.GONE);
                wr = new WeakReference<>(bc.localimage(TalkMessage_ID));
                if(wr.get() != null)
                    left_pic_pic_img.setImageBitmap(wr.get());
                else
                    left_pic_pic_img.setImageDrawable(null);
                left_pic_call_time.setText(date(create_timestemp));
                left_pic_pic_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, Show_image.class);
                        intent.putExtra("TalkMessage_ID",TalkMessage_ID);
                        intent.putExtra("file_name",file_name);
                        intent.putExtra("date",create_timestemp);
                        mContext.startActivity(intent);
                    }
                });

            }else if(contentType.equals("m3")){ //左 voice
                // The left voice bubble has no download strip, sender name or read marker to hide.
                // The label, animation and player behave as in the right-hand voice bubble.
                left_voice_layout.setVisibility(View.VISIBLE);
                TextView left_voice_call_time = (TextView) returnView.findViewById(R.id.left_voice_call_time);
                final TextView left_voice_call_text = (TextView) returnView.findViewById(R.id.left_voice_call_text);
                final ImageView left_voice_voice_icon = (ImageView) returnView.findViewById(R.id.left_voice_voice_icon);
                final ImageView left_voice_voice_play = (ImageView) returnView.findViewById(R.id.left_voice_voice_play);
                left_voice_call_time.setText(date(create_timestemp));
                left_voice_call_text.setText(new Date_Obj().secTotime(jo.getInt("latitude")));

                final AnimationDrawable anim = new AnimationDrawable();
                anim.addFrame(returnView.getResources().getDrawable(R.drawable.icon10_01),500);
                anim.addFrame(returnView.getResources().getDrawable(R.drawable.icon10_02),500);
                anim.addFrame(returnView.getResources().getDrawable(R.drawable.icon10_03),500);
                anim.setOneShot(false);
                left_voice_voice_icon.setImageDrawable(anim);
                // Same three-state player as the right-hand voice bubble: load, stop and release,
                // or replay. This bubble has its own MediaPlayer and handler.
                left_voice_voice_play.setOnClickListener(new View.OnClickListener() {
                    MediaPlayer mp;
                    int total;
                    Handler handler = new Handler();
                    Runnable updateThread = new Runnable(){
                        //textview 顯示剩餘播放時間
                        @Override
                        public void run() {
                            if(mp != null && mp.isPlaying()){
                                // Same countdown as the right side. For example, 30,000 ms total
                                // at 12,500 ms played leaves 17,500, which shows as 17 seconds.
                                int nCurPos = mp.getDuration() - mp.getCurrentPosition();
                                nCurPos = nCurPos / 1000;
                                left_voice_call_text.setText(new Date_Obj().secTotime(nCurPos));
                                //每 100 毫秒更新一次位置
                                handler.postDelayed(updateThread, 100);
                            }else{
                                // As on the right-hand side, mp may already be released here, so
                                // the length saved by player() is used.
                                left_voice_voice_play.setImageResource(R.drawable.selector_btn11_04);
                                left_voice_call_text.setText(new Date_Obj().secTotime(total/1000));
                                left_voice_voice_icon.setImageResource(R.drawable.icon10_01);
                            }
                        }
                    };

                    @Override
                    public void onClick(View view) {
                       // The whole tap handler sits inside the try, so a failure while building
                       // the request parameters abandons the tap with mp still null.
                       try {
                           if (mp == null) {
                               File files = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/" + TalkMessage_ID+"big");
                               JSONObject params = new JSONObject();
                               params.put("apikey", sp.getKey());
                               params.put("action", "get_talk_file");
                               params.put("talk_message_id", TalkMessage_ID);
                               // Here the play button changes before player() runs, the reverse of
                               // the right-hand order. The result is the same button image either
                               // way.
                               if (files.exists()){
                                   left_voice_voice_play.setImageResource(R.drawable.selector_btn11_05);
                                   player(files);
                               } else {
                                   new PostToPath(mContext, global.IMServer + "Files", params, files.getPath()) {
                                       @Override
                                       protected void onPostExecute(String result) {
                                           player(files);
                                           left_voice_voice_play.setImageResource(R.drawable.selector_btn11_05);
                                       }
                                   }.execute("");
                               }
                           } else if (mp.isPlaying()) {
                               left_voice_voice_play.setImageResource(R.drawable.selector_btn11_04);
                               anim.stop();
                               mp.pause();
                               mp.seekTo(0);
                               mp.release();
                               mp = null;
                           } else {
                               left_voice_voice_play.setImageResource(R.drawable.selector_btn11_05);
                               left_voice_voice_icon.setImageDrawable(anim);
                               anim.start();
                               mp.start();
                               handler.postDelayed(updateThread, 100);
                           }
                       }catch(JSONException e){
                           e.printStackTrace();
                       }
                    }
                    // Builds a fresh player for the file, prepares it synchronously, saves its
                    // length in total and starts it along with the animation. Every failure
                    // releases it and sets mp back to null.
                    public void player(final File files) {
                        mp = new MediaPlayer();
                        File file = new File(files.getPath());
                        try {
                            FileInputStream fis = new FileInputStream(file);
                            try {
                                mp.setDataSource(fis.getFD());
                            } finally {
                                fis.close();
                            }
                            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    handler.postDelayed(updateThread, 100);
                                }
                            });
                            // The player is rewound and then released, so the next tap loads it
                            // again.
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    anim.stop();
                                    mp.pause();
                                    mp.seekTo(0);
                                    mp.release();
                                    mp = null;
                                }
                            });
                            // The prepared listener posts the first countdown step, and total
                            // keeps the length for the reset label after the player is released.
                            mp.prepare();
                            total = mp.getDuration();
                            left_voice_voice_icon.setImageDrawable(anim);
                            anim.start();
                            mp.start();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            mp.release();
                            mp = null;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            mp.release();
                            mp = null;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            mp.release();
                            mp = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            mp.release();
                            mp = null;
                        }
                    }
                });
            }else if(contentType.equals("m4")){
                // The left video branch shares the left picture layout with images and shows the
                // play overlay over the thumbnail.
                left_pic_layout.setVisibility(View.VISIBLE);
                TextView left_pic_call_time = (TextView) returnView.findViewById(R.id.left_pic_call_time);
                ImageView left_pic_pic_img = (ImageView) returnView.findViewById(R.id.left_pic_pic_img);
                ImageView left_pic_pic_play = (ImageView) returnView.findViewById(R.id.left_pic_pic_play);

                wr = new WeakReference<>(bc.localimage(TalkMessage_ID));
                if(wr.get() != null)
                    left_pic_pic_img.setImageBitmap(wr.get());
                else
                    left_pic_pic_img.setImageDrawable(null);
                left_pic_pic_play.setVisibility(View.VISIBLE);
                left_pic_call_time.setText(date(create_timestemp));
                left_pic_pic_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the stored file exists, its own path is passed. Otherwise Show_mp4
                        // gets the server address with the key and ID, plus the file name and ID
                        // extras.
                        File files = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+"/"+TalkMessage_ID+"big");
                        if(files.exists()){
                            Intent intent = new Intent(mContext, Show_mp4.class);
                            intent.putExtra("path", files.getPath());
                            mContext.startActivity(intent);
                        }else{
                            String path =global.IMServer+"Files?apikey="+sp.getKey()+"&action=get_talk_file&talk_message_id="+TalkMessage_ID;
                            Intent intent = new Intent(mContext, Show_mp4.class);
                            intent.putExtra("path",path);
                            intent.putExtra("file_name",file_name);
                            intent.putExtra("TalkMessage_ID",TalkMessage_ID);
                            mContext.startActivity(intent);}


                    }
                });

            }else if(contentType.equals("m6")){ //左 voip
                // The call bubble uses the same four ordered checks as the right side and does
                // nothing while calls are turned off.
                left_phone_layout.setVisibility(View.VISIBLE);
                LinearLayout left_phone_click  = (LinearLayout) returnView.findViewById(R.id.left_phone_click);
                ImageView left_phone_phone_icon = (ImageView) returnView.findViewById(R.id.left_phone_phone_icon);
                TextView left_phone_phone_time = (TextView) returnView.findViewById(R.id.left_phone_phone_time);
                TextView left_phone_phone_text = (TextView) returnView.findViewById(R.id.left_phone_phone_text);

                left_phone_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(sipCanUse){
                            if (status.isBlock()){//黑名單
                                Dialog_B dialog_b = new Dialog_B(mContext);
                                dialog_b.setMessage(mContext.getResources().getString(R.string.IM_Message_Block2));
                                dialog_b.openTwo(false);
                                dialog_b.setDialogBackgroundColor(Color.argb(178,0,0,0));
                                dialog_b.show();
                            }else if(status.hasBlock){//被加黑名單
                                Dialog_B dialog_b = new Dialog_B(mContext);
                                dialog_b.setMessage("對方暫不接受連絡");
                                dialog_b.openTwo(false);
                                dialog_b.setDialogBackgroundColor(Color.argb(178,0,0,0));
                                dialog_b.show();
                            }else if(!status.isBetweenContract()){//無合約以上方案
                                Dialog_B dialog_b = new Dialog_B(mContext);
                                dialog_b.setMessage(mContext.getResources().getString(R.string.noMessage2));
                                dialog_b.openTwo(false);
                                dialog_b.setDialogBackgroundColor(Color.argb(178,0,0,0));
                                dialog_b.show();
                            }else{//無事
                                Activity_IM.SIPcall();
                            }
                        }
                    }
                });

                left_phone_phone_time.setText(date(create_timestemp));

                // The split rules match the right-hand side. For part counts other than two or
                // three, the unanswered text and icon are shown.
                String text[] = talkText.split("@");
                // The left side uses its own missed-call text but the same split rules. For
                // "x@y@first", the missed text and icon stay.
                left_phone_phone_text.setText("未接來電");
                left_phone_phone_icon.setImageResource(R.drawable.icon13_02);
                if(text.length == 3){
                    if(text[2].equals("00:00") || text[2].equals("first")){
                        left_phone_phone_text.setText("未接來電");
                        left_phone_phone_icon.setImageResource(R.drawable.icon13_02);

                    }else{
                        left_phone_phone_text.setText(text[2]);
                        left_phone_phone_icon.setImageResource(R.drawable.icon13_01);
                    }
                }else if(text.length == 2){
                    if(text[1].equals("00:00") || text[1].equals("first")){
                        left_phone_phone_text.setText("未接來電");
                        left_phone_phone_icon.setImageResource(R.drawable.icon13_02);

                    }else{
                        left_phone_phone_text.setText(text[1]);
                        left_phone_phone_icon.setImageResource(R.drawable.icon13_01);
                    }
                }
            }else{ //left Mail
                // As on the right, a left record with an unlisted content_type is read as mail,
                // and its subject and body are split at the first {{hr}}.
                left_mail_layout.setVisibility(View.VISIBLE);
                ImageView left_mail_mail_icon   = (ImageView) returnView.findViewById(R.id.left_mail_mail_icon);
                TextView left_mail_mail_title   = (TextView) returnView.findViewById(R.id.left_mail_mail_title);
                TextView left_mail_mail_con     = (TextView) returnView.findViewById(R.id.left_mail_mail_con);
                TextView left_mail_mail_con_text = (TextView) returnView.findViewById(R.id.left_mail_mail_con_text);
                TextView left_mail_call_time    = (TextView) returnView.findViewById(R.id.left_mail_call_time);
                String talkText_br = talkText.replace("{{br}}","\n");
                // For "A{{hr}}B{{br}}C", the subject is "A" and the body is "B", a newline and
                // "C".
                String title = talkText_br.substring(0,talkText_br.indexOf("{{hr}}"));
                String con   = talkText_br.substring(talkText_br.indexOf("{{hr}}")+6,talkText_br.length());

                left_mail_mail_title.setText(replyType);
                left_mail_mail_con.setText(title);
                left_mail_mail_con_text.setText(con);
                left_mail_call_time.setText(date(create_timestemp));

                // Left mail codes use their own table, for example 130 and 139 both map to
                // mail_130. Codes with no case keep the current icon.
                int ct = Integer.parseInt(contentType);

                switch (ct){
                    case  0: {
                        left_mail_mail_icon.setImageResource(R.drawable.mail_0);
                    }
                    break;
                    case 130:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_130);
                    break;
                    case 131:
                    case 132:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_132);
                    break;
                    case 171:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_171);
                    break;
                    case 133:
                    case 134:
                    case 161:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_133);
                    break;
                    case 136:
                    case 149:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_136);
                    break;
                    case 137:
                    case 138:
                    case 151:
                    case 152:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_137);
                    break;
                    case 139:
                    case 143:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_130);
                    break;
                    case 140:
                    case 141:
                    case 144:
                    case 145:
                    case 147:
                    case 148:
                    case 153:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_132);
                    break;
                    case 142:
                    case 146:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_133);
                    break;
                    case 150:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_150);
                    break;
                    case 154:
                        left_mail_mail_icon.setImageResource(R.drawable.mail_154);
                    break;

                }
            }

        }catch(JSONException e){
            e.printStackTrace();
        }catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return returnView;
    }

    /**
     * The clipboard manager is looked up once and kept in mClipboard. Each call replaces the
     * primary clip with the given text under a fixed label.
     */
    private void copyFromEditText(String copy) {
        if (mClipboard == null) {
            mClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        // The copied text is the raw message with real newlines, not the escaped HTML form.
        ClipData clip = ClipData.newPlainText("sample_copy_text", copy);
        mClipboard.setPrimaryClip(clip);
    }

    /**
     * Returns every match in order of appearance, including repeats, and an empty list when the
     * content holds no address. The link loops above rely on that order.
     */
    public List<String> getUrlsInContent(String content) {
        List<String> result = new ArrayList<String>();
        Matcher m = Pattern.compile("(http|https|HTTP|HTTPS)://[0-9A-Za-z:/[-]_#[?][=][.][&][%]]*").matcher(content);
        while (m.find()) {
            result.add(m.group());
        }
        return result;
    }

    /**
     * Takes a time in seconds and returns it as a 24-hour "HH:mm" string in the device's default
     * time zone. The date part is dropped.
     */
    public String date(long deta){
        Calendar calendar=Calendar.getInstance();
        // The value is converted to milliseconds for Calendar. For example, 45296 becomes
        // 45,296,000 ms, which is 12:34 in UTC.
        calendar.setTimeInMillis(deta*1000);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(calendar.getTime());
    }

    /**
     * Link span that asks before leaving the app. The address is kept by URLSpan and read back
     * only when the user confirms.
     */
    private class MyURLSpan extends URLSpan {
        public MyURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View view) {
            // A non-null tag means this click came from the release of a long press. The tag is
            // cleared so the next real tap shows the dialog.
            if(view.getTag() != null){
                view.setTag(null);
            }else{
                // Both the title and the detail text ask whether to open the page outside the app,
                // and the two-button form lets the user confirm or cancel.
                Dialog_B dialog_b = new CustomDialog_B(mContext);
                dialog_b.setMessage("離開「Sample找工作」?");
                dialog_b.setMessage2("此頁面正嘗試在「Sample找工作」以外開啟網頁，確定要開啟嗎？");
                dialog_b.setDialogBackgroundColor(Color.argb(178,0,0,0));
                dialog_b.openTwo(true);
                dialog_b.show();
            }
        }

        /**
         * Inner dialog subclass bound to its span, so the confirm button knows which address to
         * open.
         */
        class CustomDialog_B extends Dialog_B{

            public CustomDialog_B(Context context){
                super(context);
            }

            @Override
            protected void ok_BtnkListener() {
                super.ok_BtnkListener();
                // MyURLSpan.super reaches URLSpan.getURL for the enclosing span. An ACTION_VIEW
                // intent with that URI is then started from the row's context.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(MyURLSpan.super.getURL()));
                mContext.startActivity(i);
            }

            /**
             * Cancel only runs the parent behaviour, and nothing is opened.
             */
            @Override
            protected void cancal_BtnListener() {
                super.cancal_BtnListener();
            }
        }
    }

}
