// Stand-in for Minecraft's PlayerEntityRenderer: fills the render state from the avatar. The host's
// own cape motion is not modelled, so the cape angles are left as they are.
package net.minecraft;

public class class_1007 {
	public void method_62604(class_11890 avatar, class_10055 state, float tickDelta) {
		state.field_53520 = avatar instanceof class_742 player ? player.method_52814() : null;
		state.field_53328 = avatar.age + tickDelta;
		state.field_53528 = avatar.method_5628();
	}
}
