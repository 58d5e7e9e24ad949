// Stand-in for the obfuscated crypto library's HMAC (unnamed.h), handing on to Bouncy Castle's
// HMac. 替代被混淆的加密库中的HMAC。
package unnamed;

import org.bouncycastle.crypto.macs.HMac;

public class h extends HMac implements e {
  public h(final b digest) {
    super(digest);
  }

  /** Initialises the MAC with a key. 用密钥初始化 */
  public void a(final g key) {
    init(key);
  }

  public int a() {
    return getMacSize();
  }

  public void a_2() {
    reset();
  }

  public void a(final byte[] in, final int off, final int len) {
    update(in, off, len);
  }

  public int a(final byte[] out, final int off) {
    return doFinal(out, off);
  }
}
