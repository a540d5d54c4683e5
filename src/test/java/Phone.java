import org.microemu.app.Main;
import org.microemu.device.ui.EventDispatcher;

/**
 * Starts MicroEmulator's window at a phone's pace: the game's frame loop has no cap and waits
 * only for each paint, which MicroEmulator does thousands of times a second unless its own paint
 * limit is set. The README's start command runs this with Main's arguments.
 */
public final class Phone {

	/** Paints a second, as on a phone of the game's day. */
	static final int FPS = 30;

	public static void main(String[] args) {
		// Set before Main starts, so every paint is capped at about 33 ms a frame.
		EventDispatcher.maxFps = FPS;
		Main.main(args);
	}
}
