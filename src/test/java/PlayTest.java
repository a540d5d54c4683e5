/*
 * Reaches endurance play once, reusing it while already playing, and plants spit on actors by
 * setting their fields directly. The wiper test holds '*' until the wiper runs, then presses '#'
 * and releases both, and checks one 20-point charge. It also checks which spit the blade cleared.
 * The spit test waits for a gremlin to spit on its own and times how long the spit lasts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The wiper and the gremlins' spit, in endurance play. */
public class PlayTest {

	static void playing() {
		if (ThePlagueCanvas.mCurrentState != ThePlagueCanvas.GAMESTATE_MAINMENU_PLAYING) {
			Game.openMenu(0);
			Game.press(Game.SELECT);
			Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELINTRO);
			Game.countdownToPlay();
		}
	}

	static void moco(Actor gremlin, int x, int y) {
		gremlin.mMocoPositionX = x;
		gremlin.mMocoPositionY = y;
		// Stamping the time now makes the planted spit count as just spat.
		gremlin.mMocoTime = System.currentTimeMillis();
		gremlin.setMocoEnabled(true);
	}

	@Test
	public void wiperCostsTwentyRunsOnceAndClearsWhatItSweeps() {
		playing();
		Actor swept = ThePlagueCanvas.mActorList[0];
		Actor spared = ThePlagueCanvas.mActorList[1];
		// The blade turns about its pivot (212, 313) over the screen above it.
		moco(swept, 50, 100);
		// (112, 318) lies below the pivot's y of 313, outside the area the blade sweeps.
		moco(spared, 112, 318);
		int score = ThePlagueCanvas.mScore;
		// The key is only pressed here, so '*' is still down when '#' comes.
		Game.display().keyPressed('*');
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return ThePlagueCanvas.mIsLimpiadorEnabled;
			}
		}, 1000);
		Game.display().keyPressed('#');
		Game.display().keyReleased('*');
		Game.display().keyReleased('#');
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return !ThePlagueCanvas.mIsLimpiadorEnabled;
			}
		}, 5000);
		// Despite the two keys, the score drops by a single 20.
		assertEquals(score - 20, ThePlagueCanvas.mScore);
		assertFalse(swept.isMocoEnabled());
		assertTrue(spared.isMocoEnabled());
	}

	@Test
	public void gremlinsBelowTheLineSpitMocosThatLastThreeSeconds() {
		playing();
		final Actor gremlin = Game.gremlin("1", 100);
		gremlin.setMocoEnabled(false);
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return gremlin.isMocoEnabled();
			}
		}, 30000);
		// The spit's time is kept so a later spit, with a new time, can be told apart.
		final long spat = gremlin.mMocoTime;
		assertTrue(gremlin.getMocoPositionY() >= Actor.GREMLIN_ESCUPIR_MIN_LIMITE);
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return !gremlin.isMocoEnabled() || gremlin.mMocoTime != spat;
			}
		}, 5000);
		// Whether the spit ended or was replaced, at least GREMLIN_MOCO_TIME_DELAY ms have passed
		// since it began.
		assertTrue(System.currentTimeMillis() - spat >= Actor.GREMLIN_MOCO_TIME_DELAY);
		// Gremlins above the line never spit.
		for (int i = 0; i < ThePlagueCanvas.MAX_GREMLINS; i++) {
			Actor other = ThePlagueCanvas.mActorList[i];
			// Any other gremlin above y 80 must have no spit.
			assertTrue(other == gremlin || other.getPositionY() >= 80 || !other.isMocoEnabled());
		}
	}
}
