/*
 * Defines a fixed set of two OTP kinds, TIME with code 0 and COUNTER with code 1. The code is what
 * Account stores and what the add form's choice index maps to.
 */
package TokenGenerator;

public final class OtpType {
  public static final OtpType TIME = new OtpType(0);
  public static final OtpType COUNTER = new OtpType(1);

  private static final OtpType[] types = new OtpType[] {TIME, COUNTER};

  public final Integer code;

  private OtpType(final int code) {
    this.code = new Integer(code);
  }

  public static OtpType fromCode(final Integer code) {
    for (int i = 0; i < types.length; i++) {
      final OtpType type = types[i];
      // Compares int values, so any Integer with an equal value matches.
      if (type.code.intValue() == code.intValue()) {
        return type;
      }
    }
    return null;
  }

  public final String toString() {
    if (this == TIME) {
      return "时间密码";
    } else if (this == COUNTER) {
      return "次数密码";
    } else {
      return super.toString();
    }
  }
}
