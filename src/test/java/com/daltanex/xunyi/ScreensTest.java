/*
 * Covers screens reached from the menu: SearchActivity's plaza rankings and actor library,
 * ActorDetailActivity, SuggestionActivity and ZhishuInstructionActivity. search() starts the
 * backend and builds a new SearchActivity; several tests build it inside offline so its first
 * requests fail, and later taps must load what was missed.
 */
package com.daltanex.xunyi;

import static com.daltanex.xunyi.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltanex.xunyi.models.ActorIndexRankModel;
import com.daltanex.xunyi.utils.View3Pagers;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search (plaza and actor library), actor detail, suggestion, index instructions. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Each call builds a fresh SearchActivity, which the library test uses to check that a filter
     * does not carry over to a reopened screen.
     */
    private static SearchActivity search() {
        backendUp();
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /**
     * Clicks a row as a user tap would, passing a row view from the adapter and using the position
     * as the row id.
     */
    private static void choose(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void thePlazaShowsBothRankingsAndARowOpensTheActor() {
        backendUp();
        // Waits until the banner list is stored before building the plaza, so its carousel has
        // pages to draw.
        waitFor("the banner list", () -> app().getSharedPreferences("banner_pref", 0).getInt("total", 0) == 3);
        holdImages();
        // The one-element array lets the lambda given to offline hand the built activity back out.
        SearchActivity[] opened = new SearchActivity[1];
        offline(() -> opened[0] = search());
        SearchActivity search = opened[0];
        View3Pagers carousel = (View3Pagers) search.findViewById(R.id.widget);
        assertFalse("the screen waited for the banner images", bannersDrawn(carousel));
        releaseImages();
        // the index ranking's first page failed; its tab is tapped twice before an answer
        search.findViewById(R.id.plaza_actor_rank_button).performClick();
        search.findViewById(R.id.plaza_actor_rank_button).performClick();
        ListView index = (ListView) search.findViewById(R.id.plaza_actor_rank_list);
        waitFor("the index ranking", () -> rows(index) == 50 && bannersDrawn(carousel));
        // settle lets remaining work run, and the count must still be 50: the two taps together
        // must not have added a second copy of the page.
        settle();
        assertEquals(50, rows(index));
        assertEquals("江书瑶", rowText(index, 0, R.id.actor_rank_name));

        search.findViewById(R.id.plaza_checkin_rank_button).performClick();
        ListView checkins = (ListView) search.findViewById(R.id.plaza_checkin_list);
        waitFor("the check-in ranking", () -> rows(checkins) == 50);
        assertTrue(checkins.isShown());
        assertFalse(index.isShown());

        tapRow(index, 0);
        Intent intent = nextActivity();
        // The first index row is person 21; the title is checked before any wait, so it must be
        // there as soon as the screen is set up.
        assertEquals(21, intent.getIntExtra("person_id", 0));
        ActorDetailActivity detail = Robolectric.buildActivity(ActorDetailActivity.class, intent).setup().get();
        assertEquals("江书瑶", detail.getActionBar().getTitle().toString());
        GridView album = (GridView) detail.findViewById(R.id.actor_detail_album);
        waitFor("the actor's detail", () -> album.getAdapter() != null && album.getAdapter().getCount() == 1);
        assertEquals("http://img.xunyi.example/img/album_21_1.png", album.getAdapter().getItem(0));
        assertTrue(((TextView) detail.findViewById(R.id.actor_detail_info)).getText().toString().contains("古装剧常客"));
        ListView plays = (ListView) detail.findViewById(R.id.actor_detail_teleplays);
        assertEquals("山海之约", rowText(plays, 0, R.id.acted_teleplay_title));

        // A hand-built intent for person 20, who has no album: once the info text arrives, the
        // album adapter exists and is empty.
        intent = new Intent().putExtra("person_id", 20).putExtra("actor_name", "顾听雪");
        ActorDetailActivity bare = Robolectric.buildActivity(ActorDetailActivity.class, intent).setup().get();
        TextView info = (TextView) bare.findViewById(R.id.actor_detail_info);
        waitFor("an actor's detail with no album", () -> info.getText().length() > 0);
        assertEquals(0, ((GridView) bare.findViewById(R.id.actor_detail_album)).getAdapter().getCount());
    }

    @Test
    public void theActorLibraryFiltersByGenderLoadsMoreAndResets() {
        SearchActivity search = search();
        ListView list = (ListView) search.findViewById(R.id.listview_actor);
        waitFor("the actor library", () -> rows(list) == 20);
        assertEquals("江书瑶", rowText(list, 0, R.id.actor_rank_name));

        // Position 0 in the parent list, then 0 in the child list, picks the men; choosing closes
        // the popup and reloads from the first page.
        search.findViewById(R.id.btn_property).performClick();
        PopupWindow filters = popup();
        choose((ListView) filters.getContentView().findViewById(R.id.listview_actor_property_father), 0);
        choose((ListView) filters.getContentView().findViewById(R.id.listview_actor_property_child), 0);
        waitFor("the men", () -> rowText(list, 0, R.id.actor_rank_name).equals("叶嘉树"));
        assertFalse(filters.isShowing());

        loadMore(list);
        waitFor("the rest of the men", () -> rows(list) == 30);

        // btn_sort drops the filter, going back to everyone and one page of 20.
        search.findViewById(R.id.btn_sort).performClick();
        waitFor("everyone again", () -> rowText(list, 0, R.id.actor_rank_name).equals("江书瑶"));
        assertEquals(20, rows(list));

        loadMore(list);
        waitFor("rows 21-40", () -> rows(list) == 40);
        loadMore(list);
        waitFor("rows 41-60", () -> rows(list) == 60);
        // Collecting person ids into a set checks the three pages do not overlap: 60 rows must
        // give 60 distinct ids.
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rows(list); i++) {
            ids.add(((ActorIndexRankModel) list.getAdapter().getItem(i)).getPerson_id());
        }
        assertEquals(60, ids.size());

        // A new SearchActivity starts unfiltered, at 20 rows with the usual top actor.
        ListView again = (ListView) search().findViewById(R.id.listview_actor);
        waitFor("the reopened library", () -> rows(again) == 20);
        assertEquals("江书瑶", rowText(again, 0, R.id.actor_rank_name));

        SearchActivity[] failed = new SearchActivity[1];
        offline(() -> failed[0] = search());
        ListView unloaded = (ListView) failed[0].findViewById(R.id.listview_actor);
        // With the first page lost offline, btn_sort must load it.
        failed[0].findViewById(R.id.btn_sort).performClick();
        waitFor("the library after a failed first page", () -> rows(unloaded) == 20);
    }

    @Test
    public void aSuggestionIsSentAndAnEmptyOneRefused() {
        backendUp();
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        EditText text = (EditText) suggestion.findViewById(R.id.suggestion_content);
        text.setText("希望增加更多剧集");
        suggestion.findViewById(R.id.suggestion_send).performClick();
        waitFor("the answer", () -> "提交成功，谢谢您的建议！".equals(toast()));
        // Success clears the text field, so the next send has empty text and must be refused with
        // a failure toast.
        assertEquals("", text.getText().toString());

        suggestion.findViewById(R.id.suggestion_send).performClick();
        waitFor("the answer", () -> toast().startsWith("提交失败："));
    }

    @Test
    public void theIndexInstructionsExplainTheIndex() {
        ZhishuInstructionActivity instructions = Robolectric.buildActivity(ZhishuInstructionActivity.class).setup().get();
        // Only checks that the instructions mention check-ins.
        assertTrue(((TextView) instructions.findViewById(R.id.zhishu_instruction_text)).getText().toString().contains("签到"));
    }
}
