/*
 * Keeps three maps keyed by resource id. sounds holds the looping flag, mediaPlayers caches
 * players created on first play, and streamIds marks which id currently owns the AudioTrack. An id
 * must be registered with addSound or addStreamSound before playSound, because playSound reads its
 * looping flag. playStreamSound reads the asset sound.wav into a static 8-bit mono track and loops
 * it, and later calls for the same id only change its rate. stopSound stops players, frees the
 * track, clears the stream ids and replaces the SoundPool.
 */
package com.solrevel.Sound;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.solrevel.Core.Engine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Plays sounds through one cached MediaPlayer per resource id, through SoundPool, or through a
 * single static AudioTrack loop. Mute(true) makes playSound and playStreamSound do nothing.
 */
public class SoundPoolManager {

	private final HashMap<Integer, Boolean> sounds; // resource id -> looping flag
	/**
	 * Holds at most one id, since playStreamSound clears it before adding. The stored value is
	 * always 0; only whether a key is present matters.
	 */
	private final HashMap<Integer, Integer> streamIds;

	private final HashMap<Integer, MediaPlayer> mediaPlayers;

	private SoundPool soundPool;
	/**
	 * Maps a resource id to the sample id that SoundPool.load returned for it.
	 */
	private HashMap<Integer, Integer> soundPoolMap;

	private final Context _context;

	/**
	 * Read only by playSound and playStreamSound. The stop, pause and resume methods still act
	 * while muted.
	 */
	boolean _mute = false;
	boolean finished = false;

	public final static int SOUND_EXPLOSION = 1;

	public SoundPoolManager(Context context) {
		_context = context;
		sounds = new HashMap<Integer, Boolean>();
		mediaPlayers = new HashMap<Integer, MediaPlayer>();
		// The pool mixes at most four streams at once, on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();
		streamIds = new HashMap<Integer, Integer>();
	}

	public void Mute(boolean state) {
		_mute = state;
	}


	/*
	 * Uses SoundPool.
	 */
	public void addStreamSound(int resid, boolean isLooping) {

		// Loading is asynchronous. The returned sample id is stored immediately with priority 1,
		// and the id is also registered with its looping flag.
		soundPoolMap.put(resid, soundPool.load(_context, resid, 1));
		sounds.put(resid, new Boolean(isLooping));

	}

	public void addSound(int resid, boolean isLooping) {
		sounds.put(resid, new Boolean(isLooping));
	}

	/*
	 * Uses MediaPlayer.
	 */

	public void pauseSound(boolean resume) {
		// Walks the registered ids, not the players. An id with no cached player yields null, and
		// the resulting exception is caught and printed for that id alone, so the loop goes on to
		// the next id.
		try {
			Iterator<Integer> it = sounds.keySet().iterator();
			while (it.hasNext()) {
				try {
					MediaPlayer p = mediaPlayers.get(it.next());
					if (resume) {
						p.start();
					} else {
						p.pause();
					}
				} catch (Exception ex) {
					System.out.println(ex.toString());
					if (ex.getMessage() != null) {
						System.out.println(ex.getMessage());
					}
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			// ignored
		}
	}

	public void stopSound() {
		// stop all sounds
		try {

			// iterate all sounds
			Iterator<Integer> it = sounds.keySet().iterator();
			while (it.hasNext()) {
				try {
					Integer key = it.next();
					// Ids that own the stream track are skipped, because their sound plays through
					// the AudioTrack that releaseTrack stops below.
					if (streamIds.get(key) == null) {
						MediaPlayer p = mediaPlayers.get(key);
						if (p != null) {
							if (p.isPlaying()) {
								p.stop();
							}
						}
					}
				} catch (Exception ex) {
					System.out.println(ex.toString());
					if (ex.getMessage() != null) {
						System.out.println(ex.getMessage());
					}
					ex.printStackTrace();
				}
			}
			releaseTrack();

			// Clearing the ids makes the next playStreamSound for any id build a fresh track
			// instead of only changing the rate.
			streamIds.clear();
			// A new pool takes the sounds loaded after this.
			soundPool.release();
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		} catch (Exception ex) {
			System.out.println(ex.toString());
			if (ex.getMessage() != null) {
				System.out.println(ex.getMessage());
			}
			ex.printStackTrace();
		}
	}

	// Stops and frees the looping stream track, if one was built.
	private void releaseTrack() {
		if (oTrack != null) {
			oTrack.stop();
			oTrack.release();
			oTrack = null;
		}
	}

	public void stopStreamSound(int resid) {
		AudioManager mgr = (AudioManager) _context
		.getSystemService(Context.AUDIO_SERVICE);
		mgr.setStreamSolo(AudioManager.STREAM_MUSIC, false);
		float streamVolumeCurrent = mgr
		.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr
		.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = streamVolumeCurrent / streamVolumeMax;

		// Only an id that currently owns the track is affected. Other ids leave the pool and the
		// track untouched.
		if (streamIds.get(resid) != null) {
			int streamID = streamIds.get(resid);
			soundPool.pause(streamID);
			// The id's sound plays through the track, which the next playStreamSound builds again.
			releaseTrack();
			streamIds.remove(resid);
		}
	}

	public void stopSound(int resid) {
		// stop sound
		try {
			// Pauses rather than stops, so a later playSound resumes with start. An unregistered
			// id gives a null player, whose exception is caught and printed.
			MediaPlayer p = mediaPlayers.get(resid);
			if (p.isPlaying()) {
				p.pause();
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
			if (ex.getMessage() != null) {
				System.out.println(ex.getMessage());
			}
			ex.printStackTrace();
		}
	}

	public void playSound(int resid) {

		// play sound
		if (!_mute)
			try {
				// The player is created once per id with MediaPlayer.create and cached. A null
				// result, meaning it could not be created, ends the call quietly.
				MediaPlayer p = mediaPlayers.get(resid);
				if (p == null) {
					p = MediaPlayer.create(_context, resid);
					if (p == null)
						return;
					mediaPlayers.put(resid, p);
				}
				// A player that is already playing is not restarted. The looping flag is read on
				// every start, so an id never registered through add* throws here, and that
				// exception is caught and printed.
				if (!p.isPlaying()) {
					p.setLooping(sounds.get(resid).booleanValue());
					p.start();
				}
			} catch (Exception e) {
				System.out.println(e.toString());
				if (e.getMessage() != null) {
					System.out.println(e.getMessage());
				}
				e.printStackTrace();
			}

	}

	public void startMusic(int resid) {
	}

	public void stopMusic(int resid) {
	}

	public void pauseMusic(int resid) {
	}

	public void resumeMusic(int resid) {
	}

	/**
	 * Holds up to 100000 bytes read from the asset. It is refilled each time a new track is built.
	 */
	byte[] byteData;

	AudioTrack oTrack;

	/**
	 * The track plays at 8000 Hz times rate, so rate 1.5 gives 12000. The same asset is loaded
	 * whatever resid is; resid only keys streamIds.
	 */
	public void playStreamSound(int resid, float rate) {
		if (!_mute) {
			if (streamIds.get(resid) == null) {

				int sampleRate = 8000;
				int size = 0;
				try {
					InputStream is = Engine.instance().getAssets().open("sound.wav");
					byteData = new byte[100000];
					// A single read fills the buffer, and size is the count of bytes it returned.
					// That count sets both the track's buffer size and its loop end.
					size = is.read(byteData);
					is.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				AudioTrack.getMinBufferSize(sampleRate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_8BIT);

				// One track at a time: another id's track stops and its id no longer counts as running.
				releaseTrack();
				streamIds.clear();
				oTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						sampleRate,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_8BIT,
						size,
						AudioTrack.MODE_STATIC);

				// A loop count of -1 repeats forever. For 8-bit mono, one frame is one byte, so
				// size serves as the end frame.
				oTrack.setLoopPoints(0, size, -1);
				oTrack.setPlaybackRate((int) (sampleRate * rate));
				oTrack.write(byteData, 0, size);
				oTrack.play();

				streamIds.put(resid, 0);
			} else {

				// The id already owns the running track, so only its playback rate changes, using
				// the same 8000 Hz base.
				oTrack.setPlaybackRate((int) (8000 * rate));
			}

		}
	}
}
