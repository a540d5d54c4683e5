import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * Runs the real MIDlet in MicroEmulator without a window, once per test JVM, and drives it the
 * way the device does: key codes through the display's event queue, checks on the game's statics.
 */
final class Game {

	/**
	 * Device key codes for arrows, select and soft keys; digit and symbol keys go as their
	 * characters, such as '5'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	interface Condition {
		boolean holds();
	}

	static ThePlagueCanvas canvas;

	/** Starts the MIDlet, at a phone's pace (see Phone), and waits until its canvas exists. */
	static ThePlagueCanvas start() {
		// The emulator starts once per JVM; later calls reuse the canvas in whatever state earlier
		// tests left it.
		if (canvas == null) {
			// Set before the emulator starts, so the cap holds from the first paint.
			EventDispatcher.maxFps = Phone.FPS;
			Headless.main(new String[] {"--appclassloader", "system", "--device",
					"org/microemu/device/large/device.xml", "ThePlague"});
			waitFor(new Condition() {
				public boolean holds() {
					return ThePlague.mGameCanvas != null;
				}
			}, 10000);
			canvas = ThePlague.mGameCanvas;
		}
		return canvas;
	}

	/** From a start: English or Spanish, sound on or off, splash, main menu. */
	static ThePlagueCanvas startToMainMenu(boolean english, boolean sound) {
		start();
		// The questions come only on a first start; an earlier test may already have reached the
		// menu.
		if (ThePlagueCanvas.mCurrentState == ThePlagueCanvas.GAMESTATE_MAINMENU) {
			return canvas;
		}
		waitState(ThePlagueCanvas.GAMESTATE_LANGUAGE_QUESTION);
		// Row 0 is English, row 1 Spanish; one press down moves between them.
		if (ThePlagueCanvas.mSelectedMenuItemIndex != (english ? 0 : 1)) {
			press(DOWN);
		}
		press(SELECT);
		waitState(ThePlagueCanvas.GAMESTATE_SOUNDQUESTION);
		press(sound ? SELECT : RIGHT_SOFT);
		waitState(ThePlagueCanvas.GAMESTATE_SPLASH);
		press('0');
		waitState(ThePlagueCanvas.GAMESTATE_MAINMENU);
		return canvas;
	}

	/** From the main menu (started if need be): moves the selection to a row and selects it. */
	static void openMenu(int row) {
		startToMainMenu(true, false);
		// Rows run 0 to 5 and the menu wraps, so only those rows end this loop.
		while (ThePlagueCanvas.mSelectedMenuItemIndex != row) {
			press(DOWN);
		}
		press(SELECT);
	}

	/** From a level intro's briefing: select, the 3-2-1 countdown, play. */
	static void countdownToPlay() {
		press(SELECT);
		waitState(ThePlagueCanvas.GAMESTATE_MAINMENU_PLAYING);
	}

	/** The first gremlin falling in play, or null while all are exploding or gone. */
	static Actor normalGremlin() {
		for (int i = 0; i < ThePlagueCanvas.MAX_GREMLINS; i++) {
			Actor actor = ThePlagueCanvas.mActorList[i];
			if (actor.isEnabled() && actor.getActorState() == Actor.GREMLIN_STATE_NORMAL) {
				return actor;
			}
		}
		return null;
	}

	/**
	 * Gives a falling gremlin a code and a height and lifts every other one out of the keys' reach
	 * (y 10 and above), so that a key press meets that gremlin alone.
	 */
	static Actor gremlin(String code, int y) {
		waitFor(new Condition() {
			public boolean holds() {
				return normalGremlin() != null;
			}
		}, 8000);
		Actor gremlin = normalGremlin();
		for (int i = 0; i < ThePlagueCanvas.MAX_GREMLINS; i++) {
			Actor actor = ThePlagueCanvas.mActorList[i];
			if (actor != gremlin && actor.getActorState() == Actor.GREMLIN_STATE_NORMAL) {
				actor.setPosition(actor.getPositionX(), -300);
			}
		}
		gremlin.setText(code);
		gremlin.setCacheText(code);
		// x 120 is the middle of the 240-pixel screen.
		gremlin.setPosition(120, y);
		return gremlin;
	}

	/** Waits until the host has destroyed the MIDlet, as notifyDestroyed asks. */
	static void waitUntilDestroyed() {
		waitFor(new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != ThePlague.mMidlet;
			}
		}, 5000);
	}

	/** The screen as the canvas paints it now. */
	static Image screen() {
		Image screen = Image.createImage(240, 320);
		// Paints on the test thread, so a failure in the painting code fails the test.
		canvas.GamePaint(screen.getGraphics());
		return screen;
	}

	/** An image's colour at a point, without its alpha. */
	static int pixel(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// For example, 0xffff0000 gives 0xff0000.
		return pixel[0] & 0xffffff;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(ThePlague.mMidlet).getDisplayAccess();
	}

	/** A press as the device sends it: down, about 100 ms, up, a pause for the loop to latch it. */
	static void press(int keyCode) {
		display().keyPressed(keyCode);
		// At 30 paints a second a frame is about 33 ms, so each 100 ms spans about three frames.
		sleep(100);
		display().keyReleased(keyCode);
		sleep(100);
	}

	static void press(int... keyCodes) {
		for (int i = 0; i < keyCodes.length; i++) {
			press(keyCodes[i]);
		}
	}

	static void waitState(final int state) {
		waitFor(new Condition() {
			public boolean holds() {
				// A state still being entered does not count yet.
				return ThePlagueCanvas.mCurrentState == state && !ThePlagueCanvas.mIsChangingState;
			}
		}, 15000);
	}

	static void waitFor(Condition condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.holds()) {
			// The failure names the state the game stuck in.
			assertTrue("timed out; state " + ThePlagueCanvas.mCurrentState, System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
