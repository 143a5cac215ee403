/*
 * Loops the bundled silent audio clip from construction until release is called: the constructor
 * starts playback, and each completion seeks back to the start and plays again.
 */
package com.talvidex.lenwave.core.silence;

import android.content.Context;
import android.media.MediaPlayer;

import com.talvidex.lenwave.R;

public class SilencePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private MediaPlayer player;
	
	public SilencePlayer(Context context){
		player = MediaPlayer.create(context, R.raw.silent);
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		player.setOnCompletionListener(this);
		
		player.start();
	}
    
    public void release(){
    	player.stop();
    	player.release();
    }
    
    @Override
    public void onPrepared(MediaPlayer player) {
    	
    	this.player.start();
    }

    @Override
	public void onCompletion(MediaPlayer player) {
    	
    	// loop the silent track
    	this.player.seekTo(0);
    	this.player.start();

    	
    }
    
    /**
     * Returning false tells MediaPlayer the error was not handled, so it then calls onCompletion,
     * which seeks and starts again.
     */
    @Override
	public boolean onError(MediaPlayer player, int what, int extra) {
    	
        return false;
    }
}
