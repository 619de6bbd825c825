/*
 * A MIDlet that creates the canvas and game when constructed and drives them from its own thread.
 * The thread waits until startApp sets running, loads game resources, then loops update and flush
 * at about tickMs per frame, yielding while paused. Once running turns false the loop ends,
 * GameScreen is released and disposed, and notifyDestroyed is called.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Main extends MIDlet implements Runnable
{
	public static Main instance;
	public static Screen screen;
	public static GameScreen game;
	public static Thread thread;
	public static volatile boolean running;
	public static volatile boolean paused = false;
	public static int tickMs = 70;
	public static long lastFrameTime;
	public static long sleepTime = 3000;
	private long sleepFor = 0;
			
	public Main()
	{
		instance = this;
		screen = new Screen();
		game = new GameScreen();
		thread = new Thread(this);
		thread.start();
		}

	public static final InputStream openResource (String file)
	{
		return instance.getClass().getResourceAsStream(file);
	}
		
	protected final void startApp()
	{
		paused = false;
		Display.getDisplay(this).setCurrent(screen);
		running = true;
		}

	protected final void pauseApp()
	{
		paused = true;
		game.pause();
		}

	protected final void destroyApp(boolean unconditional)
	{
		running = false;
		GameScreen.release();
		}
			
	public final void run()
	{
		// The thread starts in the constructor, before startApp, so it polls every 10 ms until
		// running is set.
		while (!running)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException ex)
			{
			}

		}

		try
		{
			game.loadResources();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		lastFrameTime = System.currentTimeMillis();

		try
		{
			while (running){
					if(paused) {
						Thread.yield();
						continue;
					}
					
					game.update();
					screen.flush();
					
					// a frame that took too long pauses the game
					if(System.currentTimeMillis() - lastFrameTime > sleepTime) {
						game.pause();
					}
					
					// Sleeps for the rest of the tickMs budget: with 70, a frame that took 50 ms
					// sleeps 20, and a frame over budget only yields.
					sleepFor = (tickMs - (System.currentTimeMillis() - lastFrameTime));
					
					if (sleepFor > 0) {
						try {
							Thread.sleep(sleepFor);
						} catch (InterruptedException ex) { }	
					} else
						Thread.yield();
					lastFrameTime = System.currentTimeMillis();
				}
			}
			catch (Exception ex)
			{		
				ex.printStackTrace();
			}

			GameScreen.release();
			GameScreen.dispose();

			thread = null;

			GameScreen.gcAndYield();

			running = false;
			notifyDestroyed();
		}
	}
