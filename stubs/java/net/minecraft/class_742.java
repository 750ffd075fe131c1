// Stand-in for Minecraft's AbstractClientPlayerEntity: a player with a skin.
package net.minecraft;

public class class_742 extends class_11890 {
	private final class_8685 skin;

	public class_742(int id, class_8685 skin) {
		super(id);
		this.skin = skin;
	}

	public class_8685 method_52814() {
		return skin;
	}
}
