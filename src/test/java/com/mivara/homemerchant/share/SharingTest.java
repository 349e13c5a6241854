/*
 * Opens a topic screen and a live-case screen under Robolectric with a TestServer and taps each
 * screen's share button. It then picks a platform in the share dialog through
 * PhotoFixtures.pickSharePlatform and checks the SocializeEntity that ShareAction records. The
 * live case is reached by following AppUtil.openLink, so the intent built from the deep link is
 * what starts it.
 */
package com.mivara.homemerchant.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.activity.CaseLiveDetailActivity;
import com.mivara.homemerchant.activity.PhotoFixtures;
import com.mivara.homemerchant.activity.TopicDetailActivity;
import com.mivara.homemerchant.base.BaseActivity;
import com.mivara.homemerchant.util.AppUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sharing a topic and a live case through ShareDialog and the share SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * ShareAction.shares grows with each share, so the last entry is the one just made. The call
     * throws if nothing was shared.
     */
    private static SocializeEntity lastShare() {
        return ShareAction.shares.get(ShareAction.shares.size() - 1);
    }

    @Test
    public void aTopicSharesItsPageAndCover() throws Exception {
        // What a tap on a topic in the trends list opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        intent.putExtra("id", "601");
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        WebView page = topic.findViewById(R.id.topic_webview);
        // The page URL is loaded only after the server answers, hence the wait.
        TestServer.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The loaded URL carries source_id=0, but the shared target URL below is expected without
        // that query.
        assertEquals("http://pages.homeservice.example/topics/601.html?source_id=0", shadowOf(page).getLastLoadedUrl());

        topic.findViewById(R.id.communication_btn).performClick();
        // Entry 2 of the platform dialog is expected to share to QQ.
        PhotoFixtures.pickSharePlatform(2);

        SocializeEntity shared = lastShare();
        assertEquals(SHARE_MEDIA.QQ, shared.platform);
        assertEquals("http://pages.homeservice.example/topics/601.html", shared.targetUrl);
        assertEquals("http://img.homeservice.example/topics/601.jpg", shared.imageUrl);
    }

    @Test
    public void aLiveCaseOpenedFromItsLinkSharesItsTitle() throws Exception {
        BaseActivity caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // openLink only records the start request on the caller. The test takes the started intent
        // from the caller's shadow and builds the screen from it.
        AppUtil.openLink(caller, "deyijiaappm://app/liveCaseDetail?id=301");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CaseLiveDetailActivity live = Robolectric.buildActivity(CaseLiveDetailActivity.class, intent).setup().get();
        // The title comes from the server, so the test waits until the text view shows it before
        // sharing.
        TestServer.await(() -> "翠苑小区三室两厅全包".equals(((TextView) live.findViewById(R.id.title)).getText().toString()));

        live.findViewById(R.id.edit).performClick();
        // Entry 4 of the platform dialog is expected to share to SINA, with the screen's title as
        // the share title.
        PhotoFixtures.pickSharePlatform(4);

        SocializeEntity shared = lastShare();
        assertEquals(SHARE_MEDIA.SINA, shared.platform);
        assertEquals("翠苑小区三室两厅全包", shared.title);
    }
}
