/*
 * Plays one MP3 file through a MediaPlayer and forwards error and completion events to a
 * Mp3PlayerCallback. The constructor only sets the data source; play prepares synchronously on
 * first use and then starts, with the prepared flag recording that step. When playback ends,
 * onCompletion releases the player and nulls it, so a later play builds a fresh one through
 * initMedia.
 */
package cn.pelbedex.xczxapp.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * MP3播放
 *
 *
 */
public class Mp3Player implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {
	private Mp3PlayerCallback mp3PlayerCallback;
	private MediaPlayer mediaPlayer;
	/**
	 * True once prepare has succeeded on the current player; it is cleared after stop and after
	 * release, because both need a new prepare before start.
	 */
	private boolean prepared;
	private String filePath;  //MP3文件路径
	public Mp3Player(String filePath,Mp3PlayerCallback mp3PlayerCallback){
		this.filePath = filePath;
		this.mp3PlayerCallback = mp3PlayerCallback;
		this.initMedia();
	}

	private void initMedia(){
		try {
			mediaPlayer  = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setLooping(false);
			mediaPlayer.reset();
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		}catch (Exception e){
			e.printStackTrace();
			// Setup failures reach the callback with what and extra both 0, not real MediaPlayer
			// error codes.
			if(mp3PlayerCallback != null)
			mp3PlayerCallback.onError(mediaPlayer,0,0);
		}

	}

	/**
	 * MP3播放
	 */
	public void play(){
		try {
			if(mediaPlayer == null) {
				initMedia();
			}
			if(mediaPlayer != null) {
				if(!prepared) {
					mediaPlayer.prepare();
					prepared = true;
				}
				mediaPlayer.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if(mp3PlayerCallback != null)
			mp3PlayerCallback.onError(mediaPlayer,0,0);
		}
	}

	/**
	 * 暂停播放
	 */
	public void pause(){
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void stop(){
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			prepared = false;
		}
	}


	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logcat.I("=====音乐播放失败======");
		if(mp3PlayerCallback != null)
			mp3PlayerCallback.onError(mp,what,extra);
		// Returning false tells MediaPlayer the error was not handled, so it goes on to call
		// onCompletion, which releases the player.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logcat.I("=====音乐播放完毕======");
		if(mp3PlayerCallback != null)
			mp3PlayerCallback.onCompletion(mp);
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			prepared = false;
		}
	}


	public interface Mp3PlayerCallback{
		void onError(MediaPlayer  mp, int what, int extra);
		void onCompletion(MediaPlayer mp);
	}
}
