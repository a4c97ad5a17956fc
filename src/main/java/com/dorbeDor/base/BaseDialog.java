/*
 * Gives custom dialogs a common base that recolors the host activity's system bars and joins that
 * activity's dialog stack. The constructor snapshots the window's bar colors and UI visibility
 * flags. applySystemBarColors replaces them with the subclass's colors and light-bar choices, and
 * restoreSystemBarColors writes the snapshot back. registerToActivity and unregisterFromActivity
 * add and remove the dialog on a BaseActivity's stack, which that activity's back key uses to
 * choose the dialog to dismiss.
 */
package com.dorbeDor.base;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * 自訂 Dialog 基礎類別
 * 管理系統列顏色與 Activity 的 Dialog 堆疊註冊
 */
public abstract class BaseDialog {

    protected Activity context;

    // 儲存原始系統列顏色，用來還原
    private int originalStatusBarColor;
    private int originalNavigationBarColor;
    private int originalSystemUiVisibility;

    public BaseDialog(Activity context) {
        this.context = context;

        // 記錄原始系統列顏色
        Window window = this.context.getWindow();
        // The snapshot is captured at construction, not at show time, so restoring returns the
        // window to its state when this object was created.
        originalStatusBarColor = window.getStatusBarColor();
        originalNavigationBarColor = window.getNavigationBarColor();
        originalSystemUiVisibility = window.getDecorView().getSystemUiVisibility();
    }

    /**
     * 應用系統列顏色
     * 子類別可覆寫顏色方法來自訂
     */
    public void applySystemBarColors() {
        // Clearing the translucent and no-limits window flags, and then the layout-extension
        // visibility flags, keeps the activity content out from under the bars before they are
        // colored.
        Window window = context.getWindow();
        View decorView = window.getDecorView();

        // 設定視窗標誌
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 清除版面延伸至系統列下方的標誌
        int uiFlags = decorView.getSystemUiVisibility();
        uiFlags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                     View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                     View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        decorView.setSystemUiVisibility(uiFlags);

        // 使用 ContextCompat 取得顏色
        int statusColor = ContextCompat.getColor(context, getStatusBarColor());
        // getStatusBarColor and getNavigationBarColor must return color resource ids, since they
        // are resolved here rather than used as raw colors.
        int navColor = ContextCompat.getColor(context, getNavigationBarColor());

        // 設定系統列顏色
        window.setStatusBarColor(statusColor);
        window.setNavigationBarColor(navColor);

        // 強制刷新
        decorView.invalidate();
        // Flags are read again after recoloring, and only the light status and navigation bits are
        // toggled.
        uiFlags = decorView.getSystemUiVisibility();
        // 狀態列文字顏色
        if (useDarkStatusBarText()) {
            uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            uiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        // 導航列按鈕顏色
        if (useDarkNavigationBarButtons()) {
            uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            uiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }

        decorView.setSystemUiVisibility(uiFlags);
    }

    /**
     * 還原系統列顏色
     */
    protected void restoreSystemBarColors() {
        // Only colors and UI visibility are restored; the window flags changed in
        // applySystemBarColors are left as set.
        Window window = context.getWindow();
        window.setStatusBarColor(originalStatusBarColor);
        window.setNavigationBarColor(originalNavigationBarColor);
        window.getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
    }

    /**
     * 狀態列顏色
     */
    protected abstract int getStatusBarColor();

    /**
     * 導航列顏色
     */
    protected abstract int getNavigationBarColor();

    /**
     * 預設為 false (使用白色文字)
     */
    protected boolean useDarkStatusBarText() {
        return false;
    }

    /**
     * 預設為 true (使用深色按鈕)
     */
    protected boolean useDarkNavigationBarButtons() {
        return true;
    }

    /**
     * 註冊到 Activity 的 Dialog 堆疊
     */
    protected void registerToActivity() {
        // With any other host activity, registration does nothing, so the back key does not close
        // this dialog through a stack.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).registerDialog(this);
        }
    }

    /**
     * 從 Activity 的 Dialog 堆疊中移除
     */
    protected void unregisterFromActivity() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).unregisterDialog(this);
        }
    }

    /**
     * 顯示 Dialog
     * 子類別必須實作
     */
    public abstract void show();

    /**
     * 關閉 Dialog
     * 子類別必須實作
     */
    public abstract void dismiss();
}
