/*
 * Presses the MIDlet's commands through commandAction, then checks both the screens and what
 * AccountStore holds. The helpers turn adding, saving and list selection into single calls.
 * Accounts left by one test stay for the rest, so tests find entries by name, not position, and
 * the empty-list test deletes everything itself.
 */
package TokenGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the MIDlet as MicroEmulator starts it, firing commands as the keys do. All tests share one
 * started MIDlet, so each uses names of its own.
 */
public class MainTest {
  private static Main main;

  @BeforeClass
  public static void startMidlet() throws InterruptedException {
    // The memory record store keeps saved accounts for this run only, so nothing carries over from
    // earlier runs.
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "TokenGenerator.Main"});
    // Headless.main can return before Main is current, so this polls up to 100 times at 100 ms,
    // about ten seconds.
    for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof Main); i++) {
      Thread.sleep(100);
    }
    main = (Main) MIDletBridge.getCurrentMIDlet();
  }

  /** Opens the add form from the list and fills it; type 0 is time, 1 counter. */
  private static void fillNew(final String name, final String secret, final int type, final String interval) {
    main.commandAction(main.getAddCommand(), main.getAccountList());
    main.getAccountNameTextField().setString(name);
    main.getSecretTextfield().setString(secret);
    main.getOtpTypeChoice().setSelectedIndex(type, true);
    main.getIntervalField().setString(interval);
  }

  private static void save() {
    main.commandAction(main.getSaveCommand(), main.getAddForm());
  }

  private static int indexInList(final String name) {
    final List list = main.getAccountList();
    for (int i = 0; i < list.size(); i++) {
      if (list.getString(i).equals(name)) {
        return i;
      }
    }
    return -1;
  }

  private static void fireOnList(final String name, final Command command) {
    main.getAccountList().setSelectedIndex(indexInList(name), true);
    main.commandAction(command, main.getAccountList());
  }

  /**
   * The screen change can land after commandAction returns, so this polls up to 50 times at 100
   * ms, then asserts, failing if the screen never appears.
   */
  private static void waitForScreen(final Displayable screen) throws InterruptedException {
    for (int i = 0; i < 50 && main.getDisplay().getCurrent() != screen; i++) {
      Thread.sleep(100);
    }
    assertSame(screen, main.getDisplay().getCurrent());
  }

  @Test
  public void addSavesCounterAndTimeAccounts() {
    fillNew("add-counter", TokenCalculatorTest.RFC_KEY, 1, "30");
    save();
    fillNew("add-time", TokenCalculatorTest.RFC_KEY, 0, "60");
    save();
    assertTrue(indexInList("add-counter") >= 0);
    assertTrue(indexInList("add-time") >= 0);
    assertSame(OtpType.COUNTER, AccountStore.getType("add-counter"));
    assertSame(OtpType.TIME, AccountStore.getType("add-time"));
    assertEquals(60, AccountStore.getInterval("add-time"));
  }

  @Test
  public void saveChecksShowTheirMessageAndKeepTheForm() throws InterruptedException {
    fillNew("check-taken", TokenCalculatorTest.RFC_KEY, 0, "30");
    save();
    // Taken after the first save, so the final size check shows that none of the four rejected
    // saves added an entry.
    final int size = main.getAccountList().size();

    // Rejected inputs in turn: empty secret, empty name, an already saved name, then an empty
    // interval, whose message matches the text Integer.parseInt throws for an empty string.
    fillNew("check-new", "", 0, "30");
    save();
    assertEquals("密钥不能为空", main.getAlert().getString());
    fillNew("", TokenCalculatorTest.RFC_KEY, 0, "30");
    save();
    assertEquals("帐号名不能为空", main.getAlert().getString());
    fillNew("check-taken", TokenCalculatorTest.RFC_KEY, 0, "30");
    save();
    assertEquals("帐号名不能重复", main.getAlert().getString());
    fillNew("check-new", TokenCalculatorTest.RFC_KEY, 0, "");
    save();
    assertEquals("For input string: \"\"", main.getAlert().getString());
    assertEquals(size, main.getAccountList().size());

    // OK on the alert must return to the add form with the rejected input still filled in.
    waitForScreen(main.getAlert());
    main.commandAction(main.getAlertOkCommand(), main.getAlert());
    waitForScreen(main.getAddForm());
    assertEquals("check-new", main.getAccountNameTextField().getString());
    assertEquals(TokenCalculatorTest.RFC_KEY, main.getSecretTextfield().getString());
  }

  @Test
  public void editRenamesTheAccount() {
    fillNew("edit-old", TokenCalculatorTest.RFC_KEY, 0, "30");
    save();
    final int size = main.getAccountList().size();
    fireOnList("edit-old", main.getEditCommand());
    // Edit opens the add form filled from the stored account.
    assertEquals(TokenCalculatorTest.RFC_KEY, main.getSecretTextfield().getString());
    main.getAccountNameTextField().setString("edit-new");
    save();
    // An unchanged size with the old name gone shows that the edit replaced the entry rather than
    // adding one.
    assertEquals(size, main.getAccountList().size());
    assertEquals(-1, indexInList("edit-old"));
    assertTrue(indexInList("edit-new") >= 0);
    assertEquals(TokenCalculatorTest.RFC_KEY, AccountStore.getSecret("edit-new"));
  }

  @Test
  public void deleteConfirmRemovesAndCancelKeeps() {
    fillNew("delete-me", TokenCalculatorTest.RFC_KEY, 0, "30");
    save();
    fireOnList("delete-me", main.getDeleteCommand());
    // Cancel on the confirmation leaves the account; only OK removes it.
    main.commandAction(main.getDeleteCancelCommand(), main.getDeleteForm());
    assertTrue(AccountStore.accountExists("delete-me"));
    fireOnList("delete-me", main.getDeleteCommand());
    main.commandAction(main.getDeleteOkCommand(), main.getDeleteForm());
    assertEquals(-1, indexInList("delete-me"));
    assertTrue(!AccountStore.accountExists("delete-me"));
  }

  @Test
  public void listCommandsOnAnEmptyListDoNothing() throws InterruptedException {
    while (main.getAccountList().size() > 0) {
      fireOnList(main.getAccountList().getString(0), main.getDeleteCommand());
      main.commandAction(main.getDeleteOkCommand(), main.getDeleteForm());
    }
    // With nothing to select, OK, edit and delete must each leave the list screen current.
    main.commandAction(main.getAccountOkCommand(), main.getAccountList());
    main.commandAction(main.getEditCommand(), main.getAccountList());
    main.commandAction(main.getDeleteCommand(), main.getAccountList());
    waitForScreen(main.getAccountList());
  }

  @Test
  public void passwordForCounterAndTimeAccounts() {
    fillNew("show-counter", TokenCalculatorTest.RFC_KEY, 1, "30");
    // The counter starts at 0, yet the code shown is the one for counter 1 and the display reads
    // 1, so showing advances the stored counter before computing; recalculating moves it to 2.
    main.getCounterField().setString("0");
    save();
    fireOnList("show-counter", main.getAccountOkCommand());
    assertEquals("287082", main.getTokenStringItem().getText());
    assertEquals("1", main.getExtraInfo().getText());
    main.commandAction(main.getReCalcTokenCommand(), main.getPassForm());
    assertEquals("359152", main.getTokenStringItem().getText());
    assertEquals("2", main.getExtraInfo().getText());
    assertEquals(2, AccountStore.getCounter("show-counter"));

    fillNew("show-time", TokenCalculatorTest.RFC_KEY, 0, "45");
    save();
    fireOnList("show-time", main.getAccountOkCommand());
    // For a time account the extra line is a number that must lie between 1 and the 45 interval.
    final int left = Integer.parseInt(main.getExtraInfo().getText());
    assertTrue(left >= 1 && left <= 45);
    assertEquals(6, main.getTokenStringItem().getText().length());
  }
}
