/*
 * Reporting a 320 x 240 size switches the canvas to the landscape notice state, and 240 x 320
 * leaves it. From the main menu it goes back with the selection untouched by keys pressed
 * meanwhile. From play it freezes the gremlins and resumes in the in-game menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The landscape notice holds the game until the screen is portrait again. */
public class LandscapeTest {

	static void landscape() {
		Game.canvas.sizeChanged(320, 240);
		assertEquals(ThePlagueCanvas.GAMESTATE_NO_LANDSCAPE, ThePlagueCanvas.mCurrentState);
	}

	@Test
	public void landscapeHoldsTheGameUntilPortrait() {
		Game.startToMainMenu(true, false);
		// A portrait report while already portrait must leave the state alone.
		Game.canvas.sizeChanged(240, 320);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU, ThePlagueCanvas.mCurrentState);

		landscape();
		Game.press(Game.DOWN);
		Game.canvas.sizeChanged(240, 320);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU, ThePlagueCanvas.mCurrentState);
		assertEquals(0, ThePlagueCanvas.mSelectedMenuItemIndex);

		Game.press(Game.SELECT, Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_LEVELINTRO);
		Game.press(Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAYING);
		landscape();
		// The first sleep lets the change settle; the first actor's y must then hold for 300 ms.
		Game.sleep(100);
		int y = ThePlagueCanvas.mActorList[0].getPositionY();
		Game.sleep(300);
		assertEquals(y, ThePlagueCanvas.mActorList[0].getPositionY());
		Game.canvas.sizeChanged(240, 320);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAY_INGAMEMENU, ThePlagueCanvas.mCurrentState);
	}
}
