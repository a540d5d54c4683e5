import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The endurance game from a first start, then continue or new game on its saved progress. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EnduranceTest {

	/** Presses keys against a lone gremlin and returns what they did to the score. */
	static int score(String code, int y, int... keys) {
		// The score is read after the gremlin is set up, so only the given keys count.
		Game.gremlin(code, y);
		int before = ThePlagueCanvas.mScore;
		Game.press(keys);
		return ThePlagueCanvas.mScore - before;
	}

	/** The saved record's endurance progress: unlocked level, level, score, lives, kills. */
	static int[] savedProgress() throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordManager.getData()));
		// Skips the language flag that leads the record.
		in.readBoolean();
		int[] progress = new int[5];
		for (int i = 0; i < 5; i++) {
			progress[i] = in.readInt();
		}
		return progress;
	}

	/**
	 * Name order runs this first, so the game has no endurance progress yet.
	 */
	@Test
	public void enduranceGame() throws IOException {
		Game.startToMainMenu(true, false);
		// Play, then the first row: with no progress saved this reaches level 1's intro.
		Game.press(Game.SELECT, Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELINTRO);
		assertEquals(1, ThePlagueCanvas.mCurrentLevel);
		assertEquals(0, ThePlagueCanvas.mBriefingIndex);
		Game.press(Game.SELECT);
		// The countdown starts at 3.
		assertEquals(3, ThePlagueCanvas.mBriefingCounter);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAYING);

		// A digit strips itself, a letter goes with its key: 20 + 30 and 100 up high.
		Actor gremlin = Game.gremlin("5B", 30);
		Game.press('5');
		assertEquals("B", gremlin.getText());
		// Stripping a digit scores nothing; only the kill does.
		assertEquals(0, ThePlagueCanvas.mScore);
		Game.press('2');
		assertEquals(150, ThePlagueCanvas.mScore);
		assertEquals(1, ThePlagueCanvas.mTotalGremlinsMuertos);
		assertTrue(gremlin.getActorState() != Actor.GREMLIN_STATE_NORMAL);
		// The height bonus falls off down the screen and ends at 250.
		assertEquals(20 + 50, score("7", 150, '7'));
		assertEquals(20, score("7", 280, '7'));
		// Three kills so far: the 5B gremlin and the two 7s.
		assertEquals(3, ThePlagueCanvas.mTotalGremlinsMuertos);

		// A key that matches no gremlin: 20 and a life.
		assertEquals(-20, score("1", 100, '0'));
		// One less than the 5 a game starts with.
		assertEquals(4, ThePlagueCanvas.mLives);
		// A gremlin past the bottom: 50 and a life.
		int before = ThePlagueCanvas.mScore;
		// y 331 is past the bottom of the 320-pixel screen; the sleep lets the frame loop notice.
		Game.gremlin("1", 331);
		Game.sleep(100);
		assertEquals(before - 50, ThePlagueCanvas.mScore);
		assertEquals(3, ThePlagueCanvas.mLives);

		// The 20th kill passes level 1 and saves the progress.
		ThePlagueCanvas.mTotalGremlinsMuertos = 19;
		score("4", 100, '4');
		assertEquals(2, ThePlagueCanvas.mCurrentLevel);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAYING, ThePlagueCanvas.mCurrentState);
		int[] progress = savedProgress();
		assertEquals(2, progress[0]);
		assertEquals(2, progress[1]);
		assertEquals(ThePlagueCanvas.mScore, progress[2]);
		assertEquals(20, progress[4]);

		// Level 3 gives a life.
		ThePlagueCanvas.mCurrentLevel = 3;
		// The next kill makes 60, level 3's end at 20 kills a level.
		ThePlagueCanvas.mTotalGremlinsMuertos = 59;
		score("4", 100, '4');
		assertEquals(4, ThePlagueCanvas.mCurrentLevel);
		assertEquals(4, ThePlagueCanvas.mLives);

		// Level 6 closes its block: level end, petals, the level table, then on to level 7.
		ThePlagueCanvas.mCurrentLevel = 6;
		// The next kill makes 120, the end of level 6.
		ThePlagueCanvas.mTotalGremlinsMuertos = 119;
		score("4", 100, '4');
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELEND, ThePlagueCanvas.mCurrentState);
		assertTrue(ThePlagueCanvas.mIsWinLevel);
		// Paints the level end so its drawing runs; the other bare screen() calls do the same.
		Game.screen();
		Game.press(Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_SCOREBOARD, ThePlagueCanvas.mCurrentState);
		// Level 6's share of the 120 kills: less the 20 and 40 recorded for levels 1 and 3.
		assertEquals(60, ThePlagueCanvas.mEnemigosEliminados[5]);
		Game.screen();
		Game.press(Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2, ThePlagueCanvas.mCurrentState);
		// The saved level moves on to 7 before the player continues.
		assertEquals(7, savedProgress()[1]);
		Game.press(Game.SELECT);
		assertEquals(7, ThePlagueCanvas.mCurrentLevel);
		Game.countdownToPlay();
		// One kill on level 7, so the retry below must bring the count back to 120.
		score("4", 100, '4');

		// The last life lost: game over, and a score above the fifth goes to name entry.
		ThePlagueCanvas.mLives = 1;
		// Less the 20 for the wrong key this leaves 500, above every first-run score of 100.
		ThePlagueCanvas.mScore = 520;
		// The key misses: 20 off and the last life.
		score("11", 100, '0');
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELEND, ThePlagueCanvas.mCurrentState);
		Game.screen();
		Game.press(Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_ENTERSCORENAME, ThePlagueCanvas.mCurrentState);
		// These presses leave the name BG, checked below.
		Game.press('2', Game.RIGHT_SOFT, '2', '2', '3', Game.RIGHT_SOFT, '4');
		Game.screen();
		Game.press(Game.LEFT_SOFT);
		assertEquals("BG", ThePlagueCanvas.mScoreNames[0]);
		assertEquals(500, ThePlagueCanvas.mScoreValues[0]);
		// The old first place moves down one.
		assertEquals("CPU", ThePlagueCanvas.mScoreNames[1]);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2, ThePlagueCanvas.mCurrentState);
		Game.screen();
		// Retry: the level again from its saved score and its first kill.
		Game.press(Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELINTRO, ThePlagueCanvas.mCurrentState);
		assertEquals(ThePlagueCanvas.mRMSScore, ThePlagueCanvas.mScore);
		assertEquals(120, ThePlagueCanvas.mTotalGremlinsMuertos);
		// The interruption opens the in-game menu; up twice wraps to its main menu row, and the
		// left soft key confirms.
		Game.canvas.hideNotify();
		Game.canvas.showNotify();
		Game.press(Game.UP, Game.UP, Game.SELECT, Game.LEFT_SOFT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU);
	}

	@Test
	public void savedProgressContinuesOrStartsAChosenLevel() {
		Game.startToMainMenu(true, false);
		// Saved progress set directly, for Continue to read.
		ThePlagueCanvas.mRMSLastLiberadoLevel = 7;
		ThePlagueCanvas.mRMSCurrentLevel = 7;
		ThePlagueCanvas.mRMSScore = 640;
		ThePlagueCanvas.mRMSLives = 3;
		ThePlagueCanvas.mRMSEnemigosDerrotados = 120;
		Game.openMenu(0);
		// The play menu's first row continues the saved game.
		Game.press(Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAYMENU, ThePlagueCanvas.mCurrentState);
		Game.screen();
		Game.press(Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELINTRO);
		assertEquals(7, ThePlagueCanvas.mCurrentLevel);
		assertEquals(640, ThePlagueCanvas.mScore);
		assertEquals(3, ThePlagueCanvas.mLives);
		assertEquals(120, ThePlagueCanvas.mTotalGremlinsMuertos);

		// Back to the main menu through the in-game menu, then New game.
		Game.canvas.hideNotify();
		Game.canvas.showNotify();
		Game.press(Game.UP, Game.UP, Game.SELECT, Game.LEFT_SOFT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU);
		Game.openMenu(0);
		// Play, then New game, which opens the level select.
		Game.press(Game.SELECT, Game.DOWN, Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL, ThePlagueCanvas.mCurrentState);
		Game.screen();
		// Eight presses stop at index 6, level 7, the last unlocked.
		Game.press(Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT);
		assertEquals(6, ThePlagueCanvas.mSelectedMenuItemIndex);
		Game.press(Game.DOWN);
		assertEquals(6, ThePlagueCanvas.mSelectedMenuItemIndex);
		// Left and select choose index 5, level 6.
		Game.press(Game.LEFT, Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELINTRO);
		assertEquals(6, ThePlagueCanvas.mCurrentLevel);
		assertEquals(0, ThePlagueCanvas.mScore);
		// A new game ignores the saved score and lives.
		assertEquals(5, ThePlagueCanvas.mLives);
		// Level 6 starts at the 100 kills of the five before it.
		assertEquals(100, ThePlagueCanvas.mTotalGremlinsMuertos);
		Game.countdownToPlay();
		assertEquals(6, ThePlagueCanvas.mCurrentLevel);
	}
}
