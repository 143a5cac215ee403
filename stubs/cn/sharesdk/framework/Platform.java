// Stand-in for ShareSDK's Platform (MobTech share service, not served).
// Plain stand-in: share(ShareParams) reaches no network; it answers through the PlatformActionListener
// on the main thread. System property:
//   stub.share.result  unset -> onComplete(platform, ACTION_SHARE, map of the shared params);
//                      "cancel" -> onCancel; "error" -> onError with a Throwable.
// showUser(String) is third-party sign-in: it answers not signed in (onCancel) unless the run gives
// this platform an account through system properties (<Name> = getName(), e.g. QQ, SinaWeibo, Facebook):
//   stub.auth.<Name>.userId    the account id (required; unset -> onCancel)
//   stub.auth.<Name>.token     the access token
//   stub.auth.<Name>.nickname  the user name
//   stub.auth.<Name>.icon      the avatar URL
//   stub.auth.<Name>.gender    "m" or "f"
//   stub.auth.<Name>.email     the e-mail (only in the result map)
// With an account: onComplete(platform, ACTION_USER_INFOR, map of the given values, keys as after
// "stub.auth.<Name>.") and getDb() gives the same values.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;
    private final PlatformDb db = new PlatformDb();

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        final String result = System.getProperty("stub.share.result", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("cancel".equals(result)) {
                    l.onCancel(Platform.this, ACTION_SHARE);
                } else if ("error".equals(result)) {
                    l.onError(Platform.this, ACTION_SHARE, new Throwable(name + " share failed (stub.share.result=error)"));
                } else {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>(params.values));
                }
            }
        });
    }

    public PlatformDb getDb() {
        return db;
    }

    public void showUser(String account) {
        final PlatformActionListener l = listener;
        final String prefix = "stub.auth." + name + ".";
        final HashMap<String, Object> res = new HashMap<String, Object>();
        for (String key : new String[]{"userId", "token", "nickname", "icon", "gender", "email"}) {
            String value = System.getProperty(prefix + key);
            if (value != null) {
                res.put(key, value);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (res.get("userId") == null) {
                    if (l != null) {
                        l.onCancel(Platform.this, ACTION_USER_INFOR);
                    }
                    return;
                }
                db.set(res);
                if (l != null) {
                    l.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }

    /** What is shared; OnekeyShare fills it and ShareContentCustomizeCallback may change it. */
    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }
    }
}
