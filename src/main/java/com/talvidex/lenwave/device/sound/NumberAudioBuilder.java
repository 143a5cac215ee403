package com.talvidex.lenwave.device.sound;

import com.talvidex.lenwave.core.voice.VoicePlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the path list of a voice-pack prompt. The prefix is the pack's folder: an absolute path
 * (a downloaded pack) makes added paths file:// urls, anything else is read from the assets.
 * Numbers are spoken with the app's number files (media/number).
 */
public class NumberAudioBuilder {
    private String prefix = "";
    private List<String> paths = new ArrayList<String>();

    public NumberAudioBuilder setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public NumberAudioBuilder addPath(String path) {
        if (prefix.startsWith("/") && path.startsWith("/")) {
            paths.add("file://" + path);
        } else {
            paths.addAll(new VoicePlayer.PromptBuilder().appendPath(path).getParts());
        }
        return this;
    }

    public NumberAudioBuilder addNumber(int number) {
        paths.addAll(new VoicePlayer.PromptBuilder().appendNumber(number).getParts());
        return this;
    }

    public List<String> getPaths() {
        return paths;
    }
}
