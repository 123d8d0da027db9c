/*
 * Drives MainActivity under Robolectric through its start: the first news page and paging, row
 * recycling, opening a news detail from a row or from a push message, the banner carousel across
 * two starts, and fragment counts after the activity is recreated. Tests begin through AppDriver's
 * startMain or backendUp, and asynchronous results are polled with waitFor before they are
 * asserted.
 */
package com.daltanex.xunyi;

import static com.daltanex.xunyi.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltanex.xunyi.fragments.BangdanFragment;
import com.daltanex.xunyi.fragments.FaxianFragment;
import com.daltanex.xunyi.fragments.ZhishuFragment;
import com.daltanex.xunyi.models.JuyouliaoModel;
import com.daltanex.xunyi.utils.View3Pagers;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The start on the Discover tab, its feed, carousel and news detail. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Looks the feed up again on every call rather than caching it, so each waitFor lambda reads
     * the list the activity holds at that moment.
     */
    private static ListView feed(MainActivity main) {
        return (ListView) main.findViewById(R.id.juyouliao_list);
    }

    @Test
    public void startShowsTheFirstPageOfNewsAndLoadsMore() {
        MainActivity main = startMain();
        waitFor("page 1 of the news", () -> feed(main).getCount() == 21);
        assertTrue(feed(main).isShown());
        assertEquals("《锦绣前程》杀青合影", rowText(feed(main), 0, R.id.juyouliao_title));
        // Only the shape of the date is checked: a four-digit year, two-digit month and day, then
        // hours and minutes, laid out as yyyy-MM-dd HH:mm.
        assertTrue(rowText(feed(main), 0, R.id.juyouliao_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // The first load-more runs inside offline, so the wait below passes only if the list can
        // still request page 2 after that try; if the failed try blocked later loads, the count
        // would stay at 21.
        offline(() -> loadMore(feed(main)));
        loadMore(feed(main));
        // 26 = 21 + 5: page 2 adds five to the count the list reports.
        waitFor("page 2 of the news after a failed try", () -> feed(main).getCount() == 26);
    }

    @Test
    public void aRecycledNewsRowShowsTheImageMarkOnlyForANewsItemWithImages() {
        MainActivity main = startMain();
        waitFor("page 1 of the news", () -> feed(main).getCount() == 21);
        // The two loops leave with and without at the first item with images and the first
        // without; both rely on page 1 holding at least one of each.
        int with = 0, without = 0;
        while (!((JuyouliaoModel) feed(main).getAdapter().getItem(with)).isHas_image()) {
            with++;
        }
        while (((JuyouliaoModel) feed(main).getAdapter().getItem(without)).isHas_image()) {
            without++;
        }
        // A fresh row for the item with images shows the mark, and that same row is then passed
        // back as convertView for an item without images, so the second assertion checks that a
        // reused row hides the mark again instead of keeping it from its last item.
        View row = feed(main).getAdapter().getView(with, null, feed(main));
        assertEquals(View.VISIBLE, row.findViewById(R.id.juyouliao_with_image).getVisibility());
        row = feed(main).getAdapter().getView(without, row, feed(main));
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.juyouliao_with_image).getVisibility());
    }

    @Test
    public void aNewsRowOpensItsDetail() {
        MainActivity main = startMain();
        waitFor("page 1 of the news", () -> feed(main).getCount() > 1);
        tapRow(feed(main), 0);
        // The captured intent is used as it is to build the detail screen, so the detail can only
        // work from what the tapped row put into it.
        Intent intent = nextActivity();
        assertEquals(JuyouliaoDetailActivity.class.getName(), intent.getComponent().getClassName());

        JuyouliaoDetailActivity detail = Robolectric.buildActivity(JuyouliaoDetailActivity.class, intent).setup().get();
        TextView content = (TextView) detail.findViewById(R.id.juyouliao_detail_content);
        waitFor("the news text", () -> content.length() > 0);
        assertEquals("《锦绣前程》杀青合影", ((TextView) detail.findViewById(R.id.juyouliao_detail_title)).getText().toString());
    }

    @Test
    public void aPushMessageOpensItsNews() {
        startMain();
        UMessage message = new UMessage();
        // The payload carries the news id as the string "3", and the started intent must hold it
        // as the int extra news_id; 0 is the default the assertion would see if it were missing.
        message.custom = "3";
        PushAgent.getInstance(app()).getNotificationClickHandler().handleMessage(app(), message);
        Intent intent = nextActivity();
        assertEquals(JuyouliaoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("news_id", 0));
    }

    @Test
    public void theBannersFetchedAtStartFillTheCarouselAfterARestart() {
        MainActivity first = startMain();
        // A stored total of 3 shows the banner list was fetched, yet this first screen's carousel
        // stays empty: banners fetched during a start only reach the carousel of a later start.
        waitFor("the banner list", () -> app().getSharedPreferences("banner_pref", 0).getInt("total", 0) == 3);
        assertEquals(0, ((View3Pagers) first.findViewById(R.id.widget)).getAdapter().getCount());

        // With images held, the second start is checked for not waiting on them: its carousel has
        // the three stored pages right after setup while no image is drawn yet.
        holdImages();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        View3Pagers carousel = (View3Pagers) second.findViewById(R.id.widget);
        assertEquals(3, carousel.getAdapter().getCount());
        assertFalse("the screen waited for the banner images", bannersDrawn(carousel));
        releaseImages();
        waitFor("the banner images", () -> bannersDrawn(carousel));
    }

    @Test
    public void aRecreatedMainActivityKeepsOneOfEachTab() {
        backendUp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Opening the index ranking makes the Rankings fragments exist before recreate, so the
        // restored state has them to bring back.
        RankingsTest.openRankings(controller.get(), R.id.xunyi_zhishu, R.id.zhishu_rank_list);
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // Counts fragments per class; a restored fragment plus a newly added one of the same class
        // would count 2 and fail the map comparison.
        Map<Class<?>, Integer> count = new HashMap<>();
        for (Fragment fragment : controller.get().getFragmentManager().getFragments()) {
            count.merge(fragment.getClass(), 1, Integer::sum);
        }
        assertEquals(Map.of(BangdanFragment.class, 1, FaxianFragment.class, 1, ZhishuFragment.class, 1), count);
    }
}
