package com.ralvotix.proxyserver;

import com.ralvotix.proxyserver.media.MediaInfo;
import com.ralvotix.proxyserver.media.MediaInfoCache;
import com.ralvotix.proxyserver.media.PreloadFlag;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Request;

/**
 * The local video proxy on 127.0.0.1: a player asks it for a video by cache key and source url
 * (getProxyUrl); it answers the cached bytes from the disk and the rest from the source.
 */
public class ProxyServer {
    private static final ProxyServer INSTANCE = new ProxyServer();
    private volatile Server server;

    public static ProxyServer getInstance() {
        return INSTANCE;
    }

    public synchronized void start() throws IOException {
        if (server == null) {
            Server s = new Server();
            // true runs the server threads as daemons, so they do not keep the process alive.
            s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            server = s;
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The url the player is to read key's video from: the source url while the proxy is off. */
    public String getProxyUrl(String key, String url) {
        Server s = server;
        if (s == null || key == null || url == null) {
            return url;
        }
        // Both values are URL-encoded so the source url's own ? and & stay inside the url
        // parameter.
        return "http://127.0.0.1:" + s.getListeningPort() + "/video?key=" + encode(key) + "&url=" + encode(url);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Requests url from byte from (to the end, or to byte to) and keeps the type and full length
     * that the source gives as the key's MediaInfo.
     */
    static okhttp3.Response openOrigin(String key, String url, long from, long to, int flag) throws IOException {
        Request.Builder builder = new Request.Builder().url(url)
                .header("Vpwp-Flag", String.valueOf(flag))
                .header("Vpwp-Key", key);
        // No Range header for a whole request from byte 0. E.g. from 100, to -1 gives bytes=100-;
        // from 0, to 499 gives bytes=0-499.
        if (from > 0 || to >= 0) {
            builder.header("Range", "bytes=" + from + "-" + (to >= 0 ? String.valueOf(to) : ""));
        }
        okhttp3.Response resp = ProxyHttpClient.getHttpClient().newCall(builder.build()).execute();
        long total = -1;
        String range = resp.header("Content-Range");
        // Full length from Content-Range, e.g. bytes 100-199/5000 gives 5000; a * or other bad
        // value leaves it unknown.
        if (resp.code() == 206 && range != null && range.lastIndexOf('/') >= 0) {
            try {
                total = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
            } catch (NumberFormatException ignored) {
                // length unknown
            }
        } else if (resp.code() == 200) {
            // OkHttp gives -1 for an unknown body length, which is then not stored.
            total = resp.body().contentLength();
        }
        MediaInfoCache infos = ProxyCacheManager.getInstance().mediaInfoCache;
        if (total > 0 && infos != null) {
            infos.put(key, PreloadFlag.PLAY, new MediaInfo(resp.header("Content-Type"), total));
        }
        return resp;
    }

    private static final class Server extends NanoHTTPD {

        Server() {
            // Port 0 takes any free port, which getListeningPort reports; bound to loopback so
            // only this device reaches it.
            super("127.0.0.1", 0);
        }

        @Override
        public NanoHTTPD.Response serve(IHTTPSession session) {
            String key = session.getParms().get("key");
            String url = session.getParms().get("url");
            if (key == null || url == null) {
                return newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "key and url wanted");
            }
            // Only the start of the range is used; a known-length answer always runs to the end.
            long from = rangeStart(session.getHeaders().get("range"));
            ProxyCacheManager caches = ProxyCacheManager.getInstance();
            // The download cache is looked up first, then the preload cache.
            File file = cachedFile(caches.cacheFor(true), key);
            if (file == null) {
                file = cachedFile(caches.cacheFor(false), key);
            }
            long cached = file == null ? 0 : file.length();
            MediaInfo info = caches.mediaInfoCache == null ? null : caches.mediaInfoCache.get(key, PreloadFlag.PLAY);
            try {
                // Cached bytes from from up to cached come from the file; none when the range
                // starts past them.
                InputStream body = from < cached ? slice(file, from, cached) : null;
                // Goes to the source unless the cache holds the whole video. E.g. cached 1000,
                // from 200: the file gives 200 to 999, the source the rest from 1000.
                if (info == null || cached < info.contentLength) {
                    okhttp3.Response origin = openOrigin(key, url, Math.max(from, cached), -1, PreloadFlag.PLAY);
                    if (origin.code() != 200 && origin.code() != 206) {
                        origin.close();
                        if (body != null) {
                            body.close();
                        }
                        return newFixedLengthResponse(NanoHTTPD.Response.Status.lookup(origin.code()) != null
                                ? NanoHTTPD.Response.Status.lookup(origin.code()) : NanoHTTPD.Response.Status.INTERNAL_ERROR,
                                MIME_PLAINTEXT, "source answered " + origin.code());
                    }
                    InputStream rest = origin.body().byteStream();
                    if (origin.code() == 200 && Math.max(from, cached) > 0) {
                        // the source ignored the range: its bytes start at 0
                        if (body != null) {
                            body.close();
                            body = null;
                        }
                        // Skips to from so the answer still starts where the player asked.
                        skipFully(rest, from);
                    }
                    body = body == null ? rest : new SequenceInputStream(body, rest);
                    // openOrigin may just have stored the length, so it is read again.
                    info = caches.mediaInfoCache == null ? null : caches.mediaInfoCache.get(key, PreloadFlag.PLAY);
                }
                ProxyListener listener = ProxyHttpClient.listener;
                if (listener != null) {
                    listener.onCacheInfo(ProxyHttpClient.debugEnabled, key, from < cached, 1, (int) from, (int) cached,
                            info == null ? -1 : (int) info.contentLength, url);
                }
                String type = info == null || info.contentType == null ? "video/mp4" : info.contentType;
                if (info == null) {
                    // Length unknown: chunked, and a plain 200 even for a range request.
                    return newChunkedResponse(NanoHTTPD.Response.Status.OK, type, body);
                }
                boolean ranged = session.getHeaders().containsKey("range");
                NanoHTTPD.Response r = newFixedLengthResponse(ranged ? NanoHTTPD.Response.Status.PARTIAL_CONTENT
                        : NanoHTTPD.Response.Status.OK, type, body, info.contentLength - from);
                r.addHeader("Accept-Ranges", "bytes");
                if (ranged) {
                    r.addHeader("Content-Range", "bytes " + from + "-" + (info.contentLength - 1) + "/" + info.contentLength);
                }
                return r;
            } catch (IOException e) {
                return newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
            }
        }

        private static File cachedFile(DiskCache cache, String key) {
            return cache == null ? null : cache.getCacheFile(key);
        }

        /** The start of a "bytes=S-" range, 0 without one. */
        private static long rangeStart(String range) {
            if (range == null || !range.startsWith("bytes=") || range.indexOf('-') < 0) {
                return 0;
            }
            try {
                return Long.parseLong(range.substring(6, range.indexOf('-')).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Reads file from byte from up to, not including, byte to.
         */
        private static InputStream slice(File file, long from, final long to) throws IOException {
            FileInputStream in = new FileInputStream(file);
            skipFully(in, from);
            return new FilterInputStream(in) {
                long pos = from;

                @Override
                public int read() throws IOException {
                    if (pos >= to) {
                        return -1;
                    }
                    int b = super.read();
                    pos += b >= 0 ? 1 : 0;
                    return b;
                }

                @Override
                public int read(byte[] buffer, int off, int len) throws IOException {
                    if (pos >= to) {
                        return -1;
                    }
                    // Never reads past to, e.g. to 1000 and pos 990 allow at most 10 bytes.
                    int n = super.read(buffer, off, (int) Math.min(len, to - pos));
                    pos += Math.max(n, 0);
                    return n;
                }
            };
        }

        private static void skipFully(InputStream in, long n) throws IOException {
            while (n > 0) {
                long skipped = in.skip(n);
                // skip may return 0 before the end; a one-byte read tells the two apart, and at
                // the end of the stream it returns early.
                if (skipped <= 0) {
                    if (in.read() < 0) {
                        return;
                    }
                    skipped = 1;
                }
                n -= skipped;
            }
        }
    }
}
