/*
 * Plays the time trial mode through its stages by editing the canvas's static fields: it sets
 * mLevelTime to end a stage or to reach a timer mark, and mScore to earn a table entry. Each
 * helper starts from a known game state and leaves the next one ready. timerReaches needs a stage
 * in play, lastTheStage needs the briefing, and menuRow needs the stage menu. The test then checks
 * the background changes, the score name entry, the stage menu rows and both ways into the ending.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Time trial: stages, the timer and its backgrounds, the stage table and menu, the ending. */
public class TimeTrialTest {

	/** Sets the timer near a mark and waits for the background image the mark brings. */
	static void timerReaches(int seconds, String image) throws IOException {
		// The top-left pixel of the reference image is enough to tell the timed backgrounds apart.
		final int expected = Game.pixel(Image.createImage(image), 0, 0);
		// One second above the mark means the next tick reaches it; for seconds = 120 the timer
		// goes from 121 to 120 and the background becomes bk13.
		ThePlagueCanvas.mLevelTime = seconds + 1;
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return Game.pixel(ThePlagueCanvas.mBackgroundImage, 0, 0) == expected;
			}
		}, 3000);
		// The exact value shows that only the one tick passed before the image changed.
		assertEquals(seconds, ThePlagueCanvas.mLevelTime);
	}

	/** From the briefing: plays the stage, lasts out its time, and goes on to its table. */
	static void lastTheStage(int stage) {
		Game.countdownToPlay();
		assertEquals(stage, ThePlagueCanvas.mCurrentLevel);
		// With one second left, the next tick ends the stage as a win.
		ThePlagueCanvas.mLevelTime = 1;
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELEND);
		assertTrue(ThePlagueCanvas.mIsWinLevel);
		Game.press(Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_SCOREBOARD, ThePlagueCanvas.mCurrentState);
		// Passing a stage unlocks the next one, up to 10; passing stage 10 gives min(11, 10) = 10.
		assertEquals(Math.min(stage + 1, 10), ThePlagueCanvas.mRMSTimeTrialCurrentLevel);
		Game.screen();
	}

	static void menuRow(int row) {
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2, ThePlagueCanvas.mCurrentState);
		Game.screen();
		// Rows count from 0 at the top: 0 retries, 1 goes to the next stage, 2 selects a stage,
		// and 3 returns to the main menu.
		for (int i = 0; i < row; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.SELECT);
	}

	@Test
	public void stagesTimerTablesAndEnding() throws IOException {
		Game.openMenu(0);
		Game.press(Game.DOWN, Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELINTRO);
		assertEquals(ThePlagueCanvas.GAMEMODE_TIME_TRIAL, ThePlagueCanvas.mGameMode);
		Game.countdownToPlay();
		// Only the first tick or so may have passed since play began.
		assertTrue(ThePlagueCanvas.mLevelTime >= 179);
		assertEquals(Game.pixel(Image.createImage("/bk12.png"), 0, 0),
				Game.pixel(ThePlagueCanvas.mBackgroundImage, 0, 0));
		timerReaches(120, "/bk13.png");
		timerReaches(60, "/bk14.png");

		// Stage 1 lasted with a score for its top three.
		ThePlagueCanvas.mScore = 500;
		ThePlagueCanvas.mLevelTime = 1;
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELEND);
		Game.press(Game.SELECT);
		assertEquals(2, ThePlagueCanvas.mRMSTimeTrialCurrentLevel);
		Game.screen();
		Game.press(Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_ENTERSCORENAME, ThePlagueCanvas.mCurrentState);
		// The name entered goes first in stage 1's table, and the existing CPU entry moves down to
		// second place.
		Game.press('5', Game.LEFT_SOFT);
		assertEquals("J", ThePlagueCanvas.mTimeTrialScoreNames[0][0]);
		assertEquals(500, ThePlagueCanvas.mTimeTrialScoreValues[0][0]);
		assertEquals("CPU", ThePlagueCanvas.mTimeTrialScoreNames[0][1]);

		// The stage menu: retry, next, select stage (unlocked ones only), main menu.
		menuRow(1);
		lastTheStage(1);
		Game.press(Game.SELECT);
		menuRow(0);
		lastTheStage(2);
		Game.press(Game.SELECT);
		menuRow(2);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL, ThePlagueCanvas.mCurrentState);
		// Four steps right stop at index 2, stage 3, because stages 1 to 3 are the only ones
		// unlocked so far.
		Game.press(Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT);
		assertEquals(2, ThePlagueCanvas.mSelectedMenuItemIndex);
		Game.screen();
		Game.press(Game.SELECT);
		lastTheStage(3);
		Game.press(Game.SELECT);
		menuRow(3);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU);

		// The first pass of stage 10 plays the ending; a later one offers it.
		ThePlagueCanvas.mRMSTimeTrialCurrentLevel = 10;
		Game.openMenu(0);
		Game.press(Game.DOWN, Game.SELECT, Game.DOWN, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.SELECT);
		lastTheStage(10);
		Game.press(Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_0, ThePlagueCanvas.mCurrentState);
		Game.sleep(300);
		// After 300 ms the ending text must have scrolled up from where it starts.
		assertTrue(ThePlagueCanvas.mEndingScrollY < 260);
		Game.screen();
		Game.press(Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL, ThePlagueCanvas.mCurrentState);
		assertTrue(ThePlagueCanvas.mRMSTimeTrialFinished);
		Game.press(Game.DOWN, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.SELECT);
		lastTheStage(10);
		Game.press(Game.SELECT);
		// After the ending has been seen once, row 0 of the stage menu leads to the ending again.
		menuRow(0);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_0, ThePlagueCanvas.mCurrentState);
		Game.press(Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL, ThePlagueCanvas.mCurrentState);
	}
}
