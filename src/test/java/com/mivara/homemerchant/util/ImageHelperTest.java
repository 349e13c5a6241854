/*
 * Checks ImageHelper's text sorting. getMessageType gives 1 for a lone remote image URL, 2 for a
 * local file path, 0 for text with an image URL inside it, and -1 for a chat link. countImages
 * counts image addresses found in free text.
 */
package com.mivara.homemerchant.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageHelperTest {

    @Test
    public void messageTypeSortsChatMessages() {
        assertEquals(1, ImageHelper.getMessageType("https://cdn.example/pic_800x600.jpg"));
        assertEquals(2, ImageHelper.getMessageType("/storage/emulated/0/sampleapp/image/camer/1tempcamer.jpg"));
        assertEquals(0, ImageHelper.getMessageType("see https://cdn.example/a.jpg tonight"));
        assertEquals(-1, ImageHelper.getMessageType("deyijiaapp://chatLink/?url=https://a.example&title=t&img=&type=3"));
    }

    @Test
    public void countImagesCountsImageAddressesInText() {
        // An upper-case extension followed by a query string still counts, so the total is 2.
        assertEquals(2, ImageHelper.countImages("a https://x.example/1.png b http://x.example/2.JPG?w=1"));
        // A URL without an image extension is not counted.
        assertEquals(0, ImageHelper.countImages("hello https://x.example/page"));
    }
}
