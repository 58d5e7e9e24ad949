/*
 * Holds one one-time-password account (name, secret, OTP type, interval in seconds and counter)
 * and converts it to and from a byte array for record storage. toBytes and fromBytes must write
 * and read the same field sequence: name and secret as modified-UTF-8 strings, then the type code
 * and interval as 4-byte ints, then the counter as an 8-byte long.
 */
package TokenGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 简单的帐号实体
 */
public final class Account {

  private String name;     // 帐号名
  private String secret;   // 密钥

  /**
   * 时间间隔，单位为s
   */
  private int interval = 30;
  /**
   * Counter value kept for counter-type accounts; defaults to 0.
   */
  private long counter;
  private OtpType type = OtpType.TIME;

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final long getCounter() {
    return counter;
  }

  public final void setCounter(long counter) {
    this.counter = counter;
  }

  public final int getInterval() {
    return interval;
  }

  public final void setInterval(int interval) {
    this.interval = interval;
  }

  public final OtpType getType() {
    return type;
  }

  public final void setType(OtpType type) {
    this.type = type;
  }

  public final String getSecret() {
    return secret;
  }

  public final void setSecret(String secret) {
    this.secret = secret;
  }

  /**
   * 从字节流读取账户记录
   *
   * @param candidate 序列化后的帐号
   */
  public final void fromBytes(final byte[] candidate) {
    try {
      final ByteArrayInputStream bais = new ByteArrayInputStream(candidate);
      final DataInputStream dis = new DataInputStream(bais);
      this.name = dis.readUTF();
      this.secret = dis.readUTF();
      // fromCode gives null for any code other than 0 or 1, which leaves type null.
      this.type = OtpType.fromCode(new Integer(dis.readInt()));
      this.interval = dis.readInt();
      this.counter = dis.readLong();
      dis.close();

    } catch (IOException ignored) {
      // A truncated record surfaces here as EOFException and is rethrown as an unchecked
      // exception.
      throw new RuntimeException("account from bytearray error");
    }
  }

  /**
   * 将Account转换为字节流
   */
  public final byte[] toBytes() {
    try {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      final DataOutputStream dos = new DataOutputStream(baos);
      dos.writeUTF(name);
      dos.writeUTF(secret);
      dos.writeInt(type.code);
      dos.writeInt(interval);
      dos.writeLong(counter);
      dos.close();
      // Record size is 2+len(name)+2+len(secret)+16 bytes, so name "a" and secret "b" give 22
      // bytes.
      return baos.toByteArray();
    } catch (IOException ignored) {
      throw new RuntimeException("account to bytearray error");
    }
  }
}
