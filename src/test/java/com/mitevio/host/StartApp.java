package com.mitevio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Rect;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mitevio.standin.Seed;
import com.mitevio.standin.StandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's host here (not part of the app): starts the launcher activity from the launcher intent under Robolectric,
 * as the system would, starts each activity the app starts, keeps the main looper running while the app works, and
 * prints what the screen shows once it settles. Run by the README's start command.
 * -Dstandin=true first starts the stand-in backend (com.mitevio.standin, seeded with Seed.small()) that the hosts file
 * (-Djdk.net.hosts.file) points the app's hosts at. -Dhost.clicks=a,b,... presses, in order, the views with those id
 * names or texts once each is on screen (swiping a shown ViewPager on while the next one is not).
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            StandIn standin = Boolean.getBoolean("standin") ? StandIn.start(Seed.small()) : null;
            try {
                show(new ArrayList<>(Arrays.asList(System.getProperty("host.clicks", "").split(","))));
            } finally {
                if (standin != null) standin.stop();
            }
        }

        private void show(List<String> clicks) throws Exception {
            clicks.remove("");
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity top = start(launch);
            long quietSince = System.currentTimeMillis(), end = quietSince + Long.getLong("host.seconds", 30) * 1000;
            String shown = "";
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next == null && top != null) next = shadowOf(top).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    top = start(next);
                }
                String now = screen(top);
                if (!clicks.isEmpty() && top != null && press(top, clicks.get(0))) {
                    clicks.remove(0);
                    quietSince = System.currentTimeMillis();
                } else if (!now.equals(shown)) {
                    shown = now;
                    quietSince = System.currentTimeMillis();
                } else if (clicks.isEmpty() && System.currentTimeMillis() - quietSince > Long.getLong("host.settle", 4) * 1000) {
                    break;
                }
                Thread.sleep(100);
            }
            System.out.println("=== " + (top == null ? "(no activity)" : top.getClass().getName()));
            System.out.println(shown);
        }

        /**
         * Clicks the view named (id name or text) if a shown dialog or the activity has it on screen; otherwise swipes
         * a shown ViewPager of the activity one page on.
         */
        static boolean press(Activity a, String name) {
            List<View> roots = new ArrayList<>();
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) roots.add(d.getWindow().getDecorView());
            roots.add(a.getWindow().getDecorView());
            for (View root : roots) {
                View v = find(root, name);
                if (v != null) {
                    v.performClick();
                    return true;
                }
            }
            ViewPager p = pager(a.getWindow().getDecorView());
            if (p != null) p.setCurrentItem(p.getCurrentItem() + 1, false);
            return false;
        }

        private static View find(View v, String name) {
            if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return null;
            boolean named = v.getId() != View.NO_ID && v.getId() >>> 24 != 0
                    && name.equals(v.getResources().getResourceEntryName(v.getId()));
            if (named || v instanceof TextView && name.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View found = find(((ViewGroup) v).getChildAt(i), name);
                    if (found != null) return found;
                }
            return null;
        }

        private static ViewPager pager(View v) {
            if (!v.isShown()) return null;
            if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null
                    && ((ViewPager) v).getCurrentItem() < ((ViewPager) v).getAdapter().getCount() - 1) return (ViewPager) v;
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    ViewPager p = pager(((ViewGroup) v).getChildAt(i));
                    if (p != null) return p;
                }
            return null;
        }

        @SuppressWarnings("unchecked")
        private Activity start(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        }

        private String screen(Activity a) {
            List<String> lines = new ArrayList<>();
            if (a != null) texts(a.getWindow().getDecorView(), lines);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) {
                    lines.add("--- dialog");
                    texts(d.getWindow().getDecorView(), lines);
                }
            }
            return String.join("\n", lines);
        }

        private void texts(View v, List<String> out) {
            if (!v.isShown()) return;
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
            }
        }
    }
}
