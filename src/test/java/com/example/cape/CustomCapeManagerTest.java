/*
 * Tests CustomCapeManager on real files in the custom-capes folder of a temporary game directory.
 * The tests cover PNG and GIF imports, pattern capes, unique file names from free text, a
 * selection whose file vanished, and padding a face read from a small image.
 */
package com.example.cape;

import static com.example.TestGame.pixel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import com.example.TestGame;

import net.minecraft.class_1011;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomCapeManagerTest {
	@TempDir
	Path gameDir;
	private Path capes;
	private final CustomCapeManager manager = CustomCapeManager.getInstance();

	@BeforeEach
	void start() {
		TestGame.start(gameDir);
		capes = gameDir.resolve("custom-capes");
	}

	@Test
	void importsPngsOfAnySizeAndGifsAndReportsAMissingFile() throws Exception {
		BufferedImage small = image(20, 32, 0xFF00FF00);
		small.setRGB(0, 0, 0xFFFF0000);
		small.setRGB(1, 0, 0xFFFF0000);
		Path smallPng = write(small, "png", "small.png");
		// With an empty name the file keeps the source's base name, and importing also selects it.
		assertEquals("small.png", manager.importCapeTexture("", smallPng.toString()).fileName());
		// Red and green are each (255 + 255 + 0 + 0) / 4 = 127, the average of the two red and two
		// green pixels in source block (0..1, 0..1), which only (1, 1) draws on; (2, 1) comes from
		// all-green pixels.
		assertEquals(0xFF7F7F00, pixel(capes.resolve("small.png"), 1, 1));
		assertEquals(0xFF00FF00, pixel(capes.resolve("small.png"), 2, 1));
		assertEquals("small.png", manager.getSelectedCape().orElseThrow().fileName());

		BufferedImage full = image(64, 32, 0xFF123456);
		// A full 64 by 32 image must keep this half-transparent corner exactly, alpha included.
		full.setRGB(63, 31, 0x80ABCDEF);
		manager.importCapeTexture("Full", write(full, "png", "full.png"));
		assertEquals(0x80ABCDEF, pixel(capes.resolve("full.png"), 63, 31));

		Path gif = gameDir.resolve("wave.gif");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		try (ImageOutputStream output = ImageIO.createImageOutputStream(gif.toFile())) {
			writer.setOutput(output);
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(image(10, 16, 0xFFFF0000), null, null), null);
			writer.writeToSequence(new IIOImage(image(10, 16, 0xFF0000FF), null, null), null);
			writer.endWriteSequence();
		}
		manager.importCapeTexture("", gif);
		// Each GIF frame becomes a numbered PNG in a folder named after the file, and wave.png is
		// what gets selected.
		assertEquals(0xFFFF0000, pixel(capes.resolve("wave_frames/frame_000.png"), 1, 1));
		assertEquals(0xFF0000FF, pixel(capes.resolve("wave_frames/frame_001.png"), 1, 1));
		assertEquals("wave.png", manager.getSelectedCape().orElseThrow().fileName());

		IOException missing = assertThrows(IOException.class, () -> manager.importCapeTexture("", gameDir.resolve("none.png")));
		assertEquals("Image file not found", missing.getMessage());
	}

	@Test
	void generatedPatternCapes() throws Exception {
		manager.saveGeneratedCape("Checks", 0xFFFF0000, 0xFF0000FF, CapePattern.CHECKER);
		// Texture (1, 1) holds face cell (0, 0), where x + y is even, so it gets primary red; (2,
		// 1) holds (1, 0), where x + y is odd, so it gets accent blue.
		assertEquals(0xFFFF0000, pixel(capes.resolve("checks.png"), 1, 1));
		assertEquals(0xFF0000FF, pixel(capes.resolve("checks.png"), 2, 1));
		try (class_1011 border = CustomCapeManager.createCapeImage(0xFFFF0000, 0xFF0000FF, CapePattern.BORDER)) {
			// (1, 1) is edge cell (0, 0), so accent blue; (2, 2) is inner cell (1, 1), so primary
			// red.
			assertEquals(0xFF0000FF, border.method_61940(1, 1));
			assertEquals(0xFFFF0000, border.method_61940(2, 2));
		}
	}

	@Test
	void namesAreSanitisedAndMadeUnique() throws Exception {
		// The expected names need lowercase letters, one underscore per run of other characters
		// and none at either end. A taken name gets -2, -3 and so on, and an empty result gives
		// custom-cape.
		assertEquals("my_cape.png", manager.saveGeneratedCape("My  Cape!", 0, 0, CapePattern.SOLID).fileName());
		assertEquals("my_cape-2.png", manager.saveGeneratedCape("my cape", 0, 0, CapePattern.SOLID).fileName());
		assertEquals("my_cape-3.png", manager.saveGeneratedCape("_my cape_", 0, 0, CapePattern.SOLID).fileName());
		assertEquals("custom-cape.png", manager.saveGeneratedCape("!!!", 0, 0, CapePattern.SOLID).fileName());
	}

	@Test
	void reloadDropsASelectionWhoseFileVanished() throws Exception {
		manager.saveGeneratedCape("gone", 0, 0, CapePattern.SOLID);
		Path away = Files.move(capes.resolve("gone.png"), gameDir.resolve("away.png"));
		manager.reload();
		assertTrue(manager.getSelectedCape().isEmpty());
		Files.move(away, capes.resolve("gone.png"));
		// Had reload dropped the selection only in memory, a fresh start with the file back could
		// restore it; this assert rules that out.
		TestGame.start(gameDir);
		assertTrue(manager.getSelectedCape().isEmpty());
	}

	@Test
	void loadCapeFaceFillsCellsOutsideASmallImageWithWhite() throws Exception {
		Path tiny = write(image(4, 3, 0xFF336699), "png", "tiny.png");
		int[][] face = manager.loadCapeFace(new CustomCapeManager.CapeEntry("tiny.png", "tiny", tiny));
		// face[y][x] comes from image pixel (x + 1, y + 1). face[1][2] needs (3, 2), inside the 4
		// by 3 image, while face[1][3] needs (4, 2) and face[2][0] needs (1, 3), both outside it.
		assertEquals(0xFF336699, face[1][2]);
		assertEquals(0xFFFFFFFF, face[1][3]);
		assertEquals(0xFFFFFFFF, face[2][0]);
	}

	private static BufferedImage image(int width, int height, int argb) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, argb);
			}
		}
		return image;
	}

	private Path write(BufferedImage image, String format, String name) throws IOException {
		Path path = gameDir.resolve(name);
		ImageIO.write(image, format, path.toFile());
		return path;
	}
}
