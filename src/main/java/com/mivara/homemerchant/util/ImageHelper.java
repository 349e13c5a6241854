package com.mivara.homemerchant.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天消息中的图片判断与位图处理
 */
public class ImageHelper {

    /**
     * An http(s) address whose path ends in an image extension; a query or fragment may follow.
     */
    private static final Pattern IMAGE_URL = Pattern.compile(
            "https?://[^\\s?#]+\\.(jpe?g|png|gif|bmp|webp)([?#][^\\s]*)?", Pattern.CASE_INSENSITIVE);
    /**
     * A local absolute path with an image extension, as a picture stands in a chat before its
     * upload returns the address.
     */
    private static final Pattern IMAGE_FILE = Pattern.compile(
            "/\\S+\\.(jpe?g|png|gif|bmp|webp)", Pattern.CASE_INSENSITIVE);

    /**
     * 消息类型：1 网络图片，2 本地图片（缩略显示），0 文本，-1 聊天链接（分享或位置）
     */
    public static int getMessageType(String msg) {
        if (AppUtil.isChatLink(msg)) {
            return -1;
        }
        if (IMAGE_URL.matcher(msg).matches()) {
            return 1;
        }
        if (IMAGE_FILE.matcher(msg).matches()) {
            return 2;
        }
        return 0;
    }

    /**
     * 统计文本中的图片地址个数
     */
    public static int countImages(String text) {
        int count = 0;
        Matcher m = IMAGE_URL.matcher(text);
        while (m.find()) {
            count++;
        }
        return count;
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * 转为 ARGB_8888（保留透明度与颜色），已是该格式的位图原样返回
     */
    public static Bitmap normalize(Bitmap bitmap) {
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
