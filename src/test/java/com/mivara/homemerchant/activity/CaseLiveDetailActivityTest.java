/*
 * Tests CaseLiveDetailActivity against TestServer, reaching it from an order row of the home
 * screen's detail tab or by a case id in the Intent. shown reads how many items the
 * TrendListAdapter holds, and row lays out the RecyclerView so a row's views can be tapped. The
 * main test follows one case through sending a comment, pull to refresh and deleting its trend,
 * checking the server rows after each step. A second test pulls to refresh on a case that failed
 * to load.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.fragment.ChatFragmentTest.home;
import static com.mivara.homemerchant.fragment.ChatFragmentTest.rows;
import static com.mivara.homemerchant.fragment.OrderListFragmentTest.*;
import static com.mivara.homemerchant.fragment.TrendListFragmentTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.adapter.TrendListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A project's live case: its stage's stream, comment, pull to refresh and delete. */
@RunWith(RobolectricTestRunner.class)
public class CaseLiveDetailActivityTest {
    @Rule
    public TestServer server = new TestServer();

    static int shown(CaseLiveDetailActivity live) {
        RecyclerView recycler = live.findViewById(R.id.card_recycler_view);
        // Returns -1 until an adapter is attached, so waits cannot mistake the empty state before
        // loading for a loaded list of zero items.
        return recycler.getAdapter() == null ? -1 : ((TrendListAdapter) recycler.getAdapter()).getDataSize();
    }

    static View row(CaseLiveDetailActivity live, int position) {
        RecyclerView recycler = live.findViewById(R.id.card_recycler_view);
        // Off screen the RecyclerView has no children until it is measured and laid out; without
        // this findViewByPosition returns null. The 1080 by 1920 size is large enough to hold the
        // rows the tests tap.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void theCaseShowsItsStageAndTakesACommentARefreshAndADelete() throws Exception {
        View list = detailTab("mivara_deco", "deco123", true);
        orderRow(list, 1).findViewById(R.id.relativeLayout1).performClick();
        Intent intent = shadowOf((HomeActivity) list.getContext()).getNextStartedActivity();
        CaseLiveDetailActivity live = Robolectric.buildActivity(CaseLiveDetailActivity.class, intent).setup().get();
        TestServer.await(() -> shown(live) == 2);           // stage 2 (水电): one trend, head and text rows
        // The stage's title and the text row's content are joined with a space and compared as one
        // string.
        assertEquals("翠苑小区三室两厅全包 水电水电开槽布管完成，请业主验收。", ((TextView) live.findViewById(R.id.title)).getText() + " "
                + ((TextView) row(live, 1).findViewById(R.id.content)).getText());

        // Tapping the comment action opens the input bar; the send button is then tried once empty
        // and once with text.
        row(live, 2).findViewById(R.id.discuss_text).performClick();
        live.findViewById(R.id.btn_send).performClick();      // empty: refused by the screen
        assertEquals(live.getString(R.string.comment_is_null), ShadowToast.getTextOfLatestToast());
        ((EditText) live.findViewById(R.id.edit_content)).setText("明天上午来验收");
        live.findViewById(R.id.btn_send).performClick();
        TrendListAdapter adapter = (TrendListAdapter) ((RecyclerView) live.findViewById(R.id.card_recycler_view)).getAdapter();
        // The adapter first shows the comment with id "-1" and then replaces it with the server's
        // copy, so the wait is for the real id.
        TestServer.await(() -> adapter.getItems().get(1).getComments().stream()      // the sent comment replaces the placeholder
                .anyMatch(c -> c.getContent().equals("明天上午来验收") && !c.getId().equals("-1")));
        JsonObject comment = rows(server, "comments").get(rows(server, "comments").size() - 1);
        // The newest server comment row must belong to stream 502 and carry the sent text.
        assertEquals("502 明天上午来验收", comment.get("stream_id").getAsString() + " " + comment.get("content").getAsString());

        // A refresh swaps in a new adapter, so the wait is for a different adapter and the swipe
        // indicator being cleared, and the item count must match what it was before.
        pull(live.findViewById(R.id.card_recycler_view));    // a new adapter, filled once the stage's answer is in
        TestServer.await(() -> ((RecyclerView) live.findViewById(R.id.card_recycler_view)).getAdapter() != adapter
                && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) live.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(2, shown(live));

        row(live, 2).findViewById(R.id.delete_text).performClick();
        // Deleting asks for confirmation in a dialog, and its exit button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        // Deletion is soft: the server's second stream row gets is_deleted set to "1", and the
        // screen empties to zero items.
        TestServer.await(() -> rows(server, "streams").get(1).get("is_deleted").getAsString().equals("1"));
        assertEquals(0, shown(live));
    }

    @Test
    public void aPullBeforeTheCaseHasLoadedClosesTheScreen() throws Exception {
        home("mivara_deco", "deco123", true);
        CaseLiveDetailActivity live = Robolectric.buildActivity(CaseLiveDetailActivity.class,
                new Intent().putExtra("CompanyLiveCase_order_id", "999999999999")).setup().get();
        TestServer.await(() -> "案例不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A refresh on a case that never loaded closes the screen instead of retrying.
        live.onRefresh();
        assertTrue(live.isFinishing());
    }
}
