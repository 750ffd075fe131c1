// Stand-in for Fabric API's KeyBindingHelper. The stand-in key binding listens from its creation, so
// registering only hands it back.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
	public static class_304 registerKeyBinding(class_304 keyBinding) {
		return keyBinding;
	}
}
