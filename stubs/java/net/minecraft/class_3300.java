// Stand-in for Minecraft's ResourceManager: resources are assets/<namespace>/<path> on the class path.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class class_3300 {
	public InputStream open(class_2960 id) throws IOException {
		InputStream stream = class_3300.class.getClassLoader().getResourceAsStream("assets/" + id.method_12836() + "/" + id.method_12832());
		if (stream == null) {
			throw new FileNotFoundException(id.toString());
		}
		return stream;
	}
}
