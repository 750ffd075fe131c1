/*
 * Drives the mod through a test client started in a fresh temporary game directory, whose local
 * player wears VANILLA_SKIN. Each test acts as the game would, by ticking, pressing keys, saving
 * capes through CustomCapeManager or filling render state. It then reads back screens, skins,
 * texture pixels or model angles. Physics is switched back on after each test.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.example.cape.CapePattern;
import com.example.cape.CustomCapeManager;
import com.example.cape.CustomCapeScreen;

import net.minecraft.class_1007;
import net.minecraft.class_1011;
import net.minecraft.class_10055;
import net.minecraft.class_1043;
import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_8685;
import net.minecraft.class_9950;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class ModStartTest {
	/**
	 * Only the vanilla cape identifier is set; assertSame against this object tells whether the
	 * mod handed back a replaced skin.
	 */
	private static final class_8685 VANILLA_SKIN = new class_8685(null,
			new class_12079.class_10726(class_2960.method_60655("minecraft", "cape"), class_2960.method_60655("minecraft", "textures/cape.png")), null, false);

	@TempDir
	Path gameDir;
	private class_310 client;
	private final CustomCapeManager manager = CustomCapeManager.getInstance();

	@BeforeEach
	void start() {
		client = TestGame.start(gameDir);
		client.field_1724 = new class_746(7, VANILLA_SKIN);
	}

	@AfterEach
	void physicsBackOn() {
		manager.setCapePhysicsEnabled(true);
	}

	@Test
	void pressingKOpensTheEditor() {
		client.tick();
		assertNull(client.field_1755);
		// ExampleModClient reads the binding at the end of a tick, so the screen appears only
		// after the next tick.
		class_304.onKeyPressed(GLFW.GLFW_KEY_K);
		client.tick();
		assertInstanceOf(CustomCapeScreen.class, client.field_1755);
	}

	@Test
	void localPlayerWearsTheSelectedCapeAndItsElytra() throws Exception {
		assertSame(VANILLA_SKIN, client.field_1724.method_52814());
		// Saving also selects the cape; the name Hero becomes the path hero in both the cape and
		// the elytra identifiers.
		manager.saveGeneratedCape("Hero", 0xFFFF0000, 0xFF00FF00, CapePattern.CHECKER);

		class_8685 skin = client.field_1724.method_52814();
		assertEquals("modid:dynamic_capes/hero", skin.comp_1627().comp_3627().toString());
		assertEquals("modid:dynamic_capes/elytra/hero", skin.elytra().comp_3627().toString());
		class_1043 elytra = (class_1043) client.method_1531().method_4619(skin.elytra().comp_3627());
		assertEquals(0xFFFF0000, elytra.uploaded().getRGB(24, 2));
		assertEquals(0xFF00FF00, elytra.uploaded().getRGB(36, 2));
		// Another player with the same skin keeps it as is, so only the local player's skin is
		// swapped.
		assertSame(VANILLA_SKIN, new class_742(8, VANILLA_SKIN).method_52814());

		Files.copy(gameDir.resolve("custom-capes/hero.png"), gameDir.resolve("custom-capes/My Hero.png"));
		// reload picks up the copied file; the space in My Hero becomes an underscore in the
		// identifier.
		manager.reload();
		manager.select("My Hero.png");
		assertEquals("modid:dynamic_capes/my_hero", client.field_1724.method_52814().comp_1627().comp_3627().toString());
		assertEquals("modid:dynamic_capes/elytra/my_hero", client.field_1724.method_52814().elytra().comp_3627().toString());

		try (class_1011 small = new class_1011(10, 16, true)) {
			small.method_61941(0, 0, 0xFF0000FF);
			small.method_4314(gameDir.resolve("custom-capes/small.png"));
		}
		manager.reload();
		manager.select("small.png");
		class_1043 cape = (class_1043) client.method_1531().method_4619(client.field_1724.method_52814().comp_1627().comp_3627());
		// The small image's pixel (0, 0) is expected at (1, 1) of the cape texture.
		assertEquals(0xFF0000FF, cape.uploaded().getRGB(1, 1));

		manager.clearSelection();
		assertSame(VANILLA_SKIN, client.field_1724.method_52814());
	}

	@Test
	void animatedCapeStepsEverySixthTick() throws Exception {
		int[][] red = face(0xFFFF0000);
		int[][] blue = face(0xFF0000FF);
		manager.saveAnimatedCape("flag", List.of(red, blue));
		class_2960 capeId = client.field_1724.method_52814().comp_1627().comp_3627();
		// Fetched once; the asserts after ticking read this same object, so each frame must be
		// uploaded into it.
		class_1043 texture = (class_1043) client.method_1531().method_4619(capeId);
		for (int tick = 1; tick < 6; tick++) {
			client.tick();
			assertEquals(0xFFFF0000, texture.uploaded().getRGB(1, 1));
		}
		client.tick();
		assertEquals(0xFF0000FF, texture.uploaded().getRGB(1, 1));
	}

	@Test
	void physicsMovesOnlyTheModsCapeAndOnlyWhileOn() throws Exception {
		client.field_1724.sprinting = true;
		// class_1007.method_62604 sets no cape angles, so they stay 0 with the vanilla cape, and
		// any non-zero value later comes from the mod.
		assertEquals(0.0f, render().field_53536);

		manager.saveGeneratedCape("hero", 0xFFFF0000, 0xFF00FF00, CapePattern.SOLID);
		class_10055 state = render();
		assertNotEquals(0.0f, state.field_53536);
		assertNotEquals(0.0f, state.field_53537);

		manager.setCapePhysicsEnabled(false);
		assertEquals(0.0f, render().field_53536);
	}

	@Test
	void capeLayerIsABendingChainOfSixteenSegments() throws Exception {
		class_630 root = class_9950.method_62108().method_32109();
		class_630 segment = root.method_32086("body").method_32086("cape");
		for (int index = 0; index < 16; index++) {
			// Each name is looked up under the previous segment, so after the loop this holds
			// cloth_segment_15, the end of one nested chain.
			segment = segment.method_32086("cloth_segment_" + index);
		}
		manager.saveGeneratedCape("hero", 0xFFFF0000, 0xFF00FF00, CapePattern.SOLID);
		// Reaches the state as field_53328, 40 plus the tick delta of 0, through method_62604.
		client.field_1724.age = 40;
		new class_9950(root).method_62110(render());
		assertNotEquals(0.0f, segment.field_3654);
	}

	private class_10055 render() {
		class_10055 state = new class_10055();
		new class_1007().method_62604(client.field_1724, state, 0.0f);
		return state;
	}

	private static int[][] face(int color) {
		int[][] pixels = new int[16][10];
		for (int[] row : pixels) {
			java.util.Arrays.fill(row, color);
		}
		return pixels;
	}
}
