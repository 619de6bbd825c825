import org.microemu.app.Headless;

/** Test helper: starts the real MIDlet in MicroEmulator (headless) and plays it with key presses. */
final class Phone
{
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** Starts the suite once per test JVM and waits for the main menu. */
	static void start()
	{
		if (Main.screen == null)
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", "target/ballrush2xmas.jad", "Main"});
		waitState(7);
	}

	static void press(int key)
	{
		Main.screen.keyPressed(key);
		sleep(4 * Main.tickMs);
		Main.screen.keyReleased(key);
		sleep(2 * Main.tickMs);
	}

	static void press(String keys)
	{
		for (int i = 0; i < keys.length(); i++)
			press(keys.charAt(i));
	}

	static void waitState(int state)
	{
		long end = System.currentTimeMillis() + 20000;
		while (GameScreen.state != state)
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("state " + GameScreen.state + ", expected " + state);
			sleep(20);
		}
		sleep(3 * Main.tickMs);
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException ex)
		{
		}
	}
}
