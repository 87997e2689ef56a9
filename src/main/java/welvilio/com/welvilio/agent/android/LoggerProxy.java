/*
 * Forwards each Logger call to a swappable delegate, starting with a NullLogger that discards
 * output. It also holds static helpers for gzip, MD5 hex, hex parsing, UTF-8 validation and error
 * code mapping. Each logging method and setDelegate synchronize on the proxy, so a swap never
 * interleaves with a call and calls from different threads run one at a time.
 */
package welvilio.com.welvilio.agent.android;

import welvilio.bytes.ByteSequence;
import welvilio.logging.Logger;
import welvilio.logging.NullLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class LoggerProxy
  implements Logger
{
  private Logger delegate = new NullLogger();

  public final void setDelegate(Logger delegate)
  {
    synchronized (this)
    {
      this.delegate = delegate;
    }
  }

  public final void debug(String message)
  {
    synchronized (this)
    {
      this.delegate.debug(message);
    }
  }

  public final void info(String message)
  {
    synchronized (this)
    {
      this.delegate.info(message);
    }
  }

  public final void warn(String message)
  {
    synchronized (this)
    {
      this.delegate.warn(message);
    }
  }

  public final void error(String message)
  {
    synchronized (this)
    {
      this.delegate.error(message);
    }
  }

  public final void logException(String message, Throwable throwable)
  {
    synchronized (this)
    {
      this.delegate.logException(message, throwable);
    }
  }

  public final void setLevel(int level)
  {
    synchronized (this)
    {
      this.delegate.setLevel(level);
    }
  }

  /**
   * The result is the full gzip stream with header and trailer, because gzipCompressStream closes
   * the GZIP writer before toByteArray is read.
   */
  public static byte[] gzipCompress(byte[] data)
    throws IOException
  {
    ByteArrayInputStream in = new ByteArrayInputStream(data);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    gzipCompressStream(in, out);
    byte[] arrayOfByte = out.toByteArray();
    out.flush();
    out.close();
    in.close();
    return arrayOfByte;
  }

  public static void gzipCompressStream(InputStream in, OutputStream out)
    throws IOException
  {
    // Closing the GZIPOutputStream writes the trailer and also closes out.
    GZIPOutputStream gzip = new GZIPOutputStream(out);
    byte[] arrayOfByte = new byte[1024];
    int i;
    while ((i = in.read(arrayOfByte, 0, 1024)) != -1)
      gzip.write(arrayOfByte, 0, i);
    gzip.flush();
    gzip.close();
  }

  public static byte[] gzipDecompress(byte[] data)
    throws IOException
  {
    ByteArrayInputStream in = new ByteArrayInputStream(data);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    gzipDecompressStream(in, out);
    byte[] arrayOfByte = out.toByteArray();
    out.flush();
    out.close();
    in.close();
    return arrayOfByte;
  }

  public static void gzipDecompressStream(InputStream in, OutputStream out)
    throws IOException
  {
    // Reads in 1024-byte chunks. Closing gzip also closes in, while out stays open for the caller.
    GZIPInputStream gzip = new GZIPInputStream(in);
    byte[] arrayOfByte = new byte[1024];
    int i;
    while ((i = gzip.read(arrayOfByte, 0, 1024)) != -1)
      out.write(arrayOfByte, 0, i);
    gzip.close();
  }

  /**
   * If UTF-8 or MD5 is unavailable, the input text is returned unchanged.
   */
  public static String md5Hex(String text)
  {
    try
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(text.getBytes("UTF-8"));
      byte[] hash = digest.digest();
      StringBuffer hex = new StringBuffer();
      // Each digest byte becomes two lowercase hex digits, giving 32 characters. Byte 10 gives "a"
      // from toHexString, so a "0" is added to make "0a".
      for (int i = 0; i < hash.length; i++)
        if (Integer.toHexString(0xFF & hash[i]).length() == 1)
          hex.append("0").append(Integer.toHexString(0xFF & hash[i]));
        else
          hex.append(Integer.toHexString(0xFF & hash[i]));
      return hex.toString();
    }
    catch (IOException e)
    {
      return text;
    }
    catch (NoSuchAlgorithmException e)
    {
    }
    return text;
  }

  /**
   * Reads from the last character back and weights each digit by a power of 16, so "1f" gives 15*1
   * + 1*16 = 31. An empty string gives 0, letters may be either case, and any other non-digit
   * throws NumberFormatException.
   */
  public static long hexToLong(String hex)
  {
    long value = 0L;
    String[] letters = { "a", "b", "c", "d", "e", "f" };
    // The weight is a long, so up to 16 digits count in full.
    long i = 1L;
    for (int j = hex.length() - 1; j >= 0; j--)
    {
      String digit = hex.substring(j, j + 1);
      for (int k = 0; k < letters.length; k++)
        if (digit.equalsIgnoreCase(letters[k]))
          digit = "1" + String.valueOf(k);
      value += Long.parseLong(digit) * i;
      i <<= 4;
    }
    return value;
  }

  // Rejects malformed UTF-8, including overlong forms, surrogates and code points above U+10FFFF
  public static boolean isValidUtf8(ByteSequence bytes)
  {
    // Each pass checks one sequence. Bytes below 128 stand alone, lead bytes 194–223 need one
    // continuation byte, 224–239 need two and 240–244 need three, and each continuation byte must
    // be 128–191. A sequence cut off by the end returns false.
    int j = 0;
    int i = bytes.length();
    while (j < i)
    {
      int k = 0xFF & bytes.byteAt(j++);
      if (k < 128)
        continue;
      // Lead bytes 128–191 are continuation bytes and 192–193 could only start overlong two-byte
      // forms, so both ranges fail here.
      if ((k < 194) || (k > 244))
        return false;
      if (j >= i)
        return false;
      int m = 0xFF & bytes.byteAt(j++);
      if ((m < 128) || (m > 191))
        return false;
      if (k <= 223)
        continue;
      if (j >= i)
        return false;
      int n = 0xFF & bytes.byteAt(j++);
      if ((n < 128) || (n > 191))
        return false;
      if (k <= 239)
      {
        // After 224 the second byte must be at least 160, so 224,128,128 fails. After 237 it must
        // be at most 159.
        if (((k == 224) && (m < 160)) || ((k == 237) && (m > 159)))
          return false;
        continue;
      }
      if (j >= i)
        return false;
      int i1 = 0xFF & bytes.byteAt(j++);
      if ((i1 < 128) || (i1 > 191))
        return false;
      // After 240 the second byte must be at least 144, and after 244 at most 143, so
      // 244,144,128,128 fails.
      if (((k == 240) && (m < 144)) || ((k == 244) && (m > 143)))
        return false;
    }
    return true;
  }

  /**
   * Codes 102, 103, 104, 110, 111 and 113 become 612 through 617 in that order, so 110 gives 615.
   * Codes 0, 700–704 and 751–765 pass through unchanged, and anything else, such as 105, returns
   * fallback.
   */
  public static int mapErrorCode(int code, int fallback)
  {
    switch (code)
    {
    case 0:
      return 0;
    case 102:
      return 612;
    case 103:
      return 613;
    case 104:
      return 614;
    case 110:
      return 615;
    case 111:
      return 616;
    case 113:
      return 617;
    case 700:
      return 700;
    case 701:
      return 701;
    case 702:
      return 702;
    case 703:
      return 703;
    case 704:
      return 704;
    case 751:
      return 751;
    case 752:
      return 752;
    case 753:
      return 753;
    case 754:
      return 754;
    case 755:
      return 755;
    case 756:
      return 756;
    case 757:
      return 757;
    case 758:
      return 758;
    case 759:
      return 759;
    case 760:
      return 760;
    case 761:
      return 761;
    case 762:
      return 762;
    case 763:
      return 763;
    case 764:
      return 764;
    case 765:
      return 765;
    default:
      return fallback;
    }
  }
}
