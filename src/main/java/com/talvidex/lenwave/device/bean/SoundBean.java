package com.talvidex.lenwave.device.bean;

import java.util.List;

/**
 * A voice pack, as read from its sound.json: title and voice rules.
 */
public class SoundBean {
    private String title;
    private List<VoiceBean> voices;

    public String getTitle() {
        return title;
    }

    public List<VoiceBean> getVoices() {
        return voices;
    }
}
