/*
 * Tests TempMIDlet's two-field form, where field 0 holds Celsius and field 1 holds Fahrenheit, and
 * each command converts one field into the other. Every test begins from a first start with empty
 * stores and has the trial alert dismissed.
 */
package ObroTec;

import static ObroTec.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TempMIDletTest {
    @Before
    public void start() throws Exception {
        firstStart("ObroTec.TempMIDlet");
        dismissTrialAlert();
    }

    @Test
    public void firstStartShowsTheFormAfterOneAlert() {
        assertEquals("temp input", title());
        // 0 °C is shown next to its 32 °F.
        assertEquals("0", field(0).getString());
        assertEquals("32", field(1).getString());
    }

    @Test
    public void celsiusToFahrenheit() throws Exception {
        type(0, "36.6");
        press("C -> F");
        // 36.6 × 9 / 5 + 32 = 97.88.
        assertEquals("97.88", field(1).getString());
    }

    @Test
    public void fahrenheitToCelsius() throws Exception {
        type(1, "98.6");
        press("F -> C");
        // (98.6 − 32) × 5 / 9 = 37, which is shown without decimals.
        assertEquals("37", field(0).getString());
    }

    @Test
    public void badInputShowsTheError() throws Exception {
        type(0, "abc");
        press("C -> F");
        assertEquals("Error", field(1).getString());
        // A number with two points fails to parse, just like letters.
        type(1, "1.2.3");
        press("F -> C");
        assertEquals("Error", field(0).getString());
    }

    @Test
    public void exitLeaves() throws Exception {
        press("exit");
        assertTrue(midlet() instanceof org.microemu.app.launcher.Launcher);
    }
}
