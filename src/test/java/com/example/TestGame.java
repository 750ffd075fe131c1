/*
 * Test helpers that start a client on a game directory, find a screen's widget by its exact label,
 * click it at its centre as a mouse would, and read one pixel back from a PNG file.
 */
package com.example;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1011;
import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_437;

/** Starts the stand-in client in a game directory and works a screen as a player would. */
public final class TestGame {
	public static class_310 start(Path gameDir) {
		return new class_310(gameDir.toFile());
	}

	public static class_339 widget(class_437 screen, String label) {
		return screen.children().stream()
				.filter(child -> child.method_25369().getString().equals(label))
				.findFirst()
				.orElseThrow(() -> new AssertionError("No widget " + label));
	}

	public static void press(class_437 screen, String label) {
		class_339 widget = widget(screen, label);
		click(screen, widget.centerX(), widget.centerY());
	}

	public static void click(class_437 screen, double x, double y) {
		// A press followed by a release at the same point makes one full click.
		screen.method_25402(new class_11909(x, y, 0), false);
		screen.method_25406(new class_11909(x, y, 0));
	}

	public static int pixel(Path png, int x, int y) throws IOException {
		try (InputStream stream = Files.newInputStream(png); class_1011 image = class_1011.method_4309(stream)) {
			return image.method_61940(x, y);
		}
	}
}
