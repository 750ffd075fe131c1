/*
 * Replaces the cape model with a hanging chain of thin cloth segments and bends each segment every
 * frame so the lower cloth trails the upper part. createClothCapeLayer supplies the layer
 * definition. addVisibleCustomCapeFlow runs after method_62110 and walks the same children under
 * field_52927, so both methods must agree on CLOTH_SEGMENTS and the "cloth_segment_" prefix.
 * Per-segment flap and sway come from an array supplied by CustomCapeManager and are seeded from
 * state.field_53536 and field_53538.
 */
package com.example.mixin.client;

import com.example.cape.CustomCapeManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_9950;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_9950.class)
public class PlayerCapeModelMixin {
	/**
	 * This value is used both to build the chain and to size and walk the cloth array. Changing it
	 * changes the array length requested, which is twice this value.
	 */
	private static final int CLOTH_SEGMENTS = 16;

	private static final float SEGMENT_HEIGHT = 1.0f;

	@Shadow
	@Final
	private class_630 field_52927;

	/**
	 * HEAD with a set return value stops the original body from running, so this definition fully
	 * replaces it.
	 */
	@Inject(method = "method_62108", at = @At("HEAD"), cancellable = true)
	private static void createClothCapeLayer(CallbackInfoReturnable<class_5607> callback) {
		class_5609 meshDefinition = class_591.method_32028(class_5605.field_27715, false);
		class_5610 root = meshDefinition.method_32111().method_72895();
		class_5610 body = root.method_32116("body");
		class_5610 clothCape = body.method_32117(
				"cape",
				class_5606.method_32108(),
				class_5603.method_32091(0.0f, 3.0f, 2.0f, 0.0f, (float) Math.PI, 0.0f)
		);

		// Each segment hangs from the previous one, forming a chain down the cape
		class_5610 parent = clothCape;
		// Segment 0 sits at field_27701. Each later link is offset by SEGMENT_HEIGHT, the same
		// height as its box, so the links stack end to end. method_32101 receives the segment
		// index, giving each link a different second coordinate.
		for (int segment = 0; segment < CLOTH_SEGMENTS; segment++) {
			parent = parent.method_32117(
					"cloth_segment_" + segment,
					class_5606.method_32108()
							.method_32101(0, segment)
							.method_32099(-5.0f, 0.0f, -1.0f, 10.0f, SEGMENT_HEIGHT, 1.0f, class_5605.field_27715, 1.0f, 1.0f),
					segment == 0 ? class_5603.field_27701 : class_5603.method_32090(0.0f, SEGMENT_HEIGHT, 0.0f)
			);
		}

		// The layer is sized to CustomCapeManager's texture dimensions rather than the original
		// ones.
		callback.setReturnValue(class_5607.method_32110(meshDefinition, CustomCapeManager.TEXTURE_WIDTH, CustomCapeManager.TEXTURE_HEIGHT));
	}

	@Inject(method = "method_62110", at = @At("TAIL"))
	private void addVisibleCustomCapeFlow(class_10055 state, CallbackInfo info) {
		if (!CustomCapeManager.getInstance().isCapePhysicsEnabled()) {
			return;
		}

		if (state.field_53520.comp_1627() == null) {
			return;
		}

		class_2960 capeTexture = state.field_53520.comp_1627().comp_3627();
		// Vanilla capes keep their rigid pose; only dynamic capes from this mod get segment
		// bending.
		if (!"modid".equals(capeTexture.method_12836()) || !capeTexture.method_12832().startsWith("dynamic_capes/")) {
			return;
		}

		// Two values (flap, sway) per segment
		float[] cloth = CustomCapeManager.getInstance().getCapeClothState(state.field_53528, CLOTH_SEGMENTS * 2);
		float time = state.field_53328;
		float prevFlap = state.field_53536;
		float prevSway = state.field_53538;
		class_630 current = this.field_52927;

		for (int segment = 0; segment < CLOTH_SEGMENTS; segment++) {
			String name = "cloth_segment_" + segment;
			// If the model lacks the chain, walking stops here, and segments already visited keep
			// the angles just set.
			if (!current.method_41919(name)) {
				return;
			}
			current = current.method_32086(name);

			// Weight runs from 0 at the top to 1 at the bottom, so followRate falls from 0.5 to
			// 0.28. Segment 0 gets no flutter or ripple, only the lag term.
			float weight = segment / (float) (CLOTH_SEGMENTS - 1);
			float followRate = 0.5f - weight * 0.22f;
			int flapIndex = segment * 2;
			int swayIndex = segment * 2 + 1;

			// Each segment lags behind the one above it
			cloth[flapIndex] += (prevFlap - cloth[flapIndex]) * followRate;
			cloth[swayIndex] += (prevSway - cloth[swayIndex]) * followRate;
			prevFlap = cloth[flapIndex];
			prevSway = cloth[swayIndex];

			float flutter = class_3532.method_15374(time * 0.6f - segment * 0.6f) * 4.0f * weight;
			float ripple = class_3532.method_15374(time * 0.45f - segment * 0.5f) * 2.5f * weight;
			// Only the difference from the whole cape's angle, plus the wave, bends each link,
			// held to ±6 for flap and ±4 for sway.
			float extraFlap = class_3532.method_15363((cloth[flapIndex] - state.field_53536) * 0.15f + flutter, -6.0f, 6.0f);
			float extraSway = class_3532.method_15363((cloth[swayIndex] - state.field_53538) * 0.12f + ripple, -4.0f, 4.0f);
			// Degrees are converted to radians, so 6 degrees becomes about 0.105.
			current.field_3654 = extraFlap * (float) (Math.PI / 180.0);
			current.field_3674 = extraSway * (float) (Math.PI / 180.0);
		}
	}
}
