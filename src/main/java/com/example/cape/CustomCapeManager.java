/*
 * Manages client-side custom capes stored as PNG files in a custom-capes folder. It lists them,
 * remembers one selection and a physics flag in a properties file, and turns the selected file
 * into cape and elytra textures registered under generated ids when they are asked for. New capes
 * come from generated patterns, painted pixel grids, imported images or GIFs, and createCapeImage
 * lays each one out as a 64x32 image with a 10x16 face. One shared instance holds all state.
 * initialize sets the folder, and the save and import paths call it themselves if it has not run;
 * textures are rebuilt only when upload markers, which select resets, no longer match the
 * selection.
 */
package com.example.cape;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class CustomCapeManager {
       /**
        * Every image built by createCapeImage or normalizeImportedCape has this 64x32 size. The
        * face is the 10x16 block drawn at (1,1) and drawn again, mirrored, at (12,1).
        */
       public static final int TEXTURE_WIDTH = 64;
       public static final int TEXTURE_HEIGHT = 32;
       public static final int CAPE_FACE_WIDTH = 10;
       public static final int CAPE_FACE_HEIGHT = 16;

	private static final String MOD_ID = "modid";
	private static final String CONFIG_FILE = "custom-capes.properties";
	private static final CustomCapeManager INSTANCE = new CustomCapeManager();
       /**
        * Base image for buildElytraTexture: its pixels are copied, and its alpha decides which
        * wing pixels take cape colours.
        */
       private static final class_2960 VANILLA_ELYTRA_TEXTURE = class_2960.method_60655("minecraft", "textures/entity/equipment/wings/elytra.png");

	/**
	 * Rebuilt by reload from the folder's .png files in file-name order. Selection lookups search
	 * it by file name.
	 */
	private final List<CapeEntry> capes = new ArrayList<>();
	/**
	 * Per-entity float arrays keyed by entity id. getCapeClothState hands them out, and they are
	 * dropped when physics is switched off.
	 */
	private final Map<Integer, float[]> capeClothStates = new HashMap<>();

	private Path capeDirectory;
	private Path configPath;
	/**
	 * An empty string means no cape is selected. It is persisted under the key selected.
	 */
	private String selectedFileName = "";
	private class_2960 selectedTextureId;
	private class_2960 selectedElytraTextureId;
	/**
	 * Name of the file whose cape texture is registered under selectedTextureId; a mismatch with
	 * selectedFileName forces a rebuild. uploadedElytraFileName does the same for the elytra
	 * texture.
	 */
	private String uploadedFileName = "";
	private String uploadedElytraFileName = "";
	private boolean capePhysicsEnabled = true;

	private CustomCapeManager() {
	}

	public static CustomCapeManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Settings are loaded before reload so that reload can check the saved selection against the
	 * files present. Failures are only printed, so the manager keeps whatever state it had
	 * reached.
	 */
	public void initialize(class_310 client) {
		capeDirectory = client.field_1697.toPath().resolve("custom-capes");
		configPath = capeDirectory.resolve(CONFIG_FILE);

		try {
			Files.createDirectories(capeDirectory);
			loadConfig();
			reload();
		} catch (IOException exception) {
			System.err.println("Custom Capes could not initialize: " + exception.getMessage());
		}
	}

	/**
	 * Only direct entries whose names end in .png, in any letter case, are kept, so the config
	 * file and the _frames folders never become entries. A saved selection whose file has gone is
	 * cleared and written back.
	 */
	public void reload() throws IOException {
		capes.clear();
		if (capeDirectory == null) {
			return;
		}

		try (Stream<Path> stream = Files.list(capeDirectory)) {
			stream
					.filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
					.sorted(Comparator.comparing(path -> path.getFileName().toString()))
					.map(this::toCapeEntry)
					.forEach(capes::add);
		}

		if (!selectedFileName.isBlank() && capes.stream().noneMatch(cape -> cape.fileName().equals(selectedFileName))) {
			selectedFileName = "";
			saveConfigQuietly();
		}
	}

	/**
	 * Returns an unmodifiable copy, so callers cannot change the manager's list and later reloads
	 * do not change what they hold.
	 */
	public List<CapeEntry> getCapes() {
		return List.copyOf(capes);
	}

	/**
	 * Searches the list from the last reload, so a file added since then is not found until reload
	 * runs.
	 */
	public Optional<CapeEntry> getSelectedCape() {
		return capes.stream().filter(cape -> cape.fileName().equals(selectedFileName)).findFirst();
	}

	/**
	 * The texture is built only when the selected file differs from the one last uploaded; later
	 * calls reuse selectedTextureId. The id path is the sanitized name without extension, e.g. My
	 * Cape.png gives dynamic_capes/my_cape. If a _frames folder holds frames, the first frame
	 * seeds the image instead of the main file, and more than one frame makes the texture
	 * animated.
	 */
	public Optional<class_12079.class_10726> getSelectedCapeTexture(class_310 client) {
		if (selectedFileName.isBlank()) {
			return Optional.empty();
		}

		CapeEntry cape = getSelectedCape().orElse(null);
		if (cape == null || !Files.isRegularFile(cape.path())) {
			return Optional.empty();
		}

		try {
			if (!selectedFileName.equals(uploadedFileName)) {
				selectedTextureId = class_2960.method_60655(MOD_ID, "dynamic_capes/" + sanitizeName(stripExtension(selectedFileName)));
				List<Path> animationFrames = getAnimationFrames(cape);
				try (InputStream inputStream = Files.newInputStream(animationFrames.isEmpty() ? cape.path() : animationFrames.get(0))) {
				       class_1011 image = class_1011.method_4309(inputStream);
				       // ensureElytraRegion writes up to x 45 and y 21, so a smaller image is first laid
				       // out as a cape, as an import of that size would be.
				       if (image.method_4307() < 46 || image.method_4323() < 22) {
					       // The undersized original is closed once normalizeImportedCape has
					       // copied its pixels into a new 64x32 image.
					       try (class_1011 small = image) {
						       image = normalizeImportedCape(small);
					       }
				       }
				       // Clears the elytra area and redraws it from the face at (1,1), so whatever
				       // an imported file held there is replaced.
				       ensureElytraRegion(image);
				       if (animationFrames.size() > 1) {
					       client.method_1531().method_4616(
						       selectedTextureId,
						       new AnimatedCapeTexture("Animated custom cape " + cape.displayName(), animationFrames, image));
				       } else {
					       client.method_1531().method_4616(
						       selectedTextureId,
						       new class_1043(() -> "Custom cape " + cape.displayName(), image));
				       }
				}
				// The marker is set only after the texture is registered. A failed read leaves it
				// unchanged, so the next call tries again.
				uploadedFileName = selectedFileName;
			}
			return Optional.of(new class_12079.class_10726(selectedTextureId, selectedTextureId));
		} catch (IOException exception) {
			System.err.println("Custom Capes could not upload cape " + cape.fileName() + ": " + exception.getMessage());
			return Optional.empty();
		}
	}

	/**
	 * Null becomes empty. Both upload markers are cleared even when the same name is chosen again,
	 * so a file rewritten under the same name gets its textures rebuilt on the next request.
	 */
	public void select(String fileName) {
		selectedFileName = fileName == null ? "" : fileName;
		uploadedFileName = "";
		uploadedElytraFileName = "";
		saveConfigQuietly();
	}

       /**
        * Uses the same caching scheme as getSelectedCapeTexture, with its own marker and an id
        * under dynamic_capes/elytra/. The cape face always comes from the main file, not from the
        * frames, and is painted onto a copy of the vanilla elytra texture opened through the
        * client.
        */
       public Optional<class_12079.class_10726> getSelectedElytraTexture(class_310 client) {
	       if (selectedFileName.isBlank()) {
		       return Optional.empty();
	       }

	       CapeEntry cape = getSelectedCape().orElse(null);
	       if (cape == null || !Files.isRegularFile(cape.path())) {
		       return Optional.empty();
	       }

	       try {
		       if (!selectedFileName.equals(uploadedElytraFileName)) {
			       selectedElytraTextureId = class_2960.method_60655(MOD_ID, "dynamic_capes/elytra/" + sanitizeName(stripExtension(selectedFileName)));
			       int[][] capePixels = loadCapeFace(cape);
			       List<Path> animationFrames = getAnimationFrames(cape);
			       try (InputStream elytraStream = client.method_1478().open(VANILLA_ELYTRA_TEXTURE);
				    class_1011 vanillaElytra = class_1011.method_4309(elytraStream)) {
				       class_1011 firstFrame = buildElytraTexture(vanillaElytra, capePixels);
				       if (animationFrames.size() > 1) {
					       client.method_1531().method_4616(
						       selectedElytraTextureId,
						       new AnimatedElytraTexture("Animated elytra " + cape.displayName(), animationFrames, firstFrame, vanillaElytra));
				       } else {
					       client.method_1531().method_4616(
						       selectedElytraTextureId,
						       new class_1043(() -> "Custom elytra " + cape.displayName(), firstFrame));
				       }
			       }
			       uploadedElytraFileName = selectedFileName;
		       }
		       return Optional.of(new class_12079.class_10726(selectedElytraTextureId, selectedElytraTextureId));
	       } catch (IOException exception) {
		       System.err.println("Custom Capes could not build elytra texture: " + exception.getMessage());
		       return Optional.empty();
	       }
       }

       /**
        * Copies every pixel of the vanilla image into a new image of the same size. It then paints
        * the cape over two wing faces starting at x 24 and x 36, both at y 2, with the second one
        * mirrored. The vanilla image is left unchanged.
        */
       static class_1011 buildElytraTexture(class_1011 vanilla, int[][] capePixels) {
               class_1011 result = new class_1011(vanilla.method_4307(), vanilla.method_4323(), true);
               for (int y = 0; y < vanilla.method_4323(); y++) {
                       for (int x = 0; x < vanilla.method_4307(); x++) {
                               result.method_61941(x, y, vanilla.method_61940(x, y));
                       }
               }

               paintCapeOntoWingFace(result, capePixels, 24, 2, false);
               paintCapeOntoWingFace(result, capePixels, 36, 2, true);
               return result;
       }

	/**
	 * Stretches the 16-row face over 20 rows with srcY = y*16/20. Rows 0 and 1 both read face row
	 * 0, row 5 reads row 4 and row 19 reads row 15. Fully transparent wing pixels are left alone;
	 * the others keep the wing's alpha but take the cape's red, green and blue, so the wing
	 * outline survives. The image must be at least startX+10 wide and startY+20 tall.
	 */
	static void paintCapeOntoWingFace(class_1011 image, int[][] capePixels, int startX, int startY, boolean mirror) {
		final int WING_H = 20;
		for (int y = 0; y < WING_H; y++) {
			int srcY = Math.min(y * CAPE_FACE_HEIGHT / WING_H, CAPE_FACE_HEIGHT - 1);
			for (int x = 0; x < CAPE_FACE_WIDTH; x++) {
				int vanillaPixel = image.method_61940(startX + x, startY + y);
				int alpha = (vanillaPixel >> 24) & 0xFF;
				if (alpha == 0) continue;
				int srcX = mirror ? (CAPE_FACE_WIDTH - 1 - x) : x;
				int cape = capePixels[srcY][srcX];
				image.method_61941(startX + x, startY + y, (alpha << 24) | (cape & 0x00FFFFFF));
			}
		}
	}

	public void clearSelection() {
		select("");
	}

	/**
	 * Fills a 16x10 grid, rows first, from the pattern and saves it through savePaintedCape, so it
	 * gets the same naming, saving and selection.
	 */
	public CapeEntry saveGeneratedCape(String requestedName, int primaryColor, int accentColor, CapePattern pattern)
			throws IOException {
              int[][] pixels = new int[CAPE_FACE_HEIGHT][CAPE_FACE_WIDTH];
              for (int y = 0; y < CAPE_FACE_HEIGHT; y++) {
                      for (int x = 0; x < CAPE_FACE_WIDTH; x++) {
                              pixels[y][x] = pattern.colorAt(x, y, primaryColor, accentColor);
                      }
              }
              return savePaintedCape(requestedName, pixels);
       }

       /**
        * Blank names fall back to custom-cape, and a name already taken gets a numeric suffix.
        * reload runs before the entry is built and selected so that getCapes includes the new
        * file. pixels is indexed [row][column] and must be at least 16 by 10, because
        * createCapeImage reads every cell.
        */
       public CapeEntry savePaintedCape(String requestedName, int[][] pixels) throws IOException {
	       if (capeDirectory == null) {
		       initialize(class_310.method_1551());
	       }

	       Files.createDirectories(capeDirectory);
	String baseName = sanitizeName(requestedName.isBlank() ? "custom-cape" : requestedName);
	Path target = uniqueCapePath(baseName);

	try (class_1011 image = createCapeImage(pixels)) {
		image.method_4314(target);
	}

	reload();
	CapeEntry entry = toCapeEntry(target);
	select(entry.fileName());
	return entry;
       }

       /**
        * The first frame is also saved as the main file, which gives the cape its name, its still
        * look and the face used for the elytra. Frames go to a name_frames folder as
        * frame_000.png, frame_001.png and so on. The three-digit padding keeps name order equal to
        * frame order up to index 999, which getAnimationFrames relies on. Selecting again after
        * the frames are written clears the upload markers, so a texture built before the frames
        * existed is rebuilt.
        */
       public CapeEntry saveAnimatedCape(String requestedName, List<int[][]> frames) throws IOException {
	       if (frames.isEmpty()) {
		       throw new IOException("Animation needs at least one frame");
	       }
	       CapeEntry entry = savePaintedCape(requestedName, frames.get(0));
	       Path frameDirectory = animationDirectory(entry);
	       Files.createDirectories(frameDirectory);
	       for (int i = 0; i < frames.size(); i++) {
		       try (class_1011 image = createCapeImage(frames.get(i))) {
			       image.method_4314(frameDirectory.resolve(String.format(Locale.ROOT, "frame_%03d.png", i)));
		       }
	       }
	       select(entry.fileName());
	       return entry;
       }

       /**
        * Relative text is resolved inside the cape folder, so the folder must be set before
        * resolveImportPath runs; that is why initialize is called here as well.
        */
       public CapeEntry importCapeTexture(String requestedName, String fileNameOrPath) throws IOException {
	       if (capeDirectory == null) {
		       initialize(class_310.method_1551());
	       }
	       return importCapeTexture(requestedName, resolveImportPath(fileNameOrPath));
       }

       /**
        * Files ending in .gif, in any case, go to importAnimatedGif. Any other file is decoded as
        * one image, normalized to the 64x32 layout, saved under a unique name and selected.
        * Without a requested name, the source file name minus its extension is used.
        */
       public CapeEntry importCapeTexture(String requestedName, Path source) throws IOException {
	       if (capeDirectory == null) {
		       initialize(class_310.method_1551());
	       }
	if (!Files.isRegularFile(source)) {
		throw new IOException("Image file not found");
	}
	if (source.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".gif")) {
		return importAnimatedGif(requestedName, source);
	}

	       Files.createDirectories(capeDirectory);
	String baseName = sanitizeName(requestedName.isBlank() ? stripExtension(source.getFileName().toString()) : requestedName);
	Path target = uniqueCapePath(baseName);

	try (InputStream inputStream = Files.newInputStream(source);
		     class_1011 imported = class_1011.method_4309(inputStream);
		     class_1011 normalized = normalizeImportedCape(imported)) {
			normalized.method_4314(target);
		}

		reload();
		CapeEntry entry = toCapeEntry(target);
		select(entry.fileName());
		return entry;
	}

	/**
	 * Uses the first GIF reader that ImageIO offers. getNumImages(true) scans the whole stream to
	 * count frames. Each frame is averaged down to the 10x16 face through BufferedImage.getRGB,
	 * which returns ARGB in the default colour model. The reader is disposed even when decoding
	 * fails.
	 */
	private CapeEntry importAnimatedGif(String requestedName, Path source) throws IOException {
		java.util.Iterator<javax.imageio.ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
		if (!readers.hasNext()) {
			throw new IOException("No GIF decoder available");
		}
		List<int[][]> frames = new ArrayList<>();
		javax.imageio.ImageReader reader = readers.next();
		try (javax.imageio.stream.ImageInputStream inputStream = ImageIO.createImageInputStream(source.toFile())) {
			reader.setInput(inputStream);
			int frameCount = reader.getNumImages(true);
			for (int i = 0; i < frameCount; i++) {
				BufferedImage frame = reader.read(i);
				frames.add(scaleToCapeFace(frame.getWidth(), frame.getHeight(), frame::getRGB));
			}
		} finally {
			reader.dispose();
		}
		if (frames.isEmpty()) {
			throw new IOException("GIF has no frames");
		}
		String name = requestedName.isBlank() ? stripExtension(source.getFileName().toString()) : requestedName;
		return saveAnimatedCape(name, frames);
	}

       /**
        * Does nothing when the selected name is not in the list. Otherwise it removes the frames
        * folder too, then clears the selection, which saves the config, and reloads the list.
        */
       public void deleteSelected() throws IOException {
	       CapeEntry cape = getSelectedCape().orElse(null);
	       if (cape == null) {
		       return;
	       }

	       Files.deleteIfExists(cape.path());
	       deleteAnimationFrames(cape);
	       clearSelection();
	       reload();
       }

       /**
        * Reads the front face from (1,1) to (10,16) of the file. A face pixel that falls outside a
        * smaller image becomes opaque white, so a 5x5 file gives its inner 4x4 block at the top
        * left and white elsewhere.
        */
       public int[][] loadCapeFace(CapeEntry cape) throws IOException {
	       int[][] pixels = new int[CAPE_FACE_HEIGHT][CAPE_FACE_WIDTH];
	       try (InputStream inputStream = Files.newInputStream(cape.path());
		    class_1011 image = class_1011.method_4309(inputStream)) {
		       for (int y = 0; y < CAPE_FACE_HEIGHT; y++) {
			       for (int x = 0; x < CAPE_FACE_WIDTH; x++) {
				       if (image.method_4307() > x + 1 && image.method_4323() > y + 1) {
					       pixels[y][x] = image.method_61940(x + 1, y + 1);
				       } else {
					       pixels[y][x] = 0xFFFFFFFF;
				       }
			       }
		       }
	       }
	       return pixels;
       }

	public boolean isCapePhysicsEnabled() {
		return capePhysicsEnabled;
	}

	/**
	 * The flag is saved at once. Turning physics off also drops every stored cloth state, so
	 * turning it on again starts each entity from new zeroed arrays.
	 */
	public void setCapePhysicsEnabled(boolean capePhysicsEnabled) {
		this.capePhysicsEnabled = capePhysicsEnabled;
		saveConfigQuietly();
		if (!capePhysicsEnabled) {
			capeClothStates.clear();
		}
	}

	/**
	 * Returns the stored array itself, not a copy, so callers update it in place across frames. A
	 * missing entry, or one of a different length, is replaced by a zero-filled array of the
	 * requested size.
	 */
	public float[] getCapeClothState(int entityId, int size) {
		float[] state = capeClothStates.get(entityId);
		if (state == null || state.length != size) {
			state = new float[size];
			capeClothStates.put(entityId, state);
		}
		return state;
	}

       /**
        * Uses the same pattern fill as saveGeneratedCape but returns the image without saving it;
        * the caller must close it.
        */
       public static class_1011 createCapeImage(int primaryColor, int accentColor, CapePattern pattern) {
               int[][] pixels = new int[CAPE_FACE_HEIGHT][CAPE_FACE_WIDTH];
               for (int y = 0; y < CAPE_FACE_HEIGHT; y++) {
                       for (int x = 0; x < CAPE_FACE_WIDTH; x++) {
                               pixels[y][x] = pattern.colorAt(x, y, primaryColor, accentColor);
                       }
               }
               return createCapeImage(pixels);
       }

       /**
        * Lays a 10x16 face into a new 64x32 image. The front goes at (1,1) and the mirrored back
        * at (12,1). Columns 0 and 11 take the face's top-left and top-right colours, and row 0
        * takes the same two colours across x 1 to 10 and x 11 to 20. The elytra area is then drawn
        * from the same face.
        */
       public static class_1011 createCapeImage(int[][] pixels) {
               class_1011 image = new class_1011(TEXTURE_WIDTH, TEXTURE_HEIGHT, true);

               fillCapeFace(image, pixels, 1, 1, false);
               fillCapeFace(image, pixels, 12, 1, true);

               fillSolid(image, 0, 1, 1, CAPE_FACE_HEIGHT, edgeColor(pixels, 0, 0));
               fillSolid(image, 11, 1, 1, CAPE_FACE_HEIGHT, edgeColor(pixels, 9, 0));
               fillSolid(image, 1, 0, CAPE_FACE_WIDTH, 1, edgeColor(pixels, 0, 0));
               fillSolid(image, 11, 0, CAPE_FACE_WIDTH, 1, edgeColor(pixels, 9, 0));

               fillElytraRegion(image, pixels);
               return image;
       }

	/**
	 * Clears the block from x 22 to 45 and y 0 to 21 to transparent, rereads the face from (1,1)
	 * and redraws the elytra area from it. The image must be at least 46 by 22.
	 */
	static void ensureElytraRegion(class_1011 image) {
		for (int y = 0; y < 22; y++) {
			for (int x = 0; x < 24; x++) {
				image.method_61941(22 + x, y, 0x00000000);
			}
		}
		int[][] pixels = new int[CAPE_FACE_HEIGHT][CAPE_FACE_WIDTH];
		for (int y = 0; y < CAPE_FACE_HEIGHT; y++) {
			for (int x = 0; x < CAPE_FACE_WIDTH; x++) {
				pixels[y][x] = image.method_61940(x + 1, y + 1);
			}
		}
		fillElytraRegion(image, pixels);
	}

	/**
	 * Draws the face, stretched from 16 to 20 rows as in paintCapeOntoWingFace, at x 36 to 45 from
	 * y 2. Each row's first colour is repeated in columns 22 and 23, and its last colour in
	 * columns 34 and 35. Rows 0 and 1 then take the face's top row at x 24 to 33 and its bottom
	 * row at x 34 to 43. Unlike the wing painting, alpha comes from the face itself.
	 */
	private static void fillElytraRegion(class_1011 image, int[][] pixels) {
		final int WING_H = 20;
		for (int y = 0; y < WING_H; y++) {
			int srcY = Math.min(y * CAPE_FACE_HEIGHT / WING_H, CAPE_FACE_HEIGHT - 1);
			for (int x = 0; x < CAPE_FACE_WIDTH; x++) {
				image.method_61941(36 + x, 2 + y, pixels[srcY][x]);
			}
			int leftEdge = pixels[srcY][0];
			int rightEdge = pixels[srcY][CAPE_FACE_WIDTH - 1];
			image.method_61941(22, 2 + y, leftEdge);
			image.method_61941(23, 2 + y, leftEdge);
			image.method_61941(34, 2 + y, rightEdge);
			image.method_61941(35, 2 + y, rightEdge);
		}
		for (int x = 0; x < CAPE_FACE_WIDTH; x++) {
			int top = pixels[0][x];
			int bottom = pixels[CAPE_FACE_HEIGHT - 1][x];
			image.method_61941(24 + x, 0, top);
			image.method_61941(24 + x, 1, top);
			image.method_61941(34 + x, 0, bottom);
			image.method_61941(34 + x, 1, bottom);
		}
	}

       /**
        * An image of exactly 64x32 is copied pixel for pixel as an already laid-out cape. Any
        * other size is treated as a picture of the face: it is averaged down or stretched up to
        * 10x16 and laid out by createCapeImage. Either way the caller gets a new image to close,
        * and the input stays open.
        */
       private static class_1011 normalizeImportedCape(class_1011 imported) {
	       class_1011 image = new class_1011(TEXTURE_WIDTH, TEXTURE_HEIGHT, true);
	       if (imported.method_4307() == TEXTURE_WIDTH && imported.method_4323() == TEXTURE_HEIGHT) {
		       for (int y = 0; y < TEXTURE_HEIGHT; y++) {
			       for (int x = 0; x < TEXTURE_WIDTH; x++) {
				       image.method_61941(x, y, imported.method_61940(x, y));
			       }
		       }
		       return image;
	       }

               int[][] pixels = scaleToCapeFace(imported.method_4307(), imported.method_4323(), imported::method_61940);
               // The temporary layout is copied into image and closed here, so only the returned
               // image outlives the call.
               try (class_1011 capeImage = createCapeImage(pixels)) {
			for (int y = 0; y < TEXTURE_HEIGHT; y++) {
				for (int x = 0; x < TEXTURE_WIDTH; x++) {
					image.method_61941(x, y, capeImage.method_61940(x, y));
				}
			}
		}
               return image;
       }

       /**
        * Maps each face cell to a source box by integer division. For a 20-pixel-wide source,
        * column 3 covers source x 6 and 7. For a 5-pixel-wide source, column 3 covers only x 1, so
        * small sources repeat pixels instead of blending them. Math.max keeps every box at least
        * one pixel wide and tall.
        */
       private static int[][] scaleToCapeFace(int sourceWidth, int sourceHeight, java.util.function.IntBinaryOperator argbAt) {
               int[][] pixels = new int[CAPE_FACE_HEIGHT][CAPE_FACE_WIDTH];
               for (int y = 0; y < CAPE_FACE_HEIGHT; y++) {
                       int sourceY0 = y * sourceHeight / CAPE_FACE_HEIGHT;
                       int sourceY1 = Math.max(sourceY0 + 1, (y + 1) * sourceHeight / CAPE_FACE_HEIGHT);
                       for (int x = 0; x < CAPE_FACE_WIDTH; x++) {
                               int sourceX0 = x * sourceWidth / CAPE_FACE_WIDTH;
                               int sourceX1 = Math.max(sourceX0 + 1, (x + 1) * sourceWidth / CAPE_FACE_WIDTH);
                               pixels[y][x] = averageArgb(argbAt, sourceX0, sourceX1, sourceY0, sourceY1, sourceWidth, sourceHeight);
                       }
               }
               return pixels;
       }

       /**
        * Sums each channel in longs and divides by the pixel count, truncating, so averaging alpha
        * 255 and alpha 0 gives 127. count is never zero, because scaleToCapeFace always passes x1
        * > x0 and y1 > y0. Reads are clamped to the last row and column.
        */
       private static int averageArgb(java.util.function.IntBinaryOperator argbAt, int x0, int x1, int y0, int y1, int sourceWidth, int sourceHeight) {
               long alpha = 0;
               long red = 0;
               long green = 0;
               long blue = 0;
               int count = 0;
               for (int sourceY = y0; sourceY < y1; sourceY++) {
                       int clampedY = Math.min(sourceY, sourceHeight - 1);
                       for (int sourceX = x0; sourceX < x1; sourceX++) {
                               int clampedX = Math.min(sourceX, sourceWidth - 1);
                               int argb = argbAt.applyAsInt(clampedX, clampedY);
                               alpha += (argb >>> 24) & 0xFF;
                               red += (argb >>> 16) & 0xFF;
                               green += (argb >>> 8) & 0xFF;
                               blue += argb & 0xFF;
                               count++;
                       }
               }
               return (int) (alpha / count) << 24
                               | (int) (red / count) << 16
                               | (int) (green / count) << 8
                               | (int) (blue / count);
       }

       /**
        * With mirror set, column x reads face column 9 - x, so the back shows the front reversed
        * left to right.
        */
       private static void fillCapeFace(class_1011 image, int[][] pixels, int startX, int startY, boolean mirror) {
               for (int y = 0; y < CAPE_FACE_HEIGHT; y++) {
                       for (int x = 0; x < CAPE_FACE_WIDTH; x++) {
                               int sourceX = mirror ? (CAPE_FACE_WIDTH - 1 - x) : x;
                               int color = pixels[y][sourceX];
                               image.method_61941(startX + x, startY + y, color);
                       }
               }
       }

       private static void fillSolid(class_1011 image, int x, int y, int width, int height, int color) {
               for (int pixelY = y; pixelY < y + height; pixelY++) {
                       for (int pixelX = x; pixelX < x + width; pixelX++) {
                               image.method_61941(pixelX, pixelY, color);
                       }
               }
       }

       /**
        * Clamps the requested cell into the grid and falls back to opaque white for an empty grid.
        */
       private static int edgeColor(int[][] pixels, int x, int y) {
               if (pixels.length == 0 || pixels[0].length == 0) {
                       return 0xFFFFFFFF;
               }
               return pixels[Math.min(y, pixels.length - 1)][Math.min(x, pixels[0].length - 1)];
       }

	/**
	 * Display names turn underscores back into spaces, so my_cape.png shows as my cape.
	 */
	private CapeEntry toCapeEntry(Path path) {
		String fileName = path.getFileName().toString();
		return new CapeEntry(fileName, stripExtension(fileName).replace('_', ' '), path);
	}

	/**
	 * If cape.png exists, tries cape-2.png, then cape-3.png and so on until a free name is found.
	 */
	private Path uniqueCapePath(String baseName) {
		Path path = capeDirectory.resolve(baseName + ".png");
		int index = 2;
		while (Files.exists(path)) {
			path = capeDirectory.resolve(baseName + "-" + index + ".png");
			index++;
		}
		return path;
	}

	/**
	 * Returns an empty list when the cape has no frames folder. Frames are the .png files in it,
	 * sorted by file name, which is the play order. Callers use a single frame as a still image.
	 */
	private List<Path> getAnimationFrames(CapeEntry cape) throws IOException {
		Path frameDirectory = animationDirectory(cape);
		if (!Files.isDirectory(frameDirectory)) {
			return List.of();
		}
		try (Stream<Path> stream = Files.list(frameDirectory)) {
			return stream
					.filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
					.sorted(Comparator.comparing(path -> path.getFileName().toString()))
					.toList();
		}
	}

	/**
	 * my_cape.png maps to a my_cape_frames folder beside it in the cape folder.
	 */
	private Path animationDirectory(CapeEntry cape) {
		return capeDirectory.resolve(stripExtension(cape.fileName()) + "_frames");
	}

	/**
	 * Walk results are deleted in reverse path order, so the files inside go before the folder
	 * itself, which must be empty to be deleted.
	 */
	private void deleteAnimationFrames(CapeEntry cape) throws IOException {
		Path frameDirectory = animationDirectory(cape);
		if (!Files.isDirectory(frameDirectory)) {
			return;
		}
		try (Stream<Path> stream = Files.walk(frameDirectory)) {
			for (Path path : stream.sorted(Comparator.reverseOrder()).toList()) {
				Files.deleteIfExists(path);
			}
		}
	}

       /**
        * Surrounding spaces are trimmed before the text is parsed as a path.
        */
       private Path resolveImportPath(String fileNameOrPath) {
               Path path = Path.of(fileNameOrPath.trim());
               if (path.isAbsolute()) {
                       return path;
               }
               return capeDirectory.resolve(path);
       }

       /**
        * A missing file leaves the defaults of no selection and physics on. Physics stays on only
        * when the stored value is true in any letter case; any other text turns it off.
        */
       private void loadConfig() throws IOException {
               Properties properties = new Properties();
               if (Files.isRegularFile(configPath)) {
                       try (InputStream inputStream = Files.newInputStream(configPath)) {
                               properties.load(inputStream);
                       }
               }
               selectedFileName = properties.getProperty("selected", "");
               capePhysicsEnabled = Boolean.parseBoolean(properties.getProperty("physics", "true"));
       }

       /**
        * Writes both settings every time, replacing the file. I/O errors are printed rather than
        * thrown, so selection and toggle calls do not fail on disk problems.
        */
       private void saveConfigQuietly() {
	       try {
		       Properties properties = new Properties();
		       properties.setProperty("selected", selectedFileName);
		       properties.setProperty("physics", Boolean.toString(capePhysicsEnabled));
		       Files.createDirectories(capeDirectory);
		       try (OutputStream outputStream = Files.newOutputStream(configPath)) {
			       properties.store(outputStream, "Custom Capes settings");
		       }
	       } catch (IOException exception) {
		       System.err.println("Custom Capes could not save settings: " + exception.getMessage());
	       }
       }

	/**
	 * Lowercases, turns each run of characters other than a-z, 0-9, dot, underscore and hyphen
	 * into one underscore, then trims underscores at both ends: My Cape! becomes my_cape. A blank
	 * result, such as from !!!, becomes custom-cape.
	 */
	private static String sanitizeName(String name) {
		String sanitized = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]+", "_").replaceAll("_+", "_");
		sanitized = sanitized.replaceAll("^_+", "").replaceAll("_+$", "");
		return sanitized.isBlank() ? "custom-cape" : sanitized;
	}

	/**
	 * Only the last dot counts, and a dot at index 0 is kept, so a.b.png gives a.b and .png stays
	 * .png.
	 */
	private static String stripExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

       /**
        * Holds the file name as on disk, the name shown to users and the full path inside the cape
        * folder.
        */
       @Environment(EnvType.CLIENT)
       public record CapeEntry(String fileName, String displayName, Path path) {
       }
}
