/*
 * URL-encodes each piece of a path while keeping the slashes as they are.
 */
package cn.bralaro.core.server.share;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class PathEncoder {
    public static String encodePath(String path) {
        String newPath = "";
        // Returning the delimiters as tokens lets slashes pass through and turns spaces into %20
        // rather than URLEncoder's plus sign, so "/a b/c&d" becomes "/a%20b/c%26d".
        StringTokenizer tok = new StringTokenizer(path, "/ ", true);

        while(tok.hasMoreTokens()) {
            String c = tok.nextToken();
            if(c.equals("/")) {
                newPath = newPath + "/";
            } else if(c.equals(" ")) {
                newPath = newPath + "%20";
            } else {
                try {
                    newPath = newPath + URLEncoder.encode(c, "UTF-8");
                } catch (UnsupportedEncodingException ignored) {
                    // the token is skipped
                }
            }
        }

        return newPath;
    }
}
