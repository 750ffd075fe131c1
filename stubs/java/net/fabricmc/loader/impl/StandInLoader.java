// Stand-in for Fabric Loader: reads each fabric.mod.json on the class path, boots the real Mixin with
// the mods' mixin configs on the client side as a java agent, weaves net.minecraft classes as they
// load, and runs the client entrypoints when the client asks.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;

public final class StandInLoader {
	static IMixinTransformerFactory transformerFactory;

	public static void premain(String arguments, Instrumentation instrumentation) throws ReflectiveOperationException, IOException {
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		for (JsonObject mod : mods()) {
			for (JsonElement config : array(mod, "mixins")) {
				Mixins.addConfiguration(config.getAsString());
			}
		}
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		IMixinTransformer transformer = transformerFactory.createTransformer();
		instrumentation.addTransformer(new ClassFileTransformer() {
			@Override
			public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
				// Only net/minecraft classes go through Mixin here, while Fabric Loader's Knot
				// does not limit Mixin to that package.
				if (name == null || !name.startsWith("net/minecraft/")) {
					return null;
				}
				try {
					return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
				} catch (Throwable throwable) {
					// The JVM drops a transformer's exception silently and loads the class unwoven.
					throwable.printStackTrace();
					throw throwable;
				}
			}
		});
	}

	public static void runClientEntrypoints() {
		try {
			for (JsonObject mod : mods()) {
				JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
				// Only client entrypoints are run, whereas Fabric Loader runs main entrypoints
				// before the client ones.
				for (JsonElement entrypoint : array(entrypoints, "client")) {
					((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
				}
			}
		} catch (IOException | ReflectiveOperationException exception) {
			throw new IllegalStateException("Could not run the client entrypoints", exception);
		}
	}

	private static List<JsonObject> mods() throws IOException {
		List<JsonObject> mods = new ArrayList<>();
		for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
			try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				mods.add(JsonParser.parseReader(reader).getAsJsonObject());
			}
		}
		return mods;
	}

	private static Iterable<JsonElement> array(JsonObject object, String name) {
		return object.has(name) ? object.getAsJsonArray(name) : List.of();
	}
}
