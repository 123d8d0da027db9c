package com.daltanex.xunyi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltanex.xunyi.utils.Utils;
import com.daltanex.xunyi.utils.View3Pagers;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's own screens under Robolectric against the stand-in backend of stubs/backend. */
public class AppDriver {

    /** Runs the main looper, with real time passing for the backend's answers, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 20 s of real time; fail throws an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted so far, such as Volley's deliveries. The sleep below gives the
            // backend's answer time to arrive.
            ShadowLooper.idleMainLooper();
            // Checked after each run of the looper, so a condition that holds after one pass
            // returns at once.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for a second of real time, so that answers still on their way arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The condition depends on time alone, so this always takes the full second and never
        // fails.
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    /** Runs the action with the JVM's proxy pointed at a closed port, so that its requests fail; then a second passes. */
    public static void offline(Runnable action) {
        String port = System.getProperty("http.proxyPort");
        // http.proxyPort must already be set: restoring a null value below makes setProperty throw
        // NullPointerException.
        System.setProperty("http.proxyPort", "1");
        try {
            action.run();
            // Settles while still offline, so the failures of the action's requests are delivered
            // here.
            settle();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Holds the image downloads back, as a slow network does, until releaseImages or ten seconds pass. */
    public static void holdImages() {
        // The memory cache is cleared so that images already loaded also wait for the paused
        // loader.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().pause();
        // A daemon timer does not keep the JVM alive. It resumes the loader after 10 s even if the
        // test never calls releaseImages.
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                releaseImages();
            }
        }, 10000);
    }

    public static void releaseImages() {
        ImageLoader.getInstance().resume();
    }

    /** Whether every page of the banner carousel has its image. */
    public static boolean bannersDrawn(View3Pagers carousel) {
        for (int i = 0; i < carousel.getAdapter().getCount(); i++) {
            // Each page is built fresh and destroyed again, since the pager may not have built
            // pages off screen. An empty carousel counts as drawn.
            ImageView page = (ImageView) carousel.getAdapter().instantiateItem(carousel, i);
            carousel.getAdapter().destroyItem(carousel, i, page);
            // A page set from a null bitmap still holds a BitmapDrawable, whose bitmap is null.
            if (((BitmapDrawable) page.getDrawable()).getBitmap() == null) {
                return false;
            }
        }
        return true;
    }

    /** Lets the app's delayed work (the 2 s of "load more") run. */
    public static void pass(Duration time) {
        // Moves the paused looper's clock forward without real time passing.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Waits until the stand-in backend that Maven started accepts connections. */
    public static void backendUp() {
        // stub.port must be set; Integer.getInteger gives null otherwise, and unboxing it throws.
        int port = Integer.getInteger("stub.port");
        // Polls every 200 ms for up to 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("stand-in backend is not up", e);
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw new AssertionError(ie);
                }
            }
        }
    }

    /** MainActivity, started as the launcher starts it, after XunyiApplication. */
    public static MainActivity startMain() {
        backendUp();
        // setup runs create, start and resume, as a launch does.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The texts of the visible TextViews under root, one a line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view drops its whole subtree. Buttons are TextViews, so their labels are
        // collected as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the view (a window's decor view) into a PNG; needs @GraphicsMode(NATIVE). */
    public static void screenshot(View view, String file) throws IOException {
        // The view must be laid out: createBitmap throws IllegalArgumentException for a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Logs in through the Me tab's popup with a QQ account of the stand-in backend; the Me tab then shows. */
    public static MainActivity loginWithQq(String openid) {
        // The property is cleared in the finally block, so later tests do not inherit the account.
        System.setProperty("qq.account", openid);
        try {
            MainActivity main = startMain();
            main.findViewById(R.id.wode_layout).performClick();
            popup().getContentView().findViewById(R.id.popup_qq_btn).performClick();
            // Waits for three things: the Me tab visible, its check-in list bound, and today's key
            // in check_pref.
            waitFor("the Me tab after login", () -> main.wodeFragment != null && main.wodeFragment.isVisible()
                    && ((ListView) main.findViewById(R.id.user_center_checkin_list)).getAdapter() != null
                    && app().check_pref.contains(Utils.getCurrentDateString()));
            return main;
        } finally {
            System.clearProperty("qq.account");
        }
    }

    public static PopupWindow popup() {
        // The popup most recently shown in the app.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens a row the way a tap does: through the row view its adapter makes. */
    public static void tapRow(ListView list, int position) {
        // The click goes to a freshly made row, so the listeners that getView sets fire, not those
        // of a row on screen.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** The view of the given id in a row that the list's adapter makes. */
    public static View rowView(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /** The rows a list shows, its footer left out. */
    public static int rows(ListView list) {
        // No adapter counts as 0 rows. The footer is part of the adapter's count, so it is
        // subtracted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** Taps the list's "load more" footer and lets its 2 s pass. */
    public static void loadMore(ListView list) {
        // The footer sits at position rows(list), just after the last row.
        list.getAdapter().getView(rows(list), null, list).findViewById(R.id.load_more).performClick();
        pass(Duration.ofSeconds(2));
    }

    public static String rowText(ListView list, int position, int id) {
        return ((TextView) rowView(list, position, id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Intent nextActivity() {
        // Robolectric removes the intent from its queue, so each call returns the next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A test's own call to the stand-in backend, as another device of the user would make it. */
    public static String backend(String pathAndQuery) throws IOException {
        try (java.io.InputStream in = new java.net.URL("http://appapi.xunyi.example" + pathAndQuery).openStream()) {
            // Reads the whole body, decoded as UTF-8.
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public static int userId() {
        // Mode 0 is MODE_PRIVATE, and the result is 0 when nobody is logged in.
        return app().getSharedPreferences("login_pref", 0).getInt("current_user_uid", 0);
    }

    public static XunyiApplication app() {
        return (XunyiApplication) RuntimeEnvironment.getApplication();
    }
}
