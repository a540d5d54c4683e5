/*
 * Opens options, help, high scores and about through Game.openMenu. Each test checks the state,
 * page index or scroll position the canvas keeps in its statics. The language test also reads the
 * saved record's first byte, 0 after Spanish and 1 after English.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Language, help, high scores, about: each from the main menu and back. */
public class MenuTest {

	/**
	 * Opens a paged screen from the main menu, pages all the way right and back left, painting
	 * each page, and leaves with the back key.
	 */
	static void browse(int row, int state, int lastPage) {
		Game.openMenu(row);
		assertEquals(state, ThePlagueCanvas.mCurrentState);
		// The first lastPage + 1 steps press right, one more than the pages need, so the last page
		// must hold; the rest press left one past page 0. With lastPage 2, the right presses give
		// 1, 2, 2 and the left presses give 1, 0, 0.
		for (int step = 1; step <= 2 * lastPage + 2; step++) {
			Game.press(step <= lastPage + 1 ? Game.RIGHT : Game.LEFT);
			int page = step <= lastPage + 1 ? Math.min(step, lastPage) : Math.max(2 * lastPage + 1 - step, 0);
			// High scores and help page through different index fields.
			assertEquals(page, state == ThePlagueCanvas.GAMESTATE_MAINMENU_HIGHSCORES
					? ThePlagueCanvas.mHighscorePageIndex : ThePlagueCanvas.mHelpPageIndex);
			Game.screen();
		}
		Game.press(Game.RIGHT_SOFT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU, ThePlagueCanvas.mCurrentState);
	}

	@Test
	public void languageOptionSwitchesTheTableAndSavesIt() {
		Game.openMenu(1);
		Game.press(Game.DOWN, Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_OPTIONS_LANGUAGE, ThePlagueCanvas.mCurrentState);
		// The language screen opens on its first row, so DOWN picks the second.
		assertEquals(0, ThePlagueCanvas.mSelectedMenuItemIndex);
		Game.press(Game.DOWN, Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_OPTIONS, ThePlagueCanvas.mCurrentState);
		assertFalse(ThePlagueCanvas.mIsEnglish);
		assertEquals("OPCIONES", ThePlagueCanvas.mLanguageTexts[TEXT.M_OPTIONS]);
		assertEquals(0, RecordManager.getData()[0]);

		Game.press(Game.SELECT, Game.UP, Game.SELECT);
		assertTrue(ThePlagueCanvas.mIsEnglish);
		assertEquals("OPTIONS", ThePlagueCanvas.mLanguageTexts[TEXT.M_OPTIONS]);
		assertEquals(1, RecordManager.getData()[0]);
		Game.press(Game.RIGHT_SOFT);
	}

	@Test
	public void helpHasThreePages() {
		browse(2, ThePlagueCanvas.GAMESTATE_MAINMENU_HELPPAGE, 2);
	}

	@Test
	public void highScoresHaveSixPages() {
		browse(3, ThePlagueCanvas.GAMESTATE_MAINMENU_HIGHSCORES, 5);
	}

	@Test
	public void aboutScrollsWrapsAndGoesBack() {
		Game.openMenu(4);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_ABOUT, ThePlagueCanvas.mCurrentState);
		// Within 100 ms the about text has scrolled up from its start; at -415 it must wrap back
		// to a positive y within 200 ms.
		Game.sleep(100);
		assertTrue(ThePlagueCanvas.mAboutPageY < 280);
		ThePlagueCanvas.mAboutPageY = -415;
		Game.sleep(200);
		assertTrue(ThePlagueCanvas.mAboutPageY > 0);
		Game.screen();
		Game.press(Game.RIGHT_SOFT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU, ThePlagueCanvas.mCurrentState);
		// Leaving keeps the About row selected.
		assertEquals(4, ThePlagueCanvas.mSelectedMenuItemIndex);
	}
}
