/*
 * Fetches a page and pulls a video URL out of it with a regular expression whose capture group 1
 * holds the link. The match is then cleaned by decoding and checked with IntentHelper.isValidUrl.
 * The three entry points clean differently: extractUrl URL-decodes twice; extractEscapedUrl
 * unescapes JSON and HTML, and decodes once when the page mentions video_redirect;
 * extractWithRules tries a list of patterns, each with cleanup steps looked up by code in PARSERS.
 * Every failure is raised as LeechException carrying the request URL, the patterns tried and, when
 * known, the page content. buildRequestParams and buildSignature separately build a timestamped,
 * signed parameter map.
 */
package com.ss.android.application.article.video;

import android.text.Html;

import androidx.collection.ArrayMap;

import com.bytedance.common.utility.Logger;
import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.AppData;
import com.ss.android.framework.IntentHelper;
import com.ss.android.framework.retrofit.NetApiClient;
import com.ss.android.utils.kit.string.StringHelper;
import com.ss.android.utils.kit.string.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Parser for video urls
 */

public class VideoUrlExtractor {
    public static final String TAG = "ap";
    /**
     * Keys are the operation codes found in UrlRewriteRule.mOperationList: 1 converts HTML to
     * text, 2 URL-decodes twice, and 3 unescapes a JSON string. A code with no entry makes get
     * return null, and the resulting failure in extractWithRules is reported as a LeechException.
     */
    public static ArrayMap<Integer, TextTransform> PARSERS = new ArrayMap<>(3);

    static {
        PARSERS.put(1, new HtmlParser());
        PARSERS.put(2, new UrlDecodeParser());
        PARSERS.put(3, new JsonKeyParser());
    }

    /**
     * If the pattern matches but group 1 is empty, parsedUrl stays null and null is returned
     * without an exception.
     */
    public static String extractUrl(final String url, final String pattern) throws Throwable {
        final List<String> usedPatterns = new ArrayList<>();
        usedPatterns.add(pattern);
        String parsedUrl = null;
        try {
            final NetApiClient client = NetApiClient.getInstance();
            final String content = client.getPlain(url);

            if (StringUtils.isEmpty(content)) {
                throw new LeechException("Content Empty", url, usedPatterns, content);
            }

            final Matcher matcher = Pattern.compile(pattern).matcher(content);
            if (matcher.find()) {
                final String result = matcher.group(1);
                if (!StringUtils.isEmpty(result)) {
                    // Decoding twice undoes double percent-encoding: "%253A" becomes "%3A" and
                    // then ":".
                    parsedUrl = URLDecoder.decode(URLDecoder.decode(result));
                    if (!IntentHelper.isValidUrl(parsedUrl)) {
                        usedPatterns.add(pattern);
                        throw new LeechException("Parsed url invalid", url, usedPatterns, content);
                    }
                }
            } else {
                throw new LeechException("Pattern Mismatch", url, usedPatterns, content);
            }
        } catch (LeechException e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
            throw e;
        } catch (Throwable e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
            throw new LeechException(e.getMessage(), url, usedPatterns, "");
        }

        return parsedUrl;
    }

    public static String extractEscapedUrl(final String url, final String pattern) throws Throwable {
        final List<String> usedPatterns = new ArrayList<>();
        usedPatterns.add(pattern);
        final String parsedUrl;

        try {
            final NetApiClient client = NetApiClient.getInstance();
            final String content = client.getPlain(url);
            Logger.d(TAG, "HTML Content: " + content);
            if (StringUtils.isEmpty(content)) {
                throw new LeechException("Content Empty", url, usedPatterns, content);
            }

            // The whole page is searched for this marker, not only the matched text.
            final boolean needUrlDecode = content.contains("video_redirect");
            final Matcher matcher = Pattern.compile(pattern).matcher(content);
            if (matcher.find()) {
                final String result = matcher.group(1);
                JSONObject jsonObject = new JSONObject("{\"key\":\"" + result + "\"}");
                String extractUrl = jsonObject.optString("key");
                // Html.fromHtml turns entities such as &amp; into plain characters, e.g. "&amp;"
                // becomes "&".
                extractUrl = Html.fromHtml(extractUrl).toString();
                if (needUrlDecode) {
                    extractUrl = URLDecoder.decode(extractUrl);
                }
                if (IntentHelper.isValidUrl(extractUrl)) {
                    parsedUrl = extractUrl;
                } else {
                    throw new LeechException("Parsed url invalid", url, usedPatterns, content);
                }
            } else {
                throw new LeechException("Pattern Mismatch", url, usedPatterns, content);
            }
        } catch (LeechException e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
            throw e;
        } catch (Throwable e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
            throw new LeechException(e.getMessage(), url, usedPatterns, "");
        }
        return parsedUrl;
    }

    public static String extractWithRules(final UrlRewriteConfig rule) throws Throwable {
        if (rule == null) {
            throw new LeechException("Common Rules Empty", null, null, null);
        }
        final String url = rule.mUrl;
        final List<String> usedPatterns = new ArrayList<>();
        String parsedUrl = null;
        String content = null;

        try {
            final NetApiClient client = NetApiClient.getInstance();
            // The request uses the rule's own header map.
            content = client.getWithoutParams(url, rule.mHeaderMap);

            Logger.d(TAG, "HTML Content: " + content);
            if (StringUtils.isEmpty(content)) {
                throw new LeechException("Content Empty", url, null, content);
            }

            // Rules are tried in list order and the first one whose pattern matches decides the
            // result. If its cleaned URL is invalid, the method throws at once without trying
            // later rules.
            for (final UrlRewriteRule urlRewriteRule : rule.mRules) {
                if (urlRewriteRule == null) {
                    continue;
                }
                final String pattern = urlRewriteRule.mPattern;
                final Matcher matcher = Pattern.compile(pattern).matcher(content);
                // The pattern is recorded before matching, so the exception lists every pattern
                // tried, including the one that failed.
                usedPatterns.add(pattern);
                if (matcher.find()) {
                    parsedUrl = matcher.group(1);
                    if (urlRewriteRule.mOperationList != null) {
                        // Operations run in list order, each on the previous output. For [3, 2],
                        // JSON unescaping comes first and double URL-decoding second.
                        for (final Integer operation : urlRewriteRule.mOperationList) {
                            parsedUrl = PARSERS.get(operation).transform(parsedUrl);
                        }
                    }
                    if (!IntentHelper.isValidUrl(parsedUrl)) {
                        throw new LeechException("Parsed url invalid", url, usedPatterns, content);
                    }
                    break;
                }
            }
        } catch (LeechException e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
            throw e;
        } catch (Throwable e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
            throw new LeechException(e.getMessage(), url, usedPatterns, "");
        }

        // This also covers the case where no rule matched, or where mRules held only nulls; the
        // fetched content is attached to the exception.
        if (StringUtils.isEmpty(parsedUrl)) {
            throw new LeechException("Pattern Mismatch", url, usedPatterns, content);
        }
        return parsedUrl;
    }

    /**
     * Appends the keys in a fixed order, timestamp, then video_id, then video_format, skipping any
     * that are empty. It then adds a fixed suffix and hashes the result with StringHelper.hash.
     * For example, ("100", "abc", null) gives "timestamp100video_idabc" followed by the suffix.
     */
    public static String buildSignature(final String timestamp, final String unique_id, final String format) {
        final StringBuilder sb = new StringBuilder();
        sb.append("timestamp").append(timestamp);
        if (!StringUtils.isEmpty(unique_id)) {
            sb.append("video_id").append(unique_id);
        }
        if (!StringUtils.isEmpty(format)) {
            sb.append("video_format").append(format);
        }
        sb.append("SIGN_SECRET_PLACEHOLDER");

        return StringHelper.hash(sb.toString());
    }

    public static Map<String, Object> buildRequestParams(final String unique_id, final boolean autoMp4) {
        final Map<String, Object> parameters = new ArrayMap<>();
        // 当前时间戳，精确到秒。
        final long timestampInMs = AppData.getInstance().getServerTimeDiff() + System.currentTimeMillis();
        // The server time offset is added first, then integer division truncates: 1234567 ms
        // becomes 1234 s.
        final long timestampInSecond = timestampInMs / 1000;
        parameters.put("timestamp", String.valueOf(timestampInSecond));
        if (!StringUtils.isEmpty(unique_id)) {
            parameters.put("video_id", unique_id);
        }

        if (autoMp4) {
            parameters.put("video_format", "mp4");
        }

        // The signature uses the same timestamp string, and passes "mp4" only when autoMp4 is set,
        // so the signed values match the map entries exactly.
        parameters.put("sign", buildSignature(String.valueOf(timestampInSecond), unique_id, autoMp4 ? "mp4" : null));
        return parameters;
    }

    /**
     * Specialized parser for video refining
     */
    interface TextTransform {
        /**
         * Returns the rewritten string; JsonKeyParser returns null for empty input or when parsing
         * fails.
         */
        String transform(final String originUrl);
    }

    /**
     * Gson fills these fields from the JSON keys "url" and "status".
     */
    public class SingleUrlResponse {
        @SerializedName("url")
        public String mVideoUrl;

        @SerializedName("status")
        public String mStatus;
    }

    public class UrlListResponse {
        @SerializedName("url_list")
        public List<VideoModel.VideoUrlItem> mVideoUrls;

        @SerializedName("status")
        public String mStatus;
    }

    public static class JsonKeyParser implements TextTransform {

        @Override
        public String transform(final String originUrl) {
            if (StringUtils.isEmpty(originUrl)) {
                return null;
            }

            try {
                // Applies the same JSON-literal unescaping used in extractEscapedUrl; input
                // containing an unescaped quote hits the catch and yields null.
                final JSONObject jsonObject = new JSONObject("{\"key\":\"" + originUrl + "\"}");
                return jsonObject.optString("key");
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class UrlDecodeParser implements TextTransform {

        @Override
        public String transform(final String originUrl) {
            return URLDecoder.decode(URLDecoder.decode(originUrl));
        }
    }

    public static class HtmlParser implements TextTransform {

        @Override
        public String transform(final String originUrl) {
            return Html.fromHtml(originUrl).toString();
        }
    }
}
