// Stand-in for Minecraft's Dilation.
package net.minecraft;

public record class_5605(float radius) {
	public static final class_5605 field_27715 = new class_5605(0.0f);
}
