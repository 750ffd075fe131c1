// Stand-in for Minecraft's player-like avatar that the player renderer reads.
package net.minecraft;

public class class_11890 {
	private final int id;
	public class_243 velocity = new class_243(0, 0, 0);
	public float yaw;
	public float field_5982;
	public boolean sprinting;
	public int age;

	public class_11890(int id) {
		this.id = id;
	}

	public int method_5628() {
		return id;
	}

	public class_243 method_18798() {
		return velocity;
	}

	public float method_36454() {
		return yaw;
	}

	public boolean method_5624() {
		return sprinting;
	}
}
