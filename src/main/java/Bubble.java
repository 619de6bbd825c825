/*
 * Animates one rising bubble: spawn picks a random frame, spin, sway and speed centred on a point,
 * update lifts it and turns its angle, and draw shifts x by a sine sway. A frame of -1 marks it
 * idle until spawned again.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Bubble
{

	public int frame = -1;

	private int x, y;
	private int spin;
	private int riseSpeed;
	private int swayRange;
	private int angle = 0;

	public static Random random = new Random();

	public final void spawn(int printX, int printY)
	{
		frame = Math.abs(random.nextInt() % BubbleBackground.bubbleFrames.length);
		x = printX - (BubbleBackground.bubbleFrames[frame].width >> 1);
		y = printY - (BubbleBackground.bubbleFrames[frame].height >> 1);
		spin = Math.abs(random.nextInt() % 45);
		// Sway amplitude of 5 to 9 pixels, held in fixed point.
		swayRange = FixedMath.toFixed((Math.abs(random.nextInt() % 5) + 5));
		riseSpeed = Math.abs(random.nextInt() % 10) + 1;
		angle = Math.abs(random.nextInt() % 360);
	}

	public final void draw(Graphics graphic)
	{
		if (frame >= 0)
		{
			BubbleBackground.bubbleFrames[frame].draw(graphic, x + FixedMath.toInt(FixedMath.mul(FixedMath.sin(angle), swayRange)), y);
		}
		}

	public final void update()
	{
		if (frame >= 0)
		{
			angle += spin;
			if (angle >= 360)
				angle -= 360;
			y -= riseSpeed;
			if (y < -10)
				frame = -1;
		}
		
	}

	public Bubble()
	{
		riseSpeed = spin = y = x = 0;
	}
}
