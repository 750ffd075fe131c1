// Stand-in for Minecraft's ModelPart: a posed part with named children.
package net.minecraft;

import java.util.Map;
import java.util.NoSuchElementException;

public final class class_630 {
	public float field_3654;
	public float field_3675;
	public float field_3674;
	private final Map<String, class_630> children;

	/**
	 * Only the rotation is kept; the game's part also keeps the pivot.
	 */
	class_630(class_5603 transform, Map<String, class_630> children) {
		this.field_3654 = transform.pitch();
		this.field_3675 = transform.yaw();
		this.field_3674 = transform.roll();
		this.children = children;
	}

	public boolean method_41919(String name) {
		return children.containsKey(name);
	}

	public class_630 method_32086(String name) {
		class_630 child = children.get(name);
		if (child == null) {
			throw new NoSuchElementException("Can't find part " + name);
		}
		return child;
	}
}
