// Stand-in for Minecraft's PlayerSkin: body, cape and elytra textures, and a patch that replaces them.
package net.minecraft;

import java.util.Optional;

public record class_8685(class_12079.class_12081 body, class_12079.class_12081 comp_1627, class_12079.class_12081 elytra, boolean slim) {
	public class_8685 method_74883(class_11892 patch) {
		return new class_8685(pick(patch.body(), body), pick(patch.cape(), comp_1627), pick(patch.elytra(), elytra), patch.slim().orElse(slim));
	}

	private static class_12079.class_12081 pick(Optional<class_12079.class_10726> replacement, class_12079.class_12081 current) {
		return replacement.isPresent() ? replacement.get() : current;
	}

	public record class_11892(Optional<class_12079.class_10726> body, Optional<class_12079.class_10726> cape, Optional<class_12079.class_10726> elytra, Optional<Boolean> slim) {
	}
}
