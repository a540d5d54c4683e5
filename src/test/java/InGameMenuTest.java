import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The in-game menu of a time trial, row by row. */
public class InGameMenuTest {

	/** The in-game menu is up, with its confirm substate. */
	static void assertMenu(int substate) throws Exception {
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_INGAMEMENU, ThePlagueCanvas.mCurrentState);
		// The substate is private, so it is read by reflection from the canvas.
		Field field = ThePlagueCanvas.class.getDeclaredField("mInGameMenuSubstate");
		field.setAccessible(true);
		assertEquals(substate, field.getInt(Game.canvas));
		Game.screen();
	}

	@Test
	public void everyRowDoesWhatItSays() throws Exception {
		Game.openMenu(0);
		// Play, then the second row, which starts a time trial.
		Game.press(Game.DOWN, Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELINTRO);
		Game.countdownToPlay();
		// The left soft key opens the menu; select on its first row resumes.
		Game.press(Game.LEFT_SOFT);
		assertMenu(ThePlagueCanvas.INGAMEMENU_SUBSTATE_NONE);
		Game.press(Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAYING, ThePlagueCanvas.mCurrentState);

		// Retry: the stage's countdown again with a fresh score and timer.
		Game.press(Game.LEFT_SOFT);
		// Nonzero score and a low timer, so the retry's reset shows.
		ThePlagueCanvas.mScore = 300;
		ThePlagueCanvas.mLevelTime = 50;
		Game.press(Game.DOWN, Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELINTRO, ThePlagueCanvas.mCurrentState);
		assertEquals(1, ThePlagueCanvas.mBriefingIndex);
		assertEquals(0, ThePlagueCanvas.mScore);
		// The time trial's full 180 seconds.
		assertEquals(180, ThePlagueCanvas.mLevelTime);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAYING);

		// Sound on and off, then the mode's help page and back.
		Game.press(Game.LEFT_SOFT, Game.DOWN, Game.DOWN, Game.SELECT);
		assertTrue(ThePlagueCanvas.mIsSoundEnabled);
		Game.press(Game.SELECT);
		assertFalse(ThePlagueCanvas.mIsSoundEnabled);
		Game.press(Game.DOWN, Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_HELPPAGE, ThePlagueCanvas.mCurrentState);
		// The mode's help is one page, so right leaves it at 0.
		Game.press(Game.RIGHT);
		assertEquals(0, ThePlagueCanvas.mHelpPageIndex);
		Game.screen();
		Game.press(Game.RIGHT_SOFT);
		assertMenu(ThePlagueCanvas.INGAMEMENU_SUBSTATE_NONE);

		// Main menu asks first: No stays, Yes goes.
		Game.press(Game.DOWN, Game.SELECT);
		assertMenu(ThePlagueCanvas.INGAMEMENU_SUBSTATE_CONFIRM_MM);
		Game.press(Game.RIGHT_SOFT);
		assertMenu(ThePlagueCanvas.INGAMEMENU_SUBSTATE_NONE);
		Game.press(Game.SELECT, Game.LEFT_SOFT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU);

		// Exit asks first too, from the menu of an interrupted intro.
		Game.openMenu(0);
		Game.press(Game.DOWN, Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELINTRO);
		Game.canvas.hideNotify();
		Game.canvas.showNotify();
		// Up from the first row wraps to Exit.
		Game.press(Game.UP, Game.SELECT);
		assertMenu(ThePlagueCanvas.INGAMEMENU_SUBSTATE_CONFIRM_EXIT);
		Game.press(Game.RIGHT_SOFT);
		assertMenu(ThePlagueCanvas.INGAMEMENU_SUBSTATE_NONE);
		Game.press(Game.SELECT);
		// Yes acts on the press, so no release is sent.
		Game.display().keyPressed(Game.LEFT_SOFT);
		Game.waitUntilDestroyed();
	}
}
