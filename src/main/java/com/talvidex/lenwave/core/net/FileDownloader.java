/*
 * Downloads a URL to disk in two ways. download hands the transfer to FinalHttp and forwards its
 * progress, success and failure events to the listener given to setListener. downloadSync streams
 * the body itself into the app's caches directory and returns that file, or null on any error. The
 * listener is read as each event arrives, and events are dropped while it is null.
 */
package com.talvidex.lenwave.core.net;

import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.sina.weibo.sdk.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class FileDownloader {

    private FinalHttp http;
    private DownloadListener listener;

    public FileDownloader() {
        http = new FinalHttp();
    }

    public void download(String url, File file) {

        // An existing target file is removed first, and a failed delete is ignored.
        if (file.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            } catch (Exception ex) {
            }
        }

        http.download(url, file.getAbsolutePath(), true, new AjaxCallBack() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                if (listener != null) {
                    listener.onLoading(count, current);
                }
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (listener != null) {
                    listener.onSuccess(o);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Error details are dropped; the listener only learns that the download failed.
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    private File getCacheDir() {
        File dir = new File(StoragePaths.getAppDir(), "caches");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    private File buildCacheFile(String path, File dir) {

        String name = path.substring(path.lastIndexOf("/") + 1);
        String ext = path.substring(path.lastIndexOf(".") + 1);
        // The cache name is the MD5 hex digest of the full URL plus the text after the URL's last
        // dot, so a URL always maps to the same file. For example, a URL ending in b.png becomes
        // the digest followed by ".png".
        name = MD5.hexdigest(path) + "." + ext;

        return new File(dir.getAbsolutePath() + "/" + name);
    }

    public File downloadSync(String strPath) {

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File dir = getCacheDir();
            File cacheFile;

            long lastTime = System.currentTimeMillis();

            URL url = new URL(strPath);
            URLConnection conn = url.openConnection();
            conn.connect();

            is = conn.getInputStream();
            // A response without a positive Content-Length, such as a chunked one reporting -1, is
            // treated as an error and ends with null.
            if (conn.getContentLength() <= 0) {
                throw new RuntimeException("无法获知文件大小 ");
            }
            if (is == null) {
                throw new RuntimeException("stream is null");
            }

            cacheFile = buildCacheFile(strPath, dir);
            // An earlier copy downloaded from the same URL is replaced.
            if (cacheFile.exists()) {
                cacheFile.delete();
            }

            fos = new FileOutputStream(cacheFile);
            byte buf[] = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            do {
                int numread = is.read(buf);
                if (numread == -1) {
                    break;
                }
                fos.write(buf, 0, numread);
            } while (true);

            Logger.info("DOWNLOAD", "download success");
            Logger.info("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - lastTime));
            is.close();
            fos.close();
            return cacheFile;

        } catch (Exception e) {
            Logger.error("DOWNLOAD", "error: " + e.getMessage(), e);
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
            try {
                if (fos != null) fos.close();
            } catch (Exception ignored) {
            }
        }

        // Reached only after an exception has been logged; the caller gets null instead of the
        // exception.
        return null;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public interface DownloadListener {
        void onLoading(long count, long current);
        void onSuccess(Object o);
        void onFailure();
    }
}
