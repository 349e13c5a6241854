/*
 * Checks JsonUtil's lenient getters on org.json objects. A present string or int is returned as
 * is. A missing or JSON-null string and a missing array give null, and a missing int gives 0.
 */
package com.mivara.homemerchant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    /**
     * BODY holds one field for each case: a number, a string, an explicit null and an array with
     * one object.
     */
    private static final String BODY = "{\"total_nums\":3,\"uid\":\"17\",\"auto_complete_time\":null,"
            + "\"data\":[{\"id\":\"1\"}]}";

    @Test
    public void stringFieldIsReadAsText() throws Exception {
        assertEquals("17", JsonUtil.getString(new JSONObject(BODY), "uid"));
    }

    @Test
    public void missingOrNullStringFieldIsNull() throws Exception {
        JSONObject obj = new JSONObject(BODY);
        assertNull(JsonUtil.getString(obj, "mobile"));
        // An explicit JSON null reads as Java null, not as the text "null".
        assertNull(JsonUtil.getString(obj, "auto_complete_time"));
    }

    @Test
    public void intFieldIsReadAndMissingIsZero() throws Exception {
        JSONObject obj = new JSONObject(BODY);
        assertEquals(3, JsonUtil.getInt(obj, "total_nums"));
        assertEquals(0, JsonUtil.getInt(obj, "page"));
    }

    @Test
    public void arrayFieldIsReadAndMissingIsNull() throws Exception {
        JSONObject obj = new JSONObject(BODY);
        assertEquals("1", JsonUtil.getJSONArray(obj, "data").getJSONObject(0).getString("id"));
        assertNull(JsonUtil.getJSONArray(obj, "rows"));
    }
}
