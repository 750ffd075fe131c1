// Stand-in for Minecraft's NativeImage: ARGB pixels in memory, read from and written to PNG files.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
	private final int width;
	private final int height;
	private int[] pixels;

	/**
	 * The zeroed flag is ignored here, since a Java array always starts zeroed; the game allocates
	 * uncleared memory when it is false.
	 */
	public class_1011(int width, int height, boolean zeroed) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	public static class_1011 method_4309(InputStream stream) throws IOException {
		BufferedImage read = ImageIO.read(stream);
		if (read == null) {
			throw new IOException("Not an image");
		}
		class_1011 image = new class_1011(read.getWidth(), read.getHeight(), false);
		read.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
		return image;
	}

	public int method_4307() {
		return width;
	}

	public int method_4323() {
		return height;
	}

	public int method_61940(int x, int y) {
		return pixels()[index(x, y)];
	}

	public void method_61941(int x, int y, int argb) {
		pixels()[index(x, y)] = argb;
	}

	public void method_4314(Path path) throws IOException {
		ImageIO.write(toBufferedImage(), "png", path.toFile());
	}

	public BufferedImage toBufferedImage() {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, pixels(), 0, width);
		return image;
	}

	@Override
	public void close() {
		pixels = null;
	}

	private int[] pixels() {
		if (pixels == null) {
			throw new IllegalStateException("Image is not allocated.");
		}
		return pixels;
	}

	private int index(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			throw new IllegalArgumentException("(" + x + ", " + y + ") is outside of " + width + "x" + height);
		}
		return y * width + x;
	}
}
