/*
 * Checks, under Robolectric with the app's own context, that a user row saved the way login saves
 * it and then updated with profile columns reads back the same by id, by uid and through the list,
 * and that a day with no stored count starts with three check-ins.
 */
package com.daltanex.xunyi;

import static com.daltanex.xunyi.AppDriver.app;
import static org.junit.Assert.*;

import android.content.ContentValues;

import com.daltanex.xunyi.db.DBHelper;
import com.daltanex.xunyi.models.User;
import com.daltanex.xunyi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What login and the menu keep: the users table, and the daily check-in allowance. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void aUserSavedAtLoginIsReadBackWithItsColumns() {
        User login = new User();
        login.setOpenid("qq-user-09");
        login.setToken("token");
        login.setToken_expire("7776000");
        login.setIs_current(1);
        DBHelper db = new DBHelper(app());
        // The row id returned by the save is the key for the update and for every lookup below.
        int id = (int) db.saveWeiboUserInfo(login);
        ContentValues profile = new ContentValues();
        profile.put("avatar", "http://img.xunyi.example/img/a.png");
        profile.put("user_name", "白桃");
        profile.put("mobile", "13800000000");
        profile.put("personal_bg", "bg.png");
        profile.put("uid", 42);
        // Exactly one updated row shows the id matched the saved user, and uid 42 set here is what
        // getUserByUid finds below.
        assertEquals(1, db.updateUserById(id, profile));

        User byId = db.getUserById(id);
        User byUid = db.getUserByUid(42);
        List<User> all = db.getUserList();
        // Each of the three read paths must map the same columns, so each gets the same
        // assertions; all.get(0) relies on this user coming first in the list.
        for (User user : new User[] {byId, byUid, all.get(0)}) {
            assertEquals(id, user.getId());
            assertEquals(42, user.getUid());
            assertEquals("qq-user-09", user.getOpenid());
            assertEquals("白桃", user.getUserName());
            assertEquals("http://img.xunyi.example/img/a.png", user.getAvatar());
        }
        assertEquals(1, byId.getIs_current());
        // A uid that no row has gives null rather than an empty User.
        assertNull(db.getUserByUid(7));
        db.close();
    }

    @Test
    public void aNewDayStartsAtThreeCheckins() {
        XunyiApplication app = app();
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        // Today's key is removed and yesterday's count is set to 0, so the 3 comes from the
        // new-day default and not from a count carried over from yesterday.
        app.check_pref.edit().remove(Utils.getCurrentDateString()).putInt(yesterday, 0).commit();
        assertEquals(3, app.getCheckLeft());
        assertTrue(app.isCheckable());
    }
}
