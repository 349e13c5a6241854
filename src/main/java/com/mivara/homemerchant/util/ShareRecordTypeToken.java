package com.mivara.homemerchant.util;

/**
 * Fixes the type argument to ShareRecord in a named class; it adds no members.
 */
class ShareRecordTypeToken extends c.d.a.b0.a_2<AppUtil.ShareRecord> {
    }
