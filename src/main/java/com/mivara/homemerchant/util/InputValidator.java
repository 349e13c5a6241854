package com.mivara.homemerchant.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

/**
 * 输入校验工具
 */
public class InputValidator {

    /**
     * 校验手机号：11位数字且以1开头。
     *
     * @return null when the number is valid, otherwise the text to show
     */
    public static String checkMobile(Context context, String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return "请输入手机号码";
        }
        if (!mobile.matches("^1\\d{10}$")) {
            return "请输入正确的手机号码";
        }
        return null;
    }

    /**
     * True for an http or https address; anything else is taken as a local path or plain text.
     */
    public static boolean isUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /**
     * 计算字符长度：ASCII字符算半个，其他字符（如汉字）算一个，结果四舍五入。
     * Example: "ab" is 1, "中文" is 2, "a中" is 2.
     */
    public static long calculateLength(CharSequence text) {
        double length = 0;
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i);
            if (c > 0 && c < 127) {
                length += 0.5;
            } else {
                length++;
            }
        }
        return Math.round(length);
    }
}
