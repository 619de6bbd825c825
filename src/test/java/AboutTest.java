/*
 * Opens the sixth main-menu item and checks that the page has its logo, title, support line and a
 * version that matches the JAD's MIDlet-Version. Key 5 then returns to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AboutTest
{
	@Test
	public void aboutShowsLogoNameSuiteVersionAndSupport()
	{
		Phone.start();
		Phone.choose(5);
		Phone.waitState(12);
		String page = String.join("|", MenuScreen.textLines);
		assertNotNull(MenuScreen.logoImage);
		assertTrue(page.contains("BALL RUSH 2 XMAS"));
		assertEquals("1.1.0", Main.instance.getAppProperty("MIDlet-Version"));
		assertTrue(page.contains("Version 1.1.0"));
		assertTrue(page.contains("SUPPORT@"));
		Phone.press('5');
		Phone.waitState(7);
	}
}
