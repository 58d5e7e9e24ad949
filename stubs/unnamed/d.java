// Stand-in for the obfuscated crypto library's Base32 decoder (unnamed.d), handing on to Bouncy
// Castle's Base32. Invalid text throws a RuntimeException. 替代被混淆的加密库中的Base32解码。
package unnamed;

import org.bouncycastle.util.encoders.Base32;

public final class d {
  private d() {
  }

  /** Decodes the Base32 secret. 解码Base32密钥 */
  public static byte[] a(final String text) {
    return Base32.decode(text);
  }
}
