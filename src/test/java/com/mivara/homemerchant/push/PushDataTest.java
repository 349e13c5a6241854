/*
 * Tests that Gson maps push JSON onto PushData. A chat push nests its type and content under
 * body.custom.extras, while an upgrade push has no custom and carries its download link in a
 * top-level extra object.
 */
package com.mivara.homemerchant.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class PushDataTest {

    @Test
    public void customMessageCarriesTypeAndContentInBodyCustomExtras() {
        String json = "{\"body\":{\"custom\":{\"extras\":{\"pushType\":4,\"pushContent\":"
                + "{\"roleid\":\"2\",\"uid\":\"7\",\"title\":\"Li: hi\"}}}}}";
        PushData data = new Gson().fromJson(json, PushData.class);
        PushData.PushExtra extras = data.getBody().getCustom().getExtras();
        // The number 4 in the JSON must equal PushMessageReceiver.TYPE_CHAT for the receiver to
        // treat the push as a chat.
        assertEquals(PushMessageReceiver.TYPE_CHAT, extras.getPushType());
        assertEquals("7", extras.getPushContent().getUid());
        assertEquals("Li: hi", extras.getPushContent().getTitle());
    }

    @Test
    public void upgradeMessageHasNoCustomAndADownloadLinkInExtra() {
        PushData data = new Gson().fromJson("{\"body\":{},\"extra\":{\"download_link\":\"https://d.example/a.apk\"}}",
                PushData.class);
        // An empty body object leaves custom null rather than an empty instance, and that null is
        // how an upgrade push shows.
        assertNull(data.getBody().getCustom());
        assertEquals("https://d.example/a.apk", data.getExtra().getDownload_link());
    }
}
