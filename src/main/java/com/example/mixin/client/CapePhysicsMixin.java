/*
 * Adds motion to custom capes once the target's method_62604 has finished filling its state. It
 * works only for textures in namespace "modid" whose path starts with "dynamic_capes/". From time,
 * speed, vertical motion, turning and sprinting it builds flap, lean and sway targets, then eases
 * state.field_53536, field_53537 and field_53538 toward them. Because it injects at TAIL, it
 * overwrites whatever the original method stored there.
 */
package com.example.mixin.client;

import com.example.cape.CustomCapeManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public class CapePhysicsMixin {
	@Inject(method = "method_62604", at = @At("TAIL"))
	private void addCustomCapeFlow(class_11890 avatar, class_10055 state, float tickDelta, CallbackInfo info) {
		if (!CustomCapeManager.getInstance().isCapePhysicsEnabled()) {
			return;
		}

		// With no cape in the state there is nothing to animate, so the original values are left
		// as they are.
		class_12079.class_12081 cape = state.field_53520.comp_1627();
		if (cape == null) {
			return;
		}

		class_2960 capeTexture = cape.comp_3627();
		if (!"modid".equals(capeTexture.method_12836()) || !capeTexture.method_12832().startsWith("dynamic_capes/")) {
			return;
		}

		// Adding method_5628() scaled by 0.37 shifts the wave phase per avatar, so two avatars at
		// the same time value do not flutter in step.
		float time = state.field_53328 + avatar.method_5628() * 0.37f;
		float velocity = (float) avatar.method_18798().method_37267();
		// Speed is scaled by 18 and held to 0..32, so a velocity length of 1.0 gives 18.
		float speedFactor = class_3532.method_15363(velocity * 18.0f, 0.0f, 32.0f);
		// Only downward motion adds here: field_1351 of -0.4 gives fallFactor 2.0 and riseFactor
		// 0, so gravity becomes 8. Upward 0.4 gives riseFactor -1.0 and gravity 5.
		float fallFactor = Math.max(0.0f, (float) -avatar.method_18798().field_1351 * 5.0f);
		float riseFactor = Math.min(0.0f, (float) -avatar.method_18798().field_1351 * 2.5f);
		// A difference of 10 between method_36454() and field_5982 yields a turnDrag of -18,
		// capped at ±40.
		float turnDrag = class_3532.method_15363(class_3532.method_15393(avatar.method_36454() - avatar.field_5982) * -1.8f, -40.0f, 40.0f);
		float sprintBoost = avatar.method_5624() ? 1.35f : 1.0f;

		float primaryFlutter = class_3532.method_15374(time * 0.32f) * 5.5f;
		float secondaryFlutter = class_3532.method_15374(time * 1.1f) * 2.8f;
		float tertiaryFlutter = class_3532.method_15374(time * 0.18f) * 3.2f;
		float wind = class_3532.method_15374(time * 0.12f) * 4.0f + class_3532.method_15374(time * 0.47f) * 2.0f;
		float sway = class_3532.method_15374(time * 0.19f) * 6.5f;
		float twist = class_3532.method_15362(time * 0.25f) * 3.5f;

		float gravity = 6.0f + fallFactor + riseFactor;
		// The sprint multiplier scales the whole sum, including gravity, before the -25..90 bound.
		// The easing below reuses that same bound.
		float targetFlap = class_3532.method_15363((primaryFlutter + secondaryFlutter + tertiaryFlutter + wind + speedFactor * 1.8f + gravity) * sprintBoost, -25.0f, 90.0f);
		float targetLean = class_3532.method_15363(8.0f + speedFactor * 1.05f + class_3532.method_15374(time * 0.14f) * 5.5f + fallFactor * 0.3f, 0.0f, 200.0f);
		float targetSway = class_3532.method_15363(sway * 1.8f + twist + class_3532.method_15374(time * 0.58f) * 4.0f + speedFactor * 0.6f + turnDrag, -65.0f, 65.0f);

		// Ease the cape angles towards the targets instead of snapping
		state.field_53536 = class_3532.method_15363(state.field_53536 * 0.7f + targetFlap * 0.3f, -25.0f, 90.0f);
		state.field_53537 = class_3532.method_15363(state.field_53537 * 0.7f + targetLean * 0.3f, 0.0f, 200.0f);
		// Sway uses 0.72/0.28, so it follows its target slightly more slowly than flap and lean
		// do.
		state.field_53538 = class_3532.method_15363(state.field_53538 * 0.72f + targetSway * 0.28f, -65.0f, 65.0f);
	}
}
