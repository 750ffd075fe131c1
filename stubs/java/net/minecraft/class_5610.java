// Stand-in for Minecraft's ModelPartData: a part's transform and its named children.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5610 {
	private final class_5603 transform;
	private final Map<String, class_5610> children = new LinkedHashMap<>();

	class_5610(class_5603 transform) {
		this.transform = transform;
	}

	/**
	 * The builder is ignored; the game keeps its cuboids on the part.
	 */
	public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
		class_5610 child = new class_5610(transform);
		children.put(name, child);
		return child;
	}

	public class_5610 method_32116(String name) {
		return children.get(name);
	}

	public class_5610 method_72895() {
		children.replaceAll((name, child) -> new class_5610(child.transform));
		return this;
	}

	class_630 build() {
		Map<String, class_630> parts = new LinkedHashMap<>();
		children.forEach((name, child) -> parts.put(name, child.build()));
		return new class_630(transform, parts);
	}
}
