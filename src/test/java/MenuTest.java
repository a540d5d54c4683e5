import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J2 language, J13 help, J14 high scores, J15 about: each from the main menu and back. */
public class MenuTest {

	static void assertPages(int key, int... pages) {
		for (int i = 0; i < pages.length; i++) {
			Game.press(key);
			assertEquals(pages[i], ThePlagueCanvas.mCurrentState == ThePlagueCanvas.GAMESTATE_MAINMENU_HIGHSCORES
					? ThePlagueCanvas.mHighscorePageIndex : ThePlagueCanvas.mHelpPageIndex);
			Game.screen();
		}
	}

	@Test
	public void languageOptionSwitchesTheTableAndSavesIt() {
		Game.openMenu(1);
		Game.press(Game.DOWN, Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_OPTIONS_LANGUAGE, ThePlagueCanvas.mCurrentState);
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
		Game.openMenu(2);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_HELPPAGE, ThePlagueCanvas.mCurrentState);
		assertPages(Game.RIGHT, 1, 2, 2);
		assertPages(Game.LEFT, 1, 0, 0);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU, ThePlagueCanvas.mCurrentState);
	}

	@Test
	public void highScoresHaveSixPages() {
		Game.openMenu(3);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_HIGHSCORES, ThePlagueCanvas.mCurrentState);
		assertPages(Game.RIGHT, 1, 2, 3, 4, 5, 5);
		assertPages(Game.LEFT, 4, 3, 2, 1, 0, 0);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU, ThePlagueCanvas.mCurrentState);
	}

	@Test
	public void aboutScrollsWrapsAndGoesBack() {
		Game.openMenu(4);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_ABOUT, ThePlagueCanvas.mCurrentState);
		Game.sleep(100);
		assertTrue(ThePlagueCanvas.mAboutPageY < 280);
		ThePlagueCanvas.mAboutPageY = -415;
		Game.sleep(200);
		assertTrue(ThePlagueCanvas.mAboutPageY > 0);
		Game.screen();
		Game.press(Game.RIGHT_SOFT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU, ThePlagueCanvas.mCurrentState);
		assertEquals(4, ThePlagueCanvas.mSelectedMenuItemIndex);
	}
}
