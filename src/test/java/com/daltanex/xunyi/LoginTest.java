/*
 * Checks the ways into a logged-in state: the login popup on MainActivity's Me tab with QQ or
 * Weibo, and LoginActivity with either, plus closing the popup and a cancelled Weibo login.
 * Accounts come as a loginWithQq argument or as the qq.account or weibo.account system property
 * set before the click. Results are read back from login_pref, the local user database, the Weibo
 * token preferences and the screens.
 */
package com.daltanex.xunyi;

import static com.daltanex.xunyi.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.daltanex.xunyi.db.DBHelper;
import com.daltanex.xunyi.models.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Me tab's login popup, login with QQ and Weibo, and LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Clears both account properties after every test so an account set in one test cannot reach
     * the next; the cancelled Weibo test sets none.
     */
    @After
    public void noAccount() {
        System.clearProperty("qq.account");
        System.clearProperty("weibo.account");
    }

    private static SharedPreferences login() {
        return app().getSharedPreferences("login_pref", 0);
    }

    @Test
    public void loggedOutTheMeTabOffersLoginAndCloseReturnsToDiscover() {
        MainActivity main = startMain();
        main.findViewById(R.id.wode_layout).performClick();
        assertTrue(popup().isShowing());
        assertNull(main.wodeFragment);

        popup().getContentView().findViewById(R.id.pop_close_btn).performClick();
        // Idles the main looper so any work queued by the close has run before the popup and the
        // Discover fragment are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(popup().isShowing());
        assertTrue(main.faxianFragment.isVisible());
    }

    @Test
    public void qqLoginFromThePopupShowsTheUserOnTheMeTab() {
        MainActivity main = loginWithQq("qq-user-01");
        assertTrue(login().getBoolean("isLoggedIn", false));
        // current_user_uid holds the backend uid, while current_user_id is the key of the local
        // database row; that row must carry the same uid, the QQ openid and the name.
        int uid = login().getInt("current_user_uid", 0);
        assertTrue(uid > 0);
        assertEquals("小鱼", ((TextView) main.findViewById(R.id.user_center_signature)).getText().toString());

        DBHelper db = new DBHelper(app());
        User saved = db.getUserById(login().getInt("current_user_id", 0));
        db.close();
        assertEquals("qq-user-01", saved.getOpenid());
        assertEquals(uid, saved.getUid());
        assertEquals("小鱼", saved.getUserName());
        assertEquals("小鱼", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void weiboLoginFromThePopupKeepsTheTokenAndShowsTheUser() {
        System.setProperty("weibo.account", "5000000001");
        MainActivity main = startMain();
        main.findViewById(R.id.wode_layout).performClick();
        popup().getContentView().findViewById(R.id.popup_weibo_btn).performClick();
        waitFor("the Me tab after login", () -> main.wodeFragment != null && main.wodeFragment.isVisible());

        assertEquals("微博剧迷", ((TextView) main.findViewById(R.id.user_center_signature)).getText().toString());
        assertTrue(login().getInt("current_user_uid", 0) > 0);
        SharedPreferences token = app().getSharedPreferences("com_weibo_sdk_android", 0);
        assertEquals("5000000001", token.getString("uid", null));
        // expires_in is compared with the current time in milliseconds, so it must be stored as a
        // moment in the future rather than as a length of time.
        assertTrue(token.getLong("expires_in", 0) > System.currentTimeMillis());
    }

    @Test
    public void loginActivityLogsInWithQqAndReturnsToMainActivity() {
        System.setProperty("qq.account", "qq-user-02");
        backendUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qq_container).performClick();
        // LoginActivity finishing marks the end of login; the activity it started must be
        // MainActivity.
        waitFor("the return to MainActivity", login::isFinishing);

        Intent next = nextActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("阿星", login().getString("current_user_name", null));
        assertTrue(login().getInt("current_user_uid", 0) > 0);
    }

    @Test
    public void loginActivityLogsInWithWeibo() {
        System.setProperty("weibo.account", "5000000002");
        backendUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_weibo_container).performClick();
        waitFor("the return to MainActivity", login::isFinishing);
        assertEquals("追星少女", login().getString("current_user_name", null));
    }

    @Test
    public void aCancelledWeiboLoginSaysSoAndStaysLoggedOut() {
        backendUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_weibo_container).performClick();
        // With no weibo.account set, the login must end once the looper is idle, showing the
        // cancellation toast and leaving no login state.
        ShadowLooper.idleMainLooper();
        assertEquals("取消授权", toast());
        assertFalse(login().getBoolean("isLoggedIn", false));
    }
}
