/*
 * Runs the unit-list tests on WeightMIDlet: 2 Pound gives 907.2 Gram.
 */
package ObroTec;

public class WeightMIDletTest extends UnitListMIDletTest {
    public WeightMIDletTest() {
        super("ObroTec.WeightMIDlet", new String[] {"Gram", "Stone", "Pound"}, "Pound", "2", "Gram", "907.2");
    }
}
