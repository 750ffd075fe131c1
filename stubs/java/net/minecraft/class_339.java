// Stand-in for Minecraft's ClickableWidget: a labelled box on a screen.
package net.minecraft;

public abstract class class_339 {
	/**
	 * Final here; the game's widgets can be moved and resized.
	 */
	protected final int x;
	protected final int y;
	protected final int width;
	protected final int height;
	private class_2561 message;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public class_2561 method_25369() {
		return message;
	}

	public void method_25355(class_2561 message) {
		this.message = message;
	}

	public boolean isMouseOver(double mouseX, double mouseY) {
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	public int centerX() {
		return x + width / 2;
	}

	public int centerY() {
		return y + height / 2;
	}

	public abstract void onClick(class_11909 click);

	public abstract void render(class_332 graphics);
}
