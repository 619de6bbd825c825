import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoreTest
{
	@Test
	public void aBeatingScoreIsNamedByMultiTapAndKeptInTheTable() throws Exception
	{
		Phone.start();
		Phone.newGame();
		Phone.press('5');
		GamePlay.score = 500;
		((ModeTimer[]) Phone.get(GamePlay.class, "balls"))[0] = null; // the only ball is lost on the first level
		Phone.waitState(11);
		Phone.press('5');
		Phone.waitState(10);
		for (int i = 0; i < 4; i++)
			Phone.press(Phone.RIGHT_SOFT); // deletes NEMO
		Phone.press('2');
		Phone.press('2'); // B
		// Waiting a second ends multi-tap on this letter, so the next key starts a new one.
		Phone.sleep(1000);
		Phone.press('6'); // M
		Phone.sleep(1000);
		// The left soft key confirms the name.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(16); // SmsJava: the score may be sent
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(5);
		assertEquals("1.BM", MenuScreen.textLines[0]);
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("hs", false).getRecord(1)));
		// Skips the record's first byte; the name and the score follow it.
		saved.read();
		assertEquals("BM", saved.readUTF());
		assertEquals(500, saved.readInt()); // lost on the first level: no bonus
		Phone.press('5');
		Phone.waitState(7);
		Phone.choose(3);
		Phone.waitState(5);
		// Opened again from the menu, the table still shows the new entry first.
		assertEquals("1.BM", MenuScreen.textLines[0]);
	}
}
