// Stand-in for Minecraft's ClientAsset: a texture asset and its identifier.
package net.minecraft;

public interface class_12079 {
	interface class_12081 extends class_12079 {
		class_2960 comp_3627();
	}

	record class_10726(class_2960 id, class_2960 comp_3627) implements class_12081 {
	}
}
