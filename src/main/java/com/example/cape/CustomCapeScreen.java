/*
 * Runs a pixel-art cape editor: the user paints a grid of cells using a hue/saturation wheel and a
 * brightness slider, builds a list of animation frames, and saves, imports, selects, wears or
 * deletes capes through the shared CustomCapeManager instance. The live canvas is held in pixels,
 * and animationFrames holds deep copies of it. currentFrame indexes the copy that
 * storeCurrentFrame overwrites before a frame switch, an animation save and a mouse release, so
 * edits reach the list. Presses go to the colour picker first, then to the canvas; drags do the
 * same only when method_74245() is 0. Import opens a native or AWT file dialog on a background
 * thread and hands the chosen path back through field_22787.execute.
 */
package com.example.cape;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

@Environment(EnvType.CLIENT)
public class CustomCapeScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43471("screen.modid.custom_capes");
    /**
     * Each canvas pixel is drawn as a 14×14 block, and paintAt divides mouse offsets by the same
     * value, so changing it moves drawing and hit testing together.
     */
    private static final int CELL_SIZE = 14;
    /**
     * The wheel spans 2 * 36 + 1 = 73 pixels across; drawColorPicker and pickColorAt both use this
     * radius, so the drawn wheel and its click area stay matched.
     */
    private static final int COLOR_WHEEL_RADIUS = 36;
    /**
     * The slider is 154 columns wide, mapping column 0 to brightness 0 and column 153 to
     * brightness 1.
     */
    private static final int BRIGHTNESS_WIDTH = 154;
    private static final int BRIGHTNESS_HEIGHT = 8;

    private final class_437 parent;
    private final CustomCapeManager capeManager = CustomCapeManager.getInstance();
    /**
     * Live canvas, indexed [row][column], holding ARGB ints; a pixel whose top byte is zero is
     * treated as transparent by both drawCanvas and drawWearingPreview.
     */
    private final int[][] pixels = new int[CustomCapeManager.CAPE_FACE_HEIGHT][CustomCapeManager.CAPE_FACE_WIDTH];
    /**
     * One deep copy of the canvas per frame; nothing here removes frames without adding one back,
     * so after construction currentFrame always indexes an entry.
     */
    private final List<int[][]> animationFrames = new ArrayList<>();
    private class_342 nameBox;
    /**
     * File name of the cape whose face is in previewPixels; setting it to the empty string makes
     * getPreviewPixels reload on the next render.
     */
    private String previewFileName = "";
    private int[][] previewPixels;

    private float selectedHue = 0.55F;
    private float selectedSaturation = 0.82F;
    private float selectedBrightness = 1.0F;
    /**
     * Starts equal to the initial canvas fill and is recomputed from hue, saturation and
     * brightness only once the picker is used.
     */
    private int selectedColor = 0xFF29ADFF;
    /**
     * Brush edge length in cells, cycled 1, 2, 3, 1 by its button.
     */
    private int brushSize = 1;
    private int currentFrame = 0;
    private @NotNull String status = "";
    private boolean erasing;
    /**
     * Starting at 0 lets the first paint event store a frame at once.
     */
    private long lastFrameStoreTime = 0;
    /**
     * During a drag, paintAt snapshots the canvas into its frame at most once per 100 ms; the
     * release handler stores the final state.
     */
    private static final long FRAME_STORE_THROTTLE_MS = 100;
    private boolean canvasNeedsRedraw = true;
    private String cachedSelectedCapeFileName = "";
    
    // Wheel pixels are cached and rebuilt only when the brightness changes.
    private int[] cachedColorWheel;
    private float cachedColorWheelBrightness = -1f;

    public CustomCapeScreen(class_437 parent) {
        super(TITLE);
        this.parent = parent;
        // fillCanvas calls storeCurrentFrame while animationFrames is still empty, which that
        // method skips, so frame 0 has to be added explicitly afterwards.
        fillCanvas(0xFF29ADFF);
        animationFrames.add(copyPixels());
    }

    @Override
    protected void method_25426() {
        // The layout is centred: the canvas starts at left and the controls 164 pixels to its
        // right; paintAt and colorPickerX recompute the same offsets, so all three must change
        // together.
        int left = this.field_22789 / 2 - 172;
        int controlsX = left + 140 + 24;
        int y = 42;

        this.nameBox = new class_342(this.field_22793, controlsX, y, 154, 20, class_2561.method_43471("screen.modid.custom_capes.name"));
        this.nameBox.method_1880(32);
        this.nameBox.method_1852("my cape");
        this.method_37063(this.nameBox);
        y += 28;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.modid.custom_capes.save"), button -> saveCape())
                .method_46434(controlsX, y, 74, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.modid.custom_capes.import"), button -> importCape())
                .method_46434(controlsX + 80, y, 74, 20)
                .method_46431());
        y += 26;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.modid.custom_capes.fill"), button -> fillCanvas(selectedColor))
                .method_46434(controlsX, y, 74, 20)
                .method_46431());
        // 0xFFFFFF has a zero alpha byte, so clearing makes every pixel transparent and drawCanvas
        // shows the checkerboard.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.modid.custom_capes.clear_canvas"), button -> fillCanvas(0xFFFFFF))
                .method_46434(controlsX + 80, y, 74, 20)
                .method_46431());
        y += 26;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.modid.custom_capes.eraser"), button -> {
            this.erasing = !this.erasing;
            button.method_25355(class_2561.method_43471(this.erasing ? "screen.modid.custom_capes.draw" : "screen.modid.custom_capes.eraser"));
        }).method_46434(controlsX, y, 74, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43469("screen.modid.custom_capes.brush_size", this.brushSize), button -> {
            // Cycles 1 → 2 → 3 → 1, because (3 % 3) + 1 = 1.
            this.brushSize = (this.brushSize % 3) + 1;
            button.method_25355(class_2561.method_43469("screen.modid.custom_capes.brush_size", this.brushSize));
        }).method_46434(controlsX + 80, y, 74, 20).method_46431());
        // Jumps over the colour picker drawn from y 140 (wheel down to 212, slider at 222, tool
        // text at 238), so the buttons resume at 122 + 128 = 250.
        y += 94 + 34;

        this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> selectRelative(-1)).method_46434(controlsX, y, 34, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.modid.custom_capes.load"), button -> loadSelected()).method_46434(controlsX + 42, y, 70, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> selectRelative(1)).method_46434(controlsX + 120, y, 34, 20).method_46431());
        y += 26;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.modid.custom_capes.wear"), button -> selectCurrent()).method_46434(controlsX, y, 74, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.modid.custom_capes.clear"), button -> {
            this.capeManager.clearSelection();
            this.status = "Cape removed.";
        }).method_46434(controlsX + 80, y, 74, 20).method_46431());
        y += 26;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.modid.custom_capes.delete"), button -> deleteSelected())
                .method_46434(controlsX, y, 154, 20)
                .method_46431());
        y += 26;
        
        this.method_37063(class_4185.method_46430(class_2561.method_43470("<F"), button -> selectFrame(-1)).method_46434(controlsX, y, 34, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.modid.custom_capes.add_frame"), button -> addFrame()).method_46434(controlsX + 42, y, 70, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("F>"), button -> selectFrame(1)).method_46434(controlsX + 120, y, 34, 20).method_46431());
        y += 26;
        
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.modid.custom_capes.save_animation"), button -> saveAnimation())
                .method_46434(controlsX, y, 154, 20)
                .method_46431());
        y += 26;
        
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.modid.custom_capes.config"), button -> this.field_22787.method_1507(new CustomCapeConfigScreen(this)))
                .method_46434(controlsX, y, 154, 20)
                .method_46431());

        // Placed 28 pixels above the bottom; the status line drawn in method_25394 sits 16 pixels
        // higher, at field_22790 - 44.
        this.method_37063(class_4185.method_46430(class_5244.field_24334, button -> this.method_25419())
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 28, 200, 20)
                .method_46431());
    }

    @Override
    public void method_25394(@NotNull class_332 graphics, int mouseX, int mouseY, float delta) {
        int left = this.field_22789 / 2 - 172;
        int top = 42;
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 18, 0xFFFFFF);
        graphics.method_27535(this.field_22793, class_2561.method_43471("screen.modid.custom_capes.draw_area"), left, top - 12, 0xD8D8D8);
        graphics.method_27535(this.field_22793, class_2561.method_43471("screen.modid.custom_capes.import_hint"), left + 140 + 24, 30, 0xB8B8B8);

        drawCanvas(graphics, left, top);
        drawSelectedCape(graphics, left, top + (CustomCapeManager.CAPE_FACE_HEIGHT * CELL_SIZE) + 10);
        graphics.method_27535(this.field_22793,
                class_2561.method_43469("screen.modid.custom_capes.frame", this.currentFrame + 1, this.animationFrames.size()),
                left,
                top + (CustomCapeManager.CAPE_FACE_HEIGHT * CELL_SIZE) + 38,
                0xD8D8D8);
        // The wearing preview goes to the right of the controls, but falls back to left + 36 when
        // its 56-pixel width would run past field_22789.
        int previewX = left + 140 + 194;
        if (previewX + 56 > this.field_22789) {
            previewX = left + 36;
        }
        drawWearingPreview(graphics, previewX, top + 28);

        int colorPickerX = left + 140 + 24;
        drawColorPicker(graphics, colorPickerX, 140);
        // Called after the custom drawing so the widgets added in method_25426 are drawn over it;
        // the status text is drawn last.
        super.method_25394(graphics, mouseX, mouseY, delta);
        String currentStatus = Objects.requireNonNullElse(this.status, "");
        if (!currentStatus.isBlank()) {
            graphics.method_25300(this.field_22793, currentStatus, this.field_22789 / 2, this.field_22790 - 44, 0xD8F5C7);
        }
    }

    @Override
    public boolean method_25402(@NotNull class_11909 event, boolean doubleClick) {
        // The colour picker is tested before the canvas, so a press that hits the picker never
        // paints.
        if (pickColorAt(event.comp_4798(), event.comp_4799())) {
            return true;
        }
        if (paintAt(event.comp_4798(), event.comp_4799())) {
            return true;
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25403(@NotNull class_11909 event, double dragX, double dragY) {
        // Picking and painting during a drag only happen when method_74245() is 0; any other value
        // falls through to the superclass.
        if (event.method_74245() == 0 && pickColorAt(event.comp_4798(), event.comp_4799())) {
            return true;
        }
        if (event.method_74245() == 0 && paintAt(event.comp_4798(), event.comp_4799())) {
            return true;
        }
        return super.method_25403(event, dragX, dragY);
    }
    
    @Override
    public boolean method_25406(@NotNull class_11909 event) {
        if (event.method_74245() == 0) {
            // Stores the finished stroke, because paintAt's throttle can skip the last changes of
            // a drag.
            storeCurrentFrame();
        }
        return super.method_25406(event);
    }

    @Override
    public void method_25419() {
        // Hands parent to method_1507, returning to the screen that was passed to the constructor.
        this.field_22787.method_1507(this.parent);
    }

    private void drawCanvas(class_332 graphics, int left, int top) {
        int canvasWidth = CustomCapeManager.CAPE_FACE_WIDTH * CELL_SIZE;
        int canvasHeight = CustomCapeManager.CAPE_FACE_HEIGHT * CELL_SIZE;
        for (int y = 0; y < CustomCapeManager.CAPE_FACE_HEIGHT; y++) {
            for (int x = 0; x < CustomCapeManager.CAPE_FACE_WIDTH; x++) {
                int screenX = left + x * CELL_SIZE;
                int screenY = top + y * CELL_SIZE;
                int color = this.pixels[y][x];
                // Zero alpha marks a transparent pixel. (x + y & 1) parses as ((x + y) & 1) and
                // alternates two greys, so cell (0,0) is 0xFF777777 and cell (1,0) is 0xFF999999.
                if (color >>> 24 == 0) {
                    color = (x + y & 1) == 0 ? 0xFF777777 : 0xFF999999;
                }
                graphics.method_25294(screenX, screenY, screenX + CELL_SIZE, screenY + CELL_SIZE, color);
            }
        }
        // Four 2-pixel white strips straddle the canvas edge, one pixel outside it and one inside.
        graphics.method_25294(left - 1, top - 1, left + canvasWidth + 1, top + 1, 0xFFFFFFFF);
        graphics.method_25294(left - 1, top - 1, left + 1, top + canvasHeight + 1, 0xFFFFFFFF);
        graphics.method_25294(left - 1, top + canvasHeight - 1, left + canvasWidth + 1, top + canvasHeight + 1, 0xFFFFFFFF);
        graphics.method_25294(left + canvasWidth - 1, top - 1, left + canvasWidth + 1, top + canvasHeight + 1, 0xFFFFFFFF);
        // Grid lines start at index 1, so only interior cell boundaries get a semi-transparent
        // dark line.
        for (int gridX = 1; gridX < CustomCapeManager.CAPE_FACE_WIDTH; gridX++) {
            int screenX = left + gridX * CELL_SIZE;
            graphics.method_25294(screenX, top, screenX + 1, top + canvasHeight, 0x99303030);
        }
        for (int gridY = 1; gridY < CustomCapeManager.CAPE_FACE_HEIGHT; gridY++) {
            int screenY = top + gridY * CELL_SIZE;
            graphics.method_25294(left, screenY, left + canvasWidth, screenY + 1, 0x99303030);
        }
    }

    private void drawColorPicker(class_332 graphics, int x, int y) {
        graphics.method_27535(this.field_22793, class_2561.method_43471("screen.modid.custom_capes.colors"), x, y - 14, 0xD8D8D8);
        int centerX = x + 77;
        int centerY = y + COLOR_WHEEL_RADIUS;
        int diameter = COLOR_WHEEL_RADIUS * 2 + 1;
        
        // The wheel is stored row-major in a 73×73 array, with each pixel at index (pixelY + 36) *
        // 73 + (pixelX + 36).
        if (cachedColorWheel == null || cachedColorWheelBrightness != this.selectedBrightness) {
            cachedColorWheel = new int[diameter * diameter];
            for (int pixelY = -COLOR_WHEEL_RADIUS; pixelY <= COLOR_WHEEL_RADIUS; pixelY++) {
                for (int pixelX = -COLOR_WHEEL_RADIUS; pixelX <= COLOR_WHEEL_RADIUS; pixelX++) {
                    double distance = Math.sqrt(pixelX * pixelX + pixelY * pixelY);
                    if (distance <= COLOR_WHEEL_RADIUS) {
                        // atan2 divided by 2π lies in [-0.5, 0.5]; adding 1 and taking the
                        // remainder maps it into [0, 1). Screen y grows downward, so the pixel
                        // straight above the centre, (0, -36), gives -π/2 and hue (-0.25 + 1) % 1
                        // = 0.75. Saturation grows linearly from 0 at the centre to 1 at the rim.
                        float hue = (float) ((Math.atan2(pixelY, pixelX) / (Math.PI * 2.0) + 1.0) % 1.0);
                        float saturation = (float) (distance / COLOR_WHEEL_RADIUS);
                        cachedColorWheel[(pixelY + COLOR_WHEEL_RADIUS) * diameter + (pixelX + COLOR_WHEEL_RADIUS)] = 
                            0xFF000000 | (Color.HSBtoRGB(hue, saturation, this.selectedBrightness) & 0xFFFFFF);
                    } else {
                        // Zero marks pixels outside the circle. Pixels inside are OR'd with
                        // 0xFF000000 and can never be zero, so the drawing loop below skips
                        // exactly the outside ones.
                        cachedColorWheel[(pixelY + COLOR_WHEEL_RADIUS) * diameter + (pixelX + COLOR_WHEEL_RADIUS)] = 0;
                    }
                }
            }
            cachedColorWheelBrightness = this.selectedBrightness;
        }
        
        for (int pixelY = -COLOR_WHEEL_RADIUS; pixelY <= COLOR_WHEEL_RADIUS; pixelY++) {
            for (int pixelX = -COLOR_WHEEL_RADIUS; pixelX <= COLOR_WHEEL_RADIUS; pixelX++) {
                int color = cachedColorWheel[(pixelY + COLOR_WHEEL_RADIUS) * diameter + (pixelX + COLOR_WHEEL_RADIUS)];
                if (color != 0) {
                    graphics.method_25294(centerX + pixelX, centerY + pixelY, centerX + pixelX + 1, centerY + pixelY + 1, color);
                }
            }
        }
        // The marker inverts the wheel mapping: angle hue·2π and radius saturation·36. Hue 0 with
        // saturation 1 lands 36 pixels right of the centre.
        int markerX = centerX + Math.round((float) Math.cos(this.selectedHue * Math.PI * 2.0) * this.selectedSaturation * COLOR_WHEEL_RADIUS);
        int markerY = centerY + Math.round((float) Math.sin(this.selectedHue * Math.PI * 2.0) * this.selectedSaturation * COLOR_WHEEL_RADIUS);
        graphics.method_73198(markerX - 3, markerY - 3, 7, 7, 0xFFFFFFFF);

        int sliderY = y + COLOR_WHEEL_RADIUS * 2 + 10;
        for (int sliderX = 0; sliderX < BRIGHTNESS_WIDTH; sliderX++) {
            // Each column shows the current hue and saturation at its own brightness, from 0/153
            // up to 153/153.
            float brightness = sliderX / (float) (BRIGHTNESS_WIDTH - 1);
            int color = 0xFF000000 | (Color.HSBtoRGB(this.selectedHue, this.selectedSaturation, brightness) & 0xFFFFFF);
            graphics.method_25294(x + sliderX, sliderY, x + sliderX + 1, sliderY + BRIGHTNESS_HEIGHT, color);
        }
        // Brightness 0.5 gives 76.5, which rounds to 77, so the marker is centred on column 77.
        int sliderMarkerX = x + Math.round(this.selectedBrightness * (BRIGHTNESS_WIDTH - 1));
        graphics.method_73198(sliderMarkerX - 2, sliderY - 2, 5, 12, 0xFFFFFFFF);
        graphics.method_27535(this.field_22793, class_2561.method_43469("screen.modid.custom_capes.current_tool", this.erasing ? "Eraser" : "Draw", this.brushSize), x, sliderY + BRIGHTNESS_HEIGHT + 8, 0xD8D8D8);
    }

    private void drawSelectedCape(class_332 graphics, int x, int y) {
        List<CustomCapeManager.CapeEntry> capes = this.capeManager.getCapes();
        String selected = this.capeManager.getSelectedCape().map(CustomCapeManager.CapeEntry::displayName).orElse("None");
        String count = capes.isEmpty() ? "0 saved capes" : capes.size() + " saved capes";
        graphics.method_27535(this.field_22793, class_2561.method_43469("screen.modid.custom_capes.selected", selected), x, y, 0xFFFFFF);
        graphics.method_25303(this.field_22793, count, x, y + 14, 0xB8B8B8);
    }

    private void drawWearingPreview(class_332 graphics, int x, int y) {
        int[][] capePixels = getPreviewPixels();
        // The cape face is scaled 3× and drawn over the fixed body rectangles, starting 9 pixels
        // right of and 18 pixels below the preview origin.
        int capeX = x + 9;
        int capeY = y + 18;
        int scale = 3;
        graphics.method_25294(x + 3, y + 2, x + 45, y + 120, 0x66000000);

        graphics.method_25294(x + 16, y, x + 32, y + 16, 0xFFE3B38B);
        graphics.method_25294(x + 10, y + 17, x + 38, y + 50, 0xFF2B314A);
        graphics.method_25294(x + 2, y + 19, x + 10, y + 48, 0xFF24293D);
        graphics.method_25294(x + 38, y + 19, x + 46, y + 48, 0xFF24293D);
        graphics.method_25294(x + 13, y + 50, x + 23, y + 76, 0xFF1E2234);
        graphics.method_25294(x + 25, y + 50, x + 35, y + 76, 0xFF1E2234);

        for (int pixelY = 0; pixelY < CustomCapeManager.CAPE_FACE_HEIGHT; pixelY++) {
            for (int pixelX = 0; pixelX < CustomCapeManager.CAPE_FACE_WIDTH; pixelX++) {
                int color = capePixels[pixelY][pixelX];
                // Transparent cape pixels are skipped so the body shows through them.
                if (color >>> 24 != 0) {
                    graphics.method_25294(capeX + pixelX * scale,
                            capeY + pixelY * scale,
                            capeX + (pixelX + 1) * scale,
                            capeY + (pixelY + 1) * scale,
                            color);
                }
            }
        }
        int capeWidth = CustomCapeManager.CAPE_FACE_WIDTH * scale;
        int capeHeight = CustomCapeManager.CAPE_FACE_HEIGHT * scale;
        graphics.method_25294(capeX - 1, capeY - 1, capeX + capeWidth + 1, capeY + 1, 0xFFFFFFFF);
        graphics.method_25294(capeX - 1, capeY - 1, capeX + 1, capeY + capeHeight + 1, 0xFFFFFFFF);
        graphics.method_25294(capeX - 1, capeY + capeHeight - 1, capeX + capeWidth + 1, capeY + capeHeight + 1, 0xFFFFFFFF);
        graphics.method_25294(capeX + capeWidth - 1, capeY - 1, capeX + capeWidth + 1, capeY + capeHeight + 1, 0xFFFFFFFF);
        graphics.method_27534(this.field_22793, class_2561.method_43471("screen.modid.custom_capes.on_you"), x + 24, y + 124, 0xD8D8D8);
    }

    private boolean paintAt(double mouseX, double mouseY) {
        int left = this.field_22789 / 2 - 172;
        int top = 42;
        // Math.floor rather than an int cast keeps points just left of or above the canvas
        // negative. An offset of -5 gives floor(-5 / 14) = -1 and is rejected, whereas truncation
        // would give 0 and paint the edge cell. An offset of 30 gives cell 2.
        int x = (int) Math.floor((mouseX - left) / CELL_SIZE);
        int y = (int) Math.floor((mouseY - top) / CELL_SIZE);
        if (x < 0 || y < 0 || x >= CustomCapeManager.CAPE_FACE_WIDTH || y >= CustomCapeManager.CAPE_FACE_HEIGHT) {
            return false;
        }
        // The brush grows right and down from the pressed cell; with size 3 on the last column
        // only that column is painted, because the bounds check clips the rest.
        for (int paintY = y; paintY < y + this.brushSize; paintY++) {
            for (int paintX = x; paintX < x + this.brushSize; paintX++) {
                if (paintX >= 0 && paintY >= 0 && paintX < CustomCapeManager.CAPE_FACE_WIDTH && paintY < CustomCapeManager.CAPE_FACE_HEIGHT) {
                    // Erasing writes 0xFFFFFF, whose alpha is zero, so erased cells become
                    // transparent.
                    this.pixels[paintY][paintX] = this.erasing ? 0xFFFFFF : this.selectedColor;
                }
            }
        }
        this.canvasNeedsRedraw = true;
        
        long currentTime = System.currentTimeMillis();
        // Measured from the last store made here. With paint events 60 ms and 130 ms after it, the
        // first is not stored; the second stores and resets the timer.
        if (currentTime - lastFrameStoreTime >= FRAME_STORE_THROTTLE_MS) {
            storeCurrentFrame();
            lastFrameStoreTime = currentTime;
        }
        return true;
    }

    private boolean pickColorAt(double mouseX, double mouseY) {
        // Uses the same origin as drawColorPicker (x from colorPickerX, y 140), so hits line up
        // with the drawn wheel.
        int x = colorPickerX();
        int y = colorPickerY();
        int centerX = x + 77;
        int centerY = y + COLOR_WHEEL_RADIUS;
        double deltaX = mouseX - centerX;
        double deltaY = mouseY - centerY;
        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // Inside the wheel, hue and saturation are set with the same formulas that build the
        // wheel, and brightness is left unchanged; either kind of pick also turns erasing off.
        if (distance <= COLOR_WHEEL_RADIUS) {
            this.selectedHue = (float) ((Math.atan2(deltaY, deltaX) / (Math.PI * 2.0) + 1.0) % 1.0);
            this.selectedSaturation = (float) Math.min(1.0, distance / COLOR_WHEEL_RADIUS);
            updateSelectedColor();
            this.erasing = false;
            return true;
        }

        int sliderY = y + COLOR_WHEEL_RADIUS * 2 + 10;
        // The hit box reaches 3 pixels above and below the drawn bar and includes x + 154, one
        // past the last column; clamp01 caps that edge, where 154 / 153 becomes 1.0.
        if (mouseX >= x && mouseX <= x + BRIGHTNESS_WIDTH && mouseY >= sliderY - 3 && mouseY <= sliderY + BRIGHTNESS_HEIGHT + 3) {
            this.selectedBrightness = clamp01((float) ((mouseX - x) / (BRIGHTNESS_WIDTH - 1)));
            updateSelectedColor();
            this.erasing = false;
            return true;
        }
        return false;
    }

    private void saveCape() {
        try {
            // The manager gets its own copy of the canvas; the current frame slot is then
            // overwritten with another copy so the frame list matches what was saved.
            CustomCapeManager.CapeEntry entry = this.capeManager.savePaintedCape(this.nameBox.method_1882(), copyPixels());
            this.animationFrames.set(this.currentFrame, copyPixels());
            // Clearing previewFileName makes the wearing preview reload from the manager on the
            // next render.
            this.previewFileName = "";
            this.status = "Saved and wearing " + entry.displayName() + ".";
        } catch (IOException exception) {
            this.status = "Could not save cape: " + exception.getMessage();
        }
    }

    private void importCape() {
        // The dialogs block until the user picks or cancels, so they run on a separate daemon
        // thread, which does not keep the JVM alive. The result or error is passed back through
        // field_22787.execute, so the import and status change do not run on this thread.
        Thread importThread = new Thread(() -> {
            try {
                // A null or blank result from the native dialog, as on cancel, falls through to
                // the AWT dialog; if that is also empty, the thread ends without changing the
                // status.
                String selected = openTinyFileDialog();
                if (selected == null || selected.isBlank()) {
                    selected = openAwtFileDialog();
                }
                if (selected == null || selected.isBlank()) {
                    return;
                }
                Path selectedPath = Path.of(selected);
                this.field_22787.execute(() -> importCape(selectedPath));
            } catch (Exception exception) {
                this.field_22787.execute(() -> this.status = "Could not open file picker: " + exception.getMessage());
            }
        }, "Custom Cape PNG Import");
        importThread.setDaemon(true);
        importThread.start();
    }

    private String openTinyFileDialog() {
        // The title, filter text and patterns are allocated on the LWJGL memory stack and freed
        // when the try block pops it, so they stay valid only for the dialog call made inside the
        // block.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer title = stack.UTF8("Import cape image");
            ByteBuffer filterDesc = stack.UTF8("PNG/GIF files");
            PointerBuffer filterPatterns = stack.pointers(stack.UTF8("*.png"), stack.UTF8("*.gif"));
            // Passes no default path, the two patterns with their description, and false for
            // single selection.
            return TinyFileDialogs.tinyfd_openFileDialog(title, null, filterPatterns, filterDesc, false);
        }
    }

    private String openAwtFileDialog() {
        // An undecorated frame is shown so the dialog has an owner, and it is disposed once the
        // dialog returns.
        Frame owner = new Frame();
        owner.setUndecorated(true);
        owner.setVisible(true);
        FileDialog fileDialog = new FileDialog(owner, "Import cape image", FileDialog.LOAD);
        fileDialog.setFilenameFilter((dir, name) -> {
            String lower = name.toLowerCase(Locale.ROOT);
            return lower.endsWith(".png") || lower.endsWith(".gif");
        });
        // For a LOAD FileDialog, setVisible blocks until the dialog closes; on cancel getFile
        // returns null and this method returns null.
        fileDialog.setVisible(true);
        String directory = fileDialog.getDirectory();
        String file = fileDialog.getFile();
        owner.dispose();
        if (directory == null || file == null) {
            return null;
        }
        return Path.of(directory, file).toString();
    }

    private void importCape(Path path) {
        try {
            CustomCapeManager.CapeEntry entry = this.capeManager.importCapeTexture(this.nameBox.method_1882(), path);
            this.previewFileName = "";
            // The import counts as animated only by its .gif extension, and this only changes the
            // status text.
            boolean animated = path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".gif");
            this.status = (animated ? "Imported animated cape and wearing " : "Imported and wearing ") + entry.displayName() + ".";
        } catch (IOException exception) {
            this.status = "Could not import image: " + exception.getMessage();
        }
    }

    private void loadSelected() {
        try {
            CustomCapeManager.CapeEntry cape = this.capeManager.getSelectedCape().orElse(null);
            if (cape == null) {
                this.status = "No saved cape selected.";
                return;
            }
            // Copies row by row into the existing canvas arrays. The loaded face needs at least
            // CAPE_FACE_HEIGHT rows, each at least CAPE_FACE_WIDTH long, or the indexing or
            // arraycopy throws.
            int[][] loaded = this.capeManager.loadCapeFace(cape);
            for (int y = 0; y < this.pixels.length; y++) {
                System.arraycopy(loaded[y], 0, this.pixels[y], 0, this.pixels[y].length);
            }
            // Loading replaces the whole animation with a single frame holding the loaded face,
            // and unsaved frames are discarded.
            this.animationFrames.clear();
            this.animationFrames.add(copyPixels());
            this.currentFrame = 0;
            String displayName = cape.displayName();
            if (displayName == null) {
                displayName = "";
            }
            this.nameBox.method_1852(displayName);
            this.canvasNeedsRedraw = true;
            this.previewFileName = "";
            this.status = "Loaded " + displayName + ".";
        } catch (IOException exception) {
            this.status = "Could not load cape: " + exception.getMessage();
        }
    }

    private void selectCurrent() {
        // Selects again, by file name, the cape that the manager already reports as selected.
        this.capeManager.getSelectedCape().ifPresentOrElse(cape -> {
            this.capeManager.select(cape.fileName());
            this.previewFileName = "";
            this.status = "Wearing " + cape.displayName() + ".";
        }, () -> this.status = "No saved cape selected.");
    }

    private void selectRelative(int direction) {
        List<CustomCapeManager.CapeEntry> capes = this.capeManager.getCapes();
        if (capes.isEmpty()) {
            this.status = "No saved capes yet.";
            return;
        }
        String selectedFileName = this.capeManager.getSelectedCape().map(CustomCapeManager.CapeEntry::fileName).orElse("");
        // If the selected file name is not in the list, index stays 0, so '>' moves to entry 1 and
        // '<' moves to the last entry.
        int index = 0;
        for (int i = 0; i < capes.size(); i++) {
            if (capes.get(i).fileName().equals(selectedFileName)) {
                index = i;
                break;
            }
        }
        // floorMod wraps in both directions: with 3 capes, index 0 and direction -1 give 2, and
        // index 2 and direction 1 give 0.
        index = Math.floorMod(index + direction, capes.size());
        CustomCapeManager.CapeEntry cape = capes.get(index);
        this.capeManager.select(cape.fileName());
        this.previewFileName = "";
        this.status = "Selected " + cape.displayName() + ".";
    }

    private void deleteSelected() {
        try {
            this.capeManager.deleteSelected();
            this.status = "Deleted selected cape.";
        } catch (IOException exception) {
            this.status = "Could not delete cape: " + exception.getMessage();
        }
    }

    private void fillCanvas(int color) {
        // Fills the live canvas and then stores it into the current frame, so fill and clear
        // change only the frame being edited.
        for (int[] row : this.pixels) {
            Arrays.fill(row, color);
        }
        this.canvasNeedsRedraw = true;
        storeCurrentFrame();
        this.previewFileName = "";
    }
    
    private int[][] copyPixels() {
        // Deep copy, so stored frames never share row arrays with the live canvas that paintAt
        // keeps changing; it relies on the canvas having at least one row.
        int[][] copy = new int[this.pixels.length][this.pixels[0].length];
        for (int y = 0; y < this.pixels.length; y++) {
            System.arraycopy(this.pixels[y], 0, copy[y], 0, this.pixels[y].length);
        }
        return copy;
    }

    private void addFrame() {
        // The new frame starts as a copy of the current canvas and becomes the one being edited.
        // With 2 frames, adding makes 3 and sets currentFrame to 2.
        storeCurrentFrame();
        this.animationFrames.add(copyPixels());
        this.currentFrame = this.animationFrames.size() - 1;
        this.status = "Added frame " + this.animationFrames.size() + ".";
    }

    private void selectFrame(int direction) {
        // The canvas is saved into its slot before switching. The target frame is then copied in
        // rather than referenced, so later painting does not change the stored frame until the
        // next store.
        storeCurrentFrame();
        this.currentFrame = Math.floorMod(this.currentFrame + direction, this.animationFrames.size());
        int[][] frame = this.animationFrames.get(this.currentFrame);
        for (int y = 0; y < this.pixels.length; y++) {
            System.arraycopy(frame[y], 0, this.pixels[y], 0, this.pixels[y].length);
        }
        this.canvasNeedsRedraw = true;
        this.previewFileName = "";
    }

    private void saveAnimation() {
        try {
            // Stores first so the frame being edited is saved with its latest strokes, including
            // ones the paint throttle skipped.
            storeCurrentFrame();
            this.capeManager.saveAnimatedCape(this.nameBox.method_1882(), this.animationFrames);
            this.previewFileName = "";
            this.status = "Saved animated cape with " + this.animationFrames.size() + " frames.";
        } catch (IOException exception) {
            this.status = "Could not save animation: " + exception.getMessage();
        }
    }
    
    private void storeCurrentFrame() {
        // The list is empty only during the constructor's first fillCanvas call.
        if (!this.animationFrames.isEmpty()) {
            this.animationFrames.set(this.currentFrame, copyPixels());
        }
    }

    private int[][] getPreviewPixels() {
        CustomCapeManager.CapeEntry selectedCape = this.capeManager.getSelectedCape().orElse(null);
        // With no cape selected, the preview shows the live canvas array itself, so painting
        // appears there at once.
        if (selectedCape == null) {
            this.cachedSelectedCapeFileName = "";
            return this.pixels;
        }
        
        String fileName = selectedCape.fileName();
        // The preview face is reloaded only when the selected file name changes or an action resets
        // previewFileName, not every render.
        if (this.previewPixels == null || !fileName.equals(this.cachedSelectedCapeFileName) || !fileName.equals(this.previewFileName)) {
            try {
                this.previewPixels = this.capeManager.loadCapeFace(selectedCape);
                this.cachedSelectedCapeFileName = fileName;
                this.previewFileName = fileName;
            } catch (IOException exception) {
                // On a load error the preview falls back to the live canvas; both names are reset,
                // so the next render tries the load again.
                this.previewPixels = this.pixels;
                this.cachedSelectedCapeFileName = "";
                this.previewFileName = "";
            }
        }
        return this.previewPixels;
    }

    /**
     * Must match controlsX in method_25426 and the picker origin used in method_25394.
     */
    private int colorPickerX() {
        int left = this.field_22789 / 2 - 172;
        return left + 140 + 24;
    }

    private int colorPickerY() {
        // The fixed screen y that method_25394 passes to drawColorPicker; the two must stay equal
        // for clicks to hit the drawn wheel.
        return 140;
    }

    private void updateSelectedColor() {
        // Forces a fully opaque alpha so painted pixels are never read as transparent.
        this.selectedColor = 0xFF000000 | (Color.HSBtoRGB(this.selectedHue, this.selectedSaturation, this.selectedBrightness) & 0xFFFFFF);
    }

    /**
     * Keeps brightness in [0, 1] when a press lands past the slider's last column.
     */
    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
