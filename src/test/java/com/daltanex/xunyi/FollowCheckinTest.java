/*
 * Logs users in with QQ through AppDriver, sends follow and check-in requests with backend(...)
 * before the screens load, and then checks what the rankings and the Me tab show and which toast
 * answers each tap. tapAndWait ties a click to its answer by waiting for the toast count to grow,
 * and drawn tells a button's state by the drawable resource it was built from. The daily allowance
 * of three check-ins is checked both in the app's own counter and in the backend's refusal of a
 * fourth.
 */
package com.daltanex.xunyi;

import static com.daltanex.xunyi.AppDriver.*;
import static com.daltanex.xunyi.RankingsTest.openRankings;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltanex.xunyi.models.ActorCheckinRankModel;
import com.daltanex.xunyi.models.ActorIndexRankModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Follow, unfollow and check-in, and the Me tab's lists. */
@RunWith(RobolectricTestRunner.class)
public class FollowCheckinTest {

    /**
     * Toast text expected in both allowance tests when a fourth check-in of the day is refused.
     */
    private static final String EXCEED = "您今天签到已满3次，请明天继续哦！";

    /**
     * Reads the toast count before clicking, so a toast already shown, even one with the same
     * text, cannot satisfy the wait; the answer is whatever toast appears next.
     */
    private static void tapAndWait(View button) {
        int toasts = ShadowToast.shownToastCount();
        button.performClick();
        waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
    }

    /**
     * Compares drawables by the resource id Robolectric records when they are created, since two
     * images from the same resource are otherwise different objects.
     */
    private static int drawn(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the Me tab, then the sub-tab whose button id is given, and waits until that list has a
     * row; callers must have followed someone first or the wait cannot pass.
     */
    private static ListView meList(MainActivity main, int tab, int list) {
        main.findViewById(R.id.wode_layout).performClick();
        main.findViewById(tab).performClick();
        ListView rows = (ListView) main.findViewById(list);
        waitFor("the Me tab's list", () -> rows(rows) > 0);
        return rows;
    }

    @Test
    public void followingARankedActorMarksItsRowAndASecondFollowSaysAlready() throws Exception {
        MainActivity main = loginWithQq("qq-user-03");
        // Person 55 is followed before the rankings load; the 7-day ranking's top row is then
        // expected to show the followed mark from the start, while yesterday's top actor still
        // shows the follow button.
        backend("/user/attentionperson?uaction=follow&person_id=55&user_id=" + userId());
        ListView list = openRankings(main, R.id.xunyi_zhishu, R.id.zhishu_rank_list);
        main.findViewById(R.id.zhishu_7days).performClick();
        waitFor("the 7-day ranking", () -> rowText(list, 0, R.id.actor_rank_name).equals("叶嘉树"));
        assertEquals(R.drawable.icon_true, drawn((ImageView) rowView(list, 0, R.id.actor_rank_checkin_img)));
        main.findViewById(R.id.zhishu_yesterday).performClick();
        waitFor("yesterday's ranking", () -> rowText(list, 0, R.id.actor_rank_name).equals("江书瑶"));
        ImageView follow = (ImageView) rowView(list, 0, R.id.actor_rank_checkin_img);
        assertEquals(R.drawable.follow_btn, drawn(follow));

        tapAndWait(follow);
        assertEquals("关注成功", toast());
        assertEquals(R.drawable.icon_true, drawn((ImageView) rowView(list, 0, R.id.actor_rank_checkin_img)));
        assertTrue(((ActorIndexRankModel) list.getAdapter().getItem(0)).isFollowed());

        // The second tap reuses the view held from before the first tap, and must now answer that
        // the actor is already followed.
        tapAndWait(follow);
        assertEquals("您已经关注了江书瑶，可以为他签到了哦！", toast());
    }

    @Test
    public void followingLoggedOutAsksToLogInAndAFailedRequestSaysSo() {
        MainActivity main = startMain();
        ListView list = openRankings(main, R.id.xunyi_zhishu, R.id.zhishu_rank_list);
        rowView(list, 0, R.id.actor_rank_checkin_img).performClick();
        // Logged out, the tap answers at once, with no wait, with an alert whose title asks the
        // user to log in.
        assertEquals("您还未登录，请登录后尝试该操作", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        MainActivity loggedIn = loginWithQq("qq-user-04");
        ListView ranking = openRankings(loggedIn, R.id.xunyi_zhishu, R.id.zhishu_rank_list);
        // A second, logged-in activity is used for the offline tap, whose toast must report a
        // general failure.
        offline(() -> tapAndWait(rowView(ranking, 0, R.id.actor_rank_checkin_img)));
        assertEquals("似乎什么地方出了问题，请重试看看！", toast());
    }

    @Test
    public void checkinsSpendTheDailyAllowanceOfThree() throws Exception {
        MainActivity main = loginWithQq("qq-user-05");
        // People 1 to 4 are followed, so the check-in list has one row more than the daily
        // allowance of 3.
        for (int person = 1; person <= 4; person++) {
            backend("/user/attentionperson?uaction=follow&person_id=" + person + "&user_id=" + userId());
        }
        ListView list = meList(main, R.id.user_center_checkin_button, R.id.user_center_checkin_list);
        assertEquals(4, rows(list));
        TextView left = (TextView) main.findViewById(R.id.checkin_left_num);
        assertEquals("3", left.getText().toString());

        ImageView first = (ImageView) rowView(list, 0, R.id.checkin_btn);
        tapAndWait(first);
        assertEquals("签到成功", toast());
        assertEquals(R.drawable.icon_true, drawn((ImageView) rowView(list, 0, R.id.checkin_btn)));
        assertEquals("2", left.getText().toString());

        // A repeat check-in for the same actor gets an already-checked-in toast and must not spend
        // the allowance, so the count stays at 2.
        tapAndWait(first);
        assertTrue(toast().startsWith("您今天已经为"));
        assertEquals("2", left.getText().toString());

        tapAndWait(rowView(list, 1, R.id.checkin_btn));
        tapAndWait(rowView(list, 2, R.id.checkin_btn));
        // Rows 1 and 2 spend the last two: 3 - 1 (row 0) - 2 = 0, and the app's own counter
        // agrees.
        assertEquals("0", left.getText().toString());
        assertEquals(0, app().getCheckLeft());

        // With none left, the tap on row 3 shows exactly one toast straight away, with no wait,
        // and it is the over-limit text.
        int before = ShadowToast.shownToastCount();
        rowView(list, 3, R.id.checkin_btn).performClick();
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals(EXCEED, toast());
    }

    @Test
    public void theBackendRefusesAFourthCheckinAndAnUnfollowedActor() throws Exception {
        MainActivity main = loginWithQq("qq-user-06");
        for (int person = 1; person <= 4; person++) {
            backend("/user/attentionperson?uaction=follow&person_id=" + person + "&user_id=" + userId());
        }
        // Three check-ins for people 1 to 3 are spent on the backend before the app loads, so the
        // app's counter still starts at 3 while the backend has none left.
        for (int person = 1; person <= 3; person++) {
            backend("/user/checkin?person_id=" + person + "&user_id=" + userId());
        }
        ListView list = meList(main, R.id.user_center_checkin_button, R.id.user_center_checkin_list);
        assertEquals(R.drawable.icon_true, drawn((ImageView) rowView(list, 0, R.id.checkin_btn)));
        // Row 3 is the fourth followed actor; the over-limit toast must come back from the backend
        // even though the app's counter, still 3 afterwards, let the request go out.
        tapAndWait(rowView(list, 3, R.id.checkin_btn));
        assertEquals(EXCEED, toast());
        assertEquals(3, app().getCheckLeft());

        ListView ranking = openRankings(main, R.id.fensi_qiandao, R.id.fensi_qiandao_rank_list);
        main.findViewById(R.id.qiandao_7days).performClick();
        // The wait checks the 7-day selector, 20 rows and a checked first row together, so the
        // list from the previous period cannot satisfy it.
        waitFor("the 7-day ranking", () -> main.findViewById(R.id.qiandao_7days).isSelected() && rows(ranking) == 20
                && ((ActorCheckinRankModel) ranking.getAdapter().getItem(0)).isChecked());
        for (int i = 0; i < rows(ranking); i++) {
            ActorCheckinRankModel actor = (ActorCheckinRankModel) ranking.getAdapter().getItem(i);
            // Only people 1 to 3 were checked in, so each row is checked exactly when its
            // person_id is 3 or less, and its button resource follows that state.
            assertEquals(actor.getPerson_id() <= 3, actor.isChecked());
            assertEquals(actor.isChecked() ? R.drawable.icon_true : R.drawable.checkin_btn,
                    drawn((ImageView) rowView(ranking, i, R.id.checkin_btn)));
        }
        // Finds the first row whose actor was never followed, a person_id above 4; this relies on
        // such a row being among the 20 loaded.
        int row = 0;
        while (((ActorCheckinRankModel) ranking.getAdapter().getItem(row)).getPerson_id() <= 4) {
            row++;
        }
        tapAndWait(rowView(ranking, row, R.id.checkin_btn));
        assertEquals("签到失败：请先关注该艺人", toast());
    }

    @Test
    public void unfollowingAfterConfirmationDropsTheRow() throws Exception {
        MainActivity main = loginWithQq("qq-user-07");
        for (int person : new int[] {7, 12, 19}) {
            backend("/user/attentionperson?uaction=follow&person_id=" + person + "&user_id=" + userId());
        }
        ListView list = meList(main, R.id.user_center_follow_button, R.id.user_center_follow_list);
        assertEquals(3, rows(list));
        assertTrue(main.findViewById(R.id.user_center_follow_button).isSelected());
        assertEquals("夏铭轩", rowText(list, 0, R.id.follow_list_name));
        // The second row's button is taken before anything changes, so the later tap still targets
        // the second actor once rows start to drop.
        View second = rowView(list, 1, R.id.follow_list_state_btn);

        rowView(list, 0, R.id.follow_list_state_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Unfollowing first asks for confirmation naming the actor; the positive button confirms
        // it.
        assertEquals("您将取消对夏铭轩的关注！", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the second row is unfollowed before the first answer arrives
        second.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both unfollows must land, taking three rows down to one and leaving the third actor.
        waitFor("the rows to drop", () -> rows(list) == 1);
        assertEquals("取消关注成功", toast());
        assertEquals("温云帆", rowText(list, 0, R.id.follow_list_name));
    }
}
