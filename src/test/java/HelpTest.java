/*
 * Opens the fifth main-menu item and checks its wrapped lines. Each picture marker sits on its own
 * line starting with _img. Every other line fits the text area's width, and keys 8 and 2 scroll.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest
{
	@Test
	public void helpIsWrappedWithPicturesScrollsAndCloses()
	{
		Phone.start();
		Phone.choose(4);
		Phone.waitState(4);
		String[] lines = MenuScreen.textLines;
		assertTrue(String.join("|", lines).contains("|_img_c_0|"));
		boolean picture = false;
		for (int i = 0; i < lines.length; i++)
		{
			picture |= lines[i].startsWith("_img_l_");
			// Widths are measured after trim, so spaces left at a wrap don't count. Picture lines
			// are exempt.
			assertTrue(BitmapFont.getStringWidth(lines[i].trim()) <= MenuScreen.textArea[2] || lines[i].startsWith("_img"));
		}
		assertTrue(picture);
		Phone.press('8');
		int down = ((Integer) Phone.get(MenuScreen.class, "textScroll")).intValue();
		assertTrue(down > 0);
		Phone.press('2');
		assertTrue(((Integer) Phone.get(MenuScreen.class, "textScroll")).intValue() < down);
		Phone.press('5');
		Phone.waitState(7);
		// Leaving the page drops its lines.
		assertNull(MenuScreen.textLines);
	}
}
