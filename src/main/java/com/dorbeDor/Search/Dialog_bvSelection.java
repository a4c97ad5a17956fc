/*
 * Builds a full-screen overlay on top of the host Activity's content. In it the user picks an
 * entry from a spinner filled by a server response and can edit a recommendation text before
 * applying it. The constructor inflates the layout, wires the listeners and starts the request.
 * The response fills jsonArray, whose indices match spinner positions, and the checkbox, spinner
 * and apply handlers all read it. show() attaches the overlay, fits it to the system-bar insets,
 * recolours the status bar and hooks the back button; dismiss() removes the overlay and the back
 * hook and restores the status bar.
 */
package com.dorbeDor.Search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.mitevio.mobile.R;
import com.dorbeDor.Tool.hideIME;
import com.dorbeDor.api_method.Post_method;
import com.dorbeDor.apis.Api_Action;
import com.dorbeDor.global.global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply postBvApply; the context passed in must be an Activity, because show,
 * dismiss and addLayoutListener cast it to one.
 */
public abstract class Dialog_bvSelection {
    ViewGroup MainView, topView;
    Context mContext;
    RelativeLayout.LayoutParams params;
    LayoutInflater mInflater;
    Spinner SP_BvSelection;
    CheckBox checkBox_BvSelection;
    EditText edit_BvSelection;
    String p_id,sub_id;
    /**
     * Stays null until the response arrives, so every reader checks it or runs only after the
     * adapter is set; index i matches spinner position i.
     */
    JSONArray jsonArray;

    // 返回鍵 Callback
    private OnBackPressedCallback backCallback;

    // Status bar state of the activity window before show, put back by dismiss.
    private int savedStatusBarColor;
    private boolean savedDrawsSystemBarBackgrounds;
    /**
     * True from the first show until dismiss, so a repeated show does not overwrite the saved
     * state with the pink colour it set itself.
     */
    private boolean statusBarSaved;

    public Dialog_bvSelection(Context context, ViewGroup top, String p_id, String sub_id, String name) {
        mContext = context;
        topView = top;
        this.p_id =p_id;
        this.sub_id =sub_id;
        // Runs before the overlay is shown, so the request may already have completed by the time
        // show attaches the view.
        init(name);
    }

    private void init(String job_name) {
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent; its layout params come later from params in show.
        MainView = (ViewGroup) mInflater.inflate(R.layout.dialog_bv_selection2, null, false);
        MainView.findViewById(R.id.back_BvSelection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Setting a click listener also makes the overlay clickable, so taps on its background are
        // consumed instead of reaching the activity underneath.
        MainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideIME hoo = new hideIME(mContext);
            }
        });
        ((TextView) MainView.findViewById(R.id.text_JobName_BvSelection)).setText(job_name);
        edit_BvSelection = (EditText) MainView.findViewById(R.id.edit_BvSelection);
        SP_BvSelection = (Spinner) MainView.findViewById(R.id.SP_BvSelection);
        checkBox_BvSelection = (CheckBox) MainView.findViewById(R.id.checkBox_BvSelection);
        // Starts checked, so the first spinner selection fills the text box with that entry's
        // recommendation.
        checkBox_BvSelection.setChecked(true);
        checkBox_BvSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    try {
                        // If the array is empty, the selected position is -1 and getJSONObject
                        // throws; the catch only prints the error, so the text and visibility are
                        // left unchanged.
                        if (jsonArray != null) {
                            edit_BvSelection.setText(jsonArray.getJSONObject(SP_BvSelection.getSelectedItemPosition()).getString("recommendation"));
                        }
                        edit_BvSelection.setVisibility(View.VISIBLE);
                        hideIME hoo = new hideIME(mContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    edit_BvSelection.setText("");
                    edit_BvSelection.setVisibility(View.INVISIBLE);
                    hideIME hoo = new hideIME(mContext);
                }
            }
        });
        MainView.findViewById(R.id.apply_BvSelection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The bounds check means a tap before the response arrives, or with an empty
                    // list, calls nothing.
                    if (jsonArray != null && SP_BvSelection.getSelectedItemPosition() >= 0 && SP_BvSelection.getSelectedItemPosition() < jsonArray.length()) {
                        postBvApply(jsonArray.getJSONObject(SP_BvSelection.getSelectedItemPosition()).getInt("bv_no"), edit_BvSelection.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The response is handled only in method_OK; the timeout and no-connection callbacks do
        // nothing, so the spinner stays empty and apply stays inert.
        new Api_Action( mContext,new Post_method() {
            @Override
            public void method_OK(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    jsonArray = json.getJSONArray("biog_info");

                    List<String> list = new ArrayList<>();
                    // Names are added in array order, which keeps spinner positions aligned with
                    // jsonArray indices for the recommendation and bv_no lookups.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.getJSONObject(i).getString("bv_name"));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.spinner1, list);
                    adapter.setDropDownViewResource(R.layout.simple_dropdown_item_hoo);
                    SP_BvSelection.setAdapter(adapter);

                    // The listener is set only after the adapter exists, so position always
                    // indexes the freshly parsed jsonArray.
                    SP_BvSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> view, View v, int position, long id) {
                            ((TextView) view.getChildAt(0)).setTextColor(Color.BLACK);
                            // Applies the same rule as the checkbox listener: checked shows the
                            // selected entry's recommendation, unchecked clears and hides the
                            // text.
                            if(checkBox_BvSelection.isChecked()){
                                try {
                                    edit_BvSelection.setText(jsonArray.getJSONObject(position).getString("recommendation"));
                                    edit_BvSelection.setVisibility(View.VISIBLE);
                                    hideIME hoo = new hideIME(mContext);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                edit_BvSelection.setText("");
                                edit_BvSelection.setVisibility(View.INVISIBLE);
                                hideIME hoo = new hideIME(mContext);
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {}
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void method_Timeout_Cancel() {

            }

            @Override
            public void method_Timeout_OK() {

            }

            @Override
            public void method_notConnection() {

            }
        });


    }

    /**
     * Receives the bv_no of the selected entry and the current text, which is empty when the
     * checkbox is unchecked.
     */
    public abstract void postBvApply(int bv_no, String bv_opinion);

    /**
     * Each call adds the view, listeners and status-bar change that dismiss later removes, so
     * calls are expected to alternate with dismiss.
     */
    public void show() {
        ((Activity) mContext).addContentView(MainView, params);
        MainView.setFocusable(true);
        MainView.setFocusableInTouchMode(true);
        MainView.bringToFront();
        MainView.requestFocus();

        View statusBarPlaceholder = MainView.findViewById(R.id.statusBarPlaceholder_bv);
        if (statusBarPlaceholder != null) {
            ViewGroup.LayoutParams params = statusBarPlaceholder.getLayoutParams();
            // 先設為最小高度，待 insets 觸發後再更新
            params.height = 1;
            statusBarPlaceholder.setLayoutParams(params);

            if(global.isTesting) Log.e("yabe", "getStatusBarHeight="+params.height+" SDK="+ Build.VERSION.SDK_INT
            );
        }

        // Placeholder height = max(insets.top, 1): a top of 72 px gives 72, and a top of 0 keeps
        // the 1 px set above; the apply row's bottom margin equals insets.bottom.
        ViewCompat.setOnApplyWindowInsetsListener(MainView, (v, windowInsets) -> {
            // 獲取系統欄資訊 (狀態列、導航列)
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            if(global.isTesting) Log.e("yabe", "insets觸發 top="+ insets.top+ " bottom="+ insets.bottom);
            // 1. 用 View ID 抓到 XML 裡的 Space
            View statusBarPlaceholder1 = MainView.findViewById(R.id.statusBarPlaceholder_bv);

            if (statusBarPlaceholder1 != null) {
                // 2. 設定高度：insets.top 就是狀態列高度
                ViewGroup.LayoutParams params = statusBarPlaceholder1.getLayoutParams();
                params.height=insets.top > 1 ? insets.top : 1;
                statusBarPlaceholder1.requestLayout();
            }

            // 3. 處理底部導航列 (RL_Apply的margin底)
            View RL_infinity_apply_VOA = MainView.findViewById(R.id.RL_Apply_BvSelection);
            if (RL_infinity_apply_VOA != null) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) RL_infinity_apply_VOA.getLayoutParams();
                mlp.bottomMargin = insets.bottom;
                RL_infinity_apply_VOA.requestLayout();
            }

            // 4. 將 insets 繼續傳遞下去
            return windowInsets;
        });
        // Asks for a fresh insets pass so the listener runs even though the window dispatched
        // insets before the view was attached.
        MainView.requestApplyInsets();


        Window window = ((Activity) mContext).getWindow();
        // Saves the window's colour and flag before this method changes them, for dismiss to
        // restore.
        if (!statusBarSaved) {
            savedStatusBarColor = window.getStatusBarColor();
            savedDrawsSystemBarBackgrounds = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0;
            statusBarSaved = true;
        }
        // Status bar colours are drawn only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so it
        // is added before setting the pink.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.job_search_2025_e40077_hot_pink));

        if (mContext instanceof AppCompatActivity) {
            // Registered against the activity's lifecycle; while enabled it takes back presses
            // before the activity does, closing the overlay instead.
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    dismiss();
                }
            };
            ((AppCompatActivity) mContext).getOnBackPressedDispatcher().addCallback((AppCompatActivity) mContext, backCallback);
        }
    }

    /**
     * Safe to call twice: each step checks that its resource still exists and then clears it.
     */
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = ((Activity) mContext).getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        if (backCallback != null) {
            // Unregistering returns back presses to the activity once the overlay is gone.
            backCallback.remove();
            backCallback = null;
        }

        if (MainView != null && MainView.getParent() != null) {
            ((ViewGroup) MainView.getParent()).removeView(MainView);
        }

        if (statusBarSaved) {
            Window window = ((Activity) mContext).getWindow();
            window.setStatusBarColor(savedStatusBarColor);
            // The flag is cleared only if the window lacked it before show, so a flag the activity
            // set itself survives.
            if (!savedDrawsSystemBarBackgrounds) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            statusBarSaved = false;
        }
    }


    /**
     * Hides the apply row while the visible frame is more than 100 px shorter than the root view,
     * typically because the soft keyboard is open.
     */
    public void addLayoutListener(final View main) {
        main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                main.getWindowVisibleDisplayFrame(r);
                int screenHeight = main.getRootView().getHeight();
                // Example: root height 2400 and visible bottom 1500 give 900 > 100, so the row is
                // hidden; with bottom 2400 the difference is 0 and it shows.
                int heightDifference = screenHeight - (r.bottom);

                if (heightDifference > 100) {
                    MainView.findViewById(R.id.RL_Apply_BvSelection).setVisibility(View.GONE);
                } else {
                    MainView.findViewById(R.id.RL_Apply_BvSelection).setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
