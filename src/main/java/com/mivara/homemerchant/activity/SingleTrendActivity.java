/*
 * Hosts one TrendListFragment for a single trend stream. The stream id, and optionally a
 * mark-as-read id, come from the launching intent and are exposed through getters. When need_mark
 * is set and the fragment reports unread items on close, finish() flags the stored settings so
 * messages are refreshed.
 */
package com.mivara.homemerchant.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.base.BaseFragmentActivity;
import com.mivara.homemerchant.fragment.TrendListFragment;

public class SingleTrendActivity extends BaseFragmentActivity {

    private String streamId;
    private TrendListFragment trendFragment;
    private String markReadId;
    private boolean needMark;

    private String fragmentTag = "SingleTrendActivity";

    private FragmentManager fragmentManager;

    public String getMarkReadId() {
        return markReadId;
    }

    public String getStreamId() {
        return streamId;
    }

    public boolean isNeedMark() {
        return needMark;
    }

    @Override
    public void finish() {
        if (needMark) {
            if (trendFragment.hasUnread()) {
                App.settings.markMesgRefresh();
            }
        }
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: a restored list would lack this activity, so only the
        // list added below is shown after a rotation.
        super.onCreate(null);
        setContentView(R.layout.activity_sigle_trend);

        streamId = getIntent().getStringExtra("streamId");
        needMark = getIntent().getBooleanExtra("need_mark", false);
        if (needMark) {
            markReadId = getIntent().getStringExtra("mark_read_id");
        }

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // The intent fields are read before the fragment is created with this activity.
        trendFragment = TrendListFragment.newInstanceForSingleTrend(this);
        transaction.add(R.id.sigle_trend_ll, trendFragment, fragmentTag);
        transaction.addToBackStack(fragmentTag);
        transaction.commit();
    }
}
