/*
 * Plays short tone tunes through the Nokia Sound API and drives vibration and the backlight
 * through DeviceControl. Every tune goes through playTune, which skips when sound is disabled or
 * muted and lets a higher-priority tune cut off a lower one, while stopAll and unmute toggle the
 * shared muted flag.
 */
package branora.game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

final class SoundEffects {
	public static SoundEffects instance = null;
	public static boolean soundEnabled = true;
	/**
	 * Starts muted, so no tune plays until unmute is called.
	 */
	private volatile boolean muted = true;
	private volatile int playingPriority = 0;
	private Sound player = null;
	private final static byte comboTune [] = {
		2,74,58,-128,64,1,82,72,45,2,113,73,24,32,-44,18,114,0,0
	};
	
	private final static byte clearTune [] = {
		2,74,58,64,4,0,37,28,102,38,88,98,4,32,97,-123,-104,65,4,24,98,38,88,
		65,-124,-48,-125,20,45,66,-108,39,0,0
	};
	
	private final static byte moveTune [] = {
		2,74,58,64,4,0,31,26,-126,-44,33,2,20,45,66,-12,47,67,20,51,67,84,73,
		58,40,-92,0,0
	};
	
	private final static byte menuTune[] = {
		2,74,58,64,4,0,11,30,-126,-112,33,2,-112,0
	};
	
	private SoundEffects() {
    }
	
	public static final SoundEffects getInstance() {
		// Each call creates a fresh object and overwrites instance.
		instance = new SoundEffects();
		return instance;
	}
	
    final boolean isEnabled() {
        return true;
    }

	/* Pause playing of sounds */
	final void stopAll() {
		muted = true;
		
		if (player != null) {
			player.stop();
		}
		DeviceControl.stopVibra();
	}
	
	/* Resume playing of sounds */
	final void unmute() {

		// When sound is disabled, the muted flag stays as it was.
		if (!soundEnabled) {
		    return;
		}
		
		muted = false;
	}
	
	/* Play the tune passed in the buffer, but only if it is NOT a less
	   important tune */
	private void playTune(int priority, byte buffer[]) {
		if (!soundEnabled) {
		    return;
		}

		if (!muted && isEnabled()) {
			try {
				if (player == null || player.getState() != Sound.SOUND_PLAYING) {
					player = new Sound(buffer, Sound.FORMAT_TONE);
					player.play(2);
					playingPriority = priority;
				} else if (priority > playingPriority) {
					player.stop();
					player.init(buffer, Sound.FORMAT_TONE);
					player.play(2);
					playingPriority = priority;
				}
			} catch (Exception ignored) {
				// After any failure the priority falls to 0, so any later tune may replace
				// whatever is still playing.
				playingPriority = 0;
			}
		}
	}
	
	public final void playMove() {
		playTune(1, moveTune);
	}
	
	public final void playMenu() {
		playTune(1, menuTune);
	}
	
	public final void playClear() {
		playTune(1, clearTune);
	}

	/* Turn the display lights on */
	public final void flashLights() {
		DeviceControl.setLights(0, 100);
	}
	
	/* Play the combo tune and vibrate */
	public final void playCombo() {
		playTune(2, comboTune);
		vibrate();
	}
	
	/* Make the phone vibrate if possible */
	public final void vibrate() {		
		try {
			DeviceControl.startVibra(100, 500);
		} catch (Exception e) {
		    /* Vibration not available */
		}
	}
}
