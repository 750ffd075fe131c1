// Stand-in for Minecraft's Identifier: a namespace and a path, which the game allows only in lower
// case letters, digits and _ . - (and / in the path).
package net.minecraft;

public final class class_2960 {
	private final String namespace;
	private final String path;

	private class_2960(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	public static class_2960 method_60655(String namespace, String path) {
		if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
			// Throws IllegalArgumentException where Minecraft throws its
			// InvalidIdentifierException.
			throw new IllegalArgumentException("Invalid identifier " + namespace + ":" + path);
		}
		return new class_2960(namespace, path);
	}

	public String method_12836() {
		return namespace;
	}

	public String method_12832() {
		return path;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
	}

	@Override
	public int hashCode() {
		return 31 * namespace.hashCode() + path.hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}
}
