// Stand-in for Minecraft's MinecraftClient: the run directory, the local player, the open screen,
// the texture and resource managers, and the client thread's task queue and tick.
package net.minecraft;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.impl.StandInLoader;

public class class_310 {
	private static class_310 instance;
	public final File field_1697;
	public class_746 field_1724;
	public class_437 field_1755;
	public final int scaledWidth = 960;
	public final int scaledHeight = 540;
	public final class_327 textRenderer = new class_327();
	private final class_1060 textureManager = new class_1060();
	private final class_3300 resourceManager = new class_3300();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	public class_310(File runDirectory) {
		instance = this;
		this.field_1697 = runDirectory;
		StandInLoader.runClientEntrypoints();
	}

	public static class_310 method_1551() {
		return instance;
	}

	public class_1060 method_1531() {
		return textureManager;
	}

	public class_3300 method_1478() {
		return resourceManager;
	}

	/**
	 * A null screen just leaves none open; the game puts up its title screen instead when no world
	 * is loaded.
	 */
	public void method_1507(class_437 screen) {
		field_1755 = screen;
		if (screen != null) {
			screen.init(this, scaledWidth, scaledHeight);
		}
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	public void tick() {
		for (Runnable task; (task = tasks.poll()) != null; ) {
			task.run();
		}
		if (field_1724 != null) {
			field_1724.age++;
		}
		textureManager.tick();
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}
}
