/*
 * Loads the native "antifraud" library when the class initializes. It exposes the native getResult
 * through queryResult, which turns any throwable into an IOException.
 */
package com.bytedance.common.antifraud.functionlality;

import com.bytedance.common.antifraud.AntiFraudManager;
import com.bytedance.common.utility.library.LibraryLoader;

import java.io.IOException;

public class AntiFraud {

    static {
        // A load failure is only printed. A later native call then throws an error, which
        // queryResult wraps instead of letting it escape.
        try {
            LibraryLoader.loadLibrary(AntiFraudManager.getAppContext(), "antifraud");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String queryResult(boolean z) throws Exception {
        try {
            return new AntiFraud().getResult(z);
        } catch (Throwable e) {
            throw new IOException(e);
        }
    }

    private native String getResult(boolean z);

    private native String hasSu();
}
