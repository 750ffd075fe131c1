// Stand-in for Minecraft's KeyBinding: each press of its key makes method_1436 true once.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
	private static final List<class_304> ALL = new CopyOnWriteArrayList<>();
	private final int code;
	private int timesPressed;

	/**
	 * Keeps only the key code; translation key, input type and category are ignored.
	 */
	public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
		this.code = code;
		ALL.add(this);
	}

	public static void onKeyPressed(int code) {
		for (class_304 binding : ALL) {
			if (binding.code == code) {
				binding.timesPressed++;
			}
		}
	}

	public boolean method_1436() {
		if (timesPressed == 0) {
			return false;
		}
		timesPressed--;
		return true;
	}

	public record class_11900(String id) {
		public static final class_11900 field_62556 = new class_11900("misc");
	}
}
