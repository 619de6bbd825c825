import static org.junit.Assert.*;

import org.junit.Test;

public class SoundTest
{
	private static Object player(String field)
	{
		try
		{
			java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(GameScreen.sound);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	@Test
	public void musicLoopsWhenSoundIsOnAndStopsWhenItIsTurnedOff()
	{
		Phone.start();
		Object[] players = (Object[]) player("players");
		for (int i = 0; i < players.length; i++)
			assertNotNull(players[i]);
		assertFalse(SoundPlayer.enabled);
		GameScreen.playSound(4);
		assertNull(player("next"));
		Phone.choose(2);
		Phone.waitState(8);
		Phone.press('8');
		Phone.sleep(8 * Main.tickMs);
		Phone.press('5');
		assertTrue(SoundPlayer.enabled);
		Phone.waitFor("the music", () -> player("loopCount").equals(Integer.valueOf(-1)) && ((Boolean) player("looping")).booleanValue());
		Phone.press('5');
		assertFalse(SoundPlayer.enabled);
		assertFalse(((Boolean) player("looping")).booleanValue());
	}
}
