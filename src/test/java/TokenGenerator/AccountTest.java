/*
 * Round-trips an account through toBytes and fromBytes into a fresh Account and checks that each
 * field survives.
 */
package TokenGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AccountTest {
  @Test
  public void bytesBringBackEveryField() {
    final Account account = new Account();
    account.setName("帐号");
    account.setSecret("GEZDGNBV");
    account.setType(OtpType.COUNTER);
    account.setInterval(60);
    account.setCounter(7);

    final Account read = new Account();
    // Each field holds a non-default value and the name is non-ASCII, so a dropped or misread
    // field fails its assertion.
    read.fromBytes(account.toBytes());
    assertEquals("帐号", read.getName());
    assertEquals("GEZDGNBV", read.getSecret());
    assertSame(OtpType.COUNTER, read.getType());
    assertEquals(60, read.getInterval());
    assertEquals(7, read.getCounter());
  }
}
