/*
 * Reads sprite packs whose frames are stored as bare image data, turning each into a platform
 * Image by wrapping it in fixed bytes plus a shared header. The constructor decodes every frame
 * into a name-keyed table of Sprite objects. Meanwhile it moves GameScreen.animFrame from
 * startPercent to endPercent and repaints, which drives a progress display. loadSprite and
 * loadSprites look frames up by name, and the static load decodes one named frame without keeping
 * the rest.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class PackLoader
{

	public Hashtable frames;

	PackLoader(String fileName, int startPercent, int endPercent) {
		int percentRange = endPercent - startPercent;
		int percentSpan = percentRange / 10 + 1;
		GameScreen.animFrame = startPercent;
		Main.screen.flush();
		frames = new Hashtable();
		DataInputStream stream = new DataInputStream(Main.openResource(fileName));
		try
		{
			// Pack layout: a short count, count UTF names, a short-prefixed shared header, count
			// records of width, height and an int, then count short-prefixed data blocks.
			int count = stream.readShort();
			// Progress repaints happen about ten times. percentSpan is range/10+1, so 0 to 100
			// gives 11, and 220 frames repaint every 20th; max keeps the step at least 1.
			int percentStep = Math.max(1, count / percentSpan);
			String[] names = new String[count];
			for (int i = 0; i < count; i++)
				names[i] = stream.readUTF();
			int headerLen = stream.readShort();
			byte[] headerData = new byte[headerLen];
			stream.readFully(headerData);
			short[] widths = new short[count];
			short[] heights = new short[count];
			int[] locations = new int[count];
			for (int i = 0; i < count; i++)
			{
				widths[i] = stream.readShort();
				heights[i] = stream.readShort();
				locations[i] = stream.readInt();
			}
			for (int i = 0; i < count; i++)
			{
				if (i % percentStep == 0){
					// With start 0, end 100 and 220 frames, frame 110 shows 50.
					GameScreen.animFrame = startPercent + percentRange * i / count;
					Main.screen.flush();
				}
				int len = stream.readShort();
				byte[] dataToRead = new byte[len];
				stream.readFully(dataToRead);
				// rebuild a PNG file around the shared header and the image data
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(buffer);
				output.writeInt(0x89504E47);
				output.writeInt(0x0D0A1A0A);
				output.writeInt(13);
				output.writeInt(0x49484452);
				// The frame's width, height and stored int go between the fixed words, so each
				// image gets its own size.
				output.writeInt(widths[i]);
				output.writeInt(heights[i]);
				output.writeInt(0x08030000);
				output.writeByte(0);
				output.writeInt(locations[i]);
				output.write(headerData);
				output.write(dataToRead);
				output.writeInt(0);
				output.writeInt(0x49454e44);
				output.writeInt(0xAE426082);
				output.close();
				byte[] imageBytes = buffer.toByteArray();
				buffer.close();
				Sprite sprite = new Sprite();
				sprite.width = widths[i];
				sprite.height = heights[i];
				sprite.image = Image.createImage(imageBytes, 0, imageBytes.length);
				frames.put(names[i], sprite);
			}
			stream.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		// The end value is also set after an IOException, so the display still reaches endPercent.
		GameScreen.gcAndYield();
		GameScreen.animFrame = endPercent;
		Main.screen.flush();
	}

	public Sprite loadSprite(String id)
	{
		Sprite frame = null;
		if (!frames.containsKey(id))
			return null;
		frame = (Sprite)frames.get(id.substring(0, id.length()));
		return frame;
	}

	public Sprite[] loadSprites(String identifier)
	{
		// Counts consecutive names identifier0, identifier1 and so on until one is missing. With
		// run0 to run3 present, "run" gives four sprites, and a gap ends the run even if later
		// numbers exist.
		int pivot = 0;
		while (true)
		{
			if (!frames.containsKey(identifier + pivot))
				break;
			pivot++;
		}
		// When identifier0 is absent the result is null, not an empty array.
		if (pivot == 0)
			return null;
		Sprite[] frames2 = new Sprite[pivot];
		for (int c = 0; c < pivot; c++)
		{
			frames2[c] = (Sprite)frames.get(identifier + c);
		}
		return frames2;
	}

	public static final Image load(String frameName, String fileName)
	{
		try
		{
			int i;
			int receivedById = -1;
			String[] names;
			byte[] header;
			DataInputStream stream = new DataInputStream(Main.openResource(fileName));
			// Only the name list is read first, and when the frame is absent the stream is closed
			// without reading further.
			names = new String[i = stream.readShort()];
			for (i = 0; i < names.length; i++)
			{
				names[i] = stream.readUTF();
				if (names[i].equals(frameName))
					receivedById = i;
			}
			if (receivedById != -1)
			{
				header = new byte[stream.readShort()];
				stream.readFully(header);
				short[] widths = new short[names.length];
				short[] heights = new short[names.length];
				int[] locations = new int[names.length];
				for (i = 0; i < names.length; i++)
				{
					widths[i] = stream.readShort();
					heights[i] = stream.readShort();
					locations[i] = stream.readInt();
				}
				// Skips the data blocks of the frames before the wanted one; for index 2, two
				// blocks are read and discarded.
				for (i = 0; i < receivedById; i++)
					stream.readFully(new byte[stream.readShort()]);
				byte[] imgBytes = new byte[stream.readShort()];
				stream.readFully(imgBytes);
				stream.close();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(buffer);
				output.writeInt(0x89504E47);
				output.writeInt(0x0D0A1A0A);
				output.writeInt(13);
				output.writeInt(0x49484452);
				output.writeInt(widths[receivedById]);
				output.writeInt(heights[receivedById]);
				output.writeInt(0x08030000);
				output.writeByte(0);
				output.writeInt(locations[receivedById]);
				output.write(header);
				output.write(imgBytes);
				output.writeInt(0);
				output.writeInt(0x49454e44);
				output.writeInt(0xAE426082);
				output.close();
				byte[] imageBytes = buffer.toByteArray();
				buffer.close();
				return Image.createImage(imageBytes, 0, imageBytes.length);
			}
			else
			{
				stream.close();
				return null;
			}
		}
		catch (Throwable ex)
		{
			// Checked IOExceptions leave undeclared through rethrow.
			throw PackLoader.<RuntimeException>rethrow(ex);
		}
	}

	// passes any exception on without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
