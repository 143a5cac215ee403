package com.talvidex.lenwave.device.sound;

import android.content.Context;

import com.google.gson.Gson;
import com.talvidex.lenwave.device.bean.SoundBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Base of a voice pack player. A pack is a folder (in the assets, or an absolute path for a
 * downloaded pack) holding the audio files and sound.json, the SoundBean with the pack's title
 * and voice rules. Subclasses build the prompts from the rules and the current values.
 */
public abstract class SoundPlayer {
    public static final String CONFIG_FILE = "sound.json";

    protected Context context;
    /** Current count. */
    protected int level;
    /** Current duration in seconds. */
    protected long repeat;
    /** True while a critical hit is being announced. */
    protected boolean looping;

    private int deviceType;
    private String basePath;
    private SoundBean bean;

    public SoundPlayer(Context context, String path, int deviceType) {
        this.context = context;
        this.deviceType = deviceType;
        changePath(path);
    }

    /**
     * Switches to the pack at path and loads its rules.
     */
    public void changePath(String path) {
        String resolved = resolvePath(path);
        basePath = resolved.endsWith("/") ? resolved : resolved + "/";
        bean = loadBean();
        onBeanLoaded(bean, deviceType);
    }

    /**
     * The pack folder, ending with "/".
     */
    public String getBasePath() {
        return basePath;
    }

    /**
     * Null when the pack has no readable sound.json.
     */
    public SoundBean getBean() {
        return bean;
    }

    private SoundBean loadBean() {
        InputStream in = null;
        try {
            if (basePath.startsWith("/")) {
                in = new FileInputStream(new File(basePath, CONFIG_FILE));
            } else {
                in = context.getAssets().open(basePath + CONFIG_FILE);
            }
            return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), SoundBean.class);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    protected abstract String resolvePath(String path);

    protected abstract void onBeanLoaded(SoundBean bean, int deviceType);

    /** Prompt at the start of an event, or null. */
    protected abstract PlayList buildStartList();

    /** Prompt at the end of an event, or null. */
    protected abstract PlayList buildFinishList();
}
