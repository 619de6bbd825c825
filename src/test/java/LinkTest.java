/*
 * Opens the seventh main-menu item twice, leaving with key 5 and then the right soft key. Each
 * time the MIDlet keeps running.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LinkTest
{
	@Test
	public void moreGamesAsksTheHostToOpenTheLinkAndStaysWhenItDeclines()
	{
		Phone.start();
		Phone.choose(6);
		Phone.waitState(13);
		Phone.press('5');
		Phone.waitState(7);
		assertTrue(Main.running);
		Phone.choose(6);
		Phone.waitState(13);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(7);
		assertTrue(Main.running);
	}
}
