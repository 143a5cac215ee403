// Stand-in for afinal's FinalHttp (net.tsz.afinal, not served): HTTP over java.net.HttpURLConnection.
// Bodies are AjaxParams.getEntity() or the given httpcore HttpEntity. Requests run on a background thread and their AjaxCallBack is called on the main thread: onSuccess with the
// response body as a String (a File for download), onFailure with the HTTP status (0 when no response came).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "FinalHttp");
        t.setDaemon(true);
        return t;
    });
    private static Handler mainHandler;

    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String userAgent;

    /** A response whose status is not 2xx. */
    private static class HttpStatusException extends IOException {
        final int status;
        final String body;

        HttpStatusException(int status, String body) {
            super("HTTP " + status);
            this.status = status;
            this.body = body;
        }
    }

    /** Writes a request body. */
    private interface Body {
        void write(HttpURLConnection conn) throws IOException;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void configUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void get(final String url, AjaxCallBack<?> callBack) {
        async(() -> request(url, "GET", null), callBack);
    }

    public void post(final String url, final AjaxParams params, AjaxCallBack<?> callBack) {
        async(() -> request(url, "POST", conn -> writeEntity(conn, params.getEntity(), null)), callBack);
    }

    /** Sends the entity as the body, with contentType (or the entity's own type when null). */
    public void post(final String url, final HttpEntity entity, final String contentType, AjaxCallBack<?> callBack) {
        async(() -> request(url, "POST", conn -> writeEntity(conn, entity, contentType)), callBack);
    }

    /** Blocking post; returns the response body and throws a RuntimeException when it fails. */
    public Object postSync(String url, final AjaxParams params) {
        try {
            return request(url, "POST", conn -> writeEntity(conn, params.getEntity(), null));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Saves the response into target. With resume, an existing file is continued from its length when the
     * server answers a Range request with 206; otherwise it is overwritten. onSuccess gets the File.
     */
    public void download(final String url, final String target, final boolean resume, final AjaxCallBack<File> callBack) {
        async(() -> {
            File file = new File(target);
            long have = resume && file.exists() ? file.length() : 0;
            HttpURLConnection conn = open(url, "GET");
            try {
                if (have > 0) {
                    conn.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int status = conn.getResponseCode();
                if (have > 0 && status == 416) {
                    return file; // already complete
                }
                if (status < 200 || status >= 300) {
                    throw new HttpStatusException(status, readText(conn.getErrorStream(), conn));
                }
                boolean append = have > 0 && status == 206;
                long length = conn.getContentLength();
                long total = length < 0 ? -1 : (append ? have + length : length);
                long current = append ? have : 0;
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buf = new byte[8192];
                    long lastReport = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        current += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= 500) {
                            lastReport = now;
                            final long done = current;
                            onMain(() -> callBack.onLoading(total, done));
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                final long done = current;
                onMain(() -> callBack.onLoading(total, done));
                return file;
            } finally {
                conn.disconnect();
            }
        }, callBack);
    }

    // ---- plumbing ----

    @SuppressWarnings("unchecked")
    private static void async(final Callable<?> task, final AjaxCallBack<?> callBack) {
        final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
        EXECUTOR.execute(() -> {
            try {
                final Object result = task.call();
                onMain(() -> cb.onSuccess(result));
            } catch (final HttpStatusException e) {
                onMain(() -> cb.onFailure(e, e.status, e.body));
            } catch (final Throwable e) {
                onMain(() -> cb.onFailure(e, 0, e.getMessage()));
            }
        });
    }

    private static synchronized void onMain(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }

    private HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        return conn;
    }

    /** Sends the request and returns the body of a 2xx response. */
    private String request(String url, String method, Body body) throws IOException {
        HttpURLConnection conn = open(url, method);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                body.write(conn);
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new HttpStatusException(status, readText(conn.getErrorStream(), conn));
            }
            return readText(conn.getInputStream(), conn);
        } finally {
            conn.disconnect();
        }
    }

    /** Writes the entity as the body, typed contentType (or the entity's own type when null). */
    private static void writeEntity(HttpURLConnection conn, HttpEntity entity, String contentType) throws IOException {
        String type = contentType != null ? contentType
                : entity.getContentType() != null ? entity.getContentType().getValue() : null;
        if (type != null) {
            conn.setRequestProperty("Content-Type", type);
        }
        long length = entity.getContentLength();
        if (length >= 0) {
            conn.setFixedLengthStreamingMode(length);
        } else {
            conn.setChunkedStreamingMode(8192);
        }
        OutputStream out = conn.getOutputStream();
        try {
            entity.writeTo(out);
        } finally {
            out.close();
        }
    }

    /** Reads the whole stream as text in the response's charset (UTF-8 when none is named). */
    private static String readText(InputStream in, HttpURLConnection conn) throws IOException {
        if (in == null) {
            return null;
        }
        String charset = "UTF-8";
        String type = conn.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring(8).replace("\"", "").trim();
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toString(charset);
    }
}
