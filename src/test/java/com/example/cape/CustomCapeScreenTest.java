/*
 * Works the cape editor by clicking screen coordinates on a freshly started client, then checks
 * the PNGs written to custom-capes and the manager's selection. Each test starts with a new
 * CustomCapeScreen named Paint Test, so plain saves go to paint_test.png. Canvas cells are 14
 * pixels square from (308, 42), and cell (x, y) is saved at pixel (x + 1, y + 1).
 */
package com.example.cape;

import static com.example.TestGame.click;
import static com.example.TestGame.pixel;
import static com.example.TestGame.press;
import static com.example.TestGame.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import com.example.TestGame;

import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomCapeScreenTest {
	/**
	 * The colour that untouched cells of a new canvas are expected to keep.
	 */
	private static final int START_COLOR = 0xFF29ADFF;
	private static final int RED = 0xFF000000 | Color.HSBtoRGB(0.0F, 0.5F, 1.0F);

	@TempDir
	Path gameDir;
	private Path capes;
	private class_310 client;
	private CustomCapeScreen screen;
	private final CustomCapeManager manager = CustomCapeManager.getInstance();

	@BeforeEach
	void openEditor() {
		client = TestGame.start(gameDir);
		capes = gameDir.resolve("custom-capes");
		screen = new CustomCapeScreen(null);
		client.method_1507(screen);
		name("Paint Test");
	}

	@Test
	void paintsWithEveryToolAndSavesTheLayout() throws Exception {
		// This click must pick RED, since the cells painted next are saved as RED.
		click(screen, 549 + 18, 176);
		paint(0, 0);
		screen.method_25403(new class_11909(cellX(1), cellY(0), 0), 14, 0);
		// Two presses take the brush from 1 to 3. The click on cell (8, 14) then colours (8..10,
		// 14..16), clipped to the 10 by 16 face, so (9, 15) is RED at saved (10, 16), while (7,
		// 14) at saved (8, 15) keeps START_COLOR.
		press(screen, "Brush: 1");
		press(screen, "Brush: 2");
		paint(8, 14);
		press(screen, "Eraser");
		paint(0, 1);
		// This click must pick black: the size 3 brush on cell (4, 5) reaches cell (6, 7), which
		// is saved black at (7, 8).
		click(screen, 472, 226);
		paint(4, 5);
		// x = 300 is 8 pixels left of the canvas, so nothing is painted and cell (0, 10) keeps
		// START_COLOR at saved (1, 11).
		click(screen, 300, cellY(10));
		press(screen, "Save");

		Path saved = capes.resolve("paint_test.png");
		assertEquals(RED, pixel(saved, 1, 1));
		assertEquals(RED, pixel(saved, 2, 1));
		assertEquals(RED, pixel(saved, 12 + 9, 1));
		assertEquals(RED, pixel(saved, 10, 16));
		assertEquals(START_COLOR, pixel(saved, 8, 15));
		assertEquals(0, pixel(saved, 1, 2) >>> 24);
		assertEquals(0xFF000000, pixel(saved, 7, 8));
		assertEquals(START_COLOR, pixel(saved, 1, 11));
		// The saved column x = 0 repeats the colour at x = 1.
		assertEquals(pixel(saved, 1, 1), pixel(saved, 0, 1));
		assertEquals("paint_test.png", manager.getSelectedCape().orElseThrow().fileName());

		click(screen, 472, 226);
		press(screen, "Fill");
		press(screen, "Save");
		assertEquals(0xFF000000, pixel(capes.resolve("paint_test-2.png"), 5, 9));
		press(screen, "Clear canvas");
		press(screen, "Save");
		assertEquals(0, pixel(capes.resolve("paint_test-3.png"), 5, 9) >>> 24);
	}

	@Test
	void blankNameSavesAsCustomCape() {
		name(" ");
		press(screen, "Save");
		assertTrue(Files.isRegularFile(capes.resolve("custom-cape.png")));
	}

	@Test
	void browsesLoadsWearsClearsAndDeletes() throws Exception {
		manager.saveGeneratedCape("a", 0xFF111111, 0xFF111111, CapePattern.SOLID);
		manager.saveGeneratedCape("b", 0xFF222222, 0xFF222222, CapePattern.SOLID);
		manager.saveGeneratedCape("c", 0xFF333333, 0xFF333333, CapePattern.SOLID);
		press(screen, ">");
		assertEquals("a.png", selected());
		press(screen, "<");
		press(screen, "<");
		assertEquals("b.png", selected());

		press(screen, "Load");
		assertEquals("b", ((class_342) widget(screen, "Cape name")).method_1882());
		press(screen, "Save");
		assertEquals(0xFF222222, pixel(capes.resolve("b-2.png"), 3, 3));

		press(screen, "Clear");
		assertTrue(manager.getSelectedCape().isEmpty());
		// With b-2 saved there are four capes, and the preview colour shows that one press of "<"
		// after Clear brings up c.
		press(screen, "<");
		assertEquals(0xFF333333, wornPreviewColor());
		// c.png now holds a's pixels, so the 0xFF111111 preview after Wear shows the file is read
		// as it stands on disk.
		Files.copy(capes.resolve("a.png"), capes.resolve("c.png"), StandardCopyOption.REPLACE_EXISTING);
		press(screen, "Wear");
		assertEquals("c.png", selected());
		assertEquals(0xFF111111, wornPreviewColor());
		press(screen, "Delete");
		assertFalse(Files.exists(capes.resolve("c.png")));
		assertEquals(3, manager.getCapes().size());
	}

	@Test
	void savesFramesAsAnAnimation() throws Exception {
		// Frame 1, once added and made current, is filled RED, and <F then F> come back to it. The
		// next Add frame copies it as frame 2. Save animation writes all three, and frame 0, still
		// START_COLOR, is also written as paint_test.png.
		press(screen, "Add frame");
		click(screen, 549 + 18, 176);
		press(screen, "Fill");
		press(screen, "<F");
		press(screen, "F>");
		press(screen, "Add frame");
		press(screen, "<F");
		press(screen, "Save animation");

		Path frames = capes.resolve("paint_test_frames");
		assertEquals(START_COLOR, pixel(capes.resolve("paint_test.png"), 1, 1));
		assertEquals(START_COLOR, pixel(frames.resolve("frame_000.png"), 1, 1));
		assertEquals(RED, pixel(frames.resolve("frame_001.png"), 1, 1));
		assertEquals(RED, pixel(frames.resolve("frame_002.png"), 1, 1));

		press(screen, "Delete");
		assertFalse(Files.exists(frames));
	}

	@Test
	void configScreenTurnsPhysicsOffAcrossStarts() {
		press(screen, "Config");
		CustomCapeConfigScreen config = (CustomCapeConfigScreen) client.field_1755;
		press(config, "Cape physics: ON");
		assertFalse(manager.isCapePhysicsEnabled());
		widget(config, "Cape physics: OFF");

		// A new start on the same directory keeps the flag off, so the flag is stored; the config
		// screen built earlier still works afterwards.
		TestGame.start(gameDir);
		assertFalse(manager.isCapePhysicsEnabled());
		press(config, "Cape physics: OFF");
		assertTrue(manager.isCapePhysicsEnabled());
		press(config, "Done");
		assertSame(screen, client.field_1755);
	}

	private int wornPreviewColor() {
		BufferedImage frame = new BufferedImage(960, 540, BufferedImage.TYPE_INT_ARGB);
		screen.method_25394(new class_332(frame), 0, 0, 0);
		// The point where these tests read the worn preview's colour in a 960 by 540 render.
		return frame.getRGB(658, 95);
	}

	private String selected() {
		return manager.getSelectedCape().orElseThrow().fileName();
	}

	private void name(String name) {
		((class_342) widget(screen, "Cape name")).method_1852(name);
	}

	private void paint(int x, int y) {
		click(screen, cellX(x), cellY(y));
	}

	private static int cellX(int x) {
		return 308 + x * 14 + 7;
	}

	private static int cellY(int y) {
		return 42 + y * 14 + 7;
	}
}
