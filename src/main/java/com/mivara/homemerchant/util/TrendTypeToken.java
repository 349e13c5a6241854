/*
 * Gson TypeToken subclass that fixes the type argument to TrendData, so StreamReadHandler can get
 * its Type.
 */
package com.mivara.homemerchant.util;

import com.mivara.homemerchant.data.TrendData;

class TrendTypeToken extends com.google.gson.reflect.TypeToken<TrendData> {

    final StreamReadHandler handler;
    TrendTypeToken(StreamReadHandler handler) {
        this.handler = handler;
    }
}
