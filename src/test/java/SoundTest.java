import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

/** Sound: the theme loops, a sound played once ends, sound off silences, hiding pauses the sound. */
public class SoundTest {

	static Player player(int id) throws Exception {
		// get(null) reads only a static field, so mPlayers must stay static; it holds one Player
		// per sound id.
		Field players = NODLib.class.getDeclaredField("mPlayers");
		players.setAccessible(true);
		return ((Player[]) players.get(null))[id];
	}

	/** How long a sound played once stays current, in milliseconds. */
	static long playOnce(final int id) {
		long started = System.currentTimeMillis();
		Game.canvas.playSound(id);
		assertEquals(id, Game.canvas.getCurrentSoundId());
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return Game.canvas.getCurrentSoundId() == -1;
			}
		}, 5000);
		return System.currentTimeMillis() - started;
	}

	@Test
	public void soundPlaysLoopsStopsAndComesBack() throws Exception {
		Game.startToMainMenu(true, true);
		assertEquals(SOUND.THEME, Game.canvas.getCurrentSoundId());
		assertEquals(Player.STARTED, player(SOUND.THEME).getState());
		Game.sleep(1500);
		long position = player(SOUND.THEME).getMediaTime();
		// Media time counts microseconds: after 1.5 s of play the theme must be past 1,000,000.
		assertTrue(position > 1000000);
		// The theme lasts two seconds: past its end it is playing again from the start.
		Game.sleep(1000);
		assertEquals(SOUND.THEME, Game.canvas.getCurrentSoundId());
		assertEquals(Player.STARTED, player(SOUND.THEME).getState());
		// At about 2.5 s a two-second theme has wrapped to near 0.5 s, below the position read
		// before.
		assertTrue(player(SOUND.THEME).getMediaTime() < position);

		// Each id plays its own file: levelPass.mid lasts 1.5 s, winGame.aac 2.5 s.
		assertTrue(playOnce(SOUND.LEVEL_PASS) < 2200);
		// The 2200 ms bound lies between the two files' lengths, so ids that shared a file would
		// fail one of these checks.
		assertTrue(playOnce(SOUND.WIN_GAME) >= 2200);
		// A sound that has played to its end plays again.
		assertTrue(playOnce(SOUND.LEVEL_PASS) >= 1400);

		// Options > Sound: off.
		Game.canvas.playSound(SOUND.THEME, true);
		Game.press(Game.DOWN, Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_OPTIONS);
		Game.press(Game.SELECT);
		Game.sleep(200);
		assertFalse(ThePlagueCanvas.mIsSoundEnabled);
		assertEquals(-1, Game.canvas.getCurrentSoundId());
		assertFalse(player(SOUND.THEME).getState() == Player.STARTED);
		// With sound off, playing is ignored and no sound becomes current.
		Game.canvas.playSound(SOUND.GAME_OVER);
		assertEquals(-1, Game.canvas.getCurrentSoundId());

		// On again, then hidden and shown by the host.
		Game.press(Game.SELECT);
		Game.sleep(200);
		assertEquals(SOUND.THEME, Game.canvas.getCurrentSoundId());
		Game.canvas.hideNotify();
		assertEquals(-1, Game.canvas.getCurrentSoundId());
		assertFalse(player(SOUND.THEME).getState() == Player.STARTED);
		Game.canvas.showNotify();
		assertEquals(SOUND.THEME, Game.canvas.getCurrentSoundId());
		assertEquals(Player.STARTED, player(SOUND.THEME).getState());
	}
}
