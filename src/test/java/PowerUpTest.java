/*
 * Places four drops by hand. Three sit at the paddle's centre and must enlarge the paddle and set
 * the auto-aim and frozen flags. One sits on the floor, away from the paddle, and must vanish
 * uncaught.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PowerUpTest
{
	@Test
	public void caughtDropsApplyTheirBonusAndAMissedDropFallsAway()
	{
		Phone.start();
		Phone.newGame();
		Phone.press('5');
		Particle[] drops = (Particle[]) Phone.get(GamePlay.class, "drops");
		int x = Paddle.x + (Paddle.width >> 1);
		drops[1] = new Particle(x, Paddle.y, 90, 0, 7);      // enlarge
		drops[2] = new Particle(x, Paddle.y, 90, 0, 10);     // auto
		drops[3] = new Particle(x, Paddle.y, 90, 0, 11);     // clock
		// Uses x 1 when the paddle's left edge is past 5, otherwise 9, putting the missed drop on
		// the side away from the paddle.
		int away = Paddle.x > FixedMath.toFixed(5) ? FixedMath.toFixed(1) : FixedMath.toFixed(9);
		drops[4] = new Particle(away, GamePlay.ballFloorY, 90, 0, 8);
		Phone.waitFor("drops gone", () -> drops[1] == null && drops[4] == null);
		assertEquals(2, Paddle.type);
		assertTrue(Paddle.autoAim);
		assertTrue(Paddle.frozen);
		assertNull(drops[2]);
		assertNull(drops[3]);
	}
}
