/*
 * Plays sounds on a low-priority background thread so calls from the game return at once. play and
 * stop only record a request in shared fields, and run polls every 10 ms to stop the current
 * player and start the requested one. For repeats, playerUpdate watches the current player for end
 * or stop events and requests it again while loops remain, with -1 meaning forever. release ends
 * the thread, waits for it and closes the players.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements Runnable, PlayerListener
{

	private Player[] players;
	private Player current;
	private Player next;

	private boolean running;
	private boolean requested = false;
	private boolean looping;

	private int loopCount = 1;
	private int remainingLoops = 1;

	private boolean stopFirst;

	private Thread thread;

	public static boolean enabled = false;

	public SoundPlayer(String[] names)
	{
		players = new Player[names.length];
		for (int i = 0; i < names.length; i++)
			players[i] = createPlayer(names[i]);
		running = true;
		thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public final void run()
	{
		while (running)
		{
			if (requested)
			{
				if (looping)
				{
					if (stopFirst)
					{
						stopCurrent();
						stopFirst = false;
					}

					if (startPlayer(next))
					{
						requested = false;
						next = null;
					}
				}
				else
				{
					stopCurrent();
					requested = false;
				}
			}

			Thread.yield();
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException ex)
			{
			}
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData)
	{
		if (!enabled || stopFirst)
			return;
		if (player != current)
			return;

		if ((event.equals("endOfMedia") || event.equals("stopped")))
		{
			// -1 loops forever
			if (remainingLoops == -1 || --remainingLoops > 0)
			{
				try
				{
					loopCount = remainingLoops; // the replay plays the loops that are left
					next = player;
					requested = true;
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Tries MIDI, AMR and WAV resources in that order, and the loop ends at the first player
	 * created. A sound with none stays null, and play ignores it.
	 */
	private Player createPlayer(String name)
	{
		Player p = null;
		String[] mimeTypes = {"audio/midi", "audio/amr", "audio/x-wav"};
		String[] extensions = {".mid", ".amr", ".wav"};
		for (int i = 0; p == null && i < mimeTypes.length; i++)
		{
			try
			{
				p = Manager.createPlayer(getClass().getResourceAsStream(name + extensions[i]), mimeTypes[i]);
				p.realize();
			}
			catch (Exception ex)
			{
			}
		}
		
		return p;
	}

	public final void play(int id, int numLoops)
	{
		if (players[id] == null)
			return;
		if (!enabled)
			return;
		// A pending play wins over later plays. A pending stop becomes stopFirst, so run stops the
		// current sound before starting the new one.
		if (requested && looping)
			return;
		loopCount = numLoops;
		next = players[id];
		stopFirst = requested && !looping;
		looping = true;
		requested = true;
	}

	private final boolean startPlayer(Player player)
	{
		// A different player stops the current one and is prefetched. The same player, if still
		// playing, is rewound to time 0 so the replay starts from the beginning.
		if(player != current){
			stopCurrent();
			try{
				player.prefetch();
			} catch(Exception e) {
				return false;
			}
		} else if(player.getState() == Player.STARTED){
			try{
				player.stop();
				player.setMediaTime(0L);
			} catch (Exception e) {
				current = player;
				stopCurrent();
				return false;
			}
		}
		try{
			next.removePlayerListener(this); // a replay keeps one listener
			if(loopCount == -1 || loopCount > 1) next.addPlayerListener(this);
			remainingLoops = loopCount;
			player.start();
			current = player;
			return true;
		} catch (Exception e) {
			current = player;
			stopCurrent();
			return false;
		}
	}

	public final void stop()
	{
		looping = false;
		requested = true;
	}

	private void stopCurrent()
	{
		if (current != null)
		{
			// Resetting to 1 means a late event from this player cannot request a replay.
			remainingLoops = 1;

			current.removePlayerListener(this);

			if (current.getState() == Player.STARTED)
				try { current.stop(); } catch (Exception ex) { }
			if (current.getState() == Player.PREFETCHED)
				current.deallocate();

			current = null;
		}
	}

	public final void release()
	{
		stop();
		running = false;
		// Players are closed only after join returns, once run has ended.
		Player[] created = players;
		players = null;
		try
		{
			thread.join();
		}
		catch (Exception ex)
		{
		}
		for (int i = 0; i < created.length; i++)
			if (created[i] != null)
				created[i].close();
		thread = null;
	}

	/**
	 * Unknown names leave the priority unchanged.
	 */
	public final void setPriority(String varName)
	{
		int pValue;
		if (varName.equals("NORM_PRIORITY"))
		{
			pValue = Thread.NORM_PRIORITY;
		}
		else if (varName.equals("MIN_PRIORITY"))
		{
			pValue = Thread.MIN_PRIORITY;
		}
		else if (varName.equals("MAX_PRIORITY"))
		{
			pValue = Thread.MAX_PRIORITY;
		}
		else
		{
			return;
		}

		thread.setPriority(pValue);
	}

}
