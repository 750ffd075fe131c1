// Stand-in for Minecraft's NativeImageBackedTexture. There is no GPU: an upload copies the image
// into the picture that the stand-in renderer draws.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

public class class_1043 extends class_1044 {
	private class_1011 image;
	private BufferedImage uploaded;

	public class_1043(Supplier<String> label, class_1011 image) {
		this.image = image;
		method_4524();
	}

	public void method_4526(class_1011 image) {
		if (this.image != null && this.image != image) {
			this.image.close();
		}
		this.image = image;
	}

	public void method_4524() {
		uploaded = image.toBufferedImage();
	}

	public BufferedImage uploaded() {
		return uploaded;
	}

	@Override
	public void close() {
		if (image != null) {
			image.close();
			image = null;
		}
	}
}
