/*
 * Tests the screens around the trends feed with a tall screen qualifier, so the lists have room
 * for many rows. Each test signs in through TrendListFragmentTest's helpers (signIn, fragment,
 * feed, trendIds, rows, value, row) and builds a screen from an intent. It waits with
 * TestServer.await for the asynchronous load, then checks the views together with rows and
 * counters stored on the server. The detail tests cover praise, comments, replies and deletion.
 * The topic, tag, notification and my-trends tests compare trend id lists and view counters.
 * Posting and reporting check that the refusal toast comes before success.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.fragment.TrendListFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.*;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.data.DataIssue;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.data.TopicData;
import com.mivara.homemerchant.fragment.TrendListFragment;
import com.mivara.homemerchant.fragment.TrendListFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

/**
 * The screens around the trends feed against the stand-in server: one trend's detail, a topic's page, a tag's page,
 * a notification's trend and a user's or topic's trends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class TrendScreensTest {
    @Rule
    public TestServer server = new TestServer();

    static String text(Activity screen, int id) {
        // Going through the window's decor view lets the view-based text helper read any view in
        // the activity.
        return TrendListFragmentTest.text(screen.getWindow().getDecorView(), id);
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void trendDetailPraisesCommentsRepliesAndReturnsItsResult() throws Exception {
        signIn(LIN);
        Intent intent = intent(TrendDetailActivity.class).putExtra("streamId", "502").putExtra("position", 3);
        TrendDetailActivity detail = Robolectric.buildActivity(TrendDetailActivity.class, intent).setup().get();
        TestServer.await(() -> "水电水电开槽布管完成，请业主验收。".equals(text(detail, R.id.content)));
        assertEquals("zhang_owner", text(detail, R.id.supprort_name_list));

        detail.findViewById(R.id.support).performClick();
        // Praise adds a second praise row for stream 502 on the server, and the button then
        // switches to the cancel label.
        TestServer.await(() -> rows(server, "praises", "stream_id", "502").size() == 2);
        TestServer.await(() -> "取消".equals(text(detail, R.id.support)));

        detail.findViewById(R.id.comment).performClick();
        detail.findViewById(R.id.btn_send).performClick();
        // An empty comment is refused with the comment_is_null toast and nothing is sent.
        assertEquals(detail.getString(R.string.comment_is_null), ShadowToast.getTextOfLatestToast());
        server.unreachable(true);      // a failed send lets the next one go
        ((EditText) detail.findViewById(R.id.edit_content)).setText("第一条");
        detail.findViewById(R.id.btn_send).performClick();
        // The failure toast confirms the unreachable send finished, so the next sends are not
        // blocked behind it.
        TestServer.await(() -> detail.getString(R.string.comment_failed).equals(ShadowToast.getTextOfLatestToast()));
        server.unreachable(false);
        // Two comments, then a reply to zhang_owner's comment (the list shows the newest first).
        for (String text : new String[]{"第一条", "第二条", "好的"}) {
            // Tapping list position 1 just before the last text makes that text a reply, so the
            // server row gets reply_to_uid 201.
            if (text.equals("好的")) ((ListView) detail.findViewById(R.id.comment_listview)).performItemClick(null, 1, 1);
            ((EditText) detail.findViewById(R.id.edit_content)).setText(text);
            detail.findViewById(R.id.btn_send).performClick();
            // Waiting for the input to empty as well as for the server row means each send has
            // completed before the next text is typed.
            TestServer.await(() -> rows(server, "comments", "content", text).size() == 1 && text(detail, R.id.edit_content).isEmpty());
        }
        assertEquals("201", rows(server, "comments", "content", "好的").get(0).get("reply_to_uid").getAsString());

        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
        // Back finishes the detail with result code 2 and the trend id in "id".
        assertEquals(2, shadowOf(detail).getResultCode());
        assertEquals("502", shadowOf(detail).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void trendDetailDeletesAnOwnTrend() throws Exception {
        signIn(DECO);
        Intent intent = intent(TrendDetailActivity.class).putExtra("streamId", "501");
        TrendDetailActivity detail = Robolectric.buildActivity(TrendDetailActivity.class, intent).setup().get();
        // The delete button becomes visible only once the loaded trend belongs to the signed-in
        // company account.
        TestServer.await(() -> detail.findViewById(R.id.delete).isShown());
        detail.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        TestServer.await(detail::isFinishing);
        // Deletion marks the stream on the server instead of removing it: is_deleted becomes "1".
        assertEquals("1", value(server, "streams", "501", "is_deleted"));
    }

    @Test
    public void topicPageCountsAViewShowsWhoJoinedAndOpensItsPosts() throws Exception {
        signIn(LIN);
        Intent intent = intent(TopicDetailActivity.class).putExtra("id", "601");
        ActivityController<TopicDetailActivity> controller = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup();
        TopicDetailActivity topic = controller.get();
        // The join count reads "1" once the topic has loaded, and by then opening the page has
        // raised the topic's views to 36.
        TestServer.await(() -> "1".equals(text(topic, R.id.call_btn)));
        assertEquals("36", value(server, "topics", "601", "views"));
        topic.findViewById(R.id.call_btn).performClick();
        Intent posts = shadowOf(topic).getNextStartedActivity();
        assertEquals(MyTrendsActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals("601", posts.getStringExtra("topic_id"));

        // A new topic handed in replaces the shown one.
        TopicData other = new Gson().fromJson("{\"id\":\"602\",\"title\":\"小户型收纳妙招\",\"open_interact_num\":\"1\",\"wap_url\":\"\"}", TopicData.class);
        // newIntent hands the running screen a TopicData extra, and the call button then opens
        // topic 602 with that topic's title.
        controller.newIntent(intent(TopicDetailActivity.class).putExtra(TopicData.DATA, other));
        topic.findViewById(R.id.call_btn).performClick();
        posts = shadowOf(topic).getNextStartedActivity();
        assertEquals("602", posts.getStringExtra("topic_id"));
        assertEquals("小户型收纳妙招", posts.getStringExtra("topic_titile"));
    }

    @Test
    public void myTrendsListsAUsersTrendsOrATopicsTrends() throws Exception {
        signIn(LIN);
        Intent user = intent(MyTrendsActivity.class).putExtra("uid", "101").putExtra("roleid", "3");
        // A uid and roleid intent lists that user's trends newest first, while a topic_id intent
        // lists only that topic's single trend.
        assertEquals(List.of("502", "501"), trendIds(fragment(Robolectric.buildActivity(MyTrendsActivity.class, user).setup().get())));
        Intent topic = intent(MyTrendsActivity.class).putExtra("topic_id", "602").putExtra("topic_titile", "小户型收纳妙招");
        assertEquals(List.of("503"), trendIds(fragment(Robolectric.buildActivity(MyTrendsActivity.class, topic).setup().get())));
    }

    @Test
    public void myTrendsShowsOneListOfTheUsersTrendsAfterARotation() throws Exception {
        signIn(LIN);
        Intent user = intent(MyTrendsActivity.class).putExtra("uid", "101").putExtra("roleid", "3");
        ActivityController<MyTrendsActivity> controller = Robolectric.buildActivity(MyTrendsActivity.class, user).setup();
        fragment(controller.get());
        // recreate stands in for a rotation; exactly one TrendListFragment must remain, still
        // showing the user's two trends.
        MyTrendsActivity screen = controller.recreate().get();
        TrendListFragment f = fragment(screen);
        assertEquals(1, screen.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof TrendListFragment).count());
        assertEquals(List.of("502", "501"), trendIds(f));
    }

    @Test
    public void tagPageShowsItsHeaderAndOnlyItsTrends() throws Exception {
        signIn(LIN);
        Intent intent = intent(TagDetailActivity.class).putExtra("id", "701");
        TagDetailActivity tag = Robolectric.buildActivity(TagDetailActivity.class, intent).setup().get();
        TrendListFragment f = fragment(tag);
        // The screen's own title (the fragment inside tag_ll has one too).
        ViewGroup screen = (ViewGroup) tag.findViewById(R.id.tag_ll).getParent();
        // The tag screen's own title is the second-to-last child of tag_ll's parent, which keeps
        // it apart from the fragment's title.
        TextView title = (TextView) screen.getChildAt(screen.getChildCount() - 2);
        TestServer.await(() -> "水电改造".equals(title.getText().toString()));
        assertEquals(List.of("502"), trendIds(f));
        // Opening the tag page raises the tag's view count on the server to 21.
        assertEquals("21", value(server, "tags", "701", "views"));
        TestServer.await(() -> "1".equals(text(tag, R.id.comment_num_text)));
    }

    @Test
    public void notificationTrendIsShownAndItsNoticeMarkedRead() throws Exception {
        signIn(LIN);
        Intent intent = intent(SingleTrendActivity.class)
                .putExtra("streamId", "503").putExtra("mark_read_id", "1003").putExtra("need_mark", true);
        TrendListFragment f = fragment(Robolectric.buildActivity(SingleTrendActivity.class, intent).setup().get());
        assertEquals(List.of("503"), trendIds(f));
        TestServer.await(() -> "1".equals(value(server, "notifies", "1003", "is_read")));
        assertEquals("4", value(server, "streams", "503", "views"));
        // The trend's row in the list shows its comment text.
        assertTrue(row(f, "503", 3, "颜色再浅一点可以吗？") != null);
        f.getView().findViewById(R.id.back).performClick();
        assertTrue(f.getActivity().isFinishing());
    }
    @Test
    public void postWithATopicAndAPhotoIsPublishedAndShowsInTheFeed() throws Exception {
        signIn(DECO);
        // A real 40x30 JPEG is written to a temp file so the post has image bytes to upload.
        File photo = File.createTempFile("kitchen", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<PhotoChooseData> photos = new ArrayList<>();
        photos.add(new PhotoChooseData(photo.getPath()));
        Intent intent = intent(IssueTopicActivity.class)
                .putExtra("issue_type", DataIssue.newIssue("homerec_type", "晒晒我家的新厨房", "601")).putExtra("imgList", photos);
        IssueTopicActivity issue = Robolectric.buildActivity(IssueTopicActivity.class, intent).setup().get();
        issue.findViewById(R.id.send).performClick();
        // Sending with no text is refused with a toast, and the screen stays open.
        assertEquals("您没写评论哦~~", ShadowToast.getTextOfLatestToast());
        ((EditText) issue.findViewById(R.id.issue_content_et)).setText("新厨房完工了");
        issue.findViewById(R.id.send).performClick();
        TestServer.await(issue::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(issue).getResultCode());
        JsonObject post = rows(server, "streams", "content", "新厨房完工了").get(0);
        assertEquals("601", post.get("topic_id").getAsString());
        assertEquals(1, post.getAsJsonArray("images").size());

        // Signing in as the designer and opening home shows the new post first in the feed.
        TrendListFragment feed = feed(Robolectric.buildActivity(HomeActivity.class, signIn(LIN)).setup().get());
        assertEquals(post.get("id").getAsString(), trendIds(feed).get(0));
    }

    @Test
    public void reportNeedsAReasonThenIsAccepted() throws Exception {
        // Runs without signing in.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        report.findViewById(R.id.ll_no_friendly).performClick();
        // Picking a reason option without text in the content field is still refused.
        report.findViewById(R.id.tv_edit_submit).performClick();
        assertEquals("理由必须要填写哦", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.et_content)).setText("发广告骚扰");
        report.findViewById(R.id.tv_edit_submit).performClick();
        // Idling 500 ms lets the delayed success toast and finish run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }
}
