/*
 * Static helpers for a MIDP game: bitmap-font text drawing with word wrap, sprite-sheet frame
 * drawing, reading a language data file into a record cache, and keeping saves in RMS record
 * stores. loadImage(0) must run before loadGameData, which reads the width of images[0] outside
 * its try block to work out how many font glyphs sit in each row. loadGameData also sets charSet,
 * breakChar and wideChars, which the encode, decode, wrap and draw helpers all rely on. Text
 * travels as short arrays of indices into charSet, and drawCodes draws each index as a frame of
 * sprite 0. getDataEntry answers from the cache or rereads the file named by langBase, which
 * updateLanguageSuffix rebuilds.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class GameResources {
    /**
     * Cell size of the bitmap font. loadGameData replaces both with the default Font's metrics
     * when the language file holds 16-bit characters, and drawCodes advances x by charWidth for
     * each index.
     */
    public static byte charWidth = 7;
    public static byte charHeight = 9;

    private static final Random random = new Random();

    /**
     * Resource name under /dat/ that loadGameData and getDataEntry read.
     */
    private static String langBase = "lng";
	/**
	 * Index of '_' in charSet, set by loadGameData; inside a text array this code forces a line
	 * break, and if charSet has no '_' it is -1.
	 */
	private static short breakChar; 
	
	/**
	 * Paired by position with languageIds, so getLanguageId needs both arrays in the same order
	 * and of equal length.
	 */
	private static final String[] languageCodes = new String[] {
		"ru", "en", "de", "fr", "es", "it"
	};
	
	private static final short[] languageIds = new short[] {
		69, 70, 71, 72, 73, 74
	};

	static {
		byte[] unusedBytes0 = {77, 73, 68, 108, 101, 116, 45, 72, 101, 97, 112, 45, 83, 105, 122, 101};
		byte[] unusedBytes1 = {77, 73, 68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114};
		byte[] unusedBytes2 = {77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105, 111, 110};
		byte[] unusedBytes3 = {77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 83, 68, 75};
		byte[] unusedBytes4 = {109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111, 114,
				109};
		byte[] unusedBytes5 = {77, 73, 68, 108, 101, 116, 45, 86, 101, 114, 115, 105, 111, 110};
		byte[] unusedBytes6 = {77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67};
		byte[] unusedBytes7 = {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101};
		byte[] unusedBytes8 = {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76};
		byte[] unusedBytes9 = {77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80};
		byte[] unusedBytes10 = {47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70};
		byte[] unusedBytes11 = {102, 105, 108, 101, 58, 47, 47};
		byte[] unusedBytes12 = {104, 116, 116, 112, 58, 47, 47};
		byte[] unusedBytes13 = {104, 116, 116, 112, 115, 58, 47, 47};
	}

	/**
	 * Returns a value in [start, end], both ends included; when start >= end it returns start
	 * unchanged.
	 */
	public static int randomInRange(final int start, final int end) {
		if (start >= end)
			return start;
		
		// skip a few values
		int value = random.nextInt();
		// (abs % 5) + 3 discards between 3 and 7 further values before the one that is used.
		for (int k = (Math.abs(value) % 5) + 3; k > 0; --k)
			value = random.nextInt();
		
		// The modulus is end - start + 1 so that end can be hit: start 2, end 5 gives abs % 4 + 2,
		// which lies in 2..5.
		return Math.abs(value) % (end - start + 1) + start;
	}

	/**
	 * Draws a 16-bit string with word wrap.
	 */
	public static void drawWrappedText(final Graphics g, final short[] text, final int firstLine, final int x, final int y,
			final int charLimit, final int maxLines, final int cellHeight) {

		// Walks from index 0 even when firstLine > 0, because the start of each line depends on
		// the lines before it; only lines firstLine to firstLine + maxLines - 1 are drawn.
		for (int j = 0, p = 0, n; j < maxLines + firstLine; ++j) {
			n = Math.min(text.length, findLineEnd(text, p, p + charLimit - 1, charLimit));
			if (p <= n) {

				boolean newLine = false;
				// A break code inside the candidate line ends the line just after it, and newLine
				// makes the copy below drop the break code itself.
				for (int q = p; q < n; ++q) {
					if (text[q] == breakChar) {
						n = q + 1;
						newLine = true;
						break;
					}
				}

				if (j >= firstLine && j < maxLines + firstLine) {

					final short[] line = new short[newLine ? (n - p - 1) : (n - p)];
					System.arraycopy(text, p, line, 0, line.length);
					// Rows are placed relative to firstLine, so the first visible line lands at y
					// and each later one cellHeight lower.
					drawCodes(g, line, x, y + (j - firstLine) * cellHeight);
				}
			}

			// Once p reaches text.length, findLineEnd keeps returning text.length, so the
			// remaining iterations copy empty lines and draw nothing.
			p = n;
		}
	}

	/**
	 * Finds where the current line ends in terms of characters vs. end-of-line
	 * marker.
	 */
	private static int findLineEnd(final short[] chars, final int start, final int end, final int charLimit) {
		// Returns the exclusive end of a line that begins at start and holds at most charLimit
		// codes; code 0 and breakChar are the points where a line may be split.
		final int correctedEnd = Math.min(chars.length - 1, end);

		// The rest of the text fits in the window, so the line takes all of it.
		if (correctedEnd == chars.length - 1)
			return correctedEnd + 1;

		// A separator right after the window is taken into the line: with start 0 and charLimit
		// 10, chars[10] == 0 and at least 12 codes, the result is 11.
		if (correctedEnd + 2 < chars.length && (chars[correctedEnd + 1] == 0 || chars[correctedEnd + 1] == breakChar))
			return correctedEnd + 2;

		boolean found = false;
		int p = correctedEnd;
		// Scans back from the window's end to just after start for the last separator; with
		// chars[6] == 0 in that window the result is 7.
		while (start < p) {
			if (chars[p] == 0 || chars[p] == breakChar) {
				found = true;
				break;
			}
			--p;
		}

		// With no separator the word is cut hard at start + charLimit.
		return Math.min(chars.length, found ? p + 1 : start + charLimit);
	}

    /**
     * Uses the same break rules as drawWrappedText, so the count equals the number of lines it
     * would produce; empty text gives 0.
     */
    public static int countLines(final short[] text, final int charLimit) {
		int lineCount = 0;

		int next;
		int j = 0;
		while (j < text.length) {
			next = findLineEnd(text, j, j + charLimit - 1, charLimit);
			// A break code ends the line early, exactly as in drawWrappedText.
			for (int k = j; k < next; ++k)
				if (text[k] == breakChar) {
					next = k + 1;
					break;
				}

			j = Math.min(text.length, next);
			++lineCount;
		}

		return lineCount;
	}

    /**
     * Draws a bevelled box: the whole outline in the bottom-right colour, then the top and left
     * edges again in the top-left colour; raised decides which colour is which.
     */
    public static void drawFrame(final Graphics g, final int x, final int y,
			final int width, final int height, final boolean raised,
			final int color) {
		final int HIGHLIGHT = 0xFBB02B;
		final int SHADOW = 0x631300;
		final int topLeftColor, bottomRightColor;

		// set up the colors to use
		if (raised) {
			topLeftColor = HIGHLIGHT;
			bottomRightColor = SHADOW;
		} else {
			topLeftColor = SHADOW;
			bottomRightColor = HIGHLIGHT;
		}

		g.setStrokeStyle(Graphics.SOLID);
		// The clip is set to the frame and left that way, so anything the caller draws afterwards
		// is clipped to it too.
		g.setClip(x, y, width, height);

		// A negative color leaves the frame unfilled.
		if (color >= 0) {
			g.setColor(color);
			// Width - 1 and height - 1 keep the right and bottom edges inside the clip rectangle.
			g.fillRect(x, y, width - 1, height - 1);
		}
		g.setColor(bottomRightColor);
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(topLeftColor);
		g.drawLine(x, y, x + width - 1, y);
		// The left edge stops at height - 2 so the bottom-left pixel keeps the bottom edge's
		// colour.
		g.drawLine(x, y, x, y + height - 2);
	}
    // ------------------------------------------------------------------------
	// Sprite drawing
	// Sprite offsets and sizes
    static private short columns;

	/**
	 * One row per sprite, giving x and y of the first cell in the sheet, cell width and height,
	 * cells per row, and an index into images. Row 0 is the font, and its cells-per-row value is
	 * zero until loadGameData fills it in.
	 */
	public static final short[][] spriteFrames = new short[][] {
		// x, y, w, h, frames per row, image index
		{
			0, 0, charWidth, charHeight, columns, 0
		},
		{
			224, 192, 19, 28, 1, 2
		},
		{
			0, 243, 32, 32, 6, 2
		},
		{
			0, 192, 32, 51, 7, 2
		},
		{
			152, 0, 23, 19, 1, 1
		},
		{
			38, 126, 7, 7, 1, 1
		},
		{
			0, 34, 14, 13, 4, 1
		},
		{
			0, 60, 14, 13, 5, 1
		},
		{
			49, 124, 14, 13, 2, 1
		},
		{
			0, 0, 22, 17, 3, 1
		},
		{
			0, 0, 32, 32, 8, 2
		},
		{
			105, 0, 56, 56, 1, 1
		},
		{
			0, 184, 56, 7, 1, 1
		},
		{
			0, 184, 7, 7, 1, 1
		},
		{
			0, 96, 32, 32, 8, 2
		},
		{
			77, 0, 14, 155, 1, 1
		},
		{
			91, 0, 14, 155, 1, 1
		},
		{
			0, 275, 256, 13, 1, 2
		},
		{
			0, 288, 256, 9, 1, 2
		},
		{
			43, 74, 9, 5, 1, 1
		},
		{
			52, 73, 16, 5, 1, 1
		},
		{
			46, 78, 22, 5, 1, 1
		},
		{
			0, 0, 66, 320, 1, 3
		},
		{
			0, 191, 58, 8, 1, 1
		},
		{
			66, 0, 11, 11, 1, 1
		},
		{
			77, 28, 14, 172, 1, 1
		},
		{
			91, 28, 14, 172, 1, 1
		},
		{
			0, 288, 256, 4, 1, 2
		}
	};

	/**
	 * Four slots matching imageNames and filled by loadImage; drawSprite draws nothing while a
	 * slot is null.
	 */
	public static Image[] images;

	static private String[] imageNames = new String[]{
		/*0*/"abc",
		/*1*/"pic1",
		/*2*/"pic2",
		/*3*/"pic3"
	};

	/**
	 * Draws a frame of a sprite.
	 */
	public static void drawSprite(final Graphics g, final byte sprite, final int frame, final int x, final int y) {
		// Zero margins, so only the screen edges crop the frame.
		drawSprite(g, sprite, frame, x, y, 0, 0, 0, 0);
	}

	/**
	 * Draws a frame of a sprite, clipped to the screen.
	 */
	public static void drawSprite(final Graphics g, final int sprite, int frame, final int x, final int y,
			final int clipLeft, final int clipRight, final int clipTop, final int clipBottom) {
		// Nothing is drawn when the cell lies wholly off screen. Each cut is the larger of the
		// caller's margin and the part beyond that screen edge.
		final short w = spriteFrames[sprite][2];
		final short h = spriteFrames[sprite][3];
		if (x + w > 0 && x < GameScreen.screenWidth && y + h > 0 && y < GameScreen.screenHeight) {
			final int overRight = x + w - GameScreen.screenWidth;
			final int overBottom = y + h - GameScreen.screenHeight;
			final int cutLeft = Math.max(clipLeft, x < 0 ? -x : 0);
			final int cutRight = Math.max(clipRight, overRight > 0 ? overRight : 0);
			final int cutTop = Math.max(clipTop, y < 0 ? -y : 0);
			final int cutBottom = Math.max(clipBottom, overBottom > 0 ? overBottom : 0);

			// split the frame number into row and column
			int row = 0;
			// Splits the frame into row and column: frame 9 with 7 cells per row gives row 1,
			// column 2.
			if (frame >= spriteFrames[sprite][4]) {
				row = frame / spriteFrames[sprite][4];
				frame -= row * spriteFrames[sprite][4];
			}
			// Clipping to the visible part of one cell hides the rest of the sheet, which is drawn
			// whole.
			g.setClip(x + cutLeft, y + cutTop, spriteFrames[sprite][2] - cutRight - cutLeft,
					spriteFrames[sprite][3] - cutBottom - cutTop);

			final Image image = images[spriteFrames[sprite][5]];
			if (image == null)
				return;
			// Shifts the sheet so the chosen cell lands at (x, y): for sprite 3, frame 9, the
			// image goes to (x - 64, y - 192 - 51).
			g.drawImage(image, x - frame * spriteFrames[sprite][2] - spriteFrames[sprite][0],
					y - spriteFrames[sprite][1] - row * spriteFrames[sprite][3], 0);
		}
	}

	/**
	 * Loads the image with the given index.
	 */
	static void loadImage(final int index) {
		// Collects garbage before and after decoding; any exception is swallowed and leaves that
		// slot null.
		System.gc();
		// create the images

		try {
			// The array is created lazily on the first load.
			if (images == null)
				images = new Image[4];
			images[index] = loadImageFile(imageNames[index]);
		}
		catch (Exception e) {}
		System.gc();
	}

	static Image loadImageFile(final String name) throws IOException {
		System.gc();
		// Resources are read as /dat/<name>.png.
		return Image.createImage(new StringBuffer().append("/dat/").append(
				name).append(".png").toString());
	}

	

    // ------------------------------------------------------------------------
	// Game Data

	private static String charSet;
	/**
	 * True when the language file's first byte is 1; each character is then stored as a 16-bit
	 * short instead of one byte.
	 */
	private static boolean wideChars;

    /** Cached records of the language file, keyed by record number. */
	public static final Hashtable cache = new Hashtable();
	

    /**
	 * Loads the language file and caches its records as 16-bit char
	 * arrays; some records set configuration values instead.
	 */
	public static void loadGameData() {
		// The file holds a flag byte, a UTF charset, and then records, each led by a short length
		// counted in characters. The loop only ends when readShort throws at the end of the
		// stream, which the outer catch absorbs.
		System.gc();

		// Uses charWidth as it stands before this call can change it: a 112-pixel font image at
		// width 7 gives 16 columns.
		columns = (byte) (images[0].getWidth() / charWidth);
		spriteFrames[0][4] = columns;

		DataInputStream sin = null;
		try {
			sin = openDataStream(langBase);

			wideChars = sin.readByte() == 1;

			charSet = sin.readUTF();
			breakChar = (short) charSet.indexOf('_');			
			if (wideChars) {
				// The glyph width becomes the average advance of the whole charset in the default
				// font.
				charWidth = (byte) (Font.getDefaultFont().stringWidth(charSet) / charSet.length());
				charHeight = (byte) Font.getDefaultFont().getHeight();
			}

			short length = sin.readShort();

			// records are numbered from 1; reading stops when the file ends
			for (short i = 1; ; ++i) {
				if (i > 0) {

					final short[] data = new short[length];

					for (int j = 0; j < data.length; ++j) {
						// Bytes are masked to 0..255 so that values above 127 do not become
						// negative indices.
						data[j] = wideChars ? sin.readShort() : (short) (0x00FF & sin.readByte());
					}
					// Records 86 and above set configuration. Records 86 to 94 are parsed as
					// integers, and a NumberFormatException leaves their target unchanged; records
					// 98 to 101 and 103 become strings; neither group is cached, so getDataEntry
					// rereads them from the file.
					if (i >= 86)
					{
						try {
							int value = 0;
							if (i < 95)
								value = Integer.parseInt(decodeChars(data));
							switch (i) {
								case 86:
									GameState.configValue86 = value;
									break;
								case 87:
									GameState.configFlag87 = value == 1;
									break;
								case 88:
									GameScreen.configValue88 = value;
									break;
								case 89:
									GameScreen.configValue89 = value;
									break;
								case 90:
									GameScreen.configValue90 = value;
									break;
								case 91:
									GameScreen.configValue91 = value;
									break;
								case 92:
									GameScreen.configValue92 = value;
									break;
								case 93:
									GameScreen.configFlag93 = value == 1;
									break;
								case 94:
									GameState.configValue94 = value;
									break;
								case 95:
									GameState.recordPresent[0] = length > 0;
									cache.put(new Short(i), data);
									break;
								case 96:
									GameState.recordPresent[1] = length > 0;
									cache.put(new Short(i), data);
									break;
								case 97:
									GameState.recordPresent[2] = length > 0;
									cache.put(new Short(i), data);
									break;
								case 98:
									GameState.configText98 = decodeChars(data);
									break;
								case 99:
									GameState.configTexts[0] = decodeChars(data);
									break;
								case 100:
									GameState.configTexts[1] = decodeChars(data);
									break;
								case 101:
									GameState.configTexts[2] = decodeChars(data);
									break;
								case 102:
									cache.put(new Short(i), data);
									break;
								case 103:
									GameState.configText103 = decodeChars(data);
									// The literal "none" in record 103 also sets a flag.
									GameState.configText103IsNone = "none".equals(GameState.configText103);
									break;
								default:
									cache.put(new Short(i), data);
									break;
							}
						}
						catch (NumberFormatException ex) {
						}
					}
					else
						cache.put(new Short(i), data);
				}
				else {
					// skipBytes counts bytes, so 16-bit record lengths are doubled first.
					if (wideChars)
						length <<= 1;
					sin.skipBytes(length);
				}
				// length of the next record
				length = sin.readShort();
			}
		}
		catch (Exception e) {
		}
		finally {
			try {
				if (sin != null)
					sin.close();
			}
			catch (IOException ex) {
			}
		}
		System.gc();
	}

	private static DataInputStream openDataStream(String name) {
		// getResourceAsStream returns null for a missing resource, so the first read throws and
		// the caller's catch handles it.
		return new DataInputStream(GameState.instance.getClass().getResourceAsStream("/dat/" + name));
	}

	public static short[] getDataEntry(final short index) {
		// Records already cached are returned without touching the file; records read here are not
		// added to the cache.
		short[] record = (short[]) cache.get(new Short(index));

		if (record != null)
			return record;

		DataInputStream sin = null;
		try {
			sin = openDataStream(langBase);

			// Skips the flag byte, then skips the charset by its two-byte length prefix, which is
			// the same prefix readUTF reads.
			sin.readByte();

			sin.skipBytes(sin.readShort());

			short length = sin.readShort();
			// skip the records before index; past the end of the file, readShort throws
			for (short i = 1; i < index; ++i) {
				sin.skipBytes(wideChars ? length << 1 : length);
				length = sin.readShort();
			}
			record = new short[length];
			for (int j = 0; j < record.length; ++j)
				record[j] = wideChars ? sin.readShort() : (short) (0x00FF & sin.readByte());
			sin.close();
			return record;
		}
		catch (Exception e) {
			try {
				if (sin != null)
					sin.close();
			}
			catch (Exception ex) {
			}
			return null;
		}
	}
    

	/**
	 * Draws a 16-bit character string.
	 */
	static void drawText(final Graphics g, final String string, final int x, final int y) {
		// Characters are looked up in charSet; those missing from it become -1 and are not drawn.
		drawCodes(g, encodeString(string), x, y);
	}
	/**
	 * Codes 79 to 93 inclusive.
	 */
	private static boolean isLetterCode(int code) {
		return code >= 79 && code <= 93;
	}

	/**
	 * Codes 57, 58, 61 to 70, 75 and 76.
	 */
	private static boolean isSymbolCode(int code) {
		return code == 57
		|| code == 58
		|| code >= 61 && code <= 70
		|| code == 75 || code == 76;
	}
	/**
	 * Draws a 16-bit character string.
	 */
	static void drawCodes(final Graphics g, final short[] chars, final int offsetX,
			final int y) {
		int x, p;
		boolean skipSymbols = false;

		// In 16-bit mode a first pass sets skipSymbols when any code is outside both groups; the
		// second pass then draws only letter or symbol codes, and drops symbol codes when
		// skipSymbols is set.
		if (wideChars) {
			if (g != null)
				g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			for (p = 0; p < chars.length; ++p) {
				final short code = chars[p];

				final boolean letters = isLetterCode(code);
				final boolean symbols = isSymbolCode(code);
				if (!letters && !symbols) {
					skipSymbols = true;
					break;
				}
			}
		}
		for (p = 0; p < chars.length; ++p) {
			final short code = chars[p];
			// -1 marks a character that encodeString could not find in charSet.
			if (code == -1)
				continue;

			boolean letters = isLetterCode(code);
			boolean symbols = isSymbolCode(code);

			if (wideChars) {
				if (!letters && !symbols || skipSymbols && symbols)
					continue;				

				if (skipSymbols && isSymbolCode(code) && !isLetterCode(code))
					continue;
			}

			// Each code is placed at a fixed advance from its array position, so skipped codes
			// still take up their cell.
			x = offsetX + p * GameResources.charWidth;

			// Cells wholly off screen are culled before drawSprite is called.
			if (y + GameResources.charHeight <= 0 || y >= GameScreen.screenHeight
					|| x + GameResources.charWidth <= 0 || x >= GameScreen.screenWidth)
				continue;

			// sprite 0 is the font
			drawSprite(g, (byte) 0, code, x, y);
		}
	}

	/**
	 * Encodes a ASCII string into a 16-bit character string.
	 */
	static short[] encodeString(final String string) {
		// Each character becomes its index in charSet, or -1 when it is absent.
		final short[] chars = new short[string.length()];
		for (int i = 0; i < chars.length; ++i)
			chars[i] = (short) charSet.indexOf(string.charAt(i));
		return chars;
	}

	/**
	 * Formats a string by replacing references like {0} to parameters by
	 * their values; Short parameters are embedded as data strings.
	 */
	public static short[] formatString(short key, final Object[] p) {
		// A placeholder whose number is not below p.length disappears. Example: text "Hi {0}!"
		// with p = {"Bob"} gives "Hi Bob!".
		final String s = getText(key);

		boolean formatCode = false;
		final StringBuffer buffer = new StringBuffer();
		final int len = s.length();

		for (int i = 0; i < len; ++i) {
			if (formatCode) {
				formatCode = false;
				int close = s.indexOf('}', i);

				if (close > -1) {
					try {
						// Non-numeric content makes the catch write '{' and the current character,
						// and the rest of the braces are then copied as plain text.
						final int num = Integer.parseInt(s.substring(i, close));
						if (num < p.length) {

							if (p[num] instanceof Short)
								buffer.append(getText(((Short) p[num]).shortValue()));
							else if (p[num] instanceof short[])
								buffer.append(decodeChars((short[]) p[num]));
							else
								buffer.append(p[num]);
						}
						// The loop increment then steps past the closing '}'.
						i = close;
					}
					catch (Exception e) {
						buffer.append('{').append(s.charAt(i));
					}
				}
				else
					buffer.append('{').append(s.charAt(i));
			}
			else {
				if (s.charAt(i) == '{') {
					// A '{' followed by another '{' before the next '}' is copied as a plain
					// character.
					int search = s.indexOf('{', i + 1);
					if (search > -1 && search < s.indexOf('}', i)) {
						buffer.append(s.charAt(i));
					}
					else
						formatCode = true;
				}
				else
					buffer.append(s.charAt(i));
			}
		}
		return encodeString(buffer.toString());
	}

	

	/**
	 * Works like decodeChars on getDataEntry's record; codes outside charSet make charAt throw and
	 * are dropped.
	 */
	static String getText(short key) {
		StringBuffer ret = new StringBuffer();
		final short[] chars = getDataEntry(key);
		for (int i = 0; i < chars.length; i++) {
			try {
				ret.append(charSet.charAt(chars[i]));
			}
			catch (Exception e) {
			}
		}
		return ret.toString();
	}

	static String decodeChars(final short[] chars) {
		StringBuffer ret = new StringBuffer();		
		for (int i = 0; i < chars.length; i++) {
			try {
				ret.append(charSet.charAt(chars[i]));
			}
			catch (Exception e) {
			}
		}
		return ret.toString();
	}

	/**
	 * Reads record 1 of store "save<N>": three bytes, then four base-127 digits. Digits 0, 1, 2, 3
	 * give 16129 + 254 + 3 = 16386. Any failure leaves GameState unchanged.
	 */
	static void loadProgress(final int save) {
    	String slotName = "save" + save;
		RecordStore recStore = null;

		try {
			recStore = RecordStore.openRecordStore(slotName, false);
			final byte[] data = recStore.getRecord(1);
			GameState.saveByte0 = data[0];
			GameState.saveByte1 = data[1];
			GameState.saveByte2 = data[2];
			// the number is stored as four base-127 digits
			GameState.saveNumber = data[3] * 2048383 + data[4] * 16129 + data[5] * 127 + data[6];				
		}
		catch (Exception e) {
		}
		finally {
			if (recStore != null) {
				try {
					recStore.closeRecordStore();
				}
				catch (Exception e) {
				}
			}
			System.gc();
		}
	}

	/**
	 * Saves game progress.
	 */
	static void saveProgress(final int save) {
		// 2048383 is 127^3 and 16129 is 127^2. For 16386: digit3 is 0, digit2 is 1, the remainder
		// 257 gives digit1 2, and digit0 is 3. Each digit lies in 0..126, so it fits a signed
		// byte.
		final String slotName = "save" + save;

		RecordStore recStore = null;
		try {
			// split the number into four base-127 digits
			final byte digit3 = (byte) (GameState.saveNumber / 2048383);
			final byte digit2 = (byte) ((GameState.saveNumber - digit3 * 2048383) / 16129);
			final byte digit1 = (byte) ((GameState.saveNumber - digit3 * 2048383 - digit2 * 16129) / 127);
			final byte digit0 = (byte) (GameState.saveNumber - digit3 * 2048383 - digit2 * 16129 - digit1 * 127);

			recStore = RecordStore.openRecordStore(slotName, true);

			// The first save adds the record, which becomes record 1; later saves overwrite record
			// 1.
			if (recStore.getNumRecords() == 0) {
				recStore.addRecord(new byte[] {
					GameState.saveByte0, GameState.saveByte1, GameState.saveByte2, digit3, digit2, digit1, digit0
				}, 0, 7);
			}
			else {
				recStore.setRecord(1, new byte[] {
					GameState.saveByte0, GameState.saveByte1, GameState.saveByte2, digit3, digit2, digit1, digit0
				}, 0, 7);
			}
		}
		catch (Exception e) {
		}
		finally {
			try {

				if (recStore != null)
					recStore.closeRecordStore();
			}
			catch (Exception e) {
			}
			System.gc();
		}
	}

	/**
	 * Deletes an existing save.
	 */
	static void deleteSave(final int slot) {
		// Slot 2 is never deleted.
		if (slot == 2)
			return;
		try {
			RecordStore.deleteRecordStore("save" + slot);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Returns true if save 'slot' exists, false if it doesn't.
	 */
	static boolean hasSave(final int slot) {
		// A missing store makes openRecordStore throw, so the result stays false; otherwise the
		// result is true when byte 0 is non-negative or byte 1 is positive.
		boolean result = false;
		final String slotName = "save" + slot;
		RecordStore recStore = null;
		try {
			recStore = RecordStore.openRecordStore(slotName, false);
			if (recStore != null && recStore.getNumRecords() > 0) {
				byte[] data = recStore.getRecord(1);
				result = data[1] > 0 || data[0] > -1;
			}
		}
		catch (Exception e) {
		}
		finally {
			try {
				if (recStore != null)
					recStore.closeRecordStore();
			}
			catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Returns true if winner record 'slot' exists, false if it doesn't.
	 */
	static boolean hasWinner(final int slot) {
		// Same test as hasSave, applied to store "winner<N>".
		boolean result = false;
		final String slotName = "winner" + slot;
		RecordStore recStore = null;
		try {
			recStore = RecordStore.openRecordStore(slotName, false);
			if (recStore != null && recStore.getNumRecords() > 0) {
				byte[] data = recStore.getRecord(1);
				result = data[1] > 0 || data[0] > -1;
			}
		}
		catch (Exception e) {
		}
		finally {
			try {
				if (recStore != null)
					recStore.closeRecordStore();
			}
			catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Writes 64 shorts and then 8 ints, 160 bytes in all, into record 1. The field must be at
	 * least 8 by 8 and score at least 8 long.
	 */
	public static void saveWinner(short[][] field, int[] score, int save) {
		String slotName = "winner" + save;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = null;
		RecordStore recStore = null;
		try {
			dos = new DataOutputStream(baos);
			recStore = RecordStore.openRecordStore(slotName, true);
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 8; j++) {
					dos.writeShort(field[i][j]);
				}
			}
			for (int i = 0; i < 8; i++) {
				dos.writeInt(score[i]);
			}
			byte[] data = baos.toByteArray();
			if (recStore.getNumRecords() == 0)
				recStore.addRecord(data, 0, data.length);
			else
				recStore.setRecord(1, data, 0, data.length);
		}
		catch (Exception e) {
		}
		finally {
			try {
				if (recStore != null)
					recStore.closeRecordStore();
				dos.close();
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Returns a Vector holding the 8 by 8 field and then the 8 scores, or null when the store is
	 * missing or the record is too short.
	 */
	public static Vector loadWinner(int save) {
		Vector ret = new Vector(2);
		String slotName = "winner" + save;
		RecordStore recStore = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			recStore = RecordStore.openRecordStore(slotName, false);
			bais = new ByteArrayInputStream(recStore.getRecord(1));
			dis = new DataInputStream(bais);
			short[][] field = new short[8][8];
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 8; j++) {
					field[i][j] = dis.readShort();
				}
			}

			int[] score = new int[8];
			for (int i = 0; i < 8; i++) {
				score[i] = dis.readInt();
			}
			ret.addElement(field);
			ret.addElement(score);
		}
		catch (Exception e) {

			ret = null;
		}
		finally {
			try {
				if (recStore != null) {
					recStore.closeRecordStore();
					if (dis != null)
						dis.close();
					if (bais != null)
						bais.close();
				}
			}
			catch (Exception e) {
			}
			System.gc();
		}

		return ret;
	}

	/**
	 * Index 0 gives "lng", and any other index gives "lng_" plus its suffix. Only the name
	 * changes: cached records stay until loadGameData overwrites them.
	 */
	static void updateLanguageSuffix() {
		langBase = "lng";

		if (GameState.languageIndex > 0) {
			langBase += '_' + GameState.languageSuffixes[GameState.languageIndex];
		}
	}

	static short getLanguageId(final String name) {
		for (int i = 0; i < languageCodes.length; i++) {
			if (languageCodes[i].equals(name))
				return languageIds[i];
		}

		// An unknown code gets 70, the id paired with "en".
		return 70;
	}

	
	/**
	 * Splits a string with delimiters.
	 */
	static final String[] splitString(String text, final char delimiter) {
		// One piece per delimiter plus one, filled from the last piece backwards: "a,b,,c" on ','
		// gives "a", "b", "", "c", and empty text gives a single "".
		int size = 1;
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) == delimiter)
				++size;
		final String[] pieces = new String[size];
		while (--size > 0) {
			pieces[size] = text.substring(text.lastIndexOf(delimiter) + 1);
			text = text.substring(0, text.lastIndexOf(delimiter));
		}
		pieces[0] = text;
		return pieces;
	}
} // end of class GameResources
