/*
 * Sound operations keyed by integer id: registering, playing and stopping sounds, and starting,
 * pausing, resuming and stopping music.
 */
package com.solrevel.Sound;

public interface ISound {
	
	void playSound(int what);

	void stopSound();
	
	void stopSound(int what);
	
	void startSound();

	void addSound(int sound, boolean looping);

	void pauseMusic(int what);

	void resumeMusic(int what);

	void startMusic(int what);

	void stopMusic(int what);
}
