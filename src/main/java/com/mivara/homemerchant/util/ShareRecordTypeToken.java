/*
 * Gson type token that captures AppUtil.ShareRecord as a reflectable Type.
 */
package com.mivara.homemerchant.util;

class ShareRecordTypeToken extends com.google.gson.reflect.TypeToken<AppUtil.ShareRecord> {
    }
