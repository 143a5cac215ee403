// Stand-in for afinal (net.tsz.afinal, not served): request parameters for FinalHttp. getEntity() gives the
// body: a url-encoded form of the plain fields or, once a File or InputStream is put, multipart/form-data.
package net.tsz.afinal.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AjaxParams {

    private final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
    /** Stream parts, with the file name sent for each. */
    private final LinkedHashMap<String, InputStream> streams = new LinkedHashMap<String, InputStream>();
    private final LinkedHashMap<String, String> fileNames = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            fields.put(key, value);
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        streams.put(key, new FileInputStream(file));
        fileNames.put(key, file.getName());
    }

    /** The part's file name is the key. */
    public void put(String key, InputStream stream) {
        if (key != null && stream != null) {
            streams.put(key, stream);
            fileNames.put(key, key);
        }
    }

    /** The request body; a multipart body reads (and closes) the streams once, when it is written. */
    public HttpEntity getEntity() {
        if (streams.isEmpty()) {
            StringBuilder form = new StringBuilder();
            try {
                for (Map.Entry<String, String> f : fields.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(f.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            StringEntity entity = new StringEntity(form.toString(), "UTF-8");
            entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
            return entity;
        }
        final String boundary = "----afinal" + UUID.randomUUID().toString().replace("-", "");
        AbstractHttpEntity entity = new AbstractHttpEntity() {
            @Override
            public boolean isRepeatable() {
                return false;
            }

            @Override
            public long getContentLength() {
                return -1;
            }

            @Override
            public InputStream getContent() {
                throw new UnsupportedOperationException("write the multipart body with writeTo");
            }

            @Override
            public boolean isStreaming() {
                return true;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                for (Map.Entry<String, String> f : fields.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
                    out.write(f.getValue().getBytes("UTF-8"));
                    out.write("\r\n".getBytes("UTF-8"));
                }
                for (Map.Entry<String, InputStream> f : streams.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                            + "\"; filename=\"" + fileNames.get(f.getKey())
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = f.getValue();
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
        };
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        return entity;
    }
}
