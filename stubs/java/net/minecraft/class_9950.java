// Stand-in for Minecraft's PlayerCapeModel: the cape layer and its pose.
package net.minecraft;

public class class_9950 {
	private final class_630 field_52927;

	public class_9950(class_630 root) {
		this.field_52927 = root.method_32086("body").method_32086("cape");
	}

	public static class_5607 method_62108() {
		class_5609 mesh = class_591.method_32028(class_5605.field_27715, false);
		class_5610 body = mesh.method_32111().method_72895().method_32116("body");
		body.method_32117("cape",
				class_5606.method_32108().method_32101(0, 0).method_32099(-5.0f, 0.0f, -1.0f, 10.0f, 16.0f, 1.0f, class_5605.field_27715, 1.0f, 0.5f),
				class_5603.method_32091(0.0f, 0.0f, 2.0f, 0.0f, (float) Math.PI, 0.0f));
		return class_5607.method_32110(mesh, 64, 64);
	}

	public void method_62110(class_10055 state) {
		float radians = (float) (Math.PI / 180.0);
		field_52927.field_3654 = (6.0f + state.field_53537 / 2.0f + state.field_53536) * radians;
		field_52927.field_3674 = state.field_53538 / 2.0f * radians;
	}
}
