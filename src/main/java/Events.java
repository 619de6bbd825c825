/*
 * Watches key presses for three four-key sequences and raises a flag for each one entered. While
 * neither the right soft key nor fire is held, presses go into an eight-slot ring history. Holding
 * either of them checks the last four stored keys against each sequence and, on any match, clears
 * keys and plays sound 9 even with sound off. finishRequested and advanceRequested are OR-ed with
 * their earlier values, so a check never clears them; unlockRequested holds only the latest
 * result.
 */
import javax.microedition.lcdui.Canvas;

public final class Events
{

	private static boolean anyMatch = false;
	public static boolean unlockRequested = false;
	public static boolean finishRequested = false;
	public static boolean advanceRequested = false;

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

	public static void process ()
	{
		if (KeyState.anyHeld)
		{
			// anyHeld is cleared here so each press is stored once.
			if (!KeyState.rightSoftHeld & !KeyState.fireHeld)
			{
				history[historyIndex] = KeyState.lastKey;
				KeyState.anyHeld = false;
				historyIndex = historyIndex + 1 < history.length ? historyIndex + 1 : 0;
				return;
			}
			int index = historyIndex;
			boolean finishBefore = finishRequested;
			boolean advanceBefore = advanceRequested;
			advanceRequested = true;
			finishRequested = true;
			unlockRequested = true;
			// Walks the ring backwards from the newest entry: offset -1 meets each sequence's last
			// key, and offsets past the sequence length are skipped.
			for (int historyOffset = -1; historyOffset >= -history.length; historyOffset--)
			{
				index = index > 0 ? index - 1 : history.length - 1;
				if (sequenceA.length + historyOffset >= 0)
					unlockRequested &= sequenceA[sequenceA.length + historyOffset] == history[index];
				if (sequenceB.length + historyOffset >= 0)
					finishRequested &= sequenceB[sequenceB.length + historyOffset] == history[index];
				if (sequenceC.length + historyOffset >= 0)
					advanceRequested &= sequenceC[sequenceC.length + historyOffset] == history[index];
			}
			if (anyMatch = unlockRequested | finishRequested | advanceRequested)
			{
				GameScreen.clearKeys();
				// Sound is forced on for this one sound, then the earlier setting is restored.
				boolean soundsEnabled = SoundPlayer.enabled;
				SoundPlayer.enabled = true;
				GameScreen.playSound(9);
				SoundPlayer.enabled = soundsEnabled;
			}
			finishRequested |= finishBefore;
			advanceRequested |= advanceBefore;
		}
	}

}
