// Stand-in for Minecraft's PlayerEntityModel: the player mesh's parts, without their cuboids.
package net.minecraft;

public class class_591 {
	public static class_5609 method_32028(class_5605 dilation, boolean slim) {
		class_5609 mesh = new class_5609();
		for (String part : new String[] {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"}) {
			mesh.method_32111().method_32117(part, class_5606.method_32108(), class_5603.field_27701);
		}
		return mesh;
	}
}
