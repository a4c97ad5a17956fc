package com.dorbeDor.GoodWork;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorbeDor.GoodWork.Adapter.HistoryAdapter;
import com.dorbeDor.GoodWork.Models.Result_Select;
import com.dorbeDor.Search.Dialog_Search_Company_Deatil;
import com.dorbeDor.Search.Dialog_Search_Result_Deatil;
import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.Tool.open_browser_webview;
import com.dorbeDor.global.global;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job search screen that shows a special area banner in one of two layouts. Taps on the banner
 * open company details or result details, or start a new search.
 */
public class Activity_FindJob extends AppManager implements View.OnClickListener, Interface_View_Loading, HistoryAdapter.OnDeleteClickListener, HistoryAdapter.OnListEmptyListener {

    ImageView search3_banner_image;
    LinearLayout L_search4_banner;
    ImageView L_search4_banner_bg;//背景
    ImageView L_search4_banner_title;//標題
    ImageView L_search4_banner_first;
    ImageView L_search4_banner_second;
    ImageView L_search4_banner_third;
    TextView first_place_name;
    TextView second_place_name;
    TextView third_place_name;

    JSONArray Work_jsonArray;
    JSONArray Job_jsonArray;

    /**
     * Rebuilt from Work_jsonArray when a ranked place is tapped with jsa_apply "w_mode".
     */
    List<Result_Select> workResultList = new ArrayList<>();
    /**
     * Rebuilt from Job_jsonArray when a ranked place is tapped with jsa_apply "j_mode".
     */
    List<Result_Select> jobResultList = new ArrayList<>();

    int under_totalPage;
    PageAction pageAction = PageAction.CHANGE;

    /**
     * Only "1" and "2" show a banner; any other value hides both.
     */
    private String jsa_the_type = "";//類型1:單一圖片 類型2:底圖 + 標題圖 + 排名數字

    /**
     * Indexed by rank position 0 to 2, in step with jsa_job_mode2.
     */
    private String[] jsa_t3;
    /**
     * Indexed by rank position 0 to 2. Holds the company id, code or value passed on when that
     * place is tapped.
     */
    private String[] jsa_t2;

    private String jsa_img_name;//單一Banner類型
    private String jsa_img_path;
    private String  jsa_the_url;//單一Banner類型

    private String jsa_apply;

    /**
     * Needs at least five entries for the type 2 banner. Each entry is a file name joined to
     * jsa_img_path with "/".
     */
    private String[] jsa_adv_title;//陣列: 底圖src、透明標題src、排名數字src、排名數字src...等
    private String[] jsa_job_mode2;//陣列: 3個地點名稱

    /**
     * Written by the background image callback and read by the title image callback. It stays 0
     * until the first background load finishes.
     */
    private int bgHeight = 0;//底圖顯示高度



    /**
     * Static, so the value is shared by every instance of this screen. Only 1 lets either banner
     * show.
     */
    public static int FunctionSet;
    /**
     * Both banner types require this to be true before they show.
     */
    boolean showSpecialArea = false;//是否有效顯示專區設定

    public void SetProjectBanner(){
        if (global.isTesting) Log.e("yabelobe", "進入 SetProjectBanner() " );
        // Returns before any Glide call, because Glide.with on a destroyed activity throws. Both
        // banners are hidden.
        if (global.isDestroy(this)) {
            search3_banner_image.setVisibility(View.GONE);
            L_search4_banner.setVisibility(View.GONE);
            return;
        }
        if (global.isTesting) Log.e("yabelobe", "showSpecialArea: " + showSpecialArea);
        if (global.isTesting) Log.e("yabelobe", "jsa_the_type: " + jsa_the_type );
        // The literal is on the left, so a null or unknown type falls through to the last branch
        // and hides both banners.
        if ("1".equals(jsa_the_type)) {

            //開啟連結
            search3_banner_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens jsa_the_url as it is at tap time.
                    new open_browser_webview(Activity_FindJob.this,jsa_the_url);
                }
            });

            String check_url = jsa_img_path + "/" + jsa_img_name;

            if (global.isTesting) Log.e("yabelobe", "專區Banner 單一圖片: " + check_url );

            // Loaded as a bitmap into a custom target so the image's pixel size is known before
            // the view is sized.
            Glide
                    .with(this)
                    .asBitmap()
                    .load(check_url)
                    .into(new CustomTarget<Bitmap>() {
                        @Override public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {

                            //取得圖片原始長寬
                            int imgWidth = resource.getWidth();
                            int imgHeight = resource.getHeight();

                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);

                            int padding = 0;

                            int width = dm.widthPixels - padding;
                            // The float cast keeps the aspect ratio fractional. In int arithmetic
                            // 250 / 1000 would be 0, and the banner would collapse to height 0.
                            // Example: a 1000 by 250 image on a 1080 pixel wide screen gives 1080
                            // * 0.25 = 270. The banner always spans the full screen width, since
                            // padding is 0.
                            int height = (int) (width * (((float)imgHeight) / imgWidth));
                            RelativeLayout.LayoutParams iv_params = new RelativeLayout.LayoutParams(width, height);

                            search3_banner_image.setLayoutParams(iv_params);
                            search3_banner_image.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {}
                    });

            // Visibility is set at once, before the image arrives. The tap listener above is
            // attached even when the banner stays hidden.
            if (FunctionSet == 1 && showSpecialArea) {//一般專區有效顯示狀態
                search3_banner_image.setVisibility(View.VISIBLE);
                L_search4_banner.setVisibility(View.GONE);
            }else {
                search3_banner_image.setVisibility(View.GONE);
                L_search4_banner.setVisibility(View.GONE);
            }

        }else if ("2".equals(jsa_the_type)) {

                // Only jsa_job_mode2 is length-checked here. The click handlers below also index
                // jsa_t2 and jsa_t3 at 0 to 2, so those arrays need at least three entries too, or
                // a click throws. When this check fails, only the ranking banner is hidden, and
                // the single banner image keeps whatever visibility it had.
                if (jsa_job_mode2.length >= 3 && showSpecialArea ) {
                    first_place_name.setText(jsa_job_mode2[0]);
                    second_place_name.setText(jsa_job_mode2[1]);
                    third_place_name.setText(jsa_job_mode2[2]);

                    //1
                    first_place_name.setOnClickListener(new View.OnClickListener() {
                        // The handlers read jsa_apply, jsa_t2, jsa_t3 and the JSON arrays when
                        // clicked, not when registered. Changes to those fields after this method
                        // runs therefore affect taps on a banner already shown.
                        @Override
                        public void onClick(View v) {
                            // Dispatch on jsa_apply. "p_id" opens company details for jsa_t2[0].
                            // "j_mode" and "w_mode" rebuild the matching selection list and rerun
                            // the search. Any other value, including null, opens the result dialog
                            // with jsa_t3[0] and jsa_t2[0]. The second and third handlers follow
                            // the same steps with indexes 1 and 2.
                            if ("p_id".equals(jsa_apply)) {//apply_column ( 要操作的欄位 => 判斷要用哪個欄位做操作 )
                                String click_the_ID = jsa_t2[0];
                                Dialog_Search_Company_Deatil dialog = new Dialog_Search_Company_Deatil(Activity_FindJob.this, click_the_ID, true, "");
                                dialog.show();
                                return;
                            }
                            if ("j_mode".equals(jsa_apply)) {
                                try {

                                    // Cleared first so the search uses only this rank's code.
                                    // Every list_2 entry whose code equals jsa_t2[0] is added, so
                                    // a code found under several groups yields several entries,
                                    // and no match leaves the list empty. A JSONException stops
                                    // the scan, keeps what was added so far and still runs the
                                    // search.
                                    jobResultList.clear();

                                    for (int i = 0; i < Job_jsonArray.length(); i++) {
                                        JSONObject object = Job_jsonArray.getJSONObject(i);
                                        JSONArray list_2 = object.getJSONArray("list_2");
                                        for (int j = 0; j < list_2.length(); j++) {
                                            JSONObject level_2_object = list_2.getJSONObject(j);
                                            if (level_2_object.getString("code").equals(jsa_t2[0])) {
                                                jobResultList.add(new Result_Select(
                                                        Job_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Job_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")
                                                ));
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                under_totalPage = 1;
                                setSearch_text();

                                pageAction = PageAction.CHANGE;
                                postJobListSearch(true);
                                return;
                            }

                            if ("w_mode".equals(jsa_apply)) {
                                try {

                                    // Same rebuild as the j_mode branch, applied to Work_jsonArray
                                    // and workResultList.
                                    workResultList.clear();

                                    for (int i = 0; i < Work_jsonArray.length(); i++) {
                                        JSONObject object = Work_jsonArray.getJSONObject(i);
                                        JSONArray list_2 = object.getJSONArray("list_2");
                                        for (int j = 0; j < list_2.length(); j++) {
                                            JSONObject level_2_object = list_2.getJSONObject(j);
                                            if (level_2_object.getString("code").equals(jsa_t2[0])) {
                                                workResultList.add(new Result_Select(
                                                        Work_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Work_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")
                                                ));
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                under_totalPage = 1;
                                setSearch_text();

                                pageAction = PageAction.CHANGE;
                                postJobListSearch(true);
                                return;
                            }
                            //apply_column 既非 w_mode 也非 j_mode 的類型

                            String the_t3 = jsa_t3[0];
                            String the_t2 = jsa_t2[0];
                            Dialog_Search_Result_Deatil dialog = new Dialog_Search_Result_Deatil(Activity_FindJob.this, the_t3, the_t2, "", "pushJob") {
                                @Override
                                public void close_Dialog() {

                                }

                                @Override
                                public void notifyDataSetChanging(String result, boolean is_extra) {
                                }
                            };
                            dialog.show();
                        }
                    });
                    //2
                    second_place_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("p_id".equals(jsa_apply)) {//apply_column ( 要操作的欄位 => 判斷要用哪個欄位做操作 )
                                String click_the_ID = jsa_t2[1];
                                Dialog_Search_Company_Deatil dialog = new Dialog_Search_Company_Deatil(Activity_FindJob.this, click_the_ID, true, "");
                                dialog.show();
                                return;
                            }
                            if ("j_mode".equals(jsa_apply)) {
                                try {

                                    jobResultList.clear();

                                    for (int i = 0; i < Job_jsonArray.length(); i++) {
                                        JSONObject object = Job_jsonArray.getJSONObject(i);
                                        JSONArray list_2 = object.getJSONArray("list_2");
                                        for (int j = 0; j < list_2.length(); j++) {
                                            JSONObject level_2_object = list_2.getJSONObject(j);
                                            if (level_2_object.getString("code").equals(jsa_t2[1])) {
                                                jobResultList.add(new Result_Select(
                                                        Job_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Job_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")
                                                ));
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                setSearch_text();

                                pageAction = PageAction.CHANGE;
                                postJobListSearch(true);
                                return;
                            }

                            if ("w_mode".equals(jsa_apply)) {
                                try {

                                    workResultList.clear();

                                    for (int i = 0; i < Work_jsonArray.length(); i++) {
                                        JSONObject object = Work_jsonArray.getJSONObject(i);
                                        JSONArray list_2 = object.getJSONArray("list_2");
                                        for (int j = 0; j < list_2.length(); j++) {
                                            JSONObject level_2_object = list_2.getJSONObject(j);
                                            if (level_2_object.getString("code").equals(jsa_t2[1])) {
                                                workResultList.add(new Result_Select(
                                                        Work_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Work_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")
                                                ));
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                setSearch_text();

                                pageAction = PageAction.CHANGE;
                                postJobListSearch(true);
                                return;
                            }
                            //apply_column 既非 w_mode 也非 j_mode 的類型

                            String the_t3 = jsa_t3[1];
                            String the_t2 = jsa_t2[1];
                            Dialog_Search_Result_Deatil dialog = new Dialog_Search_Result_Deatil(Activity_FindJob.this, the_t3, the_t2, "", "pushJob") {
                                @Override
                                public void close_Dialog() {

                                }

                                @Override
                                public void notifyDataSetChanging(String result, boolean is_extra) {
                                }
                            };
                            dialog.show();
                        }
                    });
                    //3
                    third_place_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("p_id".equals(jsa_apply)) {//apply_column ( 要操作的欄位 => 判斷要用哪個欄位做操作 )
                                String click_the_ID = jsa_t2[2];
                                Dialog_Search_Company_Deatil dialog = new Dialog_Search_Company_Deatil(Activity_FindJob.this, click_the_ID, true, "");
                                dialog.show();
                                return;
                            }
                            if ("j_mode".equals(jsa_apply)) {
                                try {

                                    jobResultList.clear();

                                    for (int i = 0; i < Job_jsonArray.length(); i++) {
                                        JSONObject object = Job_jsonArray.getJSONObject(i);
                                        JSONArray list_2 = object.getJSONArray("list_2");
                                        for (int j = 0; j < list_2.length(); j++) {
                                            JSONObject level_2_object = list_2.getJSONObject(j);
                                            if (level_2_object.getString("code").equals(jsa_t2[2])) {
                                                jobResultList.add(new Result_Select(
                                                        Job_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Job_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")
                                                ));
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                setSearch_text();

                                pageAction = PageAction.CHANGE;
                                postJobListSearch(true);
                                return;
                            }

                            if ("w_mode".equals(jsa_apply)) {
                                try {

                                    workResultList.clear();

                                    for (int i = 0; i < Work_jsonArray.length(); i++) {
                                        JSONObject object = Work_jsonArray.getJSONObject(i);
                                        JSONArray list_2 = object.getJSONArray("list_2");
                                        for (int j = 0; j < list_2.length(); j++) {
                                            JSONObject level_2_object = list_2.getJSONObject(j);
                                            if (level_2_object.getString("code").equals(jsa_t2[2])) {
                                                workResultList.add(new Result_Select(
                                                        Work_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("level_2_name"),
                                                        Work_jsonArray.getJSONObject(i).getJSONArray("list_2").getJSONObject(j).getString("code")
                                                ));
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                setSearch_text();

                                pageAction = PageAction.CHANGE;
                                postJobListSearch(true);
                                return;
                            }
                            //apply_column 既非 w_mode 也非 j_mode 的類型

                            String the_t3 = jsa_t3[2];
                            String the_t2 = jsa_t2[2];
                            Dialog_Search_Result_Deatil dialog = new Dialog_Search_Result_Deatil(Activity_FindJob.this, the_t3, the_t2, "", "pushJob") {
                                @Override
                                public void close_Dialog() {

                                }

                                @Override
                                public void notifyDataSetChanging(String result, boolean is_extra) {
                                }
                            };
                            dialog.show();
                        }
                    });


                            // Indexes 0 to 4 of jsa_adv_title are read below: the background, the
                            // title overlay and three rank number images. With fewer than five
                            // entries this returns after the place names and click handlers are
                            // already set. It also leaves the single banner image's visibility
                            // unchanged.
                            if (jsa_adv_title.length < 5) {//沒有達到5張以上圖片
                                L_search4_banner.setVisibility(View.GONE);
                                return;
                            }
                            String check_url = jsa_img_path + "/" + jsa_adv_title[0];
                            if (global.isTesting) Log.e("yabelobe", "專區Banner 底圖: " + check_url );
                            Glide
                                    .with(this)
                                    .asBitmap()
                                    .load(check_url)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                            //取得圖片原始長寬
                                            int imgWidth = resource.getWidth();
                                            int imgHeight = resource.getHeight();

                                            DisplayMetrics dm = new DisplayMetrics();
                                            getWindowManager().getDefaultDisplay().getMetrics(dm);

                                            int padding = 0;

                                            int width = dm.widthPixels - padding;
                                            // Same full-width scaling as the single banner. The
                                            // result also sets the title size through bgHeight.
                                            int height = (int) (width * (((float)imgHeight) / imgWidth));

                                            // Stored for the title image callback, which sizes the
                                            // title to half of this height.
                                            bgHeight = height;

                                            RelativeLayout.LayoutParams iv_params = new RelativeLayout.LayoutParams(width, height);

                                            L_search4_banner_bg.setLayoutParams(iv_params);
                                            L_search4_banner_bg.setImageBitmap(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {}
                                    });

                            /* #####################################################
                            * 透明標題圖片
                            ======================================================*/
                            check_url = jsa_img_path + "/" + jsa_adv_title[1];
                            if (global.isTesting) Log.e("yabelobe", "專區Banner 覆蓋標題圖: " + check_url );
                            Glide
                                    .with(this)
                                    .asBitmap()
                                    .load(check_url)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {

                                            //取得圖片原始長寬
                                            int imgWidth = resource.getWidth();
                                            int imgHeight = resource.getHeight();

                                            // The title is sized from bgHeight, which only the
                                            // background image callback writes. The two loads
                                            // finish independently, so if this callback runs first
                                            // it uses the value left from before. On the first
                                            // load that value is 0, and the title gets a 0 by 0
                                            // size. Example: bgHeight 270 gives a height of 135,
                                            // and a 400 by 100 title image then gets a width of
                                            // 135 * 4.0 = 540.
                                            int halfToBgHeight = (int) (bgHeight * 0.5);
                                            int width = (int) (halfToBgHeight * (((float)imgWidth) / imgHeight));
                                            int height = halfToBgHeight;

                                            RelativeLayout.LayoutParams iv_params = new RelativeLayout.LayoutParams(width, height);

                                            L_search4_banner_title.setLayoutParams(iv_params);
                                            L_search4_banner_title.setImageBitmap(resource);

                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {}
                                    });


                            /* #####################################################
                            * 圖片: 排名數字1
                            ======================================================*/
                            check_url = jsa_img_path + "/" + jsa_adv_title[2];
                            if (global.isTesting) Log.e("yabelobe", "專區Banner 排名數字1: " + check_url );
                            // The rank number images go straight into their views with fitCenter,
                            // without the custom sizing used for the background and title.
                            Glide
                                    .with(this)
                                    .load(check_url)
                                    .fitCenter()
                                    .into(L_search4_banner_first);

                            /* #####################################################
                             * 圖片: 排名數字2
                             ======================================================*/
                            check_url = jsa_img_path + "/" + jsa_adv_title[3];
                            if (global.isTesting) Log.e("yabelobe", "專區Banner 排名數字2: " + check_url );
                            Glide
                                    .with(this)
                                    .load(check_url)
                                    .fitCenter()
                                    .into(L_search4_banner_second);

                            /* #####################################################
                             * 圖片: 排名數字3
                             ======================================================*/
                            check_url = jsa_img_path + "/" + jsa_adv_title[4];
                            if (global.isTesting) Log.e("yabelobe", "專區Banner 排名數字3: " + check_url );
                            Glide
                                    .with(this)
                                    .load(check_url)
                                    .fitCenter()
                                    .into(L_search4_banner_third);

                            // showSpecialArea is not tested here because the check above already
                            // required it.
                            if (FunctionSet == 1) {//一般專區有效顯示狀態
                                search3_banner_image.setVisibility(View.GONE);
                                L_search4_banner.setVisibility(View.VISIBLE);
                            }else {
                                search3_banner_image.setVisibility(View.GONE);
                                L_search4_banner.setVisibility(View.GONE);
                            }


                } else {
                    // Only the ranking banner is hidden here; the single banner image is left as
                    // it was.
                    L_search4_banner.setVisibility(View.GONE);
                }
        }else {
            // Covers a null, empty or unknown type.
            search3_banner_image.setVisibility(View.GONE);
            L_search4_banner.setVisibility(View.GONE);
        }
    }

    /**
     * CHANGE is the starting value, and every banner tap that starts a new search sets it again.
     */
    public enum PageAction {
        BACK, NEXT, CHANGE
    }


}
