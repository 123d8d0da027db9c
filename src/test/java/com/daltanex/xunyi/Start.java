package com.daltanex.xunyi;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric from its manifest (XunyiApplication, then MainActivity)
 * against the stand-in backend, prints the texts the screen shows and writes target/start.png.
 * Run by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity main = AppDriver.startMain();
        // Waits until the list is visible and holds more than one row, so the printed texts and
        // the screenshot come from a loaded feed.
        AppDriver.waitFor("the news feed", () -> main.findViewById(R.id.juyouliao_list).isShown()
                && ((android.widget.ListView) main.findViewById(R.id.juyouliao_list)).getCount() > 1);
        // The decor view covers the whole window, not only the content area.
        View decor = main.getWindow().getDecorView();
        System.out.println("== MainActivity shows:\n" + AppDriver.texts(decor));
        AppDriver.screenshot(decor, "target/start.png");
        System.out.println("== screenshot: target/start.png");
    }
}
