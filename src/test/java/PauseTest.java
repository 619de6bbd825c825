/*
 * Pauses a launched round and continues it from the second main-menu item, then checks that
 * hideNotify switches to the main menu during the call itself. New game then asks first: the right
 * soft key keeps the round, while key 5 abandons it and disables Continue.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest
{
	@Test
	public void pausedRoundContinuesAndNewGameAsksToQuitIt()
	{
		Phone.start();
		Phone.newGame();
		Phone.press('5');
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(7);
		assertTrue(Phone.mainMenu().itemEnabled[1]);
		Phone.choose(1);
		Phone.waitState(6);
		assertEquals(1, GamePlay.gameState);

		Main.screen.hideNotify(); // the phone hides the MIDlet
		assertEquals(7, GameScreen.state);
		Main.screen.showNotify();
		Phone.waitState(7);
		Phone.choose(0);
		Phone.waitState(14);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(7);
		Phone.waitFor("Continue selected", () -> Phone.mainMenu().selectedIndex == 1);
		Phone.choose(0);
		Phone.waitState(14);
		Phone.press('5');
		Phone.waitState(9);
		assertFalse(Phone.mainMenu().itemEnabled[1]);
	}
}
