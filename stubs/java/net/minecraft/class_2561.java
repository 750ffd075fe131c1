// Stand-in for Minecraft's Text: literal or translated. A key "kind.<namespace>.name" is looked up
// in the mod's assets/<namespace>/lang/en_us.json; a missing key shows as itself.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;

public final class class_2561 {
	private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();
	private final String key;
	private final Object[] arguments;
	private final boolean literal;

	private class_2561(String key, Object[] arguments, boolean literal) {
		this.key = key;
		this.arguments = arguments;
		this.literal = literal;
	}

	public static class_2561 method_43471(String key) {
		return new class_2561(key, new Object[0], false);
	}

	public static class_2561 method_43469(String key, Object... arguments) {
		return new class_2561(key, arguments, false);
	}

	public static class_2561 method_43470(String text) {
		return new class_2561(text, new Object[0], true);
	}

	public String getString() {
		if (literal) {
			return key;
		}
		String[] parts = key.split("\\.");
		// Only keys of three or more parts are translated, from the language file of their second
		// part; the game looks any key up in one table of all namespaces.
		String template = parts.length < 3 ? key : language(parts[1]).getOrDefault(key, key);
		return String.format(Locale.ROOT, template, arguments);
	}

	@Override
	public String toString() {
		return getString();
	}

	@SuppressWarnings("unchecked")
	private static synchronized Map<String, String> language(String namespace) {
		return LANGUAGES.computeIfAbsent(namespace, ignored -> {
			try (InputStream stream = class_2561.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
				return stream == null ? Map.of() : new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), Map.class);
			} catch (IOException exception) {
				return Map.of();
			}
		});
	}
}
