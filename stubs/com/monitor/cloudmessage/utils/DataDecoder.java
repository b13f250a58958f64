// Stand-in for the outside cloud-message SDK's payload reader: the server's data is taken as UTF-8 JSON text.
package com.monitor.cloudmessage.utils;

import java.nio.charset.Charset;

public class DataDecoder {

    public static String decode(byte[] data) {
        return data == null ? null : new String(data, Charset.forName("UTF-8"));
    }
}
