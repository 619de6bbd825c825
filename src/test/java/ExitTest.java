import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitDialogNoReturnsToTheMenuYesEndsTheMidlet()
	{
		Phone.start();
		Phone.press(Phone.RIGHT_SOFT); // jumps to Exit
		Phone.waitFor("Exit selected", () -> Phone.mainMenu().selectedIndex == 7);
		// The first right soft key opens the dialog and the next one answers no.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(15);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(7);
		Phone.choose(7);
		Phone.waitState(15);
		Phone.press('5');
		// The MIDlet's context becomes null once notifyDestroyed has run, so polling for it shows
		// that the suite has ended.
		Phone.waitFor("notifyDestroyed", () -> MIDletBridge.getMIDletContext(Main.instance) == null);
		assertFalse(Main.running);
		// started again in the same VM, the menu gets its bubbles back
		Main.screen = null; // the suite has ended: Phone.start() starts it anew
		Phone.start();
		// Static fields outlive the first run, so a second start must build the bubbles again.
		assertNotNull(Phone.get(BubbleBackground.class, "bubbles"));
	}
}
