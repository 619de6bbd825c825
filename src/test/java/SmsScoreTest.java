/*
 * Ends a round with 700 points and offers to send the score, capturing standard output across two
 * sends. Each send fails into state 19, and key 5 retries. The printed message must appear twice
 * in a row: the text followed by its Hasher checksum. Skipping then shows the high-score list
 * still headed by NEMO.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SmsScoreTest
{
	@Test
	public void scoreSmsCarriesItsChecksumAndTheFailedSendOffersRetryOrSkip()
	{
		Phone.start();
		Phone.newGame();
		Phone.press('5');
		GamePlay.score = 700;
		((ModeTimer[]) Phone.get(GamePlay.class, "balls"))[0] = null;
		Phone.waitState(11);
		Phone.press('5');
		Phone.waitState(10);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(16);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer as soon as it is written.
		System.setOut(new PrintStream(printed, true));
		try
		{
			Phone.press('5');
			Phone.waitState(19); // the host's SMS never delivers
			Phone.press('5'); // retry: the offer again
			Phone.waitState(16);
			Phone.press('5');
			Phone.waitState(19);
		}
		finally
		{
			System.setOut(out);
		}
		// The checksum is appended in lowercase hex with no separator; toHexString drops leading
		// zeros.
		String sent = "BR2 700++" + Hasher.hash("BR2 700++");
		assertTrue(printed.toString().contains(sent + System.lineSeparator() + sent));
		Phone.press(Phone.RIGHT_SOFT); // skip
		Phone.waitState(5);
		assertEquals("1.NEMO", MenuScreen.textLines[0]);
	}

	@Test
	public void hasherIsCrc32()
	{
		assertEquals("cbf43926", Hasher.hash("123456789"));
		assertEquals("0", Hasher.hash(""));
	}
}
