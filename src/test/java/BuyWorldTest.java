/*
 * Selects the second world, which is locked, and walks its purchase through states 20 and 21
 * without paying. It then checks that the world stays disabled on the list, and still after the
 * right soft key leaves to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BuyWorldTest
{
	@Test
	public void unpaidPurchaseFailsAndTheWorldStaysLocked()
	{
		Phone.start();
		Phone.press('5');
		Phone.waitState(9);
		Phone.press('8');
		Phone.waitFor("locked world selected", () -> GameScreen.worldMenu.selectedIndex == 1);
		Phone.press('5');
		Phone.waitState(20);
		Phone.press('5');
		Phone.waitState(21);
		Phone.press('5');
		Phone.waitState(9);
		assertFalse(GameScreen.worldMenu.itemEnabled[1]);
		Phone.press(Phone.RIGHT_SOFT); // a refused offer changes nothing either
		Phone.waitState(7);
		assertArrayEquals(new boolean[] {true, false, false}, GameScreen.worldMenu.itemEnabled);
	}
}
