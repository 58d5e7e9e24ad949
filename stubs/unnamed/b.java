// Stand-in for the obfuscated crypto library's SHA-1 digest (unnamed.b), over Bouncy Castle's
// SHA1Digest. 替代被混淆的加密库中的SHA-1摘要。
package unnamed;

import org.bouncycastle.crypto.digests.SHA1Digest;

public class b extends SHA1Digest {
}
