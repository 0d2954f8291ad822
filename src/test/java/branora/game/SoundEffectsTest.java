/*
 * Plays tunes on the SoundEffects instance directly, without a phone, and reads its player and
 * priority to check which tune wins.
 */
package branora.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

public class SoundEffectsTest {

	@Test
	public void aTuneIsCutOnlyByAMoreImportantOneAndNotWhileMuted()
			throws Exception {
		SoundEffects.soundEnabled = true;
		SoundEffects fx = SoundEffects.getInstance();
		fx.unmute();
		fx.playMove();
		Sound move = (Sound) PhoneTestCase.field(fx, "player");
		// The combo raises the priority to 2 on the same player, and the menu tune cannot lower
		// it.
		fx.playCombo();
		assertSame(move, PhoneTestCase.field(fx, "player"));
		assertEquals(2, PhoneTestCase.number(fx, "playingPriority"));
		fx.playMenu();
		assertEquals(2, PhoneTestCase.number(fx, "playingPriority"));

		// While muted, a move leaves priority at 2; after unmute it takes a new player at priority
		// 1.
		fx.stopAll();
		fx.playMove();
		assertEquals(2, PhoneTestCase.number(fx, "playingPriority"));
		fx.unmute();
		fx.playMove();
		assertNotSame(move, PhoneTestCase.field(fx, "player"));
		assertEquals(1, PhoneTestCase.number(fx, "playingPriority"));
	}
}
