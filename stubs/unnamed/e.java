// Stand-in for the obfuscated crypto library's MAC interface (unnamed.e); only the members that
// TokenCalculator calls. 替代被混淆的加密库中的MAC接口。
package unnamed;

public interface e {
  /** MAC size in bytes. MAC长度 */
  int a();

  /** Resets the MAC. 重置 */
  void a_2();

  /** Takes input. 输入数据 */
  void a(byte[] in, int off, int len);

  /** Writes the MAC at off and returns its length. 输出MAC */
  int a(byte[] out, int off);
}
