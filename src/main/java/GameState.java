import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts. It holds the game state that GameResources reads and sets.
 */
public final class GameState extends MIDlet {
	/** The running MIDlet; GameResources reads the language file through its class. */
	static GameState instance;

	// Set from the setting records of the language file.
	static int configValue86;
	static boolean configFlag87;
	static int configValue94;
	static final boolean[] recordPresent = new boolean[3];
	static String configText98;
	static final String[] configTexts = new String[3];
	static String configText103;
	static boolean configText103IsNone;

	// The progress kept in a save slot.
	static byte saveByte0;
	static byte saveByte1;
	static byte saveByte2;
	static int saveNumber;

	/** Index into languageSuffixes; 0 is the plain "lng" file, in English. */
	static int languageIndex;
	static final String[] languageSuffixes = new String[] {
		"en", "ru"
	};

	public GameState() {
		// Set in the constructor because startApp runs later, and by then GameResources needs this
		// class to read the language file.
		instance = this;
	}

	protected void startApp() {
		// Must come before loadGameData, because loading reads the file chosen by the current
		// languageIndex.
		GameResources.updateLanguageSuffix();
		// Images 0 to 3 are loaded first. Image 0 is the font that text drawing uses.
		for (int i = 0; i < 4; ++i)
			GameResources.loadImage(i);
		GameResources.loadGameData();
		Display.getDisplay(this).setCurrent(new GameScreen());
	}

	protected void pauseApp() {
	}

	protected void destroyApp(final boolean unconditional) {
	}
}
