package com.mitevio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.List;

/**
 * The app's host here (not part of the app): starts the launcher activity from the launcher intent under Robolectric,
 * as the system would, starts each activity the app starts, keeps the main looper running while the app works, and
 * prints what the screen shows once it settles. Run by the README's start command.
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
                if (!now.equals(shown)) {
                    shown = now;
                    quietSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - quietSince > Long.getLong("host.settle", 4) * 1000) {
                    break;
                }
                Thread.sleep(100);
            }
            System.out.println("=== " + (top == null ? "(no activity)" : top.getClass().getName()));
            System.out.println(shown);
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
