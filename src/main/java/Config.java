/*
 * Loads a resource of "key: value" lines into a hashtable and answers string and integer lookups
 * on it. load reads lines through readLine until it gets null. When sbl_jad is 1, it then
 * overwrites three entries with application properties named by those entries' own values. split
 * is a standalone helper.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

public final class Config
{
	public Hashtable values = new Hashtable();

	public Config(String file, boolean useUTF)
	{
		load(file, useUTF);
	}

	/**
	 * In byte mode a line ends at byte 13 and the next byte is dropped. Any exception ends the
	 * line, and an empty line returns null, which stops load.
	 */
	public static final String readLine(DataInputStream in, boolean useUTF)
		throws IOException
	{
		if (useUTF)
			return in.readUTF();
		StringBuffer data = new StringBuffer();
		try
		{
			byte b;
			while ((b = in.readByte()) != 13)
				data.append((char)b);
			b = in.readByte(); // skip the byte after the carriage return
		}
		catch (Exception ex)
		{
		}
		if (data.length() > 0)
			return data.toString();
		return null;
	}

	private void load(String file, boolean useUTF)
	{
		try
		{
			DataInputStream in = new DataInputStream(Main.openResource(file));
			try
			{
				String line;
				while ((line = readLine(in, useUTF)) != null)
				{
					int colon;
					if ((colon = line.indexOf(':')) > -1)
					{
						String key = line.substring(0, colon);
						// The value skips the colon and one more character: "lives: 3" gives
						// "lives" and "3".
						String text = line.substring(colon + 2, line.length());
						values.put(key, text);
					}
				}
			}
			catch (EOFException ex)
			{
			}
			in.close();
			System.gc();
			if (getInt("sbl_jad", 0) == 1)
			{
				String[] ids = new String[] {"SBLNum", "SBLText", "SBLCost"};
				String[] names = new String[] {getString(ids[0]), getString(ids[1]), getString(ids[2])};
				for (int i = 0; i < names.length; i++)
				{
					String value = Main.instance.getAppProperty(names[i]);
					if (value != null)
					{
						values.put(ids[i], value);
					}
				}
			}
		}
		catch (Throwable ex)
		{
			throw Config.<RuntimeException>rethrow(ex);
		}
	}

	public final String getString(String key)
	{
		// A missing key returns the key itself.
		if(values.get(key)== null)
			return key;
		return (String)values.get(key);
	}

	public final int getInt(String key, int lackingVal)
	{
		int value;
		if(values.get(key)== null)
			return lackingVal;
		try
		{
			value = Integer.parseInt((String)values.get(key));
		}
		catch (Exception ex)
		{
			value = lackingVal;
		}
		return value;
	}

	public static final String[] split(String source, char token)
	{
		// There is one more slot than separators. For "a,b,c" on ',', slots 2 and 1 are filled
		// from the end, then slot 0 gets "a".
		int len = 1;
		for (int i = 0; i < source.length(); i++)
			if(source.charAt(i) == token) len++;
		String[] sourceStr = new String[len];
		while (--len > 0)
		{
			sourceStr[len] = source.substring(source.lastIndexOf(token) + 1);
			source = source.substring(0, source.lastIndexOf(token));
		}
		sourceStr[0] = source;
		return sourceStr;
	}

	// passes any exception on without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
	
}
