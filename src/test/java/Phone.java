import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Test helper: starts the real MIDlet in MicroEmulator (headless) and plays it with key presses. */
final class Phone
{
	/**
	 * Soft key codes, as passed to keyPressed.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** Starts the suite once per test JVM and waits for the main menu. */
	static void start()
	{
		if (Main.screen == null)
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", "target/ballrush2xmas.jad", "Main"});
		waitState(7);
		sleep(10 * Main.tickMs); // the menu slides to its first item
	}

	/**
	 * A char argument widens to its code, so press('5') sends key code 53.
	 */
	static void press(int key)
	{
		// The key is held for 4 ticks so the game loop sees it down at least once before it is
		// released.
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

	static void waitState(final int state)
	{
		// The state switches before its resources finish loading, so state 6 waits for
		// GamePlay.resourcesReady and every other state waits for MenuScreen.loaded.
		waitFor("state " + state, () -> GameScreen.state == state && (state == 6 ? GamePlay.resourcesReady : MenuScreen.loaded));
	}

	static void waitFor(String what, BooleanSupplier condition)
	{
		// Polls every 20 ms and gives up after 20 seconds, putting both states in the error
		// message.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited for " + what + "; state " + GameScreen.state + ", game state " + GamePlay.gameState);
			sleep(20);
		}
		// Three more ticks let the screen act on the new state before the test goes on.
		sleep(3 * Main.tickMs);
	}

	/** Main menu -> New game -> first world: waits until the ball lies on the paddle. */
	static void newGame()
	{
		press('5');
		waitState(9);
		press('5');
		waitState(6);
		waitFor("ball on paddle", () -> GamePlay.gameState == 0);
	}

	/** The first ball in play. */
	static ModeTimer ball()
	{
		return ((ModeTimer[]) get(GamePlay.class, "balls"))[0];
	}

	/** Sends the first ball up out of the board: it leaves through the top. */
	static void shootOutOfTheTop()
	{
		ModeTimer b = ball();
		// Three units above the top, in fixed point.
		b.y = FixedMath.toFixed(-3);
		b.angle = 270;
	}

	static int currentLevel()
	{
		return ((Integer) get(GamePlay.class, "currentLevel")).intValue();
	}

	static MenuScreen mainMenu()
	{
		return (MenuScreen) get(GameScreen.class, "mainMenu");
	}

	/** Moves the main menu's selection to an item and chooses it. */
	static void choose(int item)
	{
		while (mainMenu().selectedIndex != item)
		{
			int at = mainMenu().selectedIndex;
			// A negative index means the menu hasn't settled yet, so the loop waits a tick instead
			// of pressing.
			if (at >= 0)
				press(at < item ? '8' : '2');
			else
				sleep(Main.tickMs);
		}
		// Lets the slide to the item finish before choosing it.
		sleep(8 * Main.tickMs);
		press('5');
	}

	/** Calls a private static method of the game. */
	static Object call(Class c, String name, Class[] types, Object[] args)
	{
		try
		{
			java.lang.reflect.Method m = c.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(null, args);
		}
		catch (Exception ex)
		{
			// Reflection failures become unchecked, so tests need no throws clauses.
			throw new RuntimeException(ex);
		}
	}

	/** Reads a private static field of the game (GamePlay's board, balls and drops). */
	static Object get(Class c, String name)
	{
		try
		{
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	static void sleep(long ms)
	{
		try
		{
			// An interrupt only cuts the wait short.
			Thread.sleep(ms);
		}
		catch (InterruptedException ex)
		{
		}
	}
}
