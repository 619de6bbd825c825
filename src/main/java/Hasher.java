/** CRC-32 checksum of the score message (CLDC has no java.util.zip). */
public final class Hasher
{

	public static String hash(String text)
	{
		int crc = 0xFFFFFFFF;
		for (int i = 0; i < text.length(); i++)
		{
			crc ^= text.charAt(i) & 0xFF;
			for (int bit = 0; bit < 8; bit++)
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xEDB88320 : crc >>> 1;
		}
		return Integer.toHexString(~crc);
	}
}
