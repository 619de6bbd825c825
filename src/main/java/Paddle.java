public final class Paddle
{

	public static int[] speeds = {FixedMath.div(23, 10), FixedMath.div(30, 10), FixedMath.div(40, 10)};

	static int position = 0;
	static int baseX = 0;

	static int size = 0;
	static int step;
	static int level = 0;

	static boolean glowOn = false;
	static boolean flashOn = false;
	static boolean sparkOn = false;
	static boolean pausedFx = false;
	static boolean chillOn = false;

	static int glowTicks = 0;
	static int flashTicks = 0;
	static int sparkTicks = 0;
	static int pausedTicks = 0;
	static int chillTicks = 0;

	static int spare = 0;
	static {
		step = FixedMath.div(1, 3);
	}

	private static int pushRightTimer = 0;
	private static int pushLeftTimer = 0;
	static int recoilTicks = 0;

	static int pushRightFrame = 0;
	static int pushLeftFrame = 0;

	private static int cycle = 0;
	static int pose = 0;

	private static final int[] pushFrames = {0, 0, 0, 1, 1, 1, 0};
	private static final int[] idleFrames = {0, 0, 0, 1, 1};

	public static void init(int startPosition, int base, int sizeType)
	{
		position = startPosition;
		baseX = base;
		Paddle.level = 1;
		if (Paddle.level < 0)
			Paddle.level = 0;
		if (Paddle.level > 2)
			Paddle.level = 2;
		size = speeds[Paddle.level];
	}

	public static void reset()
	{
		pausedTicks = 0;
		chillTicks = 0;
		sparkTicks = 0;
		flashTicks = 0;
		glowTicks = 0;

		pausedFx = false;
		chillOn = false;
		sparkOn = false;
		flashOn = false;
		glowOn = false;
	}

	public static void tick()
	{
		if (!pausedFx){
			if (glowOn){
				glowTicks--;
				if (glowTicks == 0)
					glowOn = false;
			}
			if (flashOn){
				flashTicks--;
				if (flashTicks == 0)
					flashOn = false;
			}
			if (sparkOn){
				sparkTicks--;
				if (sparkTicks == 0)
					sparkOn = false;
			}
			if (chillOn){
				chillTicks--;
				if (chillTicks == 0)
					chillOn = false;
			}
		}
	
		if ((pausedFx & (GamePlay.gameState == 1))){
			pausedTicks--;
			if (pausedTicks == 0)
				pausedFx = false;
		}	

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
	
		if (cycle == 0)
			cycle = idleFrames.length;
		cycle--;
		if (recoilTicks > 0)
			recoilTicks--;
		if (recoilTicks > 0){
			pose = 2;
		} else {
			pose = idleFrames[cycle];
		}
	}

	public static boolean moveLeft()
	{
		pushLeftTimer = pushFrames.length + 1;
		position -= step; 
		if (position < 0){
			position = 0;
			return false;
		}
		return true;
	}

	public static boolean moveRight()
	{
		pushRightTimer = pushFrames.length + 1;
		position += step;
		if (position + size >= FixedMath.toFixed(10)){
			position = FixedMath.toFixed(10) - size;
			return false;
		}
		return true;
	}

	public static void shrink()
	{
		position += size >> 1;
		level -= 1;
		if (level < 0)
			level = 0;
		size = speeds[level];
		position -= size >> 1;
		if (position < 0)
			position = 0;
		if (position + size >= FixedMath.toFixed(10))
			position = FixedMath.toFixed(10) - size;
	}

	public static void grow()
	{
		position += size >> 1; 
		level += 1;	
		if (level > 2)
			level = 2;
		size = speeds[level];
		position -= size >> 1;
		if (position < 0)
			position = 0;
		if (position + size >= FixedMath.toFixed(10))
			position = FixedMath.toFixed(10) - size;
	}

	public static void activate(int powerId)
	{
		switch (powerId)
		{
			case 0:
				glowOn = true;
				glowTicks = 10000 / GameScreen.processTick;
				break;
		case 1:
				flashOn = true;
				flashTicks = 10000 / GameScreen.processTick;
				break;
			case 2:
				sparkOn = true;
				sparkTicks = 10000 / GameScreen.processTick;
				break;
			case 3:
				pausedFx = true;
				pausedTicks = 10000 / GameScreen.processTick;
				break;
			case 4:
				chillOn = true;
				chillTicks = 10000 / GameScreen.processTick;
				break;
			default:
				break;
		}
	}
}
