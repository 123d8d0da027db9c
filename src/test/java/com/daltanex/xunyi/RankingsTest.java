/*
 * Opens the Rankings tab's three sub-rankings and checks their first rows, period selectors and
 * paging. openRankings is shared with other test classes and returns the chosen list only once it
 * exists and has rows, since neither is there straight after the clicks.
 */
package com.daltanex.xunyi;

import static com.daltanex.xunyi.AppDriver.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Rankings tab with its index, fan check-in and teleplay rankings. */
@RunWith(RobolectricTestRunner.class)
public class RankingsTest {


    /**
     * Waits after each click before the next; the list is looked up again on every poll because it
     * may not exist until the sub-tab has loaded.
     */
    static ListView openRankings(MainActivity main, int tab, int list) {
        main.findViewById(R.id.bangdan_layout).performClick();
        waitFor("the Rankings tab", () -> main.findViewById(R.id.sub_fragment_container) != null);
        main.findViewById(tab).performClick();
        waitFor("the first page", () -> main.findViewById(list) != null && rows((ListView) main.findViewById(list)) > 0);
        return (ListView) main.findViewById(list);
    }

    @Test
    public void theIndexRankingChangesWithItsPeriodAndLoadsMore() {
        MainActivity main = startMain();
        ListView list = openRankings(main, R.id.xunyi_zhishu, R.id.zhishu_rank_list);
        // The index ranking's first page holds 50 rows, with yesterday selected by default and the
        // top score shown as a float, 10141.0.
        assertEquals(50, rows(list));
        assertTrue(main.findViewById(R.id.zhishu_yesterday).isSelected());
        assertEquals("江书瑶", rowText(list, 0, R.id.actor_rank_name));
        assertEquals("10141.0", rowText(list, 0, R.id.actor_rank_index_num));
        assertEquals("1", rowText(list, 0, R.id.actor_rank_num));

        loadMore(list);
        // One more page of 10 takes it to 60; an actor without a score shows N/A.
        waitFor("the second page", () -> rows(list) == 60);
        assertEquals("N/A", rowText(list, 59, R.id.actor_rank_index_num));

        // The load-more footer must be gone after the 60 rows, ending the paging.
        waitFor("the end of the ranking", () -> list.getFooterViewsCount() == 0);

        main.findViewById(R.id.zhishu_7days).performClick();
        waitFor("the 7-day ranking", () -> rowText(list, 0, R.id.actor_rank_name).equals("叶嘉树"));
        assertTrue(main.findViewById(R.id.zhishu_7days).isSelected());
        assertFalse(main.findViewById(R.id.zhishu_yesterday).isSelected());
        // Switching period restarts paging: the 7-day list again grows from its first page to 60.
        loadMore(list);
        waitFor("the 7-day ranking's second page", () -> rows(list) == 60);
        main.findViewById(R.id.zhishu_30days).performClick();
        waitFor("the 3-month ranking", () -> rowText(list, 0, R.id.actor_rank_name).equals("江若溪"));
    }

    @Test
    public void theCheckinRankingChangesWithItsPeriodAndLoadsMore() {
        MainActivity main = startMain();
        ListView list = openRankings(main, R.id.fensi_qiandao, R.id.fensi_qiandao_rank_list);
        assertEquals(20, rows(list));
        assertEquals("1", rowText(list, 0, R.id.checkin_rank_num));
        // The ranking is expected to descend, so the first row's count is at least the
        // twentieth's.
        int first = Integer.parseInt(rowText(list, 0, R.id.textview_star_checkin_index_num));
        assertTrue(first >= Integer.parseInt(rowText(list, 19, R.id.textview_star_checkin_index_num)));

        loadMore(list);
        waitFor("the second page", () -> rows(list) == 40);
        loadMore(list);
        // Three pages of 20 make 60, after which the footer is gone.
        waitFor("the end of the ranking", () -> rows(list) == 60 && list.getFooterViewsCount() == 0);

        main.findViewById(R.id.qiandao_history).performClick();
        // The half-year list restarts at one page of 20, and its top count must exceed the shorter
        // period's top, first.
        waitFor("the half-year ranking", () -> rows(list) == 20
                && Integer.parseInt(rowText(list, 0, R.id.textview_star_checkin_index_num)) > first);
        assertTrue(main.findViewById(R.id.qiandao_history).isSelected());
        loadMore(list);
        waitFor("the half-year ranking's second page", () -> rows(list) == 40);
    }

    @Test
    public void theTeleplayRankingShowsPlaysPerWindow() {
        MainActivity main = startMain();
        ListView list = openRankings(main, R.id.juji_bofang, R.id.teleplay_list);
        // The teleplay ranking shows 12 rows in one load, with play counts carrying a unit suffix,
        // as in 900(万).
        assertEquals(12, rows(list));
        assertEquals("少年行", rowText(list, 0, R.id.teleplay_rank_title));
        assertEquals("900(万)", rowText(list, 0, R.id.teleplay_play_num));

        main.findViewById(R.id.teleplay_history).performClick();
        waitFor("the half-year plays", () -> rowText(list, 0, R.id.teleplay_rank_title).equals("繁花似锦"));
        assertEquals("233300(万)", rowText(list, 0, R.id.teleplay_play_num));
        assertTrue(main.findViewById(R.id.teleplay_history).isSelected());
    }
}
