/*
 * Wraps each subclass layout in a base layout with status-bar and navigation-bar placeholders and
 * sizes them from the system bar insets. After onCreate, it paints both the window bars and the
 * placeholders with colors that subclasses can override. It mirrors BaseActivity's layout and
 * color handling but keeps no dialog stack and leaves back presses to the default behavior.
 */
package com.dorbeDor.base;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.mitevio.mobile.R;

/**
 * 基底 Activity，提供統一的佈局與系統列處理
 * 基本功能：
 * 1. 狀態列與導航列顏色管理
 * 2. 自動處理系統邊欄邊距
 * 3. 統一的佈局結構
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

    /**
     * These are null until setContentView runs, and the inset listener and applySystemBarColors
     * skip a null placeholder.
     */
    private View statusBarPlaceholder;
    private View navBarPlaceholder;


    /**
     * The content must be set before handleWindowInsets, because that method finds baseRootLayout
     * through the activity's view hierarchy.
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
            // A null view bypasses the base layout entirely and leaves the placeholder fields
            // unchanged.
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
        super.onCreate(savedInstanceState);
    }

    // 處理系統邊欄的 Insets
    private void handleWindowInsets() {
        View rootLayout = findViewById(R.id.baseRootLayout);
        // Without baseRootLayout in the base layout, no inset listener is installed and the
        // placeholders keep their layout heights.
        if (rootLayout == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            // 取得系統欄位資訊 (狀態列、導航列)
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // 根據系統欄位高度調整 placeholder 高度
            if (statusBarPlaceholder != null) {
                // The top inset sizes the status placeholder and the bottom inset the navigation
                // one, e.g. insets of 24 and 48 px give heights of 24 and 48.
                statusBarPlaceholder.getLayoutParams().height = systemBars.top;
                // Setting the same params object again is what makes the view lay out with the new
                // height.
                statusBarPlaceholder.setLayoutParams(statusBarPlaceholder.getLayoutParams());
            }

            if (navBarPlaceholder != null) {
                navBarPlaceholder.getLayoutParams().height = systemBars.bottom;
                navBarPlaceholder.setLayoutParams(navBarPlaceholder.getLayoutParams());
            }

            // The insets are returned unconsumed.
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

        // 設定 Window 層級的系統列顏色
        window.setStatusBarColor(ContextCompat.getColor(this, getStatusBarColor()));
        window.setNavigationBarColor(ContextCompat.getColor(this, getNavigationBarColor()));

        // 設定狀態列文字顏色
        View decorView = window.getDecorView();
        // Building from the current flags keeps any other visibility bits set elsewhere.
        int flags = decorView.getSystemUiVisibility();
        if (useDarkStatusBarText()) {
            // The light-status flag asks for dark status bar icons, chosen by
            // useDarkStatusBarText.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        if (useDarkNavigationBarButtons()) {
            // Likewise, the light-navigation flag gives dark navigation buttons when
            // useDarkNavigationBarButtons is true.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decorView.setSystemUiVisibility(flags);

        // placeholder 設為與系統列相同的顏色
        if (statusBarPlaceholder != null) {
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
        // onPostCreate runs after onCreate, so placeholders found by a setContentView call in
        // onCreate are colored too.
        super.onPostCreate(savedInstanceState);
        // 應用系統列顏色
        applySystemBarColors();
    }

    /**
     * 狀態列顏色 - 子類別可覆寫
     * 預設為 R.color.job_search_2025_e40077_hot_pink
     */
    protected int getStatusBarColor() {
        // The defaults return color resource ids, which applySystemBarColors resolves with
        // ContextCompat.getColor.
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

}
