import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Types digit codes with key presses. On the world list, one code enables all three worlds. The
 * other two, typed in the main menu over a paused round, make Continue go on at the next level and
 * then the last.
 */
public class KeyCodesTest
{
	@Test
	public void codesOpenTheWorldsSkipALevelAndFinishTheSet()
	{
		Phone.start();
		Phone.press('5');
		Phone.waitState(9);
		Phone.press("43765");
		// Pressing 2 only ends the code; the state stays 9, as asserted below.
		Phone.press('2'); // a new key ends the code
		assertArrayEquals(new boolean[] {true, true, true}, GameScreen.worldMenu.itemEnabled);
		assertEquals(9, GameScreen.state);
		Phone.press('5');
		Phone.waitState(6);
		// Launching and pausing at once leaves a round for Continue to resume after each code.
		Phone.waitFor("ball on paddle", () -> GamePlay.gameState == 0);
		Phone.press('5');
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(7);
		Phone.press("26775");
		Phone.choose(1);
		Phone.waitFor("level 2", () -> Phone.currentLevel() == 1 && GamePlay.gameState == 0);
		Phone.press('5');
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(7);
		Phone.press("63985");
		Phone.choose(1);
		Phone.waitFor("last level", () -> Phone.currentLevel() == 2 && GamePlay.gameState == 0);
	}
}
