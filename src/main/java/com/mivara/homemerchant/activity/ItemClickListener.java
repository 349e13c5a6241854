package com.mivara.homemerchant.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mivara.homemerchant.R;

/**
 * Opens the tapped report in TrendDetailActivity. The report is kept in trendData so onResume
 * can drop it if it was deleted there.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final ReportProjectActivity activity;

    ItemClickListener(ReportProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the list headers; a header or the no-data footer opens nothing.
        int index = position - activity.pullToRefreshList.getListView().getHeaderViewsCount();
        if (index < 0 || index >= activity.adapter.getItems().size()) {
            return;
        }
        activity.trendData = activity.adapter.getItems().get(index);
        Intent intent = new Intent(activity, TrendDetailActivity.class);
        intent.putExtra("streamId", activity.trendData.getId());
        intent.putExtra("position", index);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
    }
}
