/*
 * Accepts a stored record when its deserialized account name equals the given name, so
 * AccountStore can find a record id by name.
 */
package TokenGenerator;

import javax.microedition.rms.RecordFilter;

/**
 * 根据帐号名筛选记录
 */
final class NameFilter implements RecordFilter {

  private final String name;

  NameFilter(final String name) {
    this.name = name;
  }

  public final boolean matches(final byte[] candidate) {
    final Account account = new Account();
    account.fromBytes(candidate);
    return account.getName().equals(name);
  }
}
