package com.dorbeDor.base;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorbeDor.Tool.AppManager;
import com.dorbeDor.Toolkit.View_Loading;
import com.mitevio.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen built as the app's screens are: on AppManager, with its own layout. */
    public static class Screen extends AppManager {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.loading);
        }
    }

    static class Overlay extends BaseDialog {
        boolean shown;
        Overlay(Activity a) { super(a); }
        @Override protected int getStatusBarColor() { return R.color.job_search_2025_e40077_hot_pink; }
        @Override protected int getNavigationBarColor() { return R.color.job_search_2025_f9f9f9; }
        @Override public void show() { shown = true; registerToActivity(); }
        @Override public void dismiss() { shown = false; unregisterFromActivity(); }
    }

    @Test
    public void layoutSitsInsideBaseActivityAndScreenIsTracked() {
        ActivityController<Screen> c = Robolectric.buildActivity(Screen.class).setup();
        Screen s = c.get();
        View content = s.findViewById(R.id.IV_Loading);
        ViewGroup frame = s.findViewById(R.id.baseContentFrame);
        assertNotNull(content);
        assertSame(frame, ((View) content.getParent()).getParent());
        assertNotNull(s.findViewById(R.id.statusBarPlaceholder));
        assertNotNull(s.findViewById(R.id.navBarPlaceholder));
        assertTrue(AppManager.haveMainContext());
        assertEquals("Screen.Receiver", AppManager.getTopActivityName());
        c.pause();
        assertEquals("", AppManager.getTopActivityName());
    }

    @Test
    public void backClosesTopDialogBeforeTheActivity() {
        Screen s = Robolectric.buildActivity(Screen.class).setup().get();
        Overlay lower = new Overlay(s), upper = new Overlay(s);
        lower.show();
        upper.show();
        upper.show(); // registered once only
        assertEquals(2, s.getDialogStack().size());

        s.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(upper.shown);
        assertTrue(lower.shown);
        assertFalse(s.isFinishing());

        s.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(lower.shown);
        assertFalse(s.isFinishing());

        s.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(s.isFinishing());
    }

    @Test
    public void loadingOverlayCoversTheScreenUntilStopped() {
        Screen s = Robolectric.buildActivity(Screen.class).setup().get();
        RelativeLayout host = new RelativeLayout(s);
        View_Loading loading = new View_Loading(s, host);
        loading.start();
        loading.start();
        assertEquals(1, host.getChildCount());
        loading.stop();
        ShadowLooper.idleMainLooper();
        assertEquals(0, host.getChildCount());
    }
}
