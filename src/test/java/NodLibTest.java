/*
 * Feeds NODLib's loaders data the tests build or bundle instead of the game's own. It covers a
 * package read twice with an empty entry between two full ones, and the private readLine called by
 * reflection on text with no line end. String pages are created from a count-prefixed UTF list
 * until no slot is left. A tilemap is painted from a generated tileset and its pixels are sampled.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** NODLib's loaders on the test's own data: the package reader, string pages, the tilemap. */
public class NodLibTest {

	@Test
	public void packageEntriesAreReadInOrderUntilTheEnd() {
		Game.start();
		// The second pass shows that loadPackage starts reading again from the first entry.
		for (int pass = 0; pass < 2; pass++) {
			NODLib.loadPackage("/entries.pack");
			assertArrayEquals("ABC".getBytes(), NODLib.readNextPackageEntry());
			// An empty entry comes back as a zero-length array; only the end gives null.
			assertEquals(0, NODLib.readNextPackageEntry().length);
			assertArrayEquals("HELLO WORLD".getBytes(), NODLib.readNextPackageEntry());
			assertNull(NODLib.readNextPackageEntry());
		}
	}

	/**
	 * The timeout fails the test if readLine never returns at the end of the stream.
	 */
	@Test(timeout = 10000)
	public void aTextsLastLineEndsAtTheEndOfTheFile() throws Exception {
		Game.start();
		Field buffer = NODLib.class.getDeclaredField("mAuxiliarStringBuffer");
		buffer.setAccessible(true);
		// The static buffer readLine works in is set by reflection before the call.
		buffer.set(null, new StringBuffer());
		Method readLine = NODLib.class.getDeclaredMethod("readLine", InputStream.class);
		readLine.setAccessible(true);
		assertEquals("LAST", readLine.invoke(Game.canvas, new ByteArrayInputStream("LAST".getBytes())));
	}

	@Test
	public void stringPagesFillFreeSlotsUntilFull() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The page bytes are the string count followed by each string as writeUTF writes it.
		out.writeInt(2);
		out.writeUTF("UNO");
		out.writeUTF("DOS");
		// Five pages are accepted, numbered 0 to 4, and a sixth gets -1.
		for (int page = 0; page < 5; page++) {
			assertEquals(page, Game.start().createPageString(bytes.toByteArray()));
		}
		assertEquals(-1, Game.canvas.createPageString(bytes.toByteArray()));
		// getString takes a page number and then a string's place in that page.
		assertEquals("UNO", Game.canvas.getString(4, 0));
		assertEquals("DOS", Game.canvas.getString(2, 1));
	}

	@Test
	public void tilemapDrawsEachTilesCellOfTheTileset() throws IOException {
		// A tileset of 2 x 2 cells of 4 x 4 pixels, one colour a cell.
		int[][] colours = {{0xff0000, 0x00ff00}, {0x0000ff, 0xffff00}};
		BufferedImage tileset = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				tileset.setRGB(x, y, colours[y / 4][x / 4]);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(tileset, "png", png);
		// 2 rows of 3 tiles; a tile byte is row << 4 | column of its cell.
		byte[][] tiles = {{0x00, 0x01, 0x10}, {0x11, 0x00, 0x11}};
		ByteArrayOutputStream map = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(map);
		// The header is two shorts, 2 and 3, then two bytes, 4 and 4, matching the map's size and
		// its cells' size.
		out.writeShort(2);
		out.writeShort(3);
		out.writeByte(4);
		out.writeByte(4);
		for (int row = 0; row < 2; row++) {
			out.write(tiles[row]);
		}
		// Six further zero bytes follow, one per tile.
		out.write(new byte[6]);

		Game.start().loadTilemap(map.toByteArray(), png.toByteArray());
		// The tile at row 0, column 2 is 0x10, so its cell is column 0, row 1.
		assertEquals(0, Game.canvas.getTileX(0, 2));
		assertEquals(1, Game.canvas.getTileY(0, 2));
		Image screen = Image.createImage(12, 8);
		Game.canvas.paintTilemap(screen.getGraphics(), 0, 0, 12, 8);
		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 3; col++) {
				// Each tile is sampled at its cell's centre; for example, tile 0x11 at row 1,
				// column 0 is read at (2, 6) and must be colours[1][1].
				assertEquals(colours[tiles[row][col] >> 4][tiles[row][col] & 0x0F],
						Game.pixel(screen, col * 4 + 2, row * 4 + 2));
			}
		}

		// A window draws only the tiles it covers, at their place in the map.
		screen = Image.createImage(12, 8);
		// The window from (4, 4), 4 wide and 4 high, covers only map row 1, column 1, tile 0x00,
		// so (6, 6) is red. A new mutable image starts white, so (2, 2) must stay 0xffffff.
		Game.canvas.paintTilemap(screen.getGraphics(), 4, 4, 4, 4);
		assertEquals(colours[0][0], Game.pixel(screen, 6, 6));
		assertEquals(0xffffff, Game.pixel(screen, 2, 2));
	}
}
