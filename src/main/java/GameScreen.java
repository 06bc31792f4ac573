import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen: text record 1 in a raised frame.
 */
final class GameScreen extends Canvas {
	static int screenWidth;
	static int screenHeight;

	// Set from the setting records of the language file.
	static int configValue88;
	static int configValue89;
	static int configValue90;
	static int configValue91;
	static int configValue92;
	static boolean configFlag93;

	GameScreen() {
		// Stored statically so that other code, and the tests, can read the screen size.
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	protected void paint(final Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Leaves a 4-pixel margin on every side. The text gets as many whole characters as fit;
		// for example, 128 pixels wide with 8-pixel characters gives 15 columns.
		GameResources.drawFrame(g, 0, 0, screenWidth, screenHeight, true, 0x9C4A00);
		GameResources.drawWrappedText(g, GameResources.getDataEntry((short) 1), 0, 4, 4,
				(screenWidth - 8) / GameResources.charWidth, (screenHeight - 8) / GameResources.charHeight,
				GameResources.charHeight);
	}
}
