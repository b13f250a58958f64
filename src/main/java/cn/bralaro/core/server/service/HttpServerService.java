package cn.bralaro.core.server.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.bralaro.core.ap.a.ApFilterHolder;
import cn.bralaro.core.server.share.PathEncoder;
import cn.bralaro.core.server.share.ServerPort;
import cn.bralaro.core.server.share.ShareRegistry;
import cn.bralaro.core.server.share.SharedFileInfo;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file server of the share, on the hotspot address and ServerPort's port: "/" sends a peer's
 * browser to the app's own package file, "/list" answers the shared-file list
 * (SharedFileInfo.buildShareJson), and each listed file is served at its encoded path.
 */
public class HttpServerService extends Service {
    public static final String EXTRA_HOST = "host";

    private FileServer server;

    public static void start(Context context, String host) {
        context.startService(new Intent(context, HttpServerService.class).putExtra(EXTRA_HOST, host));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, HttpServerService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServerBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String host = intent == null ? null : intent.getStringExtra(EXTRA_HOST);
        if (host == null || !startServer(host)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public synchronized boolean startServer(String host) {
        stopServer();
        FileServer fs = new FileServer(host, ServerPort.getPort());
        try {
            fs.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        } catch (IOException e) {
            return false;
        }
        server = fs;
        return true;
    }

    public synchronized int getListeningPort() {
        return server == null ? -1 : server.getListeningPort();
    }

    private synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }

    private class FileServer extends NanoHTTPD {
        /** The entries of the last list given out, by file path: only these are served. */
        private final Map<String, JSONObject> listed = new ConcurrentHashMap<>();

        FileServer(String host, int port) {
            super(host, port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            if (!ApFilterHolder.isAllowed(session.getRemoteIpAddress())) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
            }
            try {
                String uri = session.getUri();
                if ("/list".equals(uri)) {
                    return newFixedLengthResponse(Response.Status.OK, "application/json", list().toString());
                }
                if ("/".equals(uri)) {
                    JSONArray files = list();
                    if (files.length() == 0) {
                        return notFound();
                    }
                    Response r = newFixedLengthResponse(Response.Status.FOUND, MIME_PLAINTEXT, "");
                    r.addHeader("Location", PathEncoder.encodePath(files.getJSONObject(0).getString("file_path")));
                    return r;
                }
                JSONObject item = listed.get(uri);
                File file = new File(uri);
                if (item == null || !file.isFile()) {
                    return notFound();
                }
                String category = item.optString("category");
                Response r = newFixedLengthResponse(Response.Status.OK,
                        "app".equals(category) ? "application/vnd.android.package-archive" : "application/octet-stream",
                        new ReleasingInputStream(file, category), file.length());
                r.addHeader("Content-Disposition", "attachment; filename=\"" + item.optString("res_name", file.getName()) + "\"");
                return r;
            } catch (IOException | JSONException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
            }
        }

        private JSONArray list() throws JSONException {
            JSONArray files = new JSONArray(SharedFileInfo.buildShareJson(HttpServerService.this, false));
            Map<String, JSONObject> current = new HashMap<>();
            for (int i = 0; i < files.length(); i++) {
                JSONObject item = files.getJSONObject(i);
                current.put(item.getString("file_path"), item);
            }
            listed.keySet().retainAll(current.keySet());
            listed.putAll(current);
            return files;
        }

        private Response notFound() {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
    }

    /**
     * The body of one served file: on close, releases its path in ShareRegistry as sent when all
     * of it was read, as failed otherwise.
     */
    private class ReleasingInputStream extends FilterInputStream {
        private final String path;
        private final String category;
        private final long length;
        private long read;
        private boolean released;

        ReleasingInputStream(File file, String category) throws IOException {
            super(new FileInputStream(file));
            this.path = file.getAbsolutePath();
            this.category = category;
            this.length = file.length();
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                read++;
            }
            return b;
        }

        @Override
        public int read(byte[] buffer, int off, int len) throws IOException {
            int n = super.read(buffer, off, len);
            if (n > 0) {
                read += n;
            }
            return n;
        }

        @Override
        public void close() throws IOException {
            super.close();
            if (!released) {
                released = true;
                ShareRegistry.releasePath(HttpServerService.this, category, path, read >= length);
            }
        }
    }
}
