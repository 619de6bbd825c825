/*
 * Checks that start reaches a loaded menu with bubble frames, three world names and a Back label.
 * It also checks that Config reads a plain text file and PackLoader finds a sprite in a pack.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startsInMicroEmulatorAndReachesTheMainMenuOverTheBubbles()
	{
		Phone.start();
		assertTrue(MenuScreen.loaded);
		assertNotNull(BubbleBackground.bubbleFrames);
		assertEquals(3, GameScreen.worldNames.length);
		assertEquals("Back", GameScreen.backLabel);
	}

	@Test
	public void loadersReadPlainTextAndPacksWithFewFramesOverAWideRange()
	{
		Phone.start();
		Config plain = new Config("/plain.cfg", false);
		assertEquals("plain text", plain.getString("Name"));
		assertEquals(2, plain.getInt("Lines", 0));
		assertNotNull(new PackLoader("/res/progress.pack", 0, 100).loadSprite("progressBarOn"));
	}
}
