// Stand-in for Minecraft's DrawContext: the renderer's plain stand-in, drawing onto a java.awt image.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_332 {
	private final Graphics2D graphics;

	public class_332(BufferedImage target) {
		this.graphics = target.createGraphics();
		this.graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		graphics.setColor(new Color(color, true));
		graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public void method_73198(int x, int y, int width, int height, int color) {
		graphics.setColor(new Color(color, true));
		graphics.drawRect(x, y, width - 1, height - 1);
	}

	public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
		method_25300(textRenderer, text.getString(), centerX, y, color);
	}

	public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
		method_25303(textRenderer, text, centerX - graphics.getFontMetrics().stringWidth(text) / 2, y, color);
	}

	public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
		method_25303(textRenderer, text.getString(), x, y, color);
	}

	public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
		// Ignores the text renderer and the colour's alpha and draws no shadow, whereas the game
		// draws a shadow and skips text with zero alpha.
		graphics.setColor(new Color(color));
		graphics.drawString(text, x, y + 8);
	}

	public void drawImage(BufferedImage image, int x, int y, int scale) {
		graphics.drawImage(image, x, y, image.getWidth() * scale, image.getHeight() * scale, null);
	}
}
