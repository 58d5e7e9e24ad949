/*
 * Checks generate in counter mode against known codes, in time mode against counter mode at the
 * current period, and with a secret that does not decode.
 */
package TokenGenerator;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class TokenCalculatorTest {
  // RFC 4226 的测试密钥 "12345678901234567890"，Base32编码
  static final String RFC_KEY = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

  @Test
  public void counterCodesMatchRfc4226() {
    assertEquals("755224", TokenCalculator.generate(RFC_KEY, new Long(0), null));
    assertEquals("287082", TokenCalculator.generate(RFC_KEY, new Long(1), null));
    assertEquals("359152", TokenCalculator.generate(RFC_KEY, new Long(2), null));
  }

  @Test
  public void timeCodeUsesTheCurrentPeriodAsCounter() {
    String expected;
    String actual;
    long step;
    // Retried when the period changes between the two calls.
    do {
      // This gives whole 60-second periods since the epoch, the counter a 60-second interval
      // should use.
      step = new Date().getTime() / 1000 / 60;
      expected = TokenCalculator.generate(RFC_KEY, new Long(step), null);
      actual = TokenCalculator.generate(RFC_KEY, null, new Integer(60));
    } while (step != new Date().getTime() / 1000 / 60);
    assertEquals(expected, actual);
  }

  @Test
  public void secretThatIsNotBase32GivesTheFixedMessage() {
    // 0, 1 and 8 are outside the Base32 alphabet, so generate returns this text instead of
    // throwing.
    assertEquals("General security exception", TokenCalculator.generate("0189", new Long(0), null));
  }
}
