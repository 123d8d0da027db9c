/*
 * Drives MainActivity's side menu: the home item toggles it, each entry starts its screen, and the
 * config entry depends on being logged in. A logged-in run then follows ConfigActivity's back and
 * log-out paths to a fresh MainActivity, which must treat the user as logged out.
 */
package com.daltanex.xunyi;

import static com.daltanex.xunyi.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The side menu, its entries, and log out in ConfigActivity. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Returns only the started activity's class name; a click that starts nothing would fail here,
     * so the logged-out config check calls nextActivity directly.
     */
    private static String opened(int entry, MainActivity main) {
        main.findViewById(entry).performClick();
        return nextActivity().getComponent().getClassName();
    }

    @Test
    public void theHomeButtonTogglesTheMenuWhoseEntriesOpenTheirScreens() {
        MainActivity main = startMain();
        View menu = main.findViewById(R.id.menu_frame);
        assertFalse(menu.isShown());
        // clickMenuItem returns true when the activity handled the home item; a second click
        // closes the menu.
        assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
        assertTrue(menu.isShown());
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertFalse(menu.isShown());

        assertEquals(SearchActivity.class.getName(), opened(R.id.search_container, main));
        assertEquals(ZhishuInstructionActivity.class.getName(), opened(R.id.follow_container, main));
        assertEquals(SuggestionActivity.class.getName(), opened(R.id.message_container, main));
        // Logged out, the avatar leads to LoginActivity and finishes MainActivity.
        assertEquals(LoginActivity.class.getName(), opened(R.id.user_avatar, main));
        assertTrue(main.isFinishing());
        main.findViewById(R.id.config).performClick();
        assertNull(nextActivity());
    }

    @Test
    public void loggedInTheMenuShowsTheUserAndLogOutReturnsToMainActivity() {
        MainActivity main = loginWithQq("qq-user-08");
        assertEquals("小鹿", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // The menu shows the check-ins left, 3 for a user who has spent none.
        assertEquals("3", ((TextView) main.findViewById(R.id.checkin_left_num)).getText().toString());

        assertEquals(ConfigActivity.class.getName(), opened(R.id.config, main));
        assertTrue(main.isFinishing());

        ConfigActivity back = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        back.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());

        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Log out must start MainActivity, finish itself, clear the login flag in login_pref, the
        // user id AppDriver reads and the app's own login state.
        config.findViewById(R.id.config_logout).performClick();
        Intent next = nextActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(config.isFinishing());
        assertFalse(app().getSharedPreferences("login_pref", 0).getBoolean("isLoggedIn", false));
        assertEquals(0, userId());
        assertFalse(app().isLoggedin());

        // A MainActivity built from the log-out intent must send the avatar tap to LoginActivity
        // again.
        MainActivity after = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        after.findViewById(R.id.user_avatar).performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
