package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's media player on the host (registered in robolectric.properties): it plays every sound the app gives it
 * (resource, asset, file or URL), each lasting a second, where Robolectric's knows none it wasn't told of.
 */
@Implements(MediaPlayer.class)
public class Speaker extends ShadowMediaPlayer {
    @Override
    public void doSetDataSource(DataSource source) {
        if (getMediaInfo(source) == null) addMediaInfo(source, new MediaInfo(1000, 0));
        super.doSetDataSource(source);
    }
}
