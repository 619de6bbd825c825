import static org.junit.Assert.*;

import org.junit.Test;

public class PlayRoundTest
{
	@Test
	public void paddleMovesBallLaunchesAndBreaksBricksForPoints()
	{
		Phone.start();
		Phone.newGame();
		int x = Paddle.x;
		Phone.press('6');
		// One press of '6' moves the paddle right, and two presses of '4' take it left of where it
		// started.
		assertTrue(Paddle.x > x);
		Phone.press('4');
		Phone.press('4');
		assertTrue(Paddle.x < x);
		Phone.press('5');
		assertEquals(1, GamePlay.gameState);
		Paddle.setState(1); // the auto bonus keeps the ball in play
		Phone.waitFor("a broken brick", () -> {
			if (GamePlay.gameState == 0) // the ball left through the top: launch on the next level
				Phone.press('5');
			return GamePlay.bricksDestroyed > 0;
		});
		// At least one brick's 10 points.
		assertTrue(GamePlay.score >= 10);
	}
}
