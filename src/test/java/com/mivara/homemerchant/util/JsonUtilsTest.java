/*
 * Checks JsonUtils' Gson parsing into the app's data classes: a page of trends with nested arrays
 * and objects, an error body, a bank page, the DefData list helper, and a map place search turned
 * into AMapLocationBean entries. It also checks that TrendData.setComments splits a comment page
 * into its total and rows, and that CommentData equality goes by id.
 */
package com.mivara.homemerchant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.mivara.homemerchant.data.AMapLocationBean;
import com.mivara.homemerchant.data.BankData;
import com.mivara.homemerchant.data.CommentData;
import com.mivara.homemerchant.data.DefData;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.TrendData;

import org.junit.Test;

import java.util.ArrayList;

public class JsonUtilsTest {

    /**
     * One page holding a single trend with images, tags, counts, praises, a comment total and one
     * reply comment with union ids. Two tests reuse it.
     */
    private static final String STREAM = "{\"total_nums\":12,\"data\":[{\"id\":\"5\",\"roleid\":\"3\",\"uid\":\"8\","
            + "\"username\":\"Li\",\"create_time\":\"2020-01-02 03:04:05\",\"images\":[\"a.jpg\",\"b.jpg\"],"
            + "\"tags_text\":[{\"id\":\"1\",\"title\":\"kitchen\"}],\"supports_num\":2,\"praises_num\":2,"
            + "\"praises\":[{\"username\":\"A\"},{\"username\":\"B\"}],\"comment\":{\"total_nums\":7},"
            + "\"comments\":[{\"id\":\"9\",\"uid\":\"4\",\"roleid\":\"1\",\"username\":\"C\",\"content\":\"ok\","
            + "\"reply_to_uid\":\"8\",\"reply_to_username\":\"Li\",\"union_id\":\"u1\",\"reply_to_unionid\":\"u2\"}]}]}";

    @Test
    public void streamPageParsesWithNestedPraisesAndComments() {
        // TrendData serves both as the page wrapper and as its rows, so the total and the first
        // row come from the same class.
        TrendData page = JsonUtils.fromJson(STREAM, new TypeToken<TrendData>() {}.getType());
        assertEquals(12, page.getTotal_nums());
        TrendData trend = page.getData().get(0);
        assertEquals("5", trend.getId());
        assertEquals(2, trend.getImages().size());
        assertEquals("kitchen", trend.getTags_text().get(0).getTitle());
        assertEquals(2, trend.getSupports_num());
        assertEquals("B", trend.getPraises().get(1).getUsername());
        assertEquals(7, trend.getComment().getTotal_nums());
        CommentData comment = trend.getComments().get(0);
        assertEquals("C", comment.getUsername());
        assertEquals("Li", comment.getReply_to_username());
        // The union id fields are read as public fields rather than through getters.
        assertEquals("u1", comment.union_id);
        assertEquals("u2", comment.reply_to_unionid);
    }

    @Test
    public void errorBodyGivesItsMessage() {
        ErrorData error = JsonUtils.fromJson("{\"error\":{\"message\":\"余额不足\"}}", ErrorData.class);
        assertEquals("余额不足", error.error.getMessage());
    }

    @Test
    public void listPageFillsTotalAndRows() {
        BankData page = JsonUtils.fromJson("{\"total_nums\":2,\"data\":[{\"id\":\"1\",\"title\":\"ICBC\","
                + "\"account_number\":\"6222\"},{\"id\":\"2\",\"title\":\"BOC\"}]}", BankData.class);
        assertEquals(2, page.getTotal_nums());
        // BankData.data is an array. The second row lacks account_number and still parses.
        assertEquals(2, page.data.length);
        assertEquals("6222", page.data[0].getAccount_number());
        assertEquals("BOC", page.data[1].getTitle());
    }

    @Test
    public void defDataListReadsTheDataEntries() {
        // parseDefDataList takes the whole page text and returns only its data entries.
        ArrayList<DefData> ranges = JsonUtils.parseDefDataList(
                "{\"total_nums\":2,\"data\":[{\"id\":\"1\",\"title\":\"10-20万\"},{\"id\":\"2\",\"title\":\"20万以上\"}]}");
        assertEquals(2, ranges.size());
        assertEquals("2", ranges.get(1).getId());
        assertEquals("20万以上", ranges.get(1).getTitle());
    }

    @Test
    public void locationsSplitCoordinatesAndJoinTheAddress() {
        // Reads the pois array. The location "120.15,30.28" splits at the comma into longitude
        // 120.15 and latitude 30.28. The detail address joins pname, cityname, adname and address
        // in that order.
        ArrayList<AMapLocationBean> places = JsonUtils.parseLocations("{\"status\":\"1\",\"count\":\"1\",\"info\":\"OK\","
                + "\"pois\":[{\"id\":\"B0\",\"name\":\"West Lake\",\"location\":\"120.15,30.28\",\"pname\":\"浙江省\","
                + "\"cityname\":\"杭州市\",\"citycode\":\"0571\",\"adname\":\"西湖区\",\"address\":\"龙井路1号\"}]}");
        assertEquals(1, places.size());
        AMapLocationBean place = places.get(0);
        assertEquals("West Lake", place.getName());
        assertEquals("120.15", place.getLongitude());
        assertEquals("30.28", place.getLatitude());
        assertEquals("0571", place.getCitycode());
        assertEquals("浙江省杭州市西湖区龙井路1号", place.getDetailAddress());
    }

    @Test
    public void commentPageSetOnATrendGivesTotalAndRows() {
        TrendData trend = new TrendData();
        // fromJson gives a CommentData page. setComments stores its total_nums of 3 as
        // getComment().getTotal_nums() and its two data rows as getComments(). Passing null then
        // clears the rows.
        trend.setComments(JsonUtils.<CommentData>fromJson(
                "{\"total_nums\":3,\"data\":[{\"id\":\"1\"},{\"id\":\"2\"}]}", CommentData.class));
        assertEquals(3, trend.getComment().getTotal_nums());
        assertEquals(2, trend.getComments().size());
        trend.setComments(null);
        assertNull(trend.getComments());
    }

    @Test
    public void commentsAreFoundById() {
        TrendData trend = JsonUtils.<TrendData>fromJson(STREAM, TrendData.class).getData().get(0);
        CommentData probe = new CommentData();
        probe.setId("9");
        // The probe has only its id set, yet indexOf finds the parsed comment at 0, so equals
        // compares ids alone.
        assertEquals(0, trend.getComments().indexOf(probe));
    }
}
