// Stand-in for the obfuscated crypto library's key parameter (unnamed.g), over Bouncy Castle's
// KeyParameter. 替代被混淆的加密库中的密钥参数。
package unnamed;

import org.bouncycastle.crypto.params.KeyParameter;

public class g extends KeyParameter {
  public g(final byte[] key) {
    super(key);
  }
}
