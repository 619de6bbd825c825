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
}
