/*
 * Overrides the value returned by the target's method_52814, but only for the instance equal to
 * class_310.method_1551().field_1724 and only when CustomCapeManager has a selected cape. In every
 * other case the original value passes through unchanged.
 */
package com.example.mixin.client;

import com.example.cape.CustomCapeManager;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12079;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_742.class)
public class ExampleClientMixin {
	@Inject(method = "method_52814", at = @At("RETURN"), cancellable = true)
	private void useCustomCape(CallbackInfoReturnable<class_8685> callback) {
		class_310 minecraft = class_310.method_1551();
		// The cast to Object is needed because the mixin class is not the target type at compile
		// time, so a direct comparison with field_1724 would not compile.
		if ((Object) this != minecraft.field_1724) {
			return;
		}

		Optional<class_12079.class_10726> capeTexture = CustomCapeManager.getInstance().getSelectedCapeTexture(minecraft);
		if (capeTexture.isEmpty()) {
			return;
		}

		Optional<class_12079.class_10726> elytraTexture = CustomCapeManager.getInstance().getSelectedElytraTexture(minecraft);
		// The first and last slots are left empty. The cape slot always holds the selected
		// texture, and the elytra slot may itself be empty. method_74883 combines this with the
		// original return value.
		callback.setReturnValue(callback.getReturnValue().method_74883(new class_8685.class_11892(Optional.empty(), Optional.of(capeTexture.get()), elytraTexture, Optional.empty())));
	}
}
