/*
 * Speaks prompts by playing audio clips one at a time through the single MediaPlayer of an eagerly
 * built singleton. PromptBuilder turns numbers, durations and units into an ordered list of clip
 * paths. playList starts item 0, the completion listener starts each next item, and when a list
 * ends the next one waiting in pendingPlaylists begins. The static methods are the entry points. A
 * phone-state receiver stops playback and empties the queue during a ringing or answered call, and
 * blocks new playback until the line is idle.
 */
package com.talvidex.lenwave.core.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.storage.StoragePaths;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoicePlayer extends ContextWrapper {

    private MediaPlayer mediaPlayer;
    /**
     * True while a playlist is being advanced item by item; playList refuses new lists while it is
     * set.
     */
    private boolean playingList;
    private List<String> playlist;
    /**
     * True from play() until the clip completes, fails or stop() runs; playOrQueue reads it
     * through isPlaying to choose between queuing and playing now.
     */
    private boolean playing;
    private int playlistIndex;
    /**
     * Built when the class is first used, so the phone receiver is registered at that moment with
     * the application context.
     */
    private static final VoicePlayer instance = new VoicePlayer(SportApplication.getContext());
    private PhoneStateReceiver phoneReceiver;
    /**
     * Set during a ringing or off-hook call; while true, play and playList return without doing
     * anything.
     */
    private boolean pausedByCall = false;

    private List<List<String>> pendingPlaylists = Collections.synchronizedList(new ArrayList<List<String>>());

    public static class PromptBuilder {
        private List<String> parts = new ArrayList<String>();
        private String scheme = "assets";

        private String resolve(String path) {
            if (path.startsWith(scheme)) {
                // fully qualified path
                return path;
            } else if (path.startsWith("http")) {
                return path;
            } else if (path.startsWith("https")) {
                return path;
            } else {
            	Logger.e("ap", "path = "+StoragePaths.getRootDir()+"hisports"+path);
            	return scheme + "://" + path;
            }
        }

        /**
         * Walks the digits from the left and picks the unit clip from how many digits remain: four
         * gives H10000u, three H1000u, two H100u and one H10u. For example, 105 yields H0001,
         * H100u, H0000, H0005. Expects a non-negative value: a negative one makes Integer.parseInt
         * receive "-" and throw NumberFormatException.
         */
        public PromptBuilder appendNumber(int number) {
            if ((number + "").length() == 1) {
                appendPath(resolve(String.format("media/number/H%1$04d.mp3", number)));
                return this;
            }

            String remainingDigits = number + "";
            String previousDigit = null;
            while (remainingDigits.length() > 0) {
                String digit = remainingDigits.substring(0, 1);
                if (remainingDigits.length() > 1) {
                    remainingDigits = remainingDigits.substring(1);
                } else {
                    remainingDigits = "";
                }

                // A zero adds the H0000 clip only when it starts a run of zeros and a non-zero
                // digit follows somewhere after it: 1005 yields one zero clip, while 1000 and 50
                // yield none.
                if (digit.equalsIgnoreCase("0")) {
                    if (previousDigit != null && previousDigit.equalsIgnoreCase("0")) {
                        // consecutive zeros are spoken only once
                    } else if (remainingDigits.length() > 0) {
                        if (Integer.parseInt(remainingDigits) > 0) {
                            appendPath(resolve(String.format("media/number/H%1$04d.mp3", 0)));
                        }
                    }
                } else if (remainingDigits.length() == 4) {
                    appendPath(resolve(String.format("media/number/H%1$04d.mp3", Integer.parseInt(digit))));
                    appendPath(resolve("media/number/H10000u.mp3"));
                } else if (remainingDigits.length() == 3) {
                    appendPath(resolve(String.format("media/number/H%1$04d.mp3", Integer.parseInt(digit))));
                    appendPath(resolve("media/number/H1000u.mp3"));
                } else if (remainingDigits.length() == 2) {
                    appendPath(resolve(String.format("media/number/H%1$04d.mp3", Integer.parseInt(digit))));
                    appendPath(resolve("media/number/H100u.mp3"));
                } else if (remainingDigits.length() == 1) {
                    // The 1 is dropped only when it is the first digit, so 15 gives H10u, H0005,
                    // while 115 keeps H0001 before H10u.
                    if (!digit.equalsIgnoreCase("1") || previousDigit != null) {
                        appendPath(resolve(String.format("media/number/H%1$04d.mp3", Integer.parseInt(digit))));
                    }
                    appendPath(resolve("media/number/H10u.mp3"));
                } else if (remainingDigits.length() == 0) {
                    if (!digit.equalsIgnoreCase("0")) {
                        appendPath(resolve(String.format("media/number/H%1$04d.mp3", Integer.parseInt(digit))));
                    }
                }

                // Kept for the zero-run and leading-one checks; a non-zero digit with five or more
                // digits after it matched no branch above, so only values below 100000 are voiced
                // in full.
                previousDigit = digit;
            }

            return this;
        }

        public PromptBuilder appendHours(int hours) {
            appendNumber(hours);
            String path = "media/running/Hhours.mp3";
            appendPath(resolve(path));
            return this;
        }

        public PromptBuilder appendMinutes(int minutes) {
            appendNumber(minutes);
            String path = "media/running/Hminutes.mp3";
            appendPath(resolve(path));
            return this;
        }

        public PromptBuilder appendSeconds(int seconds) {
            appendNumber(seconds);
            String path = "media/running/Hseconds.mp3";
            appendPath(resolve(path));
            return this;
        }

        public PromptBuilder appendDuration(long duration) {
            return appendDuration(duration, false);
        }

        /**
         * Treats duration as seconds and voices only the non-zero parts: 3725 gives 1 hour, 2
         * minutes, 5 seconds, and 3600 gives only 1 hour. 0 adds nothing, and omitSeconds drops
         * the seconds part.
         */
        public PromptBuilder appendDuration(long duration, boolean omitSeconds) {
            int hours = (int) (duration / 3600);
            duration = duration - (hours * 3600L);
            int mins = (int) (duration / 60);
            duration = duration - (mins * 60L);
            int secs = (int) (duration);

            if (hours > 0) {
                appendHours(hours);
            }
            if (mins > 0) {
                appendMinutes(mins);
            }
            if (secs > 0) {
                if (!omitSeconds) {
                    appendSeconds(secs);
                }
            }

            return this;
        }

        public PromptBuilder appendKm(int km) {
            appendNumber(km);
            String path = "media/running/Hkm.mp3";
            appendPath(resolve(path));
            return this;
        }

        public PromptBuilder appendKmPerHour(int kmPerHour) {
            appendNumber(kmPerHour);
            String path = "media/running/Hkmperhour.mp3";
            appendPath(resolve(path));
            return this;
        }

        public PromptBuilder appendPath(String file) {
            parts.add(resolve(file));
            return this;
        }

        /**
         * Returns the builder's own list rather than a copy, so appending after handing it to the
         * player changes the list being played or queued.
         */
        public List<String> getParts() {
            return parts;
        }
    }

    /**
     * The prepared listener starts each clip as soon as asynchronous preparation ends; seek
     * position 0 means no seek.
     */
    private VoicePlayer(Context context) {
        super(context);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.setOnPreparedListener(new SeekOnPreparedListener(0));
        // Returning false makes MediaPlayer call the completion listener next; since playingList
        // is already false there, that call posts sound_play_complete and starts any pending
        // playlist.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playing = false;
                playingList = false;
                playlistIndex = 0;
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // After the last index the flags clear and the next queued list starts; otherwise
                // the next item plays. Only clips played outside a list post sound_play_complete.
                if (playingList) {
                    if (playlistIndex == playlist.size() - 1) {
                        playingList = false;
                        playing = false;
                        // check pending playlists
                        playNextPlaylist();
                    } else {
                        if (playing) {
                            playlistIndex++;
                            playCurrentItem();
                        }
                    }
                } else {
                    playing = false;
                    EventBus.getDefault().post(new Object(), "sound_play_complete");
                    // check pending playlists
                    playNextPlaylist();
                }
            }
        });

        phoneReceiver = new PhoneStateReceiver();
        // phone call state
        IntentFilter intent = new IntentFilter();
        intent.addAction("android.intent.action.NEW_OUTGOING_CALL");
        intent.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneReceiver, intent);
    }

    private void playCurrentItem() {
        if (playingList) {
            play(playlist.get(playlistIndex));
        }
    }

    private void playNextPlaylist() {
        if (pendingPlaylists.size() > 0) {
            playlist = pendingPlaylists.get(0);
            pendingPlaylists.remove(0);
            playList(playlist);
        }
    }

    class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String stateExtra = intent.getStringExtra("state");
                intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                // Idle lifts the call pause but resumes nothing; stopped clips and the cleared
                // queue are gone.
                if (stateExtra.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    pausedByCall = false;
                }

                if (stateExtra.equals(TelephonyManager.EXTRA_STATE_RINGING)
                        || stateExtra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    stopPlayback();
                    clearQueue();
                    pausedByCall = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Interrupts whatever is playing: stop and reset return the player to its idle state, which
     * setDataSource requires, then preparation runs asynchronously and the prepared listener
     * starts playback.
     */
    public void play(String path) {
        if (pausedByCall) return;
        mediaPlayer.stop();
        mediaPlayer.reset();
        playing = true;
        Logger.d("AudioPlayer", "play:" + path);

        try {
            if (path.startsWith("assets://")) {
                AssetFileDescriptor descriptor = getAssets().openFd(path.substring("assets://".length()));
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
                mediaPlayer.prepareAsync();
                descriptor.close();
            } else {
                if (path.startsWith("file://")) {
                    mediaPlayer.setDataSource(path.substring("file://".length()));
                    mediaPlayer.prepareAsync();
                } else {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepareAsync();
                }
            }
        } catch (Exception e) {
            // On failure the flags are cleared but no completion callback follows, so queued lists
            // wait until another clip completes.
            e.printStackTrace();
            playing = false;
            playingList = false;
        }
    }

    /**
     * Ignored while a list is already playing, during a call, or for a null or empty list; a
     * single clip that is playing is interrupted, because play resets the player.
     */
    public void playList(List<String> urls) {

        if (playingList || pausedByCall) return;

        if (urls != null && urls.size() > 0) {
            this.playlist = urls;
            this.playing = true;
            this.playingList = true;
            this.playlistIndex = 0;
            play(urls.get(0));
        }
    }

    /**
     * Halts the current clip and clears the flags but keeps pendingPlaylists; no completion
     * callback follows a stop, so nothing queued starts from here.
     */
    public void stop() {
        playing = false;
        playingList = false;
        mediaPlayer.stop();
    }

    public void unregister() {
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
        }
    }

    private final class SeekOnPreparedListener implements MediaPlayer.OnPreparedListener {
        private int seekPosition;

        public SeekOnPreparedListener(int seekPosition) {
            this.seekPosition = seekPosition;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // set it to always start playing
            mediaPlayer.start();

            if (seekPosition > 0) {
                mediaPlayer.seekTo(seekPosition);
            }

        }
    }

    public static synchronized void playAsset(String name) {
        instance.play("assets://" + name);
    }

    public static synchronized void playListNow(List<String> urls) {
        instance.playList(urls);
    }

    /**
     * With queue set and something playing, the list waits in pendingPlaylists; otherwise it goes
     * to playList, which drops it while another list plays and interrupts a single clip.
     */
    public static synchronized void playOrQueue(List<String> urls, boolean queue) {
        if (isPlaying() && queue) {
            instance.pendingPlaylists.add(urls);
        } else {
            playListNow(urls);
        }
    }

    public static boolean isPlaying() {
        return instance.playing;
    }

    public static synchronized void clearQueue() {
        if (instance.pendingPlaylists != null) {
            instance.pendingPlaylists.clear();
        }
    }

    public static synchronized void stopPlayback() {
        instance.stop();
    }

    public static synchronized void release() {
        if (instance.mediaPlayer != null) {
            stopPlayback();

            instance.mediaPlayer.release();
            instance.mediaPlayer = null;
        }

        instance.unregister();
    }
}
