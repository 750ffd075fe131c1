// Stand-in for Minecraft's TextureManager: textures by identifier, ticked once a client tick.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class class_1060 {
	private final Map<class_2960, class_1044> textures = new HashMap<>();

	public void method_4616(class_2960 id, class_1044 texture) {
		class_1044 old = textures.put(id, texture);
		if (old != null && old != texture) {
			old.close();
		}
	}

	/**
	 * Unregistered ids give null here; the game loads them from resources.
	 */
	public class_1044 method_4619(class_2960 id) {
		return textures.get(id);
	}

	public void tick() {
		for (class_1044 texture : new ArrayList<>(textures.values())) {
			if (texture instanceof class_1061 tickable) {
				tickable.method_4622();
			}
		}
	}
}
