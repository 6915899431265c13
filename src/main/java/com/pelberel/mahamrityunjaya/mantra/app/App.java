package com.pelberel.mahamrityunjaya.mantra.app;

import android.app.Application;
import android.media.MediaPlayer;

/**
 * Application: holds the mantra's play count and the player that plays it now, so that the
 * screens and the exit popup reach the same player.
 */
public class App extends Application {

	private int mantraPlayCount;
	private MediaPlayer currentMediaPlayer;

	public int getMantraPlayCount() {
		return mantraPlayCount;
	}

	public void setMantraPlayCount(int mantraPlayCount) {
		this.mantraPlayCount = mantraPlayCount;
	}

	public MediaPlayer getCurrentMediaPlayer() {
		return currentMediaPlayer;
	}

	public void setCurrentMediaPlayer(MediaPlayer currentMediaPlayer) {
		this.currentMediaPlayer = currentMediaPlayer;
	}
}
