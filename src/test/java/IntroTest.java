/*
 * Starts a time-trial intro, then hides and shows the canvas, which lands it in the in-game menu.
 * Selecting the menu's first row resumes the intro at briefing page 0. The level then plays with
 * fresh time and lives, and the intro's background image stays the same object throughout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** An interruption during a level intro, and the intro's background. */
public class IntroTest {

	@Test
	public void interruptedIntroResumesWithTheBriefingAndAFreshLevel() {
		Game.startToMainMenu(true, false);
		Game.press(Game.SELECT, Game.DOWN, Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELINTRO);
		assertEquals(ThePlagueCanvas.GAMEMODE_TIME_TRIAL, ThePlagueCanvas.mGameMode);
		Image background = ThePlagueCanvas.mBackgroundImage;
		// The 300 ms wait gives the frame loop time to swap the background; assertSame compares
		// objects, not pixels.
		Game.sleep(300);
		assertSame(background, ThePlagueCanvas.mBackgroundImage);

		Game.canvas.hideNotify();
		Game.canvas.showNotify();
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_INGAMEMENU, ThePlagueCanvas.mCurrentState);

		Game.press(Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELINTRO, ThePlagueCanvas.mCurrentState);
		assertEquals(0, ThePlagueCanvas.mBriefingIndex);
		assertSame(background, ThePlagueCanvas.mBackgroundImage);

		Game.press(Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAYING);
		// 179 rather than 180 leaves room for one second to tick before the check.
		assertTrue(ThePlagueCanvas.mLevelTime >= 179);
		assertEquals(5, ThePlagueCanvas.mLives);
	}
}
