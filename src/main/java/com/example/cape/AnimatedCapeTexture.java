/*
 * Cycles a cape texture through a list of frame files, advancing one frame on every sixth call of
 * method_4622. Each advance wraps the index, reads the next file, passes the image through
 * CustomCapeManager.ensureElytraRegion, then hands it to method_4526 followed by method_4524. The
 * constructor receives the first frame already decoded, so the first file read is index 1.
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
public class AnimatedCapeTexture extends class_1043 implements class_1061 {
	private static final int TICKS_PER_FRAME = 6;
	private final List<Path> frames;
	private int ticks;
	private int frameIndex;

	public AnimatedCapeTexture(String label, List<Path> frames, class_1011 firstFrame) {
		super(() -> label, firstFrame);
		this.frames = List.copyOf(frames);
	}

	@Override
	public void method_4622() {
		// Short-circuit means ticks only counts up when there are at least two frames; the sixth
		// call reaches 6 and advances.
		if (this.frames.size() < 2 || ++this.ticks < TICKS_PER_FRAME) {
			return;
		}

		this.ticks = 0;
		// With three frames the index runs 0, 1, 2, 0.
		this.frameIndex = (this.frameIndex + 1) % this.frames.size();
		try (InputStream inputStream = Files.newInputStream(this.frames.get(this.frameIndex))) {
			class_1011 nextFrame = class_1011.method_4309(inputStream);
			CustomCapeManager.ensureElytraRegion(nextFrame);
			this.method_4526(nextFrame);
			this.method_4524();
		} catch (IOException exception) {
			System.err.println("Custom Capes could not animate cape frame: " + exception.getMessage());
		}
	}
}
