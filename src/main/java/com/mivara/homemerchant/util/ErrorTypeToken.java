/*
 * Gson TypeToken subclass that fixes the type argument to ErrorData, so StreamReadHandler can get
 * its Type.
 */
package com.mivara.homemerchant.util;

import com.mivara.homemerchant.data.ErrorData;

class ErrorTypeToken extends com.google.gson.reflect.TypeToken<ErrorData> {

    final StreamReadHandler handler;

    ErrorTypeToken(StreamReadHandler handler) {
        this.handler = handler;
    }
}
