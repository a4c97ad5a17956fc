package com.mitevio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.graphics.Rect;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The app's host here (not part of the app): starts the launcher activity from the launcher intent under Robolectric,
 * as the system would, starts each activity the app starts, keeps the main looper running while the app works, and
 * prints what the screen shows once it settles. Run by the README's start command.
 * -Dstandin=true first starts the stand-in backend (com.mitevio.standin, seeded with Seed.small()) that the hosts file
 * (-Djdk.net.hosts.file) points the app's hosts at. -Dhost.clicks=a,b,... does, in order, what a user does once each
 * item's view is on screen: taps the view with that id name or text as a finger would (scrolling the list or scroll
 * view that holds it on while it is not); `name=text` types text into the field with that id name or hint, the soft
 * keyboard open; `ime:name` sends that field's IME action; `back` presses the back key on the top window once it is shown; the
 * README lists the others (swipe:, allow, deny, wait:, ring, notification, ...). Once the screen settles it prints the top
 * activity, its texts and the newest toast; -Dhost.trace=true also prints the screen as each item is done.
 * -Dhost.start=<activity class> (with -Dhost.extras=key=value&...) starts that screen by its intent instead of the launcher.
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @org.robolectric.annotation.Config(shadows = {HostCamera.class, SystemApps.Microphone.class, // the host's camera and microphone, HTTP,
            SystemApps.GraphConnections.class,
            Device.Geocoding.class, Device.Speaker.class, // its geocoder and speaker, its Play services' location:
            Device.PlayServices.class, Device.PlayServicesClient.class, Device.FusedLocation.class},
            instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.internal.location"})
    public static class Host {
        @Test
        public void run() throws Exception {
            StandIn standin = Boolean.getBoolean("standin") ? StandIn.start(Seed.small()) : null;
            backend = standin == null ? null : standin.backend;
            try {
                show(new ArrayList<>(Arrays.asList(System.getProperty("host.clicks", "").split(","))));
            } finally {
                if (standin != null) standin.stop();
            }
        }

        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final Map<Activity, Integer> requests = new HashMap<>(); // started for a result: the caller's request code
        private static final java.util.Set<String> refused = new java.util.HashSet<>(); // the permissions the user refused

        private void show(List<String> clicks) throws Exception {
            clicks.remove("");
            Application app = RuntimeEnvironment.getApplication();
            HostCamera.install(app); // the device's camera and gallery
            Device.install(app, backend); // its /sdcard, launcher and settings; the stand-in's states (-Dstandin.*)
            Intent first = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (!System.getProperty("host.start", "").isEmpty()) { // as `am start -n <class> --es key value ...` would
                first = new Intent().setClassName(app, System.getProperty("host.start"));
                for (String kv : System.getProperty("host.extras", "").split("&"))
                    if (kv.contains("=")) extra(first, kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
            Pages.startProviders(app);
            org.robolectric.shadows.ShadowChoreographer.setPaused(true); // the display draws a frame each 16 ms as time passes
            org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
            if (!System.getProperty("host.data", "").isEmpty()) // as `am start -a VIEW -d <uri>` would (a link or notification)
                first.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.parse(System.getProperty("host.data")));
            start(first, -1);
            boolean trace = Boolean.getBoolean("host.trace");
            long quietSince = System.currentTimeMillis(), end = quietSince + Long.getLong("host.seconds", 30) * 1000;
            String shown = "";
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                phone(app, clicks);
                List<ShadowActivity.IntentForResult> started = new ArrayList<>(); // in the order the app started them
                for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) started.add(0, r);
                shadowOf(app).clearNextStartedActivities();
                for (ShadowActivity.IntentForResult r : started) {
                    Intent next = SystemApps.resolve(app, r.intent, backend); // the device's own apps
                    if (next != null) start(next, r.intent == Pushes.tapped ? -1 : r.requestCode); // (a pending intent's code)
                    else if (!android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(r.intent.getAction())) // (allow, deny)
                        System.out.println("=== [outside] " + outside(r.intent)); // another app's: the job goes on there
                }
                finished();
                boolean byIntent = !clicks.isEmpty() && clicks.get(0).startsWith("intent:"); // later in the run, as -Dhost.start
                if (byIntent && System.currentTimeMillis() - quietSince > 2000) { // once the screen before has settled
                    start(new Intent().setClassName(app, clicks.remove(0).substring(7)), -1);
                    quietSince = System.currentTimeMillis();
                    continue;
                }
                Activity top = top();
                String now = screen(top);
                // services the app starts, and -Dpush / -Dhub / -Dhost.service once the app has settled (Pushes)
                int left = clicks.size();
                if (Pushes.step(app, clicks, System.currentTimeMillis() - quietSince > 2000)) quietSince = System.currentTimeMillis();
                if (clicks.size() < left) actedAt = quietSince; // a notification tapped: the next item waits for what it opens
                // as a user waits for a screen's answer: the backend's calls done (at most 5 s after the last item)
                long sinceAct = System.currentTimeMillis() - actedAt, sinceCall = System.currentTimeMillis() - servedAt;
                boolean waiting = (sinceAct < 300 || sinceCall < 300) && sinceAct < 5000;
                if (!clicks.isEmpty() && clicks.get(0).startsWith("wait:")) { // the user waits that many seconds
                    if (sinceAct >= Double.parseDouble(clicks.get(0).substring(5)) * 1000) clicks.remove(0);
                    waiting = true;
                }
                boolean tap = !clicks.isEmpty() && clicks.get(0).equals("notification"); // the phone's (Pushes), no view's
                if (!clicks.isEmpty() && !byIntent && !tap && top != null && !waiting && act(top, clicks.get(0))) {
                    if (trace) System.out.println("=== " + clicks.get(0) + " on " + top.getClass().getName() + "\n" + now);
                    clicks.remove(0);
                    quietSince = actedAt = System.currentTimeMillis();
                    finished(); // a screen the tap finished pauses before what it set going answers, as the system's pause comes first
                } else if (!now.equals(shown)) {
                    shown = now;
                    quietSince = System.currentTimeMillis();
                } else if (clicks.isEmpty() && System.currentTimeMillis() - quietSince > Long.getLong("host.settle", 4) * 1000) {
                    break;
                }
                Thread.sleep(100);
            }
            System.out.println("=== " + (top() == null ? "(no activity)" : top().getClass().getName()));
            System.out.println(shown);
            if (ShadowToast.getTextOfLatestToast() != null) System.out.println("--- toast\n" + ShadowToast.getTextOfLatestToast());
            if (Device.badge >= 0) System.out.println("--- badge\n" + Device.badge); // the launcher's badge on the app's icon
            if (trace && backend != null) System.out.println("--- the backend's calls\n" + String.join("\n", backend.calls));
        }

        private Activity top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        }

        /** One host.clicks item: back, ime:name, name=text (typed into that field), else press name. */
        private static boolean act(Activity a, String item) throws Exception {
            if (item.startsWith("push:") || item.startsWith("link:")) return Pages.deliver(a, item);
            List<View> roots = roots(a);
            if (item.equals("allow") || item.equals("deny")) { // the user's answer to what the screen last asked for (the system's permission dialog)
                ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
                if (asked == null) return false;
                int[] results = new int[asked.requestedPermissions.length];
                if (item.equals("allow")) shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
                else for (String p : asked.requestedPermissions) // refused once, the app is to say why before it asks again; twice, not
                    shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(p, refused.add(p));
                if (item.equals("deny")) Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
                java.lang.reflect.Field asking = Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
                asking.setAccessible(true);
                asking.set(a, false); // answered, as the system's result marks it (a later request is then asked, not refused)
                a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                return true;
            }
            if (item.equals("back")) { // the back key pressed and let go on the top window, as a phone's: the views before
                if (!roots.get(0).isAttachedToWindow()) return false; // once its window is shown (its first frame), as a phone's key waits for it
                long t = SystemClock.uptimeMillis(); // the keyboard, then the focused view, the dialog's or activity's keys, its back
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(t, t, action, KeyEvent.KEYCODE_BACK, 0);
                    if (!roots.get(0).dispatchKeyEventPreIme(key)) roots.get(0).dispatchKeyEvent(key);
                }
                return true;
            }
            int eq = item.indexOf('='), colon = item.startsWith("ime:") ? 3 : -1;
            if (eq < 0 && colon < 0) return press(a, item);
            String name = colon > 0 ? item.substring(4) : item.substring(0, eq);
            Predicate<View> field = v -> v instanceof EditText && (named(v, name) || name.equals(String.valueOf(((EditText) v).getHint()).trim()));
            for (View root : roots) {
                Spinner s = eq < 0 ? null : (Spinner) find(root, v -> v instanceof Spinner && named(v, name));
                for (int i = 0; s != null && i < s.getCount(); i++) // a drop-down: the user picks the item showing that text
                    if (item.substring(eq + 1).equals(String.valueOf(s.getItemAtPosition(i)).trim())) {
                        s.setSelection(i);
                        return true;
                    }
                EditText f = (EditText) find(root, field);
                if (f == null) continue;
                f.requestFocus();
                int action = f.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                if (action == EditorInfo.IME_ACTION_UNSPECIFIED) action = EditorInfo.IME_ACTION_DONE;
                if (colon > 0 && !actionListened(f) && action != EditorInfo.IME_ACTION_DONE && action != EditorInfo.IME_ACTION_NEXT
                        && action != EditorInfo.IME_ACTION_PREVIOUS) { // TextView sends the keyboard's Enter through ViewRootImpl:
                    long t = SystemClock.uptimeMillis(); // as key events to the window here
                    f.getRootView().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
                    f.getRootView().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
                } else if (colon > 0) {
                    f.onEditorAction(action);
                } else {
                    keyboard(f, true);
                    f.setText("");
                    for (char c : item.substring(eq + 1).toCharArray()) f.append(String.valueOf(c)); // key by key
                    keyboard(f, false);
                }
                return true;
            }
            scroll(a, find(a.getWindow().getDecorView(), field, false)); // the field may be below the fold
            return false;
        }

        /** The soft keyboard shown over the lower part of the field's window, or hidden: a window that resizes for it re-measures. */
        private static void keyboard(View f, boolean shown) {
            View root = f.getRootView();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            int adjust = lp.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
            if (adjust == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED ? find(root, View::isScrollContainer, false) == null
                    : adjust != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) return; // the window pans, as the system's
            lp.height = shown ? root.getHeight() * 3 / 5 : ViewGroup.LayoutParams.MATCH_PARENT;
            ((WindowManager) f.getContext().getSystemService(android.content.Context.WINDOW_SERVICE)).updateViewLayout(root, lp);
            pass(50);
        }

        /** Time passing on the host's clock as on a phone's: a frame drawn each 16 ms of it (the display's vsync comes as the clock steps on). */
        static void pass(long ms) {
            for (long t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(16, ms - t)));
        }

        /** Whether the field has an editor action listener (in TextView's input content type). */
        private static boolean actionListened(TextView f) throws ReflectiveOperationException {
            Object e = field(TextView.class, "mEditor", f), type = e == null ? null : field(e.getClass(), "mInputContentType", e);
            return type != null && field(type.getClass(), "onEditorActionListener", type) != null;
        }

        private static Object field(Class<?> c, String name, Object of) throws ReflectiveOperationException {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        }

        /** The shown dialogs' decor views, newest first, then the activity's. */
        private static List<View> roots(Activity a) {
            List<View> roots = new ArrayList<>();
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing()) roots.add(0, d.getWindow().getDecorView());
            roots.add(a.getWindow().getDecorView());
            return roots;
        }

        /**
         * Taps the view named (id name or text; name#n: row n of the list with that id name, else the n-th view with that id
         * name) if a shown dialog or the activity has it on screen; `swipe:name` swipes it to the left (a pager one page
         * on, a row sideways); otherwise scrolls toward it (see scroll).
         */
        static boolean press(Activity a, String name) {
            boolean swipe = name.startsWith("swipe:");
            if (swipe) name = name.substring(6);
            int hash = name.lastIndexOf('#'), at = -1;
            if (hash > 0 && name.substring(hash + 1).matches("\\d+")) { // list#n: row n of the list or grid with that id name
                String id = name.substring(0, hash);
                AdapterView<?> l = (AdapterView<?>) find(a.getWindow().getDecorView(), x -> x instanceof AdapterView && named(x, id));
                at = Integer.parseInt(name.substring(hash + 1));
                name = id;
                if (l != null && !swipe) {
                    View row = at >= l.getCount() ? null : l.getChildAt(at - l.getFirstVisiblePosition());
                    if (row == null && at < l.getCount()) l.setSelection(at); // scrolled to it first
                    if (row != null) tap(row);
                    return row != null;
                }
            }
            String n = name;
            int nth = at, seen[] = {0};
            Predicate<View> wanted = nth >= 0 ? x -> named(x, n) && seen[0]++ == nth // else the n-th view with that id name (one in each row)
                    : x -> named(x, n) || x instanceof TextView && n.equals(String.valueOf(((TextView) x).getText()).trim());
            RecyclerView rows = nth < 0 ? null : recycler(a, n);
            if (rows != null) { // one in each row of a recycler view: the n-th row's, scrolled to
                RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(nth);
                View v = row == null ? null : find(row.itemView, x -> named(x, n));
                if (v == null) rows.scrollToPosition(nth);
                else if (swipe) swipe(v);
                else tap(v);
                return v != null;
            }
            View held = null;
            for (View root : roots(a)) {
                seen[0] = 0;
                View v = find(root, nth < 0 ? wanted.and(Host::reachable) : wanted, nth < 0); // a name a finger reaches; the n-th held
                if (v != null && v.getGlobalVisibleRect(new Rect())) {
                    if (swipe) swipe(v);
                    else tap(v);
                    return true;
                }
                seen[0] = 0;
                if (held == null) held = nth >= 0 ? v : find(root, wanted, false); // off screen
            }
            scroll(a, held);
            return false;
        }

        /** The recycler view whose rows hold a view with that id name, if any. */
        private static RecyclerView recycler(Activity a, String name) {
            for (View root : roots(a))
                for (View in = find(root, x -> named(x, name), false); in != null; in = in.getParent() instanceof View ? (View) in.getParent() : null)
                    if (in instanceof RecyclerView) return (RecyclerView) in;
            return null;
        }

        /** Whether a finger reaches v: a touch at some point of its shown part (of a 5 x 5 grid) comes to v before a view over it takes it. */
        private static boolean reachable(View v) {
            return spot(v) != null;
        }

        /** A point of v's shown part where a touch comes to v (or a view in it) first; null if views over it hide it everywhere. */
        private static android.graphics.Point spot(View v) {
            Rect r = new Rect();
            v.getGlobalVisibleRect(r);
            for (int i = 0; i < 25; i++) {
                int x = r.left + r.width() * (2 * (i % 5) + 1) / 10, y = r.top + r.height() * (2 * (i / 5) + 1) / 10;
                for (View in = hit(v.getRootView(), x, y, v); in != null; in = in.getParent() instanceof View ? (View) in.getParent() : null)
                    if (in == v) return new android.graphics.Point(x, y);
            }
            return null;
        }

        /**
         * The first view at (x, y) that is v, takes taps or hides what lies under it (has a background that shows), in the
         * order a touch is handed on and views are seen: later children first, a group after them.
         */
        private static View hit(View g, int x, int y, View v) {
            Rect r = new Rect();
            if (g.getVisibility() != View.VISIBLE || !g.getGlobalVisibleRect(r) || !r.contains(x, y)) return null;
            for (int i = g instanceof ViewGroup ? ((ViewGroup) g).getChildCount() - 1 : -1; i >= 0; i--) {
                View h = hit(((ViewGroup) g).getChildAt(i), x, y, v);
                if (h != null) return h;
            }
            android.graphics.drawable.Drawable back = g.getBackground();
            boolean hides = back != null && !(back instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) back).getAlpha() == 0);
            return g == v || g.isClickable() || g.isLongClickable() || hides ? g : null;
        }

        /**
         * A tap on v, as a finger's: a view that takes taps gets it; in a row of a list or grid where neither v nor a row
         * view above it takes taps, the list's item click; else a touch at a point of it that no view over it covers, which
         * goes to the view under it that takes it (a parent, or the button under a label).
         */
        private static void tap(View v) {
            View row = v;
            while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
            if (!row.isClickable() && row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int at = list.getPositionForView(row);
                list.performItemClick(row, at, list.getItemIdAtPosition(at));
            } else if (v.isClickable()) v.performClick();
            else {
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                android.graphics.Point at = spot(v); // where a finger reaches it
                drag(v.getRootView(), at == null ? r.centerX() : at.x, at == null ? r.centerY() : at.y, 0, 0);
            }
        }

        /** A swipe to the left: a pager goes one page on, as its own swipe does; another view (a row) a finger's drag across it. */
        private static void swipe(View v) {
            if (v instanceof ViewPager) ((ViewPager) v).setCurrentItem(((ViewPager) v).getCurrentItem() + 1, false);
            else {
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                drag(v.getRootView(), r.left + r.width() * 7 / 8, r.centerY(), -r.width() * 3 / 40, 0);
            }
        }

        /** A finger down at (x, y), moved ten steps of (dx, dy) whole pixels, then lifted where it is (held: no fling); no steps, a tap. */
        private static void drag(View root, float x, float y, float dx, float dy) {
            long t = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            if (dx == 0 && dy == 0) {
                root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
            for (int i = 1; i <= 10; i++) root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, x + dx * 10, y + dy * 10, 0));
        }

        private static View pulled; // the list last pulled past its end
        private static long pulledAt;

        /**
         * Scrolls on the list or scroll view that holds the wanted view (held, off screen), else a shown one (one laid
         * over the screen first), back to its start from its end; a list dragged to its end is pulled past it once first,
         * as a finger asks for its next page. Else swipes a shown ViewPager on.
         */
        private static void scroll(Activity a, View held) {
            if ((held != null ? held : a.getWindow().getDecorView()).isLayoutRequested()) return; // not laid out yet: the next frame shows it
            Predicate<View> scrolls = v -> (v instanceof RecyclerView || v instanceof AbsListView
                    || v instanceof ScrollView || v instanceof NestedScrollView) && (v.canScrollVertically(1) || v.canScrollVertically(-1));
            View list = null;
            for (View in = held; in != null && list == null; in = in.getParent() instanceof View ? (View) in.getParent() : null)
                if (scrolls.test(in)) list = in;
            if (list == null) list = find(a.getWindow().getDecorView(), scrolls);
            if (list != null) {
                boolean down = list.canScrollVertically(1), drags = list instanceof RecyclerView || list instanceof NestedScrollView;
                boolean pull = !down && drags && list != pulled;
                if (!down && list == pulled && System.currentTimeMillis() - pulledAt < 2000) return; // its next page comes first
                pulled = pull ? list : null;
                if (list instanceof RecyclerView && !down && !pull) ((RecyclerView) list).scrollToPosition(0);
                else if (list instanceof AbsListView) {
                    if (down) ((AbsListView) list).scrollListBy(list.getHeight() / 2);
                    else ((AbsListView) list).setSelection(0);
                } else if ((down || pull) && drags) { // a finger's drag up in its shown part, so that a bar that collapses
                    Rect shown = new Rect(); // as the list scrolls (CoordinatorLayout) goes too
                    list.getGlobalVisibleRect(shown);
                    pulledAt = System.currentTimeMillis();
                    drag(a.getWindow().getDecorView(), shown.centerX(), shown.top + shown.height() * 7 / 8, 0, -shown.height() * 3 / 40);
                } else if (down) list.scrollBy(0, list.getHeight() / 2);
                else list.scrollTo(0, 0);
            }
            ViewPager p = pager(a.getWindow().getDecorView());
            if (p != null) p.setCurrentItem(p.getCurrentItem() + 1, false);
        }

        private static boolean named(View v, String name) {
            return v.getId() != View.NO_ID && v.getId() >>> 24 != 0 && name.equals(v.getResources().getResourceEntryName(v.getId()));
        }

        private static View find(View v, Predicate<View> wanted) {
            return find(v, wanted, true);
        }

        /** The first shown view wanted (onScreen: on screen), a view laid over the screen (addContentView) before the one it covers. */
        private static View find(View v, Predicate<View> wanted, boolean onScreen) {
            if (!v.isShown() || onScreen && !v.getGlobalVisibleRect(new Rect())) return null;
            if (wanted.test(v)) return v;
            if (v instanceof ViewGroup)
                for (int i = 0, n = ((ViewGroup) v).getChildCount(); i < n; i++) {
                    View found = find(((ViewGroup) v).getChildAt(v.getId() == android.R.id.content ? n - 1 - i : i), wanted, onScreen);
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

        /**
         * Starts the activity over the top one, as the system would: the caller paused, the new one shown, the caller
         * stopped; a request code from 0 on marks it started for a result. The intent's flags as the system takes them
         * (the app's activities all launch as standard): NEW_TASK with CLEAR_TASK first clears the task; CLEAR_TOP
         * clears the activities above the newest one of that class and, unless SINGLE_TOP, that one too, to start anew;
         * SINGLE_TOP hands the intent (onNewIntent) to that one, or to the top one when it is of that class;
         * REORDER_TO_FRONT (without CLEAR_TOP) brings the newest one of that class to the top and hands it the intent.
         */
        @SuppressWarnings("unchecked")
        private void start(Intent intent, int requestCode) throws Exception {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            int flags = intent.getFlags(), at = -1;
            boolean reorder = (flags & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)) == Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
            for (int i = stack.size() - 1; i >= 0 && at < 0; i--)
                if (stack.get(i).get().getClass() == c && !stack.get(i).get().isFinishing() && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                        || reorder || i == stack.size() - 1 && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) at = i;
            boolean clearTask = (flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityController<? extends Activity> caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            ActivityController<? extends Activity> kept = !clearTask && at >= 0 && (reorder || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) ? stack.get(at) : null;
            List<ActivityController<? extends Activity>> cleared = new ArrayList<>(stack.subList(clearTask ? 0
                    : reorder ? stack.size() : kept != null ? at + 1 : at >= 0 ? at : stack.size(), stack.size()));
            if (caller != null) caller.pause();
            ActivityController<? extends Activity> started = kept;
            if (kept != null) { // the intent to the one kept, now on top (brought forward from below, REORDER_TO_FRONT)
                stack.remove(kept);
                stack.add(kept);
                if (kept != caller) kept.restart();
                kept.newIntent(intent).resume().topActivityResumed(true);
            } else {
                started = Robolectric.buildActivity(c, intent).create();
                Pushes.services(started.get().getApplication()); // one it started
                started.start().postCreate(null).resume().visible().topActivityResumed(true); // in onCreate runs first, as queued
                HostCamera.surfaces(started.get()); // its preview surfaces made, as the system makes them
                if (requestCode >= 0) requests.put(started.get(), requestCode);
                stack.add(started);
            }
            if (caller != null && caller != kept) caller.stop();
            for (ActivityController<? extends Activity> gone : cleared) {
                stack.remove(gone);
                gone.destroy();
            }
        }

        /** An intent for another app (browser, dialer, settings...), as the job's result: its action, data and extras. */
        private static String outside(Intent i) {
            StringBuilder s = new StringBuilder(String.valueOf(i.getAction()).replace("android.intent.action.", ""));
            if (i.getData() != null) s.append(' ').append(i.getData());
            if (i.getExtras() != null)
                for (String k : i.getExtras().keySet()) {
                    Object v = i.getExtras().get(k);
                    s.append(' ').append(k).append('=').append(v instanceof String[] ? String.join(",", (String[]) v) : v);
                }
            return s.toString();
        }

        /** An extra as `am start` takes it: a string, or typed by its key (`bol:boolean=true`, `count:int=3`, `id:long=7`). */
        static void extra(Intent i, String key, String value) {
            String type = key.contains(":") ? key.substring(key.indexOf(':') + 1) : "", name = key.contains(":") ? key.substring(0, key.indexOf(':')) : key;
            if (type.equals("boolean")) i.putExtra(name, Boolean.parseBoolean(value));
            else if (type.equals("int")) i.putExtra(name, Integer.parseInt(value));
            else if (type.equals("long")) i.putExtra(name, Long.parseLong(value));
            else i.putExtra(name, value);
        }

        /** Destroys finished activities; when the top one finished, hands its result back and resumes the one below. */
        private void finished() {
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (!c.get().isFinishing() || stack.size() == 1) continue;
                stack.remove(i);
                if (i < stack.size()) {
                    c.destroy();
                    continue;
                }
                c.pause().stop().destroy();
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.restart();
                Integer request = requests.remove(c.get());
                if (request != null)
                    shadowOf(below.get()).callOnActivityResult(request, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                below.resume();
            }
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
            if (v instanceof android.webkit.WebView && ((android.webkit.WebView) v).getUrl() != null) // no page is drawn here
                out.add("[web page " + ((android.webkit.WebView) v).getUrl() + "]");
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
            }
        }
        // ---- The phone around the app: time passes as the loop waits; the top activity's window is shown (the services
        // the app starts run in Pushes); the clicks item `ring`, once the app's calls to the backend are done, has the first
        // chat's contact call the member (the stand-in's push of send type 2, handed to the app's messaging service).
        private com.mitevio.standin.Backend backend;
        private long actedAt, servedAt; // when the last clicks item was done, when the backend last got a call
        private Activity shownTop;
        private String ring;
        private int served;

        @SuppressWarnings({"unchecked", "rawtypes"})
        private void phone(Application app, List<String> clicks) throws Exception {
            pass(100); // the loop sleeps 100 ms a turn
            Activity top = top();
            if (top != shownTop && top != null) top.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE); // its window shown
            shownTop = top;
            if (backend != null && backend.calls.size() != served) {
                served = backend.calls.size();
                servedAt = System.currentTimeMillis();
            }
            Device.step(backend, System.currentTimeMillis() - servedAt);
            if (!clicks.isEmpty() && clicks.get(0).equals("ring") && backend != null) ring = clicks.remove(0);
            if (ring != null && System.currentTimeMillis() - servedAt > 2000) { // the app's calls are done
                ring = null;
                for (Object area : backend.areas)
                    if (area instanceof com.mitevio.standin.SipArea) {
                        Map<String, String> push = ((com.mitevio.standin.SipArea) area).ring(backend.chats.get(0).chatId);
                        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
                        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
                        ((com.google.firebase.messaging.FirebaseMessagingService) Robolectric.buildService((Class) Class.forName(name), event)
                                .create().get()).onMessageReceived(new com.google.firebase.messaging.RemoteMessage("fcm", push));
                    }
            }
        }

        /**
         * Host abilities for pushes and pages: the system's start of the app's declared content providers (which
         * Robolectric leaves out); `push:<action>?k=v&...` hands a broadcast to the receivers registered for that action,
         * with the activity that registered them, as the system does; `link:<url>` is a tap on that link in the page the
         * shown web view holds (its client decides where it goes).
         */
        static class Pages {
            static void startProviders(Application app) throws Exception {
                android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                        android.content.pm.PackageManager.GET_PROVIDERS);
                if (info.providers != null)
                    for (android.content.pm.ProviderInfo p : info.providers)
                        Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class)).create(p);
            }

            static View webView(View v) {
                if (v instanceof android.webkit.WebView && v.isShown()) return v;
                for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
                    if (webView(((ViewGroup) v).getChildAt(i)) != null) return webView(((ViewGroup) v).getChildAt(i));
                return null;
            }

            static boolean deliver(Activity a, String item) {
                String what = item.substring(5);
                if (item.startsWith("link:")) {
                    View web = webView(a.getWindow().getDecorView());
                    if (web == null) return false;
                    shadowOf((android.webkit.WebView) web).getWebViewClient().shouldOverrideUrlLoading((android.webkit.WebView) web, what);
                    return true;
                }
                Intent push = new Intent(what.contains("?") ? what.substring(0, what.indexOf('?')) : what);
                for (String kv : what.contains("?") ? what.substring(what.indexOf('?') + 1).replace('+', ' ').split("&") : new String[0])
                    if (kv.contains("=")) // as a URL's query
                        extra(push, android.net.Uri.decode(kv.substring(0, kv.indexOf('='))), android.net.Uri.decode(kv.substring(kv.indexOf('=') + 1)));
                boolean got = false;
                for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
                    if (w.getIntentFilter().hasAction(push.getAction())) {
                        w.getBroadcastReceiver().onReceive(a, push);
                        got = true;
                    }
                return got;
            }
        }
    }
}
