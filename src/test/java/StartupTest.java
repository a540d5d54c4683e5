/*
 * Drives a fresh start through each start-up screen with simulated key presses. It checks the time
 * the logo and loading take, the assets and texts loaded, the language chosen, and the theme
 * playing on the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up: logo, loading, language and sound questions, splash, main menu with the theme. */
public class StartupTest {

	@Test
	public void startsFromTheLogoToTheMainMenu() {
		long started = System.currentTimeMillis();
		Game.start();
		assertEquals(ThePlagueCanvas.GAMESTATE_LOGO, ThePlagueCanvas.mCurrentState);

		Game.waitState(ThePlagueCanvas.GAMESTATE_LANGUAGE_QUESTION);
		// The logo and loading screens must take at least three seconds together before the
		// language question appears.
		assertTrue(System.currentTimeMillis() - started >= 3000);
		assertNotNull(ThePlagueCanvas.mPlagueFinal2Sprite);
		assertNotNull(ThePlagueCanvas.dialogoImg);
		assertEquals("ACCEPT", ThePlagueCanvas.mLanguageTexts[TEXT.ACCEPT]);

		// A first start has no saved language: Spanish is offered first.
		assertEquals(1, ThePlagueCanvas.mSelectedMenuItemIndex);
		// Selecting the offered item switches the texts from English to Spanish, as the assertions
		// on ACCEPT show.
		Game.press(Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_SOUNDQUESTION);
		assertEquals("ACEPTAR", ThePlagueCanvas.mLanguageTexts[TEXT.ACCEPT]);
		assertEquals("TOCA LA PANTALLA\nPARA CONTINUAR", ThePlagueCanvas.mLanguageTexts[TEXT.TOUCH_SCREEN_CONTINUE]);

		Game.press(Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_SPLASH);
		// Accepting the sound question leaves sound on.
		assertTrue(ThePlagueCanvas.mIsSoundEnabled);

		Game.press('7');
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU);
		assertEquals(SOUND.THEME, Game.canvas.getCurrentSoundId());
		assertEquals("JUGAR", ThePlagueCanvas.mLanguageTexts[TEXT.M_PLAY]);
	}
}
