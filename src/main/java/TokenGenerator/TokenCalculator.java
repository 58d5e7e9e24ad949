package TokenGenerator;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base32;

/**
 * Computes HOTP codes. Time-based codes use the number of elapsed periods as the counter.
 */
public final class TokenCalculator {
  /**
   * This field stores the MAC algorithm.
   */
  private final Mac mac;

  /**
   * This field stores the desired number of digits for the code.
   */
  private final int digits;

  private final int period;

  /**
   * Generates a Token Calculator with 6 digits and a period of 30.
   *
   * @param mac the message authentication code to use
   */
  private TokenCalculator(final Mac mac) {
    this(mac, 6, 30);
  }

  private TokenCalculator(final Mac mac, final int period) {
    this(mac, 6, period);
  }

  /**
   * Generates a Token Generator given the specified MAC.
   *
   * @param mac    the message authentication code to use
   * @param digits the number of password digits
   */
  private TokenCalculator(final Mac mac, final int digits, final int period) {
    this.mac = mac;
    this.digits = 6;
    this.period = period;
  }

  /**
   * Calculates the OTP Code for the given steps completed. This method contains
   * the OATH HOTP algorithm in its entirety.
   *
   * @param step the total number of steps completed
   * @return the otp code
   */
  private String hotp(final long step) {
    //Convert the long value to a message

    final ByteArrayOutputStream out = new ByteArrayOutputStream(8);
    final DataOutput dout = new DataOutputStream(out);
    try {
      // The counter becomes an 8-byte big-endian message.
      dout.writeLong(step);
    } catch (IOException ex) {
      throw new RuntimeException("unhandled ioexception");
    }
    final byte[] msg = out.toByteArray();
    //Generate a hash
    final byte[] hash = new byte[mac.getMacSize()];
    mac.reset();
    mac.update(msg, 0, msg.length);
    mac.doFinal(hash, 0);
    mac.reset();
    //Construct the openauth full int
    final int offset = hash[hash.length - 1] & 0xf;
    int otp = (hash[offset] & 0x7f) << 24
        | (hash[offset + 1] & 0xff) << 16
        | (hash[offset + 2] & 0xff) << 8
        | (hash[offset + 3] & 0xff);
    // returns the trimmed right side
    otp %= 1000000;
    // The value is reduced to six digits and left-padded. For example, 1234567890 gives 567890,
    // and 42 becomes "000042".
    return pad(otp);
  }

  /**
   * Left-pads the code with zeros up to the digit count.
   *
   * @param otp the one-time password
   * @return the padded one time password.
   */
  private String pad(final int otp) {
    String result = Integer.toString(otp);
    for (int i = result.length(); i < digits; i++) {
      result = "0" + result;
    }
    return result;
  }

  /**
   * 计算密码；nextTimeCount为null时按当前时间计算，period为null时使用默认间隔
   */
  public static String generate(final String secret, final Long nextTimeCount, final Integer period) {
    // Any runtime failure while decoding the key or hashing returns a fixed message string, which
    // callers display in place of the token.
    try {
      final byte[] key = Base32.decode(secret);
      final HMac mac = new HMac(new SHA1Digest());
      mac.init(new KeyParameter(key));
      TokenCalculator totpCalculator;
      if (period == null) {
        totpCalculator = new TokenCalculator(mac);
      } else {
        totpCalculator = new TokenCalculator(mac, period.intValue());
      }
      if (nextTimeCount == null) {
        final long ts = new Date().getTime() / 1000;
        // The step is whole periods since the epoch. For example, ts 1000 with period 30 gives
        // step 33.
        final long currentTimeCount = ts / totpCalculator.period;
        return totpCalculator.hotp(currentTimeCount);
      }
      return totpCalculator.hotp(nextTimeCount.longValue());
    } catch (RuntimeException ignored) {
      return "General security exception";
    }
  }
}
