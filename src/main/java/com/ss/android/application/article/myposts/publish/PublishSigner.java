/*
 * Builds the request parameters for a post: item_id when set, is_repost, and a sign value written
 * as lowercase hex of a SHA-1 digest.
 */
package com.ss.android.application.article.myposts.publish;

import android.text.TextUtils;

import com.ss.android.utils.kit.string.StringUtils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class PublishSigner {
    public String itemId;
    public int isRepost = 0;

    public Map<String, String> buildParams() {
        StringBuilder builder = new StringBuilder();
        String SALT = "YOUR_SIGN_SALT";

        // TreeMap keeps keys sorted, so the signed string lists is_repost before item_id whatever
        // the insertion order.
        Map<String, String> params = new TreeMap<>();
        if (!TextUtils.isEmpty(itemId)) {
            params.put("item_id", itemId);
        }
        params.put("is_repost", String.valueOf(isRepost));

        // sign = SHA-1 of "salt&sorted params&salt"
        builder.append(SALT).append("&").append(StringUtils.join(params, "&", "=")).append("&").append(SALT);

        String sign = sha1Hex(builder.toString());
        // Added only after hashing, so sign itself is not part of the signed text.
        params.put("sign", sign);

        return params;
    }

    private String sha1Hex(String data) {
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            // ISO-8859-1 encodes one byte per character, which is why data.length() matches the
            // byte count passed to update.
            byte[] bytes = data.getBytes("iso-8859-1");
            messageDigest.update(bytes, 0, data.length());
            result = bytesToHex(messageDigest.digest());
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        int length = bytes.length;
        for (int i = 0; i < length; ++i) {
            // The mask strips the sign bits that widening a negative byte brings in. The loop
            // emits the high nibble first, then the low one on the do-while's second pass. A byte
            // 0xAB yields "a" then "b", so a 20-byte digest becomes 40 characters.
            int v = bytes[i] >>> 4 & 0xF;
            int cnt = 0;
            do {
                if (v >= 0 && v <= 9) {
                    builder.append((char) ('0' + v));
                } else {
                    builder.append((char) ('a' + v - 10));
                }
                v = bytes[i] & 0xF;
            } while (cnt++ < 1);
        }
        return builder.toString();
    }
}
