/*
 * Starts the game once in the headless emulator, then checks GameResources against the state that
 * startApp leaves behind: the four images, cached text record 1, and the setting fields on
 * GameState and GameScreen. The other tests cover text coding and lookup, line counting, drawing
 * into off-screen images, format references, save and winner slots, and switching language. All
 * tests share one set of static fields, so tests that change images[0], cache entry 50 or
 * languageIndex put them back in finally blocks, and later tests still see the English data.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the game in its host once, as the host starts it, and tests GameResources in it.
 */
public class GameResourcesTest {
	/**
	 * The decoded form of record 1 in the default language file; the underscore stays in the
	 * decoded text.
	 */
	private static final String TEXT_1 = "Welcome to the game. Long lines are cut at spaces so that they fit on the screen."
			+ "_A break starts a new line.";

	@BeforeClass
	public static void startGame() {
		// The system class loader gives the MIDlet and this test the same static fields, and the
		// record store is kept in memory rather than on disk.
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameState"});
	}

	@Test
	public void startLoadsImagesTextsAndSettings() {
		assertTrue(GameScreen.screenWidth > 0 && GameScreen.screenHeight > 0);
		for (int i = 0; i < 4; ++i)
			assertNotNull(GameResources.images[i]);
		assertEquals(16, GameResources.spriteFrames[0][4]);
		// Record 1 is already cached as short codes after start, so it is read straight from the
		// cache and decoded.
		assertEquals(TEXT_1, GameResources.decodeChars((short[]) GameResources.cache.get(new Short((short) 1))));
		assertEquals(3, GameState.configValue86);
		assertTrue(GameState.configFlag87);
		assertArrayEquals(new int[] {10, 20, 30, 40, 50}, new int[] {GameScreen.configValue88, GameScreen.configValue89,
				GameScreen.configValue90, GameScreen.configValue91, GameScreen.configValue92});
		assertTrue(GameScreen.configFlag93);
		assertEquals(5, GameState.configValue94);
		assertTrue(GameState.recordPresent[0]);
		// Of the three record flags, the test language file sets only the first.
		assertFalse(GameState.recordPresent[1] || GameState.recordPresent[2]);
		assertEquals("Player", GameState.configText98);
		assertArrayEquals(new String[] {"Easy", "Normal", "Hard"}, GameState.configTexts);
		assertEquals("none", GameState.configText103);
		// The text "none" also sets this flag.
		assertTrue(GameState.configText103IsNone);
	}

	@Test
	public void randomInRangeReachesBothEnds() {
		// Starting at the opposite extremes lets the first drawn value set both.
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (int i = 0; i < 1000; ++i) {
			final int value = GameResources.randomInRange(2, 5);
			min = Math.min(min, value);
			max = Math.max(max, value);
		}
		assertEquals(2, min);
		assertEquals(5, max);
		// With the bounds reversed, the result is 5, the first argument.
		assertEquals(5, GameResources.randomInRange(5, 2));
	}

	@Test
	public void countLinesBreaksAndWrapsAtSpaces() {
		// The underscore forces a break, giving "ab" and "cd".
		assertEquals(2, GameResources.countLines(GameResources.encodeString("ab_cd"), 10));
		// A hard cut at 5 would give 2 lines; cutting after the spaces gives "ab ", "cdef ", "gh".
		assertEquals(3, GameResources.countLines(GameResources.encodeString("ab cdef gh"), 5));
		// Empty input gives zero lines, not one.
		assertEquals(0, GameResources.countLines(new short[0], 5));
	}

	private static int pixel(final Image image, final int x, final int y) {
		final int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops alpha so the checks compare plain RGB.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void drawFrameRaisedSunkenAndUnfilled() {
		// A new image is white, so any pixel the frame does not touch reads as white.
		final int highlight = 0xFBB02B, shadow = 0x631300, fill = 0x123456, white = 0xFFFFFF;
		for (int k = 0; k < 2; ++k) {
			final boolean raised = k == 0;
			final Image image = Image.createImage(200, 100);
			GameResources.drawFrame(image.getGraphics(), 20, 30, 100, 40, raised, fill);
			assertEquals(raised ? highlight : shadow, pixel(image, 20, 30));
			// The far corner is x + w - 1 = 119 and y + h - 1 = 69; a sunken frame swaps the two
			// colors.
			assertEquals(raised ? shadow : highlight, pixel(image, 119, 69));
			assertEquals(fill, pixel(image, 60, 50));
			// These four pixels lie just outside the 100x40 box and must stay white.
			assertEquals(white, pixel(image, 19, 30));
			assertEquals(white, pixel(image, 20, 29));
			assertEquals(white, pixel(image, 120, 69));
			assertEquals(white, pixel(image, 119, 70));
		}
		final Image image = Image.createImage(200, 100);
		// A fill of -1 leaves the inside unpainted.
		GameResources.drawFrame(image.getGraphics(), 20, 30, 100, 40, true, -1);
		assertEquals(white, pixel(image, 60, 50));
	}

	@Test
	public void drawSpriteCutsAtScreenEdgesAndMargins() {
		final int w = GameScreen.screenWidth, h = GameScreen.screenHeight;
		final Graphics g = Image.createImage(w, h).getGraphics();
		// sprite 1 is 19x28
		GameResources.drawSprite(g, (byte) 1, 0, -5, -6);
		assertArrayEquals(new int[] {0, 0, 14, 22}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
		// Near the bottom-right edge, only a 10x8 part is left on screen.
		GameResources.drawSprite(g, (byte) 1, 0, w - 10, h - 8);
		assertArrayEquals(new int[] {w - 10, h - 8, 10, 8},
				new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
		// The margins cut 2 from the left, 3 from the right, 4 from the top and 5 from the bottom:
		// x = 10 + 2, width = 19 - 2 - 3, y = 10 + 4, height = 28 - 4 - 5.
		GameResources.drawSprite(g, 1, 0, 10, 10, 2, 3, 4, 5);
		assertArrayEquals(new int[] {12, 14, 14, 19}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
	}

	@Test
	public void drawWrappedTextLandsAtItsX() {
		// A solid red copy of the font makes every glyph paint red, so the test checks only where
		// the text lands.
		final Image font = Image.createImage(GameResources.images[0].getWidth(), GameResources.images[0].getHeight());
		final Graphics fontGraphics = font.getGraphics();
		fontGraphics.setColor(0xFF0000);
		fontGraphics.fillRect(0, 0, font.getWidth(), font.getHeight());
		final Image saved = GameResources.images[0];
		final Image screen = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
		try {
			GameResources.images[0] = font;
			// Draws "ab" at (30, 20) with room for 10 columns and 1 line, using a line height of
			// 9.
			GameResources.drawWrappedText(screen.getGraphics(), GameResources.encodeString("ab"), 0, 30, 20, 10, 1, 9);
		}
		finally {
			// Puts the real font back for the other tests.
			GameResources.images[0] = saved;
		}
		assertEquals(0xFF0000, pixel(screen, 30, 20));
		// Red at (43, 28) with white at x 29 and x 44 shows the text starts exactly at x 30 and
		// ends by x 43.
		assertEquals(0xFF0000, pixel(screen, 43, 28));
		assertEquals(0xFFFFFF, pixel(screen, 29, 20));
		assertEquals(0xFFFFFF, pixel(screen, 44, 20));
	}

	@Test
	public void textIsCodedAndLookedUp() {
		final short[] codes = GameResources.encodeString("Score #");
		// '#' encodes to -1, and decoding leaves it out.
		assertEquals(-1, codes[6]);
		assertEquals("Score ", GameResources.decodeChars(codes));
		// getText returns the record with its "{0}" reference still in place.
		assertEquals("Score: {0}", GameResources.getText((short) 2));
	}

	@Test
	public void uncachedRecordsAreReadFromTheFile() {
		// Record 98 is not cached after start, yet getText still finds it in the file; record 104
		// gives null.
		assertNull(GameResources.cache.get(new Short((short) 98)));
		assertEquals("Player", GameResources.getText((short) 98));
		assertNull(GameResources.getDataEntry((short) 104));
	}

	@Test
	public void formatStringReplacesReferences() {
		final short key = 2;
		// An Integer is printed as a number, a Short is replaced by the text of that record (102
		// here), and a short[] is inserted as it is.
		assertEquals("Score: 42", GameResources.decodeChars(GameResources.formatString(key, new Object[] {new Integer(42)})));
		assertEquals("Score: Game over",
				GameResources.decodeChars(GameResources.formatString(key, new Object[] {new Short((short) 102)})));
		assertEquals("Score: abc", GameResources.decodeChars(
				GameResources.formatString(key, new Object[] {GameResources.encodeString("abc")})));
		final Short unused = new Short((short) 50);
		// Key 50 is borrowed for a temporary entry. With "{{0}", the first brace is kept and "{0}"
		// becomes "7".
		GameResources.cache.put(unused, GameResources.encodeString("{{0}"));
		try {
			assertEquals("{7", GameResources.decodeChars(GameResources.formatString((short) 50, new Object[] {"7"})));
		}
		finally {
			GameResources.cache.remove(unused);
		}
	}

	@Test
	public void saveSlotKeepsProgress() {
		// A value whose base-127 digits are 3, 4, 5, 6 (6210306), since 2048383 = 127^3 and 16129
		// = 127^2.
		final int number = 3 * 2048383 + 4 * 16129 + 5 * 127 + 6;
		GameState.saveByte0 = 1;
		GameState.saveByte1 = 2;
		GameState.saveByte2 = 3;
		GameState.saveNumber = number;
		GameResources.saveProgress(1);
		// The fields are cleared so that only loadProgress can bring the values back.
		GameState.saveByte0 = GameState.saveByte1 = GameState.saveByte2 = 0;
		GameState.saveNumber = 0;
		GameResources.loadProgress(1);
		assertArrayEquals(new byte[] {1, 2, 3}, new byte[] {GameState.saveByte0, GameState.saveByte1, GameState.saveByte2});
		assertEquals(number, GameState.saveNumber);
		assertTrue(GameResources.hasSave(1));
		GameResources.deleteSave(1);
		assertFalse(GameResources.hasSave(1));
	}

	@Test
	public void saveSlot2IsWrittenAndKept() {
		GameState.saveByte0 = 0;
		GameState.saveNumber = 1234;
		GameResources.saveProgress(2);
		GameState.saveNumber = 0;
		GameResources.loadProgress(2);
		assertEquals(1234, GameState.saveNumber);
		GameResources.deleteSave(2);
		// Unlike slot 1, slot 2 still reports a save after deleteSave.
		assertTrue(GameResources.hasSave(2));
	}

	@Test
	public void winnerRecordRoundTrip() {
		// Every cell is distinct and the scores reach 700000, so a swapped cell or a cut-off score
		// would fail the comparison.
		final short[][] field = new short[8][8];
		final int[] score = new int[8];
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j)
				field[i][j] = (short) (i * 8 + j);
			score[i] = 100000 * i;
		}
		GameResources.saveWinner(field, score, 1);
		assertTrue(GameResources.hasWinner(1));
		final Vector loaded = GameResources.loadWinner(1);
		assertArrayEquals(field, (short[][]) loaded.elementAt(0));
		assertArrayEquals(score, (int[]) loaded.elementAt(1));
		// Slot 5 has no record, so hasWinner returns false and loadWinner returns null.
		assertFalse(GameResources.hasWinner(5));
		assertNull(GameResources.loadWinner(5));
	}

	@Test
	public void languageChoiceLoadsItsFile() {
		try {
			// Index 1 selects the "ru" suffix; the finally block reloads English so later tests
			// still see TEXT_1.
			GameState.languageIndex = 1;
			GameResources.updateLanguageSuffix();
			GameResources.loadGameData();
			assertEquals("Добро пожаловать в игру. Длинные строки режутся по пробелам, чтобы уместиться на экране."
					+ "_Разрыв начинает новую строку.", GameResources.getText((short) 1));
		}
		finally {
			GameState.languageIndex = 0;
			GameResources.updateLanguageSuffix();
			GameResources.loadGameData();
		}
		assertEquals(TEXT_1, GameResources.getText((short) 1));
		assertEquals(71, GameResources.getLanguageId("de"));
		// An unknown code such as "xx" gives 70.
		assertEquals(70, GameResources.getLanguageId("xx"));
	}

	@Test
	public void splitStringKeepsEmptyPieces() {
		// Empty pieces between two separators and after a trailing separator are kept.
		assertArrayEquals(new String[] {"a", "", "b", ""}, GameResources.splitString("a,,b,", ','));
	}
}
