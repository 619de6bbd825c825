/*
 * Calls GamePlay's private hitCell by reflection on a board the test fills by hand, then checks
 * what each brick value turns into and what isBoardClear counts as empty. The first test pauses
 * the round so the game loop leaves the board alone. The second test starts nothing and overwrites
 * every level of levelGrid directly.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BricksTest
{
	private static int[][] board;

	private static boolean hit(int col, int row)
	{
		Class[] types = {int.class, int.class, int.class};
		// The Integer arguments are unboxed by reflection into hitCell's three int parameters; the
		// third is always 0 here.
		return ((Boolean) Phone.call(GamePlay.class, "hitCell", types, new Object[] {col, row, 0})).booleanValue();
	}

	@Test
	public void eachBrickKindDoesWhatHitCellSays()
	{
		Phone.start();
		Phone.newGame();
		Phone.press('5');
		Phone.press(Phone.LEFT_SOFT); // paused: the board stands still
		Phone.waitState(7);
		int[][][] grid = (int[][][]) Phone.get(GamePlay.class, "levelGrid");
		// board is the live row array of the current level, so writes here change what hitCell
		// sees.
		board = grid[Phone.currentLevel()];
		for (int r = 0; r < 6; r++)
			for (int c = 0; c < 10; c++)
				board[r][c] = 0;
		board[0][0] = 4;
		// 2 | 8 << 8 is 2050: 2 in the low byte and 8 in the byte above it.
		board[0][2] = 2 | 8 << 8;
		board[0][4] = 13;
		board[3][5] = 10;
		board[2][4] = 6;
		board[1][3] = 6;
		board[4][8] = 14;
		board[4][7] = 2;
		int score = GamePlay.score;

		assertTrue(hit(0, 0));
		assertEquals(3, board[0][0]);
		assertTrue(hit(2, 0));
		assertEquals(0, board[0][2]);
		assertEquals(score + 10, GamePlay.score);
		assertEquals(7, ((Particle[]) Phone.get(GamePlay.class, "drops"))[0].kind);
		assertTrue(hit(4, 0));
		assertEquals(13, board[0][4]);
		// Cell (9,5) was zeroed above, and hitting it reports no hit.
		assertFalse(hit(9, 5));

		assertTrue(hit(5, 3)); // the bomb sets off the crystal chain in its blast
		assertEquals(0, board[3][5]);
		assertEquals(0, board[2][4]);
		assertEquals(0, board[1][3]);

		assertTrue(hit(8, 4)); // the red bomb hardens its neighbours
		assertEquals(0, board[4][8]);
		assertEquals(3, board[4][7]);
	}

	@Test
	public void aBrickCarryingABonusStillKeepsTheBoardFromBeingClear()
	{
		int[][][] grid = (int[][][]) Phone.get(GamePlay.class, "levelGrid");
		for (int l = 0; l < grid.length; l++)
			for (int r = 0; r < 6; r++)
				for (int c = 0; c < 10; c++)
					grid[l][r][c] = 13;
		assertTrue(GamePlay.isBoardClear());
		// With 13 everywhere the board counts as clear. One cell of 2 | 5 << 8 (1282) is enough to
		// make it not clear.
		grid[0][2][2] = 2 | 5 << 8;
		assertFalse(GamePlay.isBoardClear());
	}
}
