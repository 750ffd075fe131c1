// Stand-in for Minecraft's TextFieldWidget: keeps its text, up to its maximum length.
package net.minecraft;

public class class_342 extends class_339 {
	private String text = "";
	private int maxLength = 32;

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
		super(x, y, width, height, message);
	}

	public void method_1880(int maxLength) {
		this.maxLength = maxLength;
		method_1852(text);
	}

	public void method_1852(String text) {
		this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
	}

	public String method_1882() {
		return text;
	}

	/**
	 * Appends at the end; the game inserts at its cursor and replaces any selection.
	 */
	public void charTyped(char character) {
		method_1852(text + character);
	}

	public void backspace() {
		if (!text.isEmpty()) {
			text = text.substring(0, text.length() - 1);
		}
	}

	@Override
	public void onClick(class_11909 click) {
	}

	@Override
	public void render(class_332 graphics) {
		graphics.method_25294(x, y, x + width, y + height, 0xFF000000);
		graphics.method_73198(x, y, width, height, 0xFFA0A0A0);
		graphics.method_25303(null, text, x + 4, y + (height - 8) / 2, 0xFFE0E0E0);
	}
}
