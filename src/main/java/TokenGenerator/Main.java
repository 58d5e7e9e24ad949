package TokenGenerator;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that lists the stored accounts, lets the user add, edit and delete them, and shows the
 * current password for one account. Screens and commands are created lazily by their getters, and
 * every screen routes its commands back to commandAction.
 */
public class Main extends MIDlet implements CommandListener {

	private boolean midletPaused = false;

	private Command backCommand;
	private Command newKeyCommand;
	private Command cancelCommand;
	private Command saveCommand;
	private Command quitCommand;
	private Command addCommand;
	private Command accountOkCommand;
	private Command alertOkCommand;
	private Command deleteCommand;
	private Command editCommand;
	private Command deleteCancelCommand;
	private Command deleteOkCommand;
	private Command reCalcTokenCommand;
	private Form passForm;
	private StringItem tokenStringItem;
	private StringItem extraInfo;
	private Form addForm;
	private TextField secretField;
	private TextField accountNameField;
	private TextField counterField;
	private TextField intervalField;
	private ChoiceGroup otpTypeChoice;
	private List accountList;
	private Alert alert;
	private Form deleteForm;
	private StringItem deleteAccountName;
	private StringItem deleteConfirmItem;

	/**
	 * Null while the add form is adding a new account. saveAccount treats a null old name as
	 * "create" and any other value as "update this account".
	 */
	private String selectedAccount;   // 当前被选中的帐号

	/**
	 * 为当前帐号计算密码并显示剩余时间或本次序号
	 */
	private void refreshToken() {
		// An unknown name yields a null type, so neither branch runs and the screen keeps its
		// previous text.
		OtpType type = AccountStore.getType(selectedAccount);

		if (type == OtpType.COUNTER) {
			final String secret = AccountStore.getSecret(selectedAccount);
			// Counter accounts show the token for the stored counter plus one, then persist that
			// increment. For example, a stored 5 gives the token for 6, shows "6", and leaves 6
			// stored, so each recalculation moves one step forward.
			final long currentCounter = AccountStore.getCounter(selectedAccount) + 1;
			final String token = TokenCalculator.generate(secret, new Long(currentCounter), null);
			getTokenStringItem().setText(token);
			// 显示当前帐号的计数值
			getExtraInfo().setText(String.valueOf(currentCounter));
			// This writes to the record store after the token is already on screen. A store
			// failure throws out of this method.
			AccountStore.incrementCounter(selectedAccount);
		} else if (type == OtpType.TIME) {
			final String secret = AccountStore.getSecret(selectedAccount);
			final int tpi = AccountStore.getInterval(selectedAccount);
			// A null counter makes the calculator use the current time step of length tpi.
			final String token = TokenCalculator.generate(secret, null, new Integer(tpi));
				getTokenStringItem().setText(token);
				final long ts = new Date().getTime() / 1000;
				// 剩余时间
				final long remainTime = tpi - (ts % tpi);
				getExtraInfo().setText(String.valueOf(remainTime));
		}
	}

	/**
	 * Initializes the application. It is called only once when the MIDlet is started. The method is called before the <code>startMIDlet</code> method.
	 */
	private void initialize() {
		// Built eagerly, unlike the other items. getDeleteForm reads this field directly, so
		// initialize must run before the delete form is first built.
		deleteConfirmItem = new StringItem("确认删除以下帐号吗？", null);
	}

	/**
	 * 显示帐号列表。
	 */
	public void startMIDlet() {
		// Building the list also loads the stored account names into it.
		switchDisplayable(null, getAccountList());
	}

	/**
	 * 恢复运行时调用，无需处理。
	 */
	public void resumeMIDlet() {
	}

	/**
	 * Switches a current displayable in a display. The <code>display</code> instance is taken from
	 * <code>getDisplay</code> method. This method is used by all actions in the design for switching
	 * displayable.
	 * @param alert the Alert which is temporarily set to the display; if <code>null</code>,
	 * then <code>nextDisplayable</code> is set immediately
	 * @param nextDisplayable the Displayable to be set
	 */
	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		// Every caller here passes a null alert, so the error alert is shown as an ordinary screen
		// and leaves only through its own OK command.
		Display display = getDisplay();
		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}

	/**
	 * Called by a system to indicated that a command has been invoked on a particular displayable.
	 * @param command the Command that was invoked
	 * @param displayable the Displayable where the command was invoked
	 */
	public void commandAction(Command command, Displayable displayable) {
		// Dispatch by screen first, then by command. Several screens carry separate Command
		// objects with the same label and type. The list's OK, delete and edit commands do nothing
		// while no item is selected, as on an empty list.
		if (displayable == accountList) {
			if (command == List.SELECT_COMMAND) {
				accountListAction();
			} else if (command == addCommand) {
        // 清空表单
        selectedAccount = null;
        // selectedAccount is null here, so a later save adds a new account; both text fields are
        // cleared with "".
        getAccountNameTextField().setString("");
        getSecretTextfield().setString("");
        // Index 0 is the time type, matching the OtpType code and the order of the choice entries.
        getOtpTypeChoice().setSelectedIndex(0, true);
        getIntervalField().setString("30");
        getCounterField().setString("0");
        // 切换到添加表单
				switchDisplayable(null, getAddForm());
      } else if (command == deleteCommand && getAccountList().getSelectedIndex() >= 0) {
        // 删除按钮
        selectedAccount = getAccountList().getString(getAccountList().getSelectedIndex());
        // Kept in selectedAccount so the confirm command deletes the same account shown on this
        // form.
        getDeleteAccountName().setText(selectedAccount);
        switchDisplayable(null, getDeleteForm());
      } else if (command == editCommand && getAccountList().getSelectedIndex() >= 0) {
        // 编辑按钮
        selectedAccount = getAccountList().getString(getAccountList().getSelectedIndex());
        getAccountNameTextField().setString(selectedAccount);
        getSecretTextfield().setString(AccountStore.getSecret(selectedAccount));
        // The choice index equals the OtpType code, and saving maps the index back through
        // fromCode.
        getOtpTypeChoice().setSelectedIndex(AccountStore.getType(selectedAccount).code.intValue(), true);
        getIntervalField().setString(String.valueOf(AccountStore.getInterval(selectedAccount)));
        // The stored counter is the last value used. The next token is computed for this value
        // plus one.
        getCounterField().setString(String.valueOf(AccountStore.getCounter(selectedAccount)));
        switchDisplayable(null, getAddForm());
      } else if (command == quitCommand) {
				exitMIDlet();
			} else if (command == accountOkCommand && getAccountList().getSelectedIndex() >= 0) {
        // The token is computed before switching screens, so the pass form opens already showing
        // it.
        selectedAccount = getAccountList().getString(getAccountList().getSelectedIndex());
        refreshToken();
        switchDisplayable(null, getPassForm());
			}
		} else if (displayable == addForm) {
			if (command == cancelCommand) {
				switchDisplayable(null, getAccountList());
			} else if (command == saveCommand) {
        // 保存按钮
        try {
          // Validation errors, duplicate names, number parsing and store failures all end in the
          // catch below. That shows the message and leaves the form as filled.
          final String secret = getSecretTextfield().getString();
          final String name = getAccountNameTextField().getString();
          if (secret.length() == 0) {
            throw new RuntimeException("密钥不能为空");
          }
          if (name.length() == 0) {
            throw new RuntimeException("帐号名不能为空");
          }
          // 检查ID是否重复
          if ((selectedAccount == null || !selectedAccount.equals(name)) && AccountStore.accountExists(name)) {
            // 如果是更改帐号，则原帐号名和现帐号名相等，表示未更改帐号
            throw new RuntimeException("帐号名不能重复");
          }

          // 保存表单数据
          final OtpType type = OtpType.fromCode(new Integer(getOtpTypeChoice().getSelectedIndex()));
          // The numeric fields can still be empty, and parsing then throws; the error is reported
          // through the alert.
          final int tpi = Integer.parseInt(getIntervalField().getString());
          final long currentCounter = Long.parseLong(getCounterField().getString());
          if (type == OtpType.TIME && tpi <= 0) {
            throw new RuntimeException("时间间隔必须大于0");
          }
          // Passing the old name (null when adding) makes a rename update the existing record
          // instead of adding a second one.
          AccountStore.saveAccount(selectedAccount, name, secret, type, tpi, currentCounter);
          // 更新视图
          reloadAccounts();
          // 提交成功后再切换
          switchDisplayable(null, getAccountList());
        } catch (Exception ex) {
          // The alert's default text is replaced with the message of whatever was thrown.
          getAlert().setString(ex.getMessage());
          switchDisplayable(null, getAlert());
        }
			}
		} else if (displayable == alert) {
			if (command == alertOkCommand) {
				// The add form still holds the entered values, so the user can correct them and
				// save again.
				switchDisplayable(null, getAddForm());
			}
		} else if (displayable == deleteForm) {
			// The confirm path deletes selectedAccount, which deleteCommand set before showing
			// this form.
			if (command == deleteCancelCommand) {
				switchDisplayable(null, getAccountList());
			} else if (command == deleteOkCommand) {
        // 删除按钮
        AccountStore.deleteAccount(selectedAccount);
        // 更新视图
        reloadAccounts();
        // 提交成功后再切换
        switchDisplayable(null, getAccountList());
			}
		} else if (displayable == passForm) {
			if (command == backCommand) {
				switchDisplayable(null, getAccountList());
			} else if (command == reCalcTokenCommand) {
				// For a counter account each recalculation advances and stores the counter. A time
				// account is just recomputed for the current step.
				refreshToken();
			}
		}
	}

	/**
	 * Returns an initiliazed instance of backCommand component.
	 * @return the initialized component instance
	 */
	public Command getBackCommand() {
		if (backCommand == null) {
			backCommand = new Command("\u8FD4\u56DE", Command.BACK, 0);
		}
		return backCommand;
	}

	/**
	 * Returns an initiliazed instance of passForm component.
	 * @return the initialized component instance
	 */
	public Form getPassForm() {
		if (passForm == null) {
			// The second item shows seconds left for time accounts or the counter used for counter
			// accounts.
			passForm = new Form("\u5BC6\u7801\u751F\u6210\u5668", new Item[] { getTokenStringItem(), getExtraInfo() });
			passForm.addCommand(getBackCommand());
			passForm.addCommand(getReCalcTokenCommand());
			passForm.setCommandListener(this);
		}
		return passForm;
	}

	/**
	 * Returns an initiliazed instance of newKeyCommand component.
	 * @return the initialized component instance
	 */
	public Command getNewKeyCommand() {
		if (newKeyCommand == null) {
			newKeyCommand = new Command("New Key", "New Key", Command.ITEM, 0);
		}
		return newKeyCommand;
	}

	/**
	 * Returns an initiliazed instance of addForm component.
	 * @return the initialized component instance
	 */
	public Form getAddForm() {
		if (addForm == null) {
			// The field order here is the order shown on screen. The save handler reads the fields
			// by reference, not by position.
			addForm = new Form("\u6DFB\u52A0\u5E10\u53F7", new Item[] { getAccountNameTextField(), getSecretTextfield(), getOtpTypeChoice(), getIntervalField(), getCounterField() });
			addForm.addCommand(getSaveCommand());
			addForm.addCommand(getCancelCommand());
			addForm.setCommandListener(this);
		}
		return addForm;
	}

	/**
	 * Returns an initiliazed instance of saveCommand component.
	 * @return the initialized component instance
	 */
	public Command getSaveCommand() {
		if (saveCommand == null) {
			saveCommand = new Command("\u786E\u5B9A", Command.OK, 0);
		}
		return saveCommand;
	}

	/**
	 * Returns an initiliazed instance of cancelCommand component.
	 * @return the initialized component instance
	 */
	public Command getCancelCommand() {
		if (cancelCommand == null) {
			cancelCommand = new Command("\u53D6\u6D88", Command.CANCEL, 0);
		}
		return cancelCommand;
	}

	/**
	 * Returns an initiliazed instance of secretField component.
	 * @return the initialized component instance
	 */
	public TextField getSecretTextfield() {
		if (secretField == null) {
			secretField = new TextField("\u5BC6\u94A5\uFF1A", null, 32, TextField.ANY);
		}
		return secretField;
	}

	/**
	 * Returns an initiliazed instance of quitCommand component.
	 * @return the initialized component instance
	 */
	public Command getQuitCommand() {
		if (quitCommand == null) {
			quitCommand = new Command("\u9000\u51FA", Command.EXIT, 0);
		}
		return quitCommand;
	}

	/**
	 * Returns an initiliazed instance of accountList component.
	 * @return the initialized component instance
	 */
	public List getAccountList() {
		if (accountList == null) {
			// The field is assigned before reloadAccounts runs. reloadAccounts calls
			// getAccountList again and gets this list back instead of building another one.
			accountList = new List("\u5E10\u53F7\u5217\u8868", Choice.IMPLICIT);
			accountList.addCommand(getQuitCommand());
			accountList.addCommand(getAccountOkCommand());
			accountList.addCommand(getAddCommand());
			accountList.addCommand(getDeleteCommand());
			accountList.addCommand(getEditCommand());
			accountList.setCommandListener(this);
			accountList.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);
			accountList.setSelectedFlags(new boolean[] {  });

		  // 重新加载项目
			reloadAccounts();
		}
		return accountList;
	}

	/**
	 * Performs an action assigned to the selected list element in the accountList component.
	 */
	public void accountListAction() {
		getAccountList().getString(getAccountList().getSelectedIndex());
	}

	/**
	 * Returns an initiliazed instance of accountOkCommand component.
	 * @return the initialized component instance
	 */
	public Command getAccountOkCommand() {
		if (accountOkCommand == null) {
			accountOkCommand = new Command("\u786E\u5B9A", Command.OK, 0);
		}
		return accountOkCommand;
	}

	/**
	 * Returns an initiliazed instance of addCommand component.
	 * @return the initialized component instance
	 */
	public Command getAddCommand() {
		if (addCommand == null) {
			addCommand = new Command("\u6DFB\u52A0\u5E10\u53F7", Command.ITEM, 0);
		}
		return addCommand;
	}

	/**
	 * Returns an initiliazed instance of accountNameField component.
	 * @return the initialized component instance
	 */
	public TextField getAccountNameTextField() {
		if (accountNameField == null) {
			accountNameField = new TextField("\u5E10\u53F7\u540D", null, 32, TextField.ANY);
		}
		return accountNameField;
	}

	/**
	 * Returns an initiliazed instance of tokenStringItem component.
	 * @return the initialized component instance
	 */
	public StringItem getTokenStringItem() {
		if (tokenStringItem == null) {
			tokenStringItem = new StringItem("\u5BC6\u7801\uFF1A", null, Item.PLAIN);
			tokenStringItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER);
		}
		return tokenStringItem;
	}

	/**
	 * Returns an initiliazed instance of alertOkCommand component.
	 * @return the initialized component instance
	 */
	public Command getAlertOkCommand() {
		if (alertOkCommand == null) {
			alertOkCommand = new Command("\u786E\u5B9A", Command.OK, 0);
		}
		return alertOkCommand;
	}

	/**
	 * Returns an initiliazed instance of alert component.
	 * @return the initialized component instance
	 */
	public Alert getAlert() {
		if (alert == null) {
			// The default message is always replaced with the exception text before the alert is
			// shown.
			alert = new Alert("\u9519\u8BEF", "\u5E10\u53F7\u540D\u548C\u5BC6\u94A5\u4E0D\u80FD\u4E3A\u7A7A", null, AlertType.ERROR);
			alert.addCommand(getAlertOkCommand());
			alert.setCommandListener(this);
			// FOREVER keeps the alert up until its OK command, which commandAction needs in order
			// to return to the add form.
			alert.setTimeout(Alert.FOREVER);
		}
		return alert;
	}

	/**
	 * Returns an initiliazed instance of otpTypeChoice component.
	 * @return the initialized component instance
	 */
	public ChoiceGroup getOtpTypeChoice() {
		if (otpTypeChoice == null) {
			// The append order must match the OtpType codes: entry 0 is the time type and entry 1
			// the counter type.
			otpTypeChoice = new ChoiceGroup("\u7C7B\u578B", Choice.EXCLUSIVE);
			otpTypeChoice.append("\u65F6\u95F4\u5BC6\u7801", null);
			otpTypeChoice.append("\u6B21\u6570\u5BC6\u7801", null);
			otpTypeChoice.setSelectedFlags(new boolean[] { true, false });
		}
		return otpTypeChoice;
	}

	/**
	 * Returns an initiliazed instance of intervalField component.
	 * @return the initialized component instance
	 */
	public TextField getIntervalField() {
		if (intervalField == null) {
			// NUMERIC limits input to an integer value. The default of 30 matches the interval
			// default in Account and AccountStore.
			intervalField = new TextField("\u65F6\u95F4\u95F4\u9694:", "30", 32, TextField.NUMERIC);
		}
		return intervalField;
	}

	/**
	 * Returns an initiliazed instance of counterField component.
	 * @return the initialized component instance
	 */
	public TextField getCounterField() {
		if (counterField == null) {
			counterField = new TextField("\u5F53\u524D\u8BA1\u6570:", "0", 32, TextField.NUMERIC);
		}
		return counterField;
	}

	/**
	 * Returns an initiliazed instance of deleteCommand component.
	 * @return the initialized component instance
	 */
	public Command getDeleteCommand() {
		if (deleteCommand == null) {
			deleteCommand = new Command("\u5220\u9664", Command.ITEM, 0);
		}
		return deleteCommand;
	}

	/**
	 * Returns an initiliazed instance of editCommand component.
	 * @return the initialized component instance
	 */
	public Command getEditCommand() {
		if (editCommand == null) {
			editCommand = new Command("\u7F16\u8F91", Command.ITEM, 0);
		}
		return editCommand;
	}

	/**
	 * Returns an initiliazed instance of deleteCancelCommand component.
	 * @return the initialized component instance
	 */
	public Command getDeleteCancelCommand() {
		if (deleteCancelCommand == null) {
			deleteCancelCommand = new Command("\u53D6\u6D88", Command.CANCEL, 0);
		}
		return deleteCancelCommand;
	}

	/**
	 * Returns an initiliazed instance of deleteOkCommand component.
	 * @return the initialized component instance
	 */
	public Command getDeleteOkCommand() {
		if (deleteOkCommand == null) {
			deleteOkCommand = new Command("\u786E\u5B9A", Command.OK, 0);
		}
		return deleteOkCommand;
	}

	/**
	 * Returns an initiliazed instance of deleteForm component.
	 * @return the initialized component instance
	 */
	public Form getDeleteForm() {
		if (deleteForm == null) {
			// deleteConfirmItem comes from initialize and is not created here.
			deleteForm = new Form("\u5220\u9664\u5E10\u53F7", new Item[] { deleteConfirmItem, getDeleteAccountName() });
			deleteForm.addCommand(getDeleteCancelCommand());
			deleteForm.addCommand(getDeleteOkCommand());
			deleteForm.setCommandListener(this);
		}
		return deleteForm;
	}

	/**
	 * Returns an initiliazed instance of deleteAccountName component.
	 * @return the initialized component instance
	 */
	public StringItem getDeleteAccountName() {
		if (deleteAccountName == null) {
			deleteAccountName = new StringItem("\u5E10\u53F7\u540D:", null);
		}
		return deleteAccountName;
	}

	/**
	 * Returns an initiliazed instance of reCalcTokenCommand component.
	 * @return the initialized component instance
	 */
	public Command getReCalcTokenCommand() {
		if (reCalcTokenCommand == null) {
			reCalcTokenCommand = new Command("\u786E\u5B9A", Command.OK, 0);
		}
		return reCalcTokenCommand;
	}

	/**
	 * Returns an initiliazed instance of extraInfo component.
	 * @return the initialized component instance
	 */
	public StringItem getExtraInfo() {
		if (extraInfo == null) {
			extraInfo = new StringItem("\u5269\u4F59\u65F6\u95F4/\u672C\u6B21\u5E8F\u53F7:", null, Item.PLAIN);
		}
		return extraInfo;
	}

	/**
	 * Returns a display instance.
	 * @return the display instance.
	 */
	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	/**
	 * Exits MIDlet.
	 */
	public void exitMIDlet() {
		// The display is cleared before destroyApp and notifyDestroyed end the MIDlet.
		switchDisplayable(null, null);
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Called when MIDlet is started. Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
	 */
	public void startApp() {
		// Screens are built only on the first start. After pauseApp, startApp only resumes,
		// keeping the current screen and state.
		if (midletPaused) {
			resumeMIDlet();
		} else {
			initialize();
			startMIDlet();
		}
		midletPaused = false;
	}

	/**
	 * Called when MIDlet is paused.
	 */
	public void pauseApp() {
		midletPaused = true;
	}

	/**
	 * Called to signal the MIDlet to terminate.
	 * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
	 */
	public void destroyApp(boolean unconditional) {
	}

  /**
   * 加载/刷新已存在的帐号
   */
  private void reloadAccounts() {
    // 清空列表项，然后再重建
    getAccountList().deleteAll();
    // The list follows AccountStore's in-memory order, so a list index equals the account's
    // position there.
    final String[] accounts = AccountStore.getAccountNames();
    for (int i = 0; i < accounts.length; i++) {
      getAccountList().append(accounts[i], null);
    }
  }
}
