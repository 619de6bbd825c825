/**
 * Holds the single paddle as static state: position, width, five timed power states, and push and
 * idle animation frames. place sets position and size type, and init clears the power states. Each
 * update call counts down the timers and picks the frames. moveLeft, moveRight, grow and shrink
 * keep the paddle between 0 and FixedMath.toFixed(10).
 */
public final class Paddle
{

	public static int[] widths = {FixedMath.div(23, 10), FixedMath.div(30, 10), FixedMath.div(40, 10)};

	static int x = 0;
	static int y = 0;

	static int width = 0;
	static int moveStep;
	static int type = 0;

	static boolean glowOn = false;
	static boolean autoAim = false;
	static boolean beamOn = false;
	static boolean frozen = false;
	static boolean antennaOn = false;

	static int glowTimer = 0;
	static int autoAimTimer = 0;
	static int beamTimer = 0;
	static int frozenTimer = 0;
	static int antennaTimer = 0;

	static int moveDir = 0;
	static {
		moveStep = FixedMath.div(1, 3);
	}

	private static int pushRightTimer = 0;
	private static int pushLeftTimer = 0;
	static int hitTimer = 0;

	static int pushRightFrame = 0;
	static int pushLeftFrame = 0;

	private static int cycle = 0;
	static int poseFrame = 0;

	private static final int[] pushFrames = {0, 0, 0, 1, 1, 1, 0};
	private static final int[] idleFrames = {0, 0, 0, 1, 1};

	public static void place(int startPosition, int base, int sizeType)
	{
		x = startPosition;
		y = base;
		Paddle.type = sizeType;
		if (Paddle.type < 0)
			Paddle.type = 0;
		if (Paddle.type > 2)
			Paddle.type = 2;
		width = widths[Paddle.type];
	}

	public static void init()
	{
		frozenTimer = 0;
		antennaTimer = 0;
		beamTimer = 0;
		autoAimTimer = 0;
		glowTimer = 0;

		frozen = false;
		antennaOn = false;
		beamOn = false;
		autoAim = false;
		glowOn = false;
	}

	public static void update()
	{
		// Being frozen pauses the other four timers, and the frozen timer itself runs only while
		// GamePlay.gameState is 1.
		if (!frozen){
			if (glowOn){
				glowTimer--;
				if (glowTimer == 0)
					glowOn = false;
			}
			if (autoAim){
				autoAimTimer--;
				if (autoAimTimer == 0)
					autoAim = false;
			}
			if (beamOn){
				beamTimer--;
				if (beamTimer == 0)
					beamOn = false;
			}
			if (antennaOn){
				antennaTimer--;
				if (antennaTimer == 0)
					antennaOn = false;
			}
		}
	
		if ((frozen & (GamePlay.gameState == 1))){
			frozenTimer--;
			if (frozenTimer == 0)
				frozen = false;
		}	

		// A move sets the push timer to pushFrames.length + 1, so the next update yields 7 and
		// shows pushFrames[6]. Later updates step down to index 0, and then the frame becomes -1.
		pushRightTimer -= pushRightTimer > 0 ? 1 : 0;
		if (pushRightTimer <= pushFrames.length & pushRightTimer > 0){
			pushRightFrame = pushFrames[pushRightTimer - 1];
		} else
			pushRightFrame = -1;

		pushLeftTimer -= pushLeftTimer > 0 ? 1 : 0;
		if (pushLeftTimer <= pushFrames.length & pushLeftTimer > 0){
			pushLeftFrame = pushFrames[pushLeftTimer - 1];
		} else
			pushLeftFrame = -1;
	
		// cycle counts 4 down to 0 and wraps, so idleFrames is read from its end backwards.
		// hitTimer is decremented first, so a value of 1 already shows idle, while larger values
		// show pose 2.
		if (cycle == 0)
			cycle = idleFrames.length;
		cycle--;
		if (hitTimer > 0)
			hitTimer--;
		if (hitTimer > 0){
			poseFrame = 2;
		} else {
			poseFrame = idleFrames[cycle];
		}
	}

	public static boolean moveLeft()
	{
		pushLeftTimer = pushFrames.length + 1;
		x -= moveStep; 
		if (x < 0){
			x = 0;
			return false;
		}
		return true;
	}

	public static boolean moveRight()
	{
		pushRightTimer = pushFrames.length + 1;
		x += moveStep;
		// The right edge is FixedMath.toFixed(10): reaching it clamps x and returns false, as does
		// passing 0 on the left.
		if (x + width >= FixedMath.toFixed(10)){
			x = FixedMath.toFixed(10) - width;
			return false;
		}
		return true;
	}

	public static void shrink()
	{
		// Keeps the centre: half the old width is added, half the new width subtracted, then x is
		// clamped to the field.
		x += width >> 1;
		type -= 1;
		if (type < 0)
			type = 0;
		width = widths[type];
		x -= width >> 1;
		if (x < 0)
			x = 0;
		if (x + width >= FixedMath.toFixed(10))
			x = FixedMath.toFixed(10) - width;
	}

	public static void grow()
	{
		x += width >> 1; 
		type += 1;	
		if (type > 2)
			type = 2;
		width = widths[type];
		x -= width >> 1;
		if (x < 0)
			x = 0;
		if (x + width >= FixedMath.toFixed(10))
			x = FixedMath.toFixed(10) - width;
	}

	public static void setState(int powerId)
	{
		switch (powerId)
		{
			case 0:
				glowOn = true;
				// Each power lasts 10000 ms expressed in GameScreen.processTick ticks, and ids
				// outside 0 to 4 change nothing.
				glowTimer = 10000 / GameScreen.processTick;
				break;
		case 1:
				autoAim = true;
				autoAimTimer = 10000 / GameScreen.processTick;
				break;
			case 2:
				beamOn = true;
				beamTimer = 10000 / GameScreen.processTick;
				break;
			case 3:
				frozen = true;
				frozenTimer = 10000 / GameScreen.processTick;
				break;
			case 4:
				antennaOn = true;
				antennaTimer = 10000 / GameScreen.processTick;
				break;
			default:
				break;
		}
	}
}
