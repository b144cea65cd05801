/*
 * Runs the unit-list tests on LengthMIDlet, where 1 Yard gives 0.9144 Meter.
 */
package ObroTec;

public class LengthMIDletTest extends UnitListMIDletTest {
    public LengthMIDletTest() {
        super("ObroTec.LengthMIDlet", new String[] {"Meter", "Inch", "Yard", "Mile"}, "Yard", "1", "Meter", "0.9144");
    }
}
