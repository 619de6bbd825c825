/*
 * Leaving through the top moves from the first level to the second. Nulling the only ball drops
 * play back to the first level. Losing the ball there ends the game in state 11, with levelCleared
 * false.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelProgressionTest
{
	@Test
	public void topExitClimbsLosingEveryBallFallsBackAndOnTheFirstLevelEndsTheGame()
	{
		Phone.start();
		Phone.newGame();
		Phone.press('5');
		Phone.shootOutOfTheTop();
		Phone.waitFor("level 2", () -> Phone.currentLevel() == 1 && GamePlay.gameState == 0);
		Phone.press('5');
		ModeTimer[] balls = (ModeTimer[]) Phone.get(GamePlay.class, "balls");
		balls[0] = null;
		Phone.waitFor("back on level 1", () -> Phone.currentLevel() == 0 && GamePlay.gameState == 0);
		Phone.press('5');
		balls[0] = null;
		Phone.waitState(11);
		assertFalse(GamePlay.levelCleared);
	}
}
