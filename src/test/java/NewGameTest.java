/*
 * Starts New game key by key and checks that only the first world is enabled. The round begins in
 * world 0 with level info shown, and the ball lies between the paddle's edges.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest
{
	@Test
	public void newGameListsTheWorldsAndStartsTheFirstWithTheBallOnThePaddle()
	{
		Phone.start();
		Phone.press('5');
		Phone.waitState(9);
		assertArrayEquals(new boolean[] {true, false, false}, GameScreen.worldMenu.itemEnabled);
		Phone.press('5');
		Phone.waitState(6);
		Phone.waitFor("ball on paddle", () -> GamePlay.gameState == 0);
		assertEquals(0, GamePlay.worldIndex);
		assertTrue(Hud.showLevelInfo);
		ModeTimer ball = ((ModeTimer[]) Phone.get(GamePlay.class, "balls"))[0];
		assertTrue(ball.x > Paddle.x && ball.x < Paddle.x + Paddle.width);
	}
}
