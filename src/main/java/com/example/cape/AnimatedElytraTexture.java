/*
 * Animates an elytra texture from cape frame files, using the same six-call timing and wrapping
 * index as the cape animation. The constructor copies the vanillaElytra image's pixels into a flat
 * array once, so that image is not read afterwards. Each advance decodes the next cape file,
 * copies its front face, rebuilds the vanilla pixels in a new image, and paints the face onto it
 * twice before handing it to method_4526 and method_4524.
 */
package com.example.cape;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1061;

@Environment(EnvType.CLIENT)
public class AnimatedElytraTexture extends class_1043 implements class_1061 {
	private static final int TICKS_PER_FRAME = 6;
	private final List<Path> frames;
	private final int[] vanillaPixels;
	private final int vanillaWidth;
	private final int vanillaHeight;
	private int ticks;
	private int frameIndex;

	public AnimatedElytraTexture(String label, List<Path> frames, class_1011 firstFrame, class_1011 vanillaElytra) {
		super(() -> label, firstFrame);
		this.frames = List.copyOf(frames);
		this.vanillaWidth = vanillaElytra.method_4307();
		this.vanillaHeight = vanillaElytra.method_4323();
		// Row-major layout: with width 64, pixel (3, 2) sits at index 2 * 64 + 3 = 131.
		this.vanillaPixels = new int[this.vanillaWidth * this.vanillaHeight];
		for (int y = 0; y < this.vanillaHeight; y++) {
			for (int x = 0; x < this.vanillaWidth; x++) {
				this.vanillaPixels[y * this.vanillaWidth + x] = vanillaElytra.method_61940(x, y);
			}
		}
	}

	@Override
	public void method_4622() {
		if (this.frames.size() < 2 || ++this.ticks < TICKS_PER_FRAME) {
			return;
		}

		this.ticks = 0;
		this.frameIndex = (this.frameIndex + 1) % this.frames.size();
		// Listing capeFrame as a resource closes it once its pixels are copied; elytraFrame is not
		// listed, since it is passed on to method_4526.
		try (InputStream inputStream = Files.newInputStream(this.frames.get(this.frameIndex));
				class_1011 capeFrame = class_1011.method_4309(inputStream)) {
			// Sample the 10x16 front face of the cape, which starts at (1, 1) in the cape texture.
			int[][] capePixels = new int[CustomCapeManager.CAPE_FACE_HEIGHT][CustomCapeManager.CAPE_FACE_WIDTH];
			for (int y = 0; y < CustomCapeManager.CAPE_FACE_HEIGHT; y++) {
				for (int x = 0; x < CustomCapeManager.CAPE_FACE_WIDTH; x++) {
					capePixels[y][x] = capeFrame.method_61940(x + 1, y + 1);
				}
			}

			// A fresh image per frame keeps paint from the previous frame from carrying over.
			class_1011 elytraFrame = new class_1011(this.vanillaWidth, this.vanillaHeight, true);
			for (int y = 0; y < this.vanillaHeight; y++) {
				for (int x = 0; x < this.vanillaWidth; x++) {
					elytraFrame.method_61941(x, y, this.vanillaPixels[y * this.vanillaWidth + x]);
				}
			}
			// Both calls use the same face at row 2, at x offsets 24 and 36, differing only in the
			// final flag.
			CustomCapeManager.paintCapeOntoWingFace(elytraFrame, capePixels, 24, 2, false);
			CustomCapeManager.paintCapeOntoWingFace(elytraFrame, capePixels, 36, 2, true);
			this.method_4526(elytraFrame);
			this.method_4524();
		} catch (IOException exception) {
			// On failure the previous elytra frame remains and the skipped index is not retried.
			System.err.println("Custom Capes could not animate elytra frame: " + exception.getMessage());
		}
	}
}
