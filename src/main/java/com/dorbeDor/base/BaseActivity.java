/*
 * Wraps every subclass layout in a base layout with status-bar and navigation-bar placeholder
 * views. It sizes those placeholders from the system bar insets and, after onCreate, paints them
 * and the real bars with overridable colors. It also keeps a stack of BaseDialog objects that
 * dialogs add and remove themselves from via registerDialog and unregisterDialog. Its back-press
 * callback dismisses the most recently registered dialog, or calls handleBack when none is
 * registered, which finishes the activity unless overridden.
 */
package com.dorbeDor.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.mitevio.mobile.R;
import com.dorbeDor.global.global;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Both placeholders stay null until setContentView runs, and the inset listener and color code
     * check for that.
     */
    private View statusBarPlaceholder;
    private View navBarPlaceholder;

    // Dialog 追蹤堆疊
    private ArrayList<BaseDialog> dialogStack = new ArrayList<>();

    /**
     * Order matters: the child layout is inflated into the container, then the base view becomes
     * the content, and only then can handleWindowInsets find baseRootLayout through findViewById.
     */
    @Override
    public void setContentView(int layoutResID) {
        // 載入包含 placeholder 的基底佈局
        View baseView = getLayoutInflater().inflate(R.layout.base_activity, null);
        FrameLayout container = baseView.findViewById(R.id.baseContentFrame);

        // 取得 placeholder 引用
        statusBarPlaceholder = baseView.findViewById(R.id.statusBarPlaceholder);
        navBarPlaceholder = baseView.findViewById(R.id.navBarPlaceholder);

        // 將子類別內容載入容器
        getLayoutInflater().inflate(layoutResID, container, true);

        // 設定佈局
        super.setContentView(baseView);

        // 監聽 Window Insets
        handleWindowInsets();
    }

    @Override
    public void setContentView(View view) {
        if (view == null) {
            // A null view is passed straight through without the base layout, leaving the
            // placeholder fields as they were.
            super.setContentView(view);
            return;
        }

        // 載入包含 placeholder 的基底佈局
        View baseView = getLayoutInflater().inflate(R.layout.base_activity, null);
        FrameLayout container = baseView.findViewById(R.id.baseContentFrame);

        // 取得 placeholder 引用
        statusBarPlaceholder = baseView.findViewById(R.id.statusBarPlaceholder);
        navBarPlaceholder = baseView.findViewById(R.id.navBarPlaceholder);

        // 將子類別內容載入容器
        container.addView(view);

        // 設定佈局
        super.setContentView(baseView);

        // 監聽 Window Insets
        handleWindowInsets();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After this, a back callback is registered enabled and tied to this activity's lifecycle,
        // so it takes over back presses from the default handling.
        super.onCreate(savedInstanceState);

        // 註冊返回鍵回調
        getOnBackPressedDispatcher().addCallback(this,
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (global.isTesting) {
                        android.util.Log.e("BaseActivity", "========== OnBackPressedCallback 被觸發 ==========");
                    }

                    if (global.isTesting) {
                        android.util.Log.e("BaseActivity", "當前 Dialog 堆疊大小: " + dialogStack.size());
                    }

                    // 如果有 Dialog，關閉最上層的 Dialog
                    if (!dialogStack.isEmpty()) {
                        // The last element is the most recently registered dialog.
                        BaseDialog topDialog = dialogStack.get(dialogStack.size() - 1);
                        if (global.isTesting) {
                            android.util.Log.e("BaseActivity", "準備關閉: " + topDialog.getClass().getSimpleName());
                        }
                        // This does not pop the stack itself; the entry leaves only when the
                        // dialog's dismiss calls unregisterFromActivity.
                        topDialog.dismiss();
                    } else {
                        // 沒有 Dialog，執行 Activity 返回
                        if (global.isTesting) {
                            android.util.Log.e("BaseActivity", "沒有 Dialog，呼叫 handleBack()");
                        }
                        handleBack();
                    }
                }
            }
        );
    }

    // 處理系統邊欄的 Insets
    private void handleWindowInsets() {
        View rootLayout = findViewById(R.id.baseRootLayout);
        if (rootLayout == null) return;

        // Heights follow the current insets, e.g. a 24 px top inset gives the status placeholder
        // 24 px, and the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            // 取得系統欄位資訊 (狀態列、導航列)
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // 根據系統欄位高度調整 placeholder 高度
            if (statusBarPlaceholder != null) {
                statusBarPlaceholder.getLayoutParams().height = systemBars.top;
                // Re-setting the mutated params makes the view request a new layout.
                statusBarPlaceholder.setLayoutParams(statusBarPlaceholder.getLayoutParams());
            }

            if (navBarPlaceholder != null) {
                navBarPlaceholder.getLayoutParams().height = systemBars.bottom;
                navBarPlaceholder.setLayoutParams(navBarPlaceholder.getLayoutParams());
            }

            return insets;
        });
    }

    /**
     * 應用系統列顏色到 Window 與 placeholder
     */
    public void applySystemBarColors() {
        Window window = getWindow();

        // 啟用系統列背景繪製，取消半透明狀態列
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 設定狀態列和導航列顏色
        window.setStatusBarColor(ContextCompat.getColor(this, getStatusBarColor()));
        window.setNavigationBarColor(ContextCompat.getColor(this, getNavigationBarColor()));

        // 設定狀態列文字顏色
        View decorView = window.getDecorView();
        // Starting from the current flags means only the two light-bar bits change, and any other
        // visibility flags survive.
        int flags = decorView.getSystemUiVisibility();
        if (useDarkStatusBarText()) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        // 設定導航列按鈕顏色
        if (useDarkNavigationBarButtons()) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decorView.setSystemUiVisibility(flags);


        // 更新 placeholder 顏色
        if (statusBarPlaceholder != null) {
            // This uses the same color resource as the window bar, so the placeholder area matches
            // the bar it sits against.
            statusBarPlaceholder.setBackgroundColor(
                ContextCompat.getColor(this, getStatusBarColor())
            );
        }

        if (navBarPlaceholder != null) {
            navBarPlaceholder.setBackgroundColor(
                ContextCompat.getColor(this, getNavigationBarColor())
            );
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate follows onCreate, so a setContentView call made there has already filled
        // the placeholders.
        super.onPostCreate(savedInstanceState);
        // 應用系統列顏色
        applySystemBarColors();
    }

    /**
     * 狀態列顏色 - 子類別可覆寫
     * 預設為 R.color.job_search_2025_e40077_hot_pink
     */
    protected int getStatusBarColor() {
        // These are color resource ids, resolved with ContextCompat.getColor for both the window
        // bars and the placeholders.
        return R.color.job_search_2025_e40077_hot_pink;
    }

    /**
     * 導航列顏色 - 子類別可覆寫
     * 預設為 R.color.job_search_2025_f9f9f9
     */
    protected int getNavigationBarColor() {
        return R.color.job_search_2025_f9f9f9;
    }

    /**
     * 是否使用深色導航列按鈕 - 子類別可覆寫
     * 預設為 true (深色按鈕)
     */
    protected boolean useDarkNavigationBarButtons() {
        return true;
    }

    /**
     * 狀態列文字是否使用深色 - 子類別可覆寫
     * 預設為 false (使用淺色文字)
     */
    protected boolean useDarkStatusBarText() {
        return false;
    }

    /**
     * 註冊 Dialog 到堆疊
     */
    public void registerDialog(BaseDialog dialog) {
        // A dialog already on the stack is not added twice, so its position stays where it was
        // first registered.
        if (!dialogStack.contains(dialog)) {
            dialogStack.add(dialog);
            if (global.isTesting) {
                android.util.Log.e("BaseActivity", "註冊 Dialog: " + dialog.getClass().getSimpleName() + "，堆疊大小: " + dialogStack.size());
            }
        }
    }

    /**
     * 從堆疊移除 Dialog
     */
    public void unregisterDialog(BaseDialog dialog) {
        // Removing a dialog that is not on the stack does nothing.
        dialogStack.remove(dialog);
        if (global.isTesting) {
            android.util.Log.e("BaseActivity", "移除 Dialog: " + dialog.getClass().getSimpleName() + "，堆疊大小: " + dialogStack.size());
        }
    }

    /**
     * 處理返回事件
     */
    protected void handleBack() {
        // 子類別可覆寫此方法來自訂返回行為
        // 預設行為：關閉 Activity
        finish();
    }

    /**
     * 取得 Dialog 堆疊（供子類別查詢狀態）
     */
    public java.util.ArrayList<BaseDialog> getDialogStack() {
        // Returns the live list, so changes made through it alter what the back callback sees.
        return dialogStack;
    }
}
