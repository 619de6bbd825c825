import javax.microedition.lcdui.Canvas;

public final class Events
{

	private static boolean anyMatch = false;
	public static boolean matchA = false;
	public static boolean matchB = false;
	public static boolean matchC = false;

	private static final int[] sequenceA = {
		Canvas.KEY_NUM4, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM6,
	};

	private static final int[] sequenceB = {
		Canvas.KEY_NUM6, Canvas.KEY_NUM3, Canvas.KEY_NUM9, Canvas.KEY_NUM8,
	};

	private static final int[] sequenceC = {
		Canvas.KEY_NUM2, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM7,
	};

	private static int[] history = {0, 0, 0, 0, 0, 0, 0, 0};
	private static int historyIndex = 0;

	public static void checkSequences ()
	{
		if (KeyState.anyHeld)
		{
			if (!KeyState.rightSoftHeld & !KeyState.fireHeld)
			{
				history[historyIndex] = KeyState.lastKey;
				KeyState.anyHeld = false;
				historyIndex = historyIndex + 1 < history.length ? historyIndex + 1 : 0;
				return;
			}
			int index = historyIndex;
			boolean bm = matchB;
			boolean cm = matchC;
			matchC = true;
			matchB = true;
			matchA = true;
			for (int historyOffset = -1; historyOffset >= -history.length; historyOffset--)
			{
				index = index > 0 ? index - 1 : history.length - 1;
				if (sequenceA.length + historyOffset >= 0)
					matchA &= sequenceA[sequenceA.length + historyOffset] == history[index];
				if (sequenceB.length + historyOffset >= 0)
					matchB &= sequenceB[sequenceB.length + historyOffset] == history[index];
				if (sequenceC.length + historyOffset >= 0)
					matchC &= sequenceC[sequenceC.length + historyOffset] == history[index];
			}
			if (anyMatch = matchA | matchB | matchC)
			{
				GameScreen.clearKeys();
				boolean soundsEnabled = SoundPlayer.enabled;
				SoundPlayer.enabled = true;
				GameScreen.playSound(9);
				SoundPlayer.enabled = soundsEnabled;
			}
			matchB |= bm;
			matchC |= cm;
		}
	}

}
