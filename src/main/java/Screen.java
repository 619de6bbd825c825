/*
 * A full-screen canvas that repaints the game synchronously through flush and forwards key presses
 * and releases to KeyState. While width is still the 500 set in the constructor, paint clears to
 * white and reads the real size. Hiding sets paused and calls game.pause; showing only clears
 * paused. openUrl asks the platform to open a URL only when wapJava is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Screen extends Canvas
{
	public static int width;
	public static int height;
	public static boolean wapJava = false;
	
	public Screen()
	{
		setFullScreenMode(true);
		width = 500;
		height = 500;
	}
	
	public final void flush()
	{
		repaint();
		serviceRepaints();
	}
	
	public final void paint(Graphics g)
	{
		if( width == 500)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(0,0,width,height);
			
			width = getWidth();
			height = getHeight();
		}

		if(Main.game != null)
			Main.game.render(g);
		
		g.setClip(0, 0, width, height);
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
	
	static boolean openUrl(String n)
	{
		if(!wapJava)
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
