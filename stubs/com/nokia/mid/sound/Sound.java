/* Stand-in for the Nokia phone's com.nokia.mid.sound.Sound: the tune is not
   decoded or heard; the player keeps its state and prints what it would play. */
package com.nokia.mid.sound;

public class Sound {
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;

	private byte[] tune;
	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		tune = data;
		state = SOUND_STOPPED;
	}

	public void play(int loop) {
		state = SOUND_PLAYING;
		System.out.println("Sound: playing a tone tune of " + tune.length
				+ " bytes, " + loop + " time(s)");
	}

	public void stop() {
		state = SOUND_STOPPED;
		System.out.println("Sound: stopped");
	}

	public int getState() {
		return state;
	}
}
