/*
 * Patterns for generated capes: each constant maps a face pixel (x, y) to either the primary or
 * the accent colour it is given, so a face is filled by calling colorAt once per pixel.
 */
package com.example.cape;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum CapePattern {
	SOLID {
		@Override
		public int colorAt(int x, int y, int primaryColor, int accentColor) {
			return primaryColor;
		}
	},
	STRIPES {
		@Override
		public int colorAt(int x, int y, int primaryColor, int accentColor) {
			// Rows pair up: y 0 and 1 primary, 2 and 3 accent, 4 and 5 primary.
			return y / 2 % 2 == 0 ? primaryColor : accentColor;
		}
	},
	CHECKER {
		@Override
		public int colorAt(int x, int y, int primaryColor, int accentColor) {
			return (x + y) % 2 == 0 ? primaryColor : accentColor;
		}
	},
	BORDER {
		@Override
		public int colorAt(int x, int y, int primaryColor, int accentColor) {
			boolean edge = x == 0 || y == 0 || x == CustomCapeManager.CAPE_FACE_WIDTH - 1 || y == CustomCapeManager.CAPE_FACE_HEIGHT - 1;
			return edge ? accentColor : primaryColor;
		}
	};

	public abstract int colorAt(int x, int y, int primaryColor, int accentColor);
}
