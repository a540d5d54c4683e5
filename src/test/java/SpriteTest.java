/*
 * Builds a small sprite in memory and checks MSprite's drawing against the platform's own drawing
 * of the same module, so each case compares two 16 x 16 images pixel by pixel. The tests also
 * check reversed animation stepping, centred text that ends in an escaped asterisk, and the first
 * petal of a Particles stream. Each sprite test rebuilds the sprite through sprite(), which starts
 * the game first so that images can be created.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** MSprite's transforms, animations and text, and the petals of Particles, that every screen draws. */
public class SpriteTest {

	/** Where a frame's transform turns a 3 x 2 module about the frame's origin, per transform. */
	static final int[][] OFFSET = {{0, 0}, {-2, 0}, {-3, -2}, {0, -3}, {-3, 0}, {-2, -3}, {0, -2}, {0, 0}};

	/**
	 * One 3 x 2 module of six colours; frame t holds it under transform t, animation t shows frame
	 * 0 under transform t, and animation 8 plays frames 0, 1 and 2.
	 */
	static MSprite sprite() throws IOException {
		Game.start();
		// Each of the six pixels gets its own grey, from 0x202020 for i = 0 to 0xc0c0c0 for i = 5,
		// so any turn or flip of the module changes the pixels that are compared.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 6; i++) {
			image.setRGB(i % 3, i / 3, 0x202020 * (i + 1));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// The descriptor is a sequence of shorts; each group begins with a count (1, 8, 9, then 3)
		// followed by that many fixed-length entries. These counts match the module, the frames,
		// the animations and animation 8's frames described above.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0);
		out.writeShort(1);
		out.writeByte(0);
		for (int value : new int[] {0, 0, 0, 3, 2}) {
			out.writeShort(value);
		}
		out.writeShort(8);
		for (int t = 0; t < 8; t++) {
			for (int value : new int[] {1, 0, 0, 0, t}) {
				out.writeShort(value);
			}
		}
		out.writeShort(9);
		for (int t = 0; t < 8; t++) {
			for (int value : new int[] {1, 0, 0, 0, 0, t}) {
				out.writeShort(value);
			}
		}
		out.writeShort(3);
		for (int frame = 0; frame < 3; frame++) {
			for (int value : new int[] {frame, 0, 0, 0, 0}) {
				out.writeShort(value);
			}
		}
		return new MSprite(bytes.toByteArray(), png.toByteArray());
	}

	static void assertSameImage(String message, Image expected, Image actual) {
		// The whole 16 x 16 canvas is compared, not only the module's area, so a draw in the wrong
		// place fails as surely as a wrong turn.
		int[] expectedPixels = new int[16 * 16], actualPixels = new int[16 * 16];
		expected.getRGB(expectedPixels, 0, 16, 0, 0, 16, 16);
		actual.getRGB(actualPixels, 0, 16, 0, 0, 16, 16);
		assertArrayEquals(message, expectedPixels, actualPixels);
	}

	@Test
	public void everyTransformDrawsAsTheDevicesOwn() throws IOException {
		MSprite sprite = sprite();
		MSprite.AnimationProfile profile = sprite.createAnimationProfile();
		for (int t = 0; t < 8; t++) {
			// A frame's, an animation's or an animation frame's transform turns the frame about its
			// origin...
			Image expected = Image.createImage(16, 16);
			// The expected image draws the module itself shifted by OFFSET[t], so it lands where
			// frame 0 under transform t should put it; for t = 2 the offset is (-3, -2), which
			// fills x 5 to 7 and y 6 to 7, above and to the left of the origin (8, 8).
			sprite.drawModule(expected.getGraphics(), 0, 8 + OFFSET[t][0], 8 + OFFSET[t][1], t);
			Image frame = Image.createImage(16, 16);
			sprite.drawFrame(frame.getGraphics(), 0, 8, 8, t);
			assertSameImage("frame, transform " + t, expected, frame);
			sprite.setCurrentAnimation(profile, 0, false);
			Image animation = Image.createImage(16, 16);
			sprite.drawAnimation(animation.getGraphics(), profile, 8, 8, t);
			assertSameImage("animation, transform " + t, expected, animation);
			sprite.setCurrentAnimation(profile, t, false);
			Image animationFrame = Image.createImage(16, 16);
			sprite.drawAnimation(animationFrame.getGraphics(), profile, 8, 8, 0);
			assertSameImage("animation frame, transform " + t, expected, animationFrame);

			// ...and a module's own transform turns it in its place.
			expected = Image.createImage(16, 16);
			sprite.drawModule(expected.getGraphics(), 0, 8, 8, t);
			Image module = Image.createImage(16, 16);
			sprite.drawFrame(module.getGraphics(), t, 8, 8, 0);
			assertSameImage("module, transform " + t, expected, module);
		}
	}

	@Test
	public void reversedAnimationsStepBackToTheirFirstFrame() throws IOException {
		MSprite sprite = sprite();
		MSprite.AnimationProfile profile = sprite.createAnimationProfile();
		sprite.setAnimationDelay(profile, 1);
		// With a delay of 1, the expected sequence shows frame 2 once, then holds frames 1 and 0
		// for two updates each, and after frame 0 wraps to frame 2 because the animation loops.
		sprite.setCurrentAnimation(profile, 8, true, true);
		int[] frames = new int[6];
		for (int i = 0; i < frames.length; i++) {
			sprite.updateAnimation(profile);
			frames[i] = sprite.getAnimationCurrentFrame(profile);
		}
		assertArrayEquals(new int[] {2, 1, 1, 0, 0, 2}, frames);

		// Without a delay, played once: it stops on the first frame, which still draws.
		sprite.setAnimationDelay(profile, 0);
		sprite.setCurrentAnimation(profile, 8, false, true);
		frames = new int[4];
		for (int i = 0; i < frames.length; i++) {
			sprite.updateAnimation(profile);
			frames[i] = sprite.getAnimationCurrentFrame(profile);
		}
		// Without a delay each update steps one frame, and a single reversed play stays on frame 0
		// once it reaches it.
		assertArrayEquals(new int[] {1, 0, 0, 0}, frames);
		assertTrue(sprite.isAnimationOver(profile));
		// This draw only has to finish without an exception for the finished animation.
		sprite.drawAnimation(Image.createImage(16, 16).getGraphics(), profile, 8, 8, 0);
	}

	@Test
	public void anEscapedAsteriskMayEndACentredText() throws IOException {
		MSprite sprite = sprite();
		sprite.setFontMap(new short[128]);
		Image screen = Image.createImage(16, 16);
		sprite.drawString(screen.getGraphics(), "A**", 8, 8, MSprite.ANCHOR_HCENTER);
		// The pixel at (3, 8), left of the anchor x = 8, must hold the module's first grey,
		// 0x202020.
		assertEquals(0x202020, Game.pixel(screen, 3, 8));
	}

	@Test
	public void theNewestPetalIsDrawn() {
		Game.start();
		Particles petals = Particles.createChorro(8, 8, 1, 0);
		petals.update();
		Image screen = Image.createImage(16, 16);
		petals.paint(screen.getGraphics());
		// After one update, the pixel at (10, 10), two pixels below and right of the stream's
		// origin (8, 8), must hold the petal colour 0xff96c8.
		assertEquals(0xff96c8, Game.pixel(screen, 10, 10));
	}
}
