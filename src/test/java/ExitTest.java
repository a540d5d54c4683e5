import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The main menu wraps; Exit asks, No returns, Yes ends the MIDlet. */
public class ExitTest {

	/** The thread running the game's frame loop, or null once the loop has ended. */
	static Thread frameLoop() {
		// The loop is found by a NODLib.run frame on any live thread, so once that method returns
		// nothing matches.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().equals("NODLib") && frame.getMethodName().equals("run")) {
					return thread;
				}
			}
		}
		return null;
	}

	@Test
	public void menuWrapsAndExitAsksFirst() {
		Game.startToMainMenu(true, false);
		Game.press(Game.UP);
		// Up from row 0 wraps to row 5, the last of six.
		assertEquals(5, ThePlagueCanvas.mSelectedMenuItemIndex);
		Game.press(Game.DOWN);
		assertEquals(0, ThePlagueCanvas.mSelectedMenuItemIndex);
		Game.press(Game.UP, Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_EXIT_DIALOG, ThePlagueCanvas.mCurrentState);
		Game.screen();
		Game.press(Game.RIGHT_SOFT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU, ThePlagueCanvas.mCurrentState);

		Game.press(Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_EXIT_DIALOG, ThePlagueCanvas.mCurrentState);
		assertNotNull(frameLoop());
		// Yes acts on the press: the MIDlet is gone before the key comes up.
		Game.display().keyPressed(Game.SELECT);
		Game.waitUntilDestroyed();
		// The MIDlet's end is not enough: the frame loop's thread must finish too.
		Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return frameLoop() == null;
			}
		}, 5000);
	}
}
