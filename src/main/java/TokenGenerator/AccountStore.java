/*
 * Keeps all accounts in a static in-memory Vector mirrored in the RMS record store "AccountDB",
 * with the account name acting as the key. The static initializer loads every stored record once
 * at class load, and afterwards all reads are served from the Vector. Saves and deletes first
 * locate the entry in the Vector by name, then open the store, write the change and close it
 * again. The stored record is found by parsing records through NameFilter. Names are expected to
 * be unique, since both lookups stop at the first match.
 */
package TokenGenerator;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AccountStore {
  /**
   * Holds accounts in load order and then insertion order, and getAccountNames returns names in
   * this order.
   */
  private static Vector accounts;

  static {
    RecordStore recordStore = null;
    try {
      // Passing true creates the store when it does not exist yet.
      recordStore = RecordStore.openRecordStore("AccountDB", true);
      System.out.println(recordStore == null);
      if (recordStore.getNumRecords() > 0) {
        accounts = new Vector(recordStore.getNumRecords());
        // With no comparator the enumeration order is implementation-defined, so the loaded order
        // may differ from insertion order.
        final RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
        while (re.hasNextElement()) {
          final byte[] accountBytes = re.nextRecord();
          final Account account = new Account();
          account.fromBytes(accountBytes);
          accounts.addElement(account);
        }
      } else {
        accounts = new Vector(5);
      }
    } catch (RecordStoreException ex) {
      System.out.println(ex.getMessage());
    } finally {
      try {
        // Each openRecordStore call is paired with this close, and MIDP only really closes the
        // store once every open has been closed.
        recordStore.closeRecordStore();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  private static int findRecordId(final RecordStore store, final String name) throws RecordStoreException {
    // The filter deserializes each record, and the id of the first match is returned, so duplicate
    // names resolve to a single record.
    final RecordEnumeration re = store.enumerateRecords(new NameFilter(name), null, false);
    if (re.hasNextElement()) {
      return re.nextRecordId();
    } else {
      // 意外的错误
      throw new RuntimeException("record id not found");
    }
  }

  /**
   * 获取账户名
   *
   * @return 账户名数组
   */
  static String[] getAccountNames() {
    final String[] names = new String[accounts.size()];
    for (int i = 0; i < accounts.size(); i++) {
      names[i] = ((Account) accounts.elementAt(i)).getName();
    }
    return names;
  }

  /**
   * 按帐号名查找帐号
   *
   * @param acc 帐号
   * @return 找不到时返回null
   */
  private static Account findAccount(final String acc) {
    // Comparison is exact and case-sensitive, and a null name finds nothing.
    if (acc != null) {
      for (int i = 0; i < accounts.size(); i++) {
        final Account account = (Account) accounts.elementAt(i);
        if (account.getName().equals(acc)) {
          return account;
        }
      }
    }
    return null;
  }

  private static int indexOfAccount(final String acc) {
    if (acc != null) {
      for (int i = 0; i < accounts.size(); i++) {
        final Account account = (Account) accounts.elementAt(i);
        if (account.getName().equals(acc)) {
          return i;
        }
      }
    }
    return -1;
  }

  static String getSecret(final String acc) {
    final Account account = findAccount(acc);
    if (account != null) {
      return account.getSecret();
    }
    return null;
  }

  static OtpType getType(final String acc) {
    final Account account = findAccount(acc);
    if (account != null) {
      return account.getType();
    }
    return null;
  }

  static int getInterval(final String acc) {
    final Account account = findAccount(acc);
    if (account != null) {
      return account.getInterval();
    }
    // A missing account yields 30, the same default interval as Account.
    return 30;
  }

  static long getCounter(final String acc) {
    final Account account = findAccount(acc);
    if (account != null) {
      return account.getCounter();
    }
    return 0;
  }

  static boolean accountExists(final String acc) {
    if (findAccount(acc) != null) {
      return true;
    }
    return false;
  }

  /**
   * 递增内存和FLASH中，帐号的密码计数器
   *
   * @param acc 帐号
   */
  static void incrementCounter(final String acc) {
    final Account account = findAccount(acc);
    if (account != null) {
      // The counter is bumped in memory and the whole record is rewritten under its unchanged
      // name, so a counter of 5 becomes 6 in both places.
      account.setCounter(account.getCounter() + 1);
      saveAccount(account.getName(), account.getName(), account.getSecret(), account.getType(), account.getInterval(), account.getCounter());
    }
  }

  private AccountStore() {
  }


  /**
   * 添加/更新帐号
   *
   * @param oldAcc  account old name
   * @param newAcc  account name
   * @param secret  secret
   * @param type    OTP类型
   * @param counter 当前统计器
   */
  public static void saveAccount(final String oldAcc, final String newAcc, final String secret, final OtpType type, final int interval, final long counter) {
    // 检查是否已存在
    final int exist = indexOfAccount(oldAcc);
    Account acc = null;
    // A null oldAcc means add; otherwise the existing Vector element is reused and changed in
    // place.
    if (oldAcc != null) {
      acc = (Account) accounts.elementAt(exist);
    }
    final boolean add = acc == null;
    if (add) {
      acc = new Account();
    }
    // These setters run before the store is opened, so for an update the shared object is already
    // changed when the write starts.
    acc.setName(newAcc);
    acc.setSecret(secret);
    acc.setType(type);
    acc.setInterval(interval);
    acc.setCounter(counter);

    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore("AccountDB", true);
      if (add) {

        final byte[] accountBytes = acc.toBytes();
        recordStore.addRecord(accountBytes, 0, accountBytes.length);
        // A new account is appended to the Vector only after addRecord succeeds.
        accounts.addElement(acc);
      } else {
        final byte[] accountBytes = acc.toBytes();
        // The stored record still holds the old name, so it is looked up by oldAcc before being
        // overwritten.
        recordStore.setRecord(findRecordId(recordStore, oldAcc), accountBytes, 0, accountBytes.length);
      }
    } catch (RecordStoreException ignored) {
      throw new RuntimeException("delete account error");
    } finally {
      try {
        recordStore.closeRecordStore();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * 删除帐号
   *
   * @param id 主键
   */
  public static void deleteAccount(final String id) {
    // 检查是否已存在
    final int exist = indexOfAccount(id);
    // An unknown name does nothing.
    if (exist >= 0) {
      RecordStore recordStore = null;
      try {
        recordStore = RecordStore.openRecordStore("AccountDB", true);
        recordStore.deleteRecord(findRecordId(recordStore, id));
        // Runs only after deleteRecord succeeds, so a store error leaves the Vector untouched.
        accounts.removeElementAt(exist);
      } catch (RecordStoreException ignored) {
        throw new RuntimeException("delete account error");
      } finally {
        try {
          recordStore.closeRecordStore();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }
}
