/*
 * Builds the expected first-run record byte for byte with DataOutputStream and compares it with
 * what RecordManager holds. The tests then run a reset and a save-and-reload through the options
 * menu. Name order runs them as first, reset, saved. The first test must therefore meet the
 * MIDlet's very first start in this JVM, and the last finds the options the reset test left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saved data and the reset, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedDataTest {

	/** Record 1 as a first run writes it: no progress, stage 1 open, every score CPU 100. */
	static byte[] firstRunRecord(boolean english) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The language flag leads the record; reading the progress skips it with readBoolean.
		out.writeBoolean(english);
		// Five ints in the order the endurance progress is read: 0, 0, 0, then 3, then 0.
		int[] progress = {0, 0, 0, 3, 0};
		for (int i = 0; i < progress.length; i++) {
			out.writeInt(progress[i]);
		}
		// There are 35 name and score pairs; after the fifth pair, a boolean false and an int 1
		// come before the remaining 30.
		for (int i = 0; i < 35; i++) {
			if (i == 5) {
				out.writeBoolean(false);
				out.writeInt(1);
			}
			out.writeUTF("CPU");
			out.writeInt(100);
		}
		return bytes.toByteArray();
	}

	static void openOptions() {
		Game.openMenu(1);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_OPTIONS, ThePlagueCanvas.mCurrentState);
	}

	@Test
	public void firstStartWritesTheFirstRunRecord() throws IOException {
		Game.start();
		Game.waitState(ThePlagueCanvas.GAMESTATE_LANGUAGE_QUESTION);
		// The first start saves before the language is answered, with the flag false.
		assertArrayEquals(firstRunRecord(false), RecordManager.getData());
	}

	@Test
	public void resetAsksThenRestoresFirstRunValues() throws IOException {
		openOptions();
		// Options' third row opens the reset dialog.
		Game.press(Game.DOWN, Game.DOWN, Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_RESET_DATA_DIALOG, ThePlagueCanvas.mCurrentState);
		// The values are changed after the dialog opens, so No can be seen to keep them.
		ThePlagueCanvas.mRMSLastLiberadoLevel = 5;
		ThePlagueCanvas.mTimeTrialScoreValues[9][2] = 300;
		Game.press(Game.RIGHT_SOFT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_OPTIONS, ThePlagueCanvas.mCurrentState);
		assertEquals(5, ThePlagueCanvas.mRMSLastLiberadoLevel);

		// The first SELECT reopens the dialog on the same row; the second confirms it.
		Game.press(Game.SELECT, Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_OPTIONS, ThePlagueCanvas.mCurrentState);
		assertEquals(0, ThePlagueCanvas.mRMSLastLiberadoLevel);
		assertEquals(100, ThePlagueCanvas.mTimeTrialScoreValues[9][2]);
		// The reset keeps the current language, which is English here, so the record matches a
		// first run with true.
		assertArrayEquals(firstRunRecord(true), RecordManager.getData());
		Game.press(Game.RIGHT_SOFT);
	}

	@Test
	public void savedDataIsReadBackByTheNextStart() {
		openOptions();
		ThePlagueCanvas.mRMSLastLiberadoLevel = 7;
		ThePlagueCanvas.mRMSCurrentLevel = 8;
		ThePlagueCanvas.mRMSScore = 1234;
		ThePlagueCanvas.mRMSLives = 2;
		ThePlagueCanvas.mRMSEnemigosDerrotados = 150;
		ThePlagueCanvas.mScoreNames[4] = "ANA";
		ThePlagueCanvas.mScoreValues[4] = 90;
		ThePlagueCanvas.mRMSTimeTrialFinished = true;
		ThePlagueCanvas.mRMSTimeTrialCurrentLevel = 4;
		ThePlagueCanvas.mTimeTrialScoreNames[3][0] = "BOB";
		ThePlagueCanvas.mTimeTrialScoreValues[3][0] = 777;
		// Options > Language > English saves the game.
		Game.press(Game.DOWN, Game.SELECT, Game.SELECT);
		assertEquals(ThePlagueCanvas.GAMESTATE_MAINMENU_OPTIONS, ThePlagueCanvas.mCurrentState);

		// Every saved static is cleared so the new canvas can only get the values back by reading
		// the record.
		ThePlagueCanvas.mIsEnglish = false;
		ThePlagueCanvas.mRMSLastLiberadoLevel = 0;
		ThePlagueCanvas.mRMSCurrentLevel = 0;
		ThePlagueCanvas.mRMSScore = 0;
		ThePlagueCanvas.mRMSLives = 0;
		ThePlagueCanvas.mRMSEnemigosDerrotados = 0;
		ThePlagueCanvas.mScoreNames[4] = null;
		ThePlagueCanvas.mRMSTimeTrialFinished = false;
		ThePlagueCanvas.mRMSTimeTrialCurrentLevel = 0;
		ThePlagueCanvas.mTimeTrialScoreValues[3][0] = 0;
		new ThePlagueCanvas();
		assertTrue(ThePlagueCanvas.mIsEnglish);
		assertEquals(7, ThePlagueCanvas.mRMSLastLiberadoLevel);
		assertEquals(8, ThePlagueCanvas.mRMSCurrentLevel);
		assertEquals(1234, ThePlagueCanvas.mRMSScore);
		assertEquals(2, ThePlagueCanvas.mRMSLives);
		assertEquals(150, ThePlagueCanvas.mRMSEnemigosDerrotados);
		assertEquals("ANA", ThePlagueCanvas.mScoreNames[4]);
		assertEquals(90, ThePlagueCanvas.mScoreValues[4]);
		assertTrue(ThePlagueCanvas.mRMSTimeTrialFinished);
		assertEquals(4, ThePlagueCanvas.mRMSTimeTrialCurrentLevel);
		assertEquals("BOB", ThePlagueCanvas.mTimeTrialScoreNames[3][0]);
		assertEquals(777, ThePlagueCanvas.mTimeTrialScoreValues[3][0]);

		byte[] raw = {1, 2, 3};
		// RecordManager stores and returns any bytes as given, here three that follow no game
		// layout.
		RecordManager.saveData(raw);
		assertArrayEquals(raw, RecordManager.getData());
	}
}
