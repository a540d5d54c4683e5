/*
 * Checks centring on one painted row: each pixel within the dialog image's span must match the
 * colour at the centre column, x 120, and each pixel outside it must differ.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The dialog image of the language and sound questions is centred. */
public class DialogTest {

	static void assertDialogCentred() {
		Image screen = Game.screen();
		int[] row = new int[240];
		screen.getRGB(row, 0, 240, 0, 5, 240, 1);
		int dialog = ThePlagueCanvas.dialogoImg.getWidth();
		// With a 200-pixel-wide image, left is (240 - 200) / 2 = 20, so x 20 to 219 must match and
		// the rest must not.
		int left = (240 - dialog) / 2;
		int colour = row[120];
		for (int x = 0; x < 240; x++) {
			assertEquals("x " + x, x >= left && x < left + dialog, row[x] == colour);
		}
	}

	@Test
	public void questionsCentreTheirDialogImage() {
		Game.start();
		Game.waitState(ThePlagueCanvas.GAMESTATE_LANGUAGE_QUESTION);
		assertDialogCentred();
		Game.press(Game.SELECT);
		Game.waitState(ThePlagueCanvas.GAMESTATE_SOUNDQUESTION);
		assertDialogCentred();
	}
}
