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
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(15);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(7);
		Phone.choose(7);
		Phone.waitState(15);
		Phone.press('5');
		Phone.waitFor("notifyDestroyed", () -> MIDletBridge.getMIDletContext(Main.instance) == null);
		assertFalse(Main.running);
		// started again in the same VM, the menu gets its bubbles back
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", "target/ballrush2xmas.jad", "Main"});
		Phone.waitFor("the restart", () -> Main.running && GameScreen.state == 7);
		Phone.waitFor("bubbles", () -> BubbleBackground.bubbleFrames != null);
		assertNotNull(Phone.get(BubbleBackground.class, "bubbles"));
	}
}
