/*
 * Drives the contract report feed, the contract screen it links to and the progress-update screen
 * through Robolectric against the TestServer backend. Both tests start from report(), which logs
 * in as the company account and waits for the feed to fill. The first test checks the feed header,
 * opens the contract from the contract number, then sends one comment twice: once while the server
 * is unreachable and once after. The second posts an update with one chosen photo and one reminded
 * contact, checks the rows the server stored, and hands the result back so the feed reloads with
 * the new entry on top.
 */
package com.mivara.homemerchant.activity;

import static com.mivara.homemerchant.fragment.ChatFragmentTest.home;
import static com.mivara.homemerchant.fragment.ChatFragmentTest.rows;
import static com.mivara.homemerchant.fragment.OrderListFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.TestServer;
import com.mivara.homemerchant.data.PhotoChooseData;
import com.mivara.homemerchant.data.SelectContactData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** A contract's report feed (ReportProjectActivity), its contract (ContractActivity) and a progress update (UpdateRecActivity). */
@RunWith(RobolectricTestRunner.class)
public class UpdateRecActivityTest {
    /**
     * A rule field, so JUnit builds a fresh TestServer around every test method; the static
     * helpers below need it running.
     */
    @Rule
    public TestServer server = new TestServer();
    /**
     * Per-test directory that JUnit deletes afterwards; the second test writes its photo into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Passing true picks the company role radio at login; the contract number goes in as the
     * "data" extra. The method returns only once the adapter holds at least one item, so callers
     * can read getItem(0) at once.
     */
    static ReportProjectActivity report() throws Exception {
        home("mivara_deco", "deco123", true);
        ReportProjectActivity report = Robolectric.buildActivity(ReportProjectActivity.class, new Intent().putExtra("data", "240301100001")).setup().get();
        // The feed loads asynchronously, so reading the adapter before this wait would find it
        // empty.
        TestServer.await(() -> report.adapter.getCount() > 0);
        return report;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theFeedShowsTheOrdersReportsAndItsContract() throws Exception {
        ReportProjectActivity report = report();
        // Both header fields are joined with a space so one assertion covers them.
        assertEquals("合同号：240301100001 开工时间：2024-03-05", text(report, R.id.rec_contract_num) + " " + text(report, R.id.rec_contract_time));
        assertEquals("水电开槽布管完成，请业主验收。", report.adapter.getItem(0).getContent());
        report.findViewById(R.id.rec_contract_num).performClick();
        // The click only records the started intent; the test builds ContractActivity from it
        // itself.
        ContractActivity contract = Robolectric.buildActivity(ContractActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
        // The contract loads asynchronously; the name appearing is taken as the sign that the
        // other fields are filled too.
        TestServer.await(() -> text(contract, R.id.contract_name).equals("zhang_owner"));
        assertEquals("240301100001 zhang_owner 150000.00 水电", text(contract, R.id.contract_order_id) + " " + text(contract, R.id.contract_name)
                + " " + text(contract, R.id.contract_money) + " " + text(contract, R.id.contract_progress));

        android.widget.ListView list = report.pullToRefreshList.getListView();
        // getChildAt(getHeaderViewsCount()) is the first data row below any list headers; tapping
        // its comment count opens the comment input used below.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.report_comment_num).performClick();
        ((EditText) report.findViewById(R.id.edit_content)).setText("收到");
        server.unreachable(true);      // a failed send lets the next one go
        report.findViewById(R.id.btn_send).performClick();
        // The failure toast shows the first send has ended, so the same button can be pressed
        // again once the server is back.
        TestServer.await(() -> report.getString(R.string.comment_failed).equals(ShadowToast.getTextOfLatestToast()));
        server.unreachable(false);
        report.findViewById(R.id.btn_send).performClick();
        // The second send is checked in the server's comments collection, not on screen.
        TestServer.await(() -> rows(server, "comments").stream().anyMatch(c -> c.get("content").getAsString().equals("收到")));
    }

    @Test
    public void anUpdateWithPhotoAndContactIsPostedAndNeedsARemark() throws Exception {
        ReportProjectActivity report = report();
        report.findViewById(R.id.edit).performClick();
        // The edit button starts the photo chooser; its intent is kept so the result can be
        // matched to it.
        Intent chooser = shadowOf(report).getNextStartedActivity();
        // the photo chooser answers with the photo and its own extras, as PhotoChooseActivity does
        ArrayList<PhotoChooseData> picked = new ArrayList<>(Arrays.asList(new PhotoChooseData(photo(folder.getRoot()))));
        shadowOf(report).receiveResult(chooser, 3, new Intent().putExtra("imgList", picked).putExtras(chooser.getExtras()));
        // Answering the chooser makes the feed start UpdateRecActivity; the intent is kept to
        // return its result later.
        Intent recIntent = shadowOf(report).getNextStartedActivity();
        UpdateRecActivity rec = Robolectric.buildActivity(UpdateRecActivity.class, recIntent).setup().get();
        // The stage option is filled asynchronously; sending before it shows would post without
        // it.
        TestServer.await(() -> "水电".equals(text(rec, R.id.stage_option)));

        rec.findViewById(R.id.send).performClick();           // no remark: refused by the screen
        assertEquals("您没写评论哦~~", ShadowToast.getTextOfLatestToast());
        rec.findViewById(R.id.remind_layout).performClick();
        SelectContactData owner = new Gson().fromJson("{\"uid\":\"201\",\"role_id\":\"1\",\"username\":\"zhang_owner\"}", SelectContactData.class);
        // The contact picker is answered with one contact, uid 201, the uid the notify check below
        // looks for.
        shadowOf(rec).receiveResult(shadowOf(rec).getNextStartedActivity(), 0, new Intent().putExtra("contactList", new ArrayList<>(Arrays.asList(owner))));
        ((EditText) rec.findViewById(R.id.remark)).setText("水电验收通过");
        rec.findViewById(R.id.send).performClick();
        // The screen finishes only after the post, so the server rows can be read right after this
        // wait.
        TestServer.await(rec::isFinishing);

        // The new stream is read at index 4, after the rows the server starts with.
        JsonObject posted = rows(server, "streams").get(4);
        // Four fields are joined with '|' into one assertion; the image count 1 comes from the
        // single picked photo.
        assertEquals("水电验收通过|240301100001|2|1", posted.get("content").getAsString() + "|" + posted.get("deploy_order_id").getAsString()
                + "|" + posted.get("deploy_order_progress_id").getAsString() + "|" + posted.getAsJsonArray("images").size());
        // reduce((a, b) -> b) keeps the last notify addressed to uid 201, and its fromwhere must
        // be the new stream's id; get() throws if there is none.
        assertEquals(posted.get("id").getAsString(), rows(server, "notifies").stream()
                .filter(n -> n.get("to_uid").getAsString().equals("201")).reduce((a, b) -> b).get().get("fromwhere").getAsString());
        // Robolectric does not return results between activities, so the update screen's result
        // intent is handed to the feed by hand.
        shadowOf(report).receiveResult(recIntent, rec.RESULT_OK, shadowOf(rec).getResultIntent());
        TestServer.await(() -> report.adapter.getCount() == 3);
        assertEquals("水电验收通过", report.adapter.getItem(0).getContent());
    }
}
