/*
 * Settings screen for CustomCapeManager's cape-physics flag. One button flips the flag and
 * relabels itself from the new value, and the other calls method_25419, which puts back the screen
 * this one was opened over.
 */
package com.example.cape;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

@Environment(EnvType.CLIENT)
public class CustomCapeConfigScreen extends class_437 {
	private final class_437 parent;
	private final CustomCapeManager capeManager = CustomCapeManager.getInstance();

	public CustomCapeConfigScreen(class_437 parent) {
		super(class_2561.method_43471("screen.modid.custom_capes.config"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		// Both buttons are 200 wide and centred; this row starts 24 above the middle and the next
		// starts 4 below it, leaving 8 between the 20-high rows.
		this.method_37063(class_4185.method_46430(physicsLabel(), button -> {
			this.capeManager.setCapePhysicsEnabled(!this.capeManager.isCapePhysicsEnabled());
			// Built after the toggle, so it names the state just set.
			button.method_25355(physicsLabel());
		}).method_46434(this.field_22789 / 2 - 100, this.field_22790 / 2 - 24, 200, 20).method_46431());
		this.method_37063(class_4185.method_46430(class_5244.field_24334, button -> this.method_25419())
				.method_46434(this.field_22789 / 2 - 100, this.field_22790 / 2 + 4, 200, 20)
				.method_46431());
	}

	@Override
	public void method_25419() {
		this.field_22787.method_1507(this.parent);
	}

	private class_2561 physicsLabel() {
		return class_2561.method_43471(this.capeManager.isCapePhysicsEnabled() ? "screen.modid.custom_capes.physics.on" : "screen.modid.custom_capes.physics.off");
	}
}
