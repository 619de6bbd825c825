/*
 * Toggles all three options and leaves the menu, then reads record 1 of the CFG store. It then
 * sets the in-memory flags to other values and calls GameScreen's private loadSaveData to see the
 * saved values restored.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsTest
{
	@Test
	public void togglesAreSavedAndRestoredWithWhatTheyDrive() throws Exception
	{
		Phone.start();
		Phone.choose(2);
		Phone.waitState(8);
		Phone.press('5'); // angle mode
		Phone.press('8');
		// Eight ticks let the selection slide to the next item before key 5 toggles it.
		Phone.sleep(8 * Main.tickMs);
		Phone.press('5'); // sound on
		Phone.press('8');
		Phone.sleep(8 * Main.tickMs);
		Phone.press('5'); // intro off
		assertFalse(GameScreen.optionMenu.itemEnabled[0]);
		assertTrue(SoundPlayer.enabled);
		assertFalse(GamePlay.showIntro);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(7);
		byte[] saved = RecordStore.openRecordStore("CFG", false).getRecord(1);
		// The first three bytes follow menu order: item 0 off as 0, sound on as 1, intro off as 0.
		assertArrayEquals(new byte[] {0, 1, 0}, new byte[] {saved[0], saved[1], saved[2]});

		// what the next start reads back
		GameScreen.optionMenu.itemEnabled[0] = true;
		SoundPlayer.enabled = false;
		GamePlay.showIntro = true;
		Phone.call(GameScreen.class, "loadSaveData", new Class[0], new Object[0]);
		assertFalse(GameScreen.optionMenu.itemEnabled[0]);
		assertTrue(SoundPlayer.enabled);
		assertFalse(GamePlay.showIntro);
	}
}
