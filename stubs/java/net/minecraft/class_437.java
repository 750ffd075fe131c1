// Stand-in for Minecraft's Screen: widgets that are drawn, clicked and typed into.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
	protected final class_2561 field_22785;
	protected class_310 field_22787;
	protected class_327 field_22793;
	public int field_22789;
	public int field_22790;
	private final List<class_339> children = new ArrayList<>();
	private class_339 focused;

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	public final void init(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22793 = client.textRenderer;
		this.field_22789 = width;
		this.field_22790 = height;
		this.children.clear();
		this.focused = null;
		method_25426();
	}

	protected void method_25426() {
	}

	protected <T extends class_339> T method_37063(T child) {
		children.add(child);
		return child;
	}

	public List<class_339> children() {
		return List.copyOf(children);
	}

	public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
		for (class_339 child : children) {
			child.render(graphics);
		}
	}

	public boolean method_25402(class_11909 click, boolean doubleClick) {
		for (class_339 child : children) {
			// Any mouse button clicks the first child under the pointer; the game's widgets take,
			// by default, only the left button.
			if (child.isMouseOver(click.comp_4798(), click.comp_4799())) {
				focused = child;
				child.onClick(click);
				return true;
			}
		}
		return false;
	}

	public boolean method_25403(class_11909 click, double dragX, double dragY) {
		// Drags and releases are dropped, not passed to widgets.
		return false;
	}

	public boolean method_25406(class_11909 click) {
		return false;
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}

	public void charTyped(char character) {
		if (focused instanceof class_342 field) {
			field.charTyped(character);
		}
	}

	public void backspace() {
		if (focused instanceof class_342 field) {
			field.backspace();
		}
	}
}
