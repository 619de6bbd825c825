/**
 * Steps a counter up and down through the frames of an animation indexed by kind + 6 in GamePlay's
 * tables. After start, each expiry of the per-frame timer raises step until it is one below the
 * frame count. A hold of scaledDurations[kind] ticks then runs, and step counts back to 0, where
 * the timer stops. frozen pauses only the falling phase.
 */
public final class CycleTimer
{

	private int kind = 0;
	int step = 0;
	private int timer = 0;
	boolean stopped = true;
	private boolean rising = true;
	private boolean holding = false;

	// hold durations in milliseconds and in ticks
	private static int[] baseDurations = {15000, 10000, 5000, 1000, 1000};
	/**
	 * Millisecond durations are divided by GameScreen.processTick; if that were 50, 15000 would
	 * become 300 ticks.
	 */
	private static int[] scaledDurations = {baseDurations[0] / GameScreen.processTick, baseDurations[1] / GameScreen.processTick, baseDurations[2] / GameScreen.processTick, 
		baseDurations[3] / GameScreen.processTick, baseDurations[4] / GameScreen.processTick};

	public CycleTimer(int kind)
	{
		this.kind = kind;
		step = 0;
		stopped = true;
	}

	public final void tick(boolean frozen)
	{
		if(!stopped){
			if(!holding){
				if(rising){
					timer--;
					if (timer <= 0){
						step++;
						if (step == GamePlay.animFrameCounts[kind + 6] - 1){
							rising = false;
							holding = true;
							timer = scaledDurations[kind];
							return;
						}
						timer = GamePlay.animTimers[kind + 6];
					}
				} else if (!frozen){
					timer--;
					if (timer <= 0){
						step--;
						if (step == 0){
							stopped = true;
							rising = true;
							timer = scaledDurations[kind];
							return;
						}
						timer = GamePlay.animTimers[kind + 6];
					}
				}
			} else {
				timer--;
				if (timer <= 0){
					timer = GamePlay.animTimers[kind + 6];
					holding = false;
				}
			}
		}
	}

	public final void start()
	{
		stopped = false;
		timer = GamePlay.animTimers[kind + 6];
	}
}
