// Stand-in for Minecraft's TextureTickListener: a texture the texture manager ticks.
package net.minecraft;

public interface class_1061 {
	void method_4622();
}
