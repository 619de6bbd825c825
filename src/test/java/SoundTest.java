/*
 * Reads SoundPlayer's private fields on the GameScreen.sound instance to follow playback. With
 * sound off, a play request queues nothing. Turning sound on in options starts looping music. A
 * sound played with count 2 is replayed once at endOfMedia and then leaves nothing requested.
 * Turning sound off stops the loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundTest
{
	/**
	 * Reads from the GameScreen.sound instance, where Phone.get reads only static fields.
	 */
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
		// a sound played twice is replayed once at its end, then stops
		final Object[] sounds = (Object[]) player("players");
		// Waits until the music request is served, so the next play is not mixed with it.
		Phone.waitFor("the music to start", () -> !((Boolean) player("requested")).booleanValue());
		GameScreen.sound.play(3, 2);
		Phone.waitFor("the sound", () -> player("current") == sounds[3] && !((Boolean) player("requested")).booleanValue());
		// Calling playerUpdate directly with endOfMedia lets the test, not the media, decide when
		// the sound ends.
		GameScreen.sound.playerUpdate((javax.microedition.media.Player) sounds[3], "endOfMedia", null);
		Phone.waitFor("the replay", () -> !((Boolean) player("requested")).booleanValue());
		GameScreen.sound.playerUpdate((javax.microedition.media.Player) sounds[3], "endOfMedia", null);
		assertFalse(((Boolean) player("requested")).booleanValue());
		// Key 5 still acts on the sound item selected above, turning it off.
		Phone.press('5');
		assertFalse(SoundPlayer.enabled);
		assertFalse(((Boolean) player("looping")).booleanValue());
	}
}
