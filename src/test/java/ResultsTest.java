/*
 * Climbs to the third level by shooting the ball out of the top twice, then empties that level's
 * board so the round ends cleared. It checks that play goes on in world 1 and that this world is
 * enabled. It also checks that the score includes both bonuses and that the unlock was written
 * after the three option bytes.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ResultsTest
{
	@Test
	public void clearingTheLastLevelShowsResultsUnlocksAndGoesOnInTheNextWorld() throws Exception
	{
		Phone.start();
		Phone.newGame();
		for (int level = 1; level < 3; level++)
		{
			Phone.press('5');
			Phone.shootOutOfTheTop();
			// The lambda needs an effectively final copy of the loop counter.
			final int next = level;
			Phone.waitFor("level " + next, () -> Phone.currentLevel() == next && GamePlay.gameState == 0);
		}
		Phone.press('5');
		int[][] board = ((int[][][]) Phone.get(GamePlay.class, "levelGrid"))[2];
		for (int r = 0; r < 6; r++)
			for (int c = 0; c < 10; c++)
				board[r][c] = 0;
		Phone.waitState(11);
		assertTrue(GamePlay.levelCleared);
		Phone.press('5');
		Phone.waitFor("next world", () -> GameScreen.state == 6 && GamePlay.gameState == 0);
		assertEquals(1, GamePlay.worldIndex);
		assertTrue(GameScreen.worldMenu.itemEnabled[1]);
		assertTrue(GamePlay.score >= 550); // level bonus 300, roof level cleared 250
		byte[] saved = RecordStore.openRecordStore("CFG", false).getRecord(1);
		assertEquals(1, saved[3]); // options (3 flags), then world 2 unlocked
	}
}
