// Stand-in for Minecraft's main class: a window of GUI scale 1 that runs the stand-in client at 20
// ticks a second, hands it keys and clicks as Minecraft does, and draws the open screen or, with none
// open, a plain world view of the local player's cape. Start it with the loader's java agent.
package net.minecraft.client.main;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.minecraft.class_1007;
import net.minecraft.class_10055;
import net.minecraft.class_1043;
import net.minecraft.class_11909;
import net.minecraft.class_12079;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import net.minecraft.class_8685;
import net.minecraft.class_9950;

public final class Main extends JPanel {
	private final class_310 client;
	private final class_1007 playerRenderer = new class_1007();
	private final class_9950 capeModel = new class_9950(class_9950.method_62108().method_32109());
	private final class_10055 state = new class_10055();
	private int mouseX;
	private int mouseY;
	private int button;

	private Main(class_310 client) {
		this.client = client;
		setPreferredSize(new Dimension(client.scaledWidth, client.scaledHeight));
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				// With a screen open only Escape and Backspace reach it; the game passes every key
				// to the screen's key handler.
				if (client.field_1755 == null) {
					// AWT's codes for letters and digits are GLFW's.
					class_304.onKeyPressed(event.getKeyCode());
				} else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
					client.field_1755.method_25419();
				} else if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
					client.field_1755.backspace();
				}
			}

			@Override
			public void keyTyped(KeyEvent event) {
				if (client.field_1755 != null && !Character.isISOControl(event.getKeyChar())) {
					client.field_1755.charTyped(event.getKeyChar());
				}
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				requestFocusInWindow();
				button = event.getButton() == MouseEvent.BUTTON3 ? 1 : event.getButton() == MouseEvent.BUTTON2 ? 2 : 0;
				mouseMoved(event);
				if (client.field_1755 != null) {
					client.field_1755.method_25402(new class_11909(mouseX, mouseY, button), false);
				}
			}

			@Override
			public void mouseDragged(MouseEvent event) {
				int dragX = event.getX() - mouseX;
				int dragY = event.getY() - mouseY;
				mouseMoved(event);
				if (client.field_1755 != null) {
					client.field_1755.method_25403(new class_11909(mouseX, mouseY, button), dragX, dragY);
				}
			}

			@Override
			public void mouseReleased(MouseEvent event) {
				if (client.field_1755 != null) {
					client.field_1755.method_25406(new class_11909(event.getX(), event.getY(), button));
				}
			}

			@Override
			public void mouseMoved(MouseEvent event) {
				mouseX = event.getX();
				mouseY = event.getY();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public static void main(String[] arguments) {
		// Only --gameDir is read, defaulting to run; the game parses many more options and
		// defaults its directory to the working directory.
		File gameDir = new File("run");
		for (int index = 0; index + 1 < arguments.length; index++) {
			if (arguments[index].equals("--gameDir")) {
				gameDir = new File(arguments[index + 1]);
			}
		}
		File runDirectory = gameDir;
		SwingUtilities.invokeLater(() -> {
			class_310 client = new class_310(runDirectory);
			client.field_1724 = new class_746(1, new class_8685(null, null, null, false));
			Main game = new Main(client);
			JFrame frame = new JFrame("Minecraft stand-in");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(game);
			frame.pack();
			frame.setResizable(false);
			frame.setVisible(true);
			game.requestFocusInWindow();
			// Frames are drawn once per tick here, whereas the game renders as often as it can and
			// interpolates between ticks.
			new Timer(50, event -> {
				client.tick();
				game.repaint();
			}).start();
		});
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		BufferedImage frame = new BufferedImage(client.scaledWidth, client.scaledHeight, BufferedImage.TYPE_INT_ARGB);
		class_332 context = new class_332(frame);
		context.method_25294(0, 0, client.scaledWidth, client.scaledHeight, 0xFF202830);
		if (client.field_1755 != null) {
			client.field_1755.method_25394(context, mouseX, mouseY, 0.0f);
		} else {
			drawWorld(context);
		}
		graphics.drawImage(frame, 0, 0, null);
	}

	private void drawWorld(class_332 context) {
		playerRenderer.method_62604(client.field_1724, state, 0.0f);
		capeModel.method_62110(state);
		class_8685 skin = state.field_53520;
		drawTexture(context, "Cape", skin.comp_1627(), 40);
		drawTexture(context, "Elytra", skin.elytra(), 340);
		context.method_25303(null, String.format(Locale.ROOT, "Cape flap %.1f, lean %.1f, sway %.1f",
				state.field_53536, state.field_53537, state.field_53538), 40, 200, 0xFFFFFF);
		context.method_25303(null, "Press K to open the cape editor", 40, 220, 0xFFFFFF);
	}

	private void drawTexture(class_332 context, String label, class_12079.class_12081 asset, int x) {
		Object texture = asset == null ? null : client.method_1531().method_4619(asset.comp_3627());
		context.method_25303(null, label + ": " + (asset == null ? "none" : asset.comp_3627()), x, 30, 0xFFFFFF);
		if (texture instanceof class_1043 image) {
			context.drawImage(image.uploaded(), x, 50, 4);
		}
	}
}
