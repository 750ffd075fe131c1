// Stand-in for Minecraft's AbstractTexture: anything the texture manager holds.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
	/**
	 * Frees nothing, unlike Minecraft, which releases the texture's GPU memory here.
	 */
	@Override
	public void close() {
	}
}
