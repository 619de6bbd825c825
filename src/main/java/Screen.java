import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Screen extends Canvas
{
	public static int screenWidth;
	public static int screenHeight;
	public static boolean platformEnabled = false;
	
	public Screen()
	{
		setFullScreenMode(true);
		screenWidth = 500;
		screenHeight = 500;
	}
	
	public final void flush()
	{
		repaint();
		serviceRepaints();
	}
	
	public final void paint(Graphics g)
	{
		long startTime = System.currentTimeMillis();
		if( screenWidth == 500)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(0,0,screenWidth,screenHeight);
			
			screenWidth = getWidth();
			screenHeight = getHeight();
		}

		if(Main.game != null)
			Main.game.draw(g);
		
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	
	protected final void keyPressed(int key)
	{
		KeyState.setKey(key, true, this);
	}
	
	protected final void keyReleased(int key)
	{
		KeyState.setKey(key, false, this);
	}
	
	protected final void hideNotify()
	{
		Main.paused = true;
		Main.game.pause();
	}
	
	protected final void showNotify()
	{
		Main.paused = false;
	}
	
	static boolean requestPlatform(String n)
	{
		if(!platformEnabled)
			return false;
		
		try
		{
			return Main.instance.platformRequest(n);
		}
		catch (Exception ex)
		{
			return false;
		}
	}
}
