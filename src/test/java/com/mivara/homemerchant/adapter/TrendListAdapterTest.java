/*
 * Checks TrendListAdapter's position arithmetic on six rows spread over two trends: the header
 * offset, the single footer, the view type of a row, the position of a trend's head row and the
 * loading flag that gates further loads. Each test builds its own adapter on the plain Application
 * set by @Config, so the app's own Application class does not start.
 */
package com.mivara.homemerchant.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mivara.homemerchant.data.TrendData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrendListAdapterTest {

    /**
     * A row carrying only its trend index and data kind, the two values these assertions depend
     * on.
     */
    private static TrendData row(int trendIndex, int kind) {
        TrendData row = new TrendData();
        row.setTrendIndex(trendIndex);
        row.setDataKind(kind);
        return row;
    }

    private static TrendListAdapter adapterWithTwoTrends() {
        TrendListAdapter adapter = new TrendListAdapter(RuntimeEnvironment.getApplication());
        // trend 0: head, image, bottom; trend 1: head, bottom, comment
        adapter.getItems().addAll(Arrays.asList(row(0, 0), row(0, 1), row(0, 2), row(1, 0), row(1, 2), row(1, 3)));
        return adapter;
    }

    @Test
    public void removeAtGivesTheAdapterPositionOfTheTrendsHeadRow() {
        TrendListAdapter adapter = adapterWithTwoTrends();
        // Position HEADER_COUNT + 2 is trend 0's bottom row, whose head is list index 0;
        // HEADER_COUNT + 4 is trend 1's bottom row, whose head is index 3. Both results match the
        // list as built.
        assertEquals(TrendListAdapter.HEADER_COUNT, adapter.removeAt(TrendListAdapter.HEADER_COUNT + 2));
        assertEquals(TrendListAdapter.HEADER_COUNT + 3, adapter.removeAt(TrendListAdapter.HEADER_COUNT + 4));
    }

    @Test
    public void rowsSitBetweenTheHeaderAndTheFooter() {
        TrendListAdapter adapter = adapterWithTwoTrends();
        assertEquals(6, adapter.getDataSize());
        // The count is HEADER_COUNT plus the 6 rows plus one footer.
        assertEquals(TrendListAdapter.HEADER_COUNT + 6 + 1, adapter.getItemCount());
        // Position HEADER_COUNT + 2 holds row(0, 2), and the view type returned is its data kind,
        // 2.
        assertEquals(2, adapter.getItemViewType(TrendListAdapter.HEADER_COUNT + 2));
    }

    @Test
    public void noMoreLoadsWhileLoading() {
        TrendListAdapter adapter = adapterWithTwoTrends();
        adapter.setLoading(true);
        // canLoadMore follows the loading flag both ways: false while it is set and true again
        // once it is cleared.
        assertEquals(false, adapter.canLoadMore());
        adapter.setLoading(false);
        assertEquals(true, adapter.canLoadMore());
    }
}
