/*
 * Client entrypoint: starts CustomCapeManager with the client from class_310.method_1551() and
 * registers a key binding on K. At the end of each client tick it opens a new CustomCapeScreen for
 * each time the binding's method_1436 reports true.
 */
package com.example;

import com.example.cape.CustomCapeManager;
import com.example.cape.CustomCapeScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class ExampleModClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		CustomCapeManager.getInstance().initialize(class_310.method_1551());
		class_304 openEditor = KeyBindingHelper.registerKeyBinding(new class_304("key.modid.custom_capes", class_3675.class_307.field_1668, GLFW.GLFW_KEY_K, class_304.class_11900.field_62556));
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			while (openEditor.method_1436()) {
				// The screen shown at this moment becomes the editor's parent.
				client.method_1507(new CustomCapeScreen(client.field_1755));
			}
		});
	}
}
