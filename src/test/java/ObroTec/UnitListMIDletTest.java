/*
 * Holds the tests that run for each concrete subclass; the subclass supplies the MIDlet class, its
 * seeded unit list and one conversion. Every test begins from firstStart with empty record stores,
 * so units added or removed in one test never reach the next. Only addedUnitIsListedAfterRestart
 * calls restart, which keeps the stores, to check that added units persist. seeded[0] is the base
 * unit: it is listed first and Remove unit leaves it in place. Some tests index seeded[2], so a
 * subclass needs at least three seeded units.
 */
package ObroTec;

import static ObroTec.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs that WeightMIDlet and LengthMIDlet share: a unit list in a record store, a converter
 * form, add and remove unit, help. Each subclass names its MIDlet, units and one conversion.
 */
public abstract class UnitListMIDletTest {
    private final String midletClass;
    private final String[] seeded;
    /**
     * The array is indexed 0 to 3 as the constructor comment lists.
     */
    private final String[] conversion;

    /** conversion: source unit, input, target unit, expected result. */
    UnitListMIDletTest(String midletClass, String[] seeded, String... conversion) {
        this.midletClass = midletClass;
        this.seeded = seeded;
        this.conversion = conversion;
    }

    @Before
    public void start() throws Exception {
        firstStart(midletClass);
        dismissTrialAlert();
    }

    @Test
    public void firstStartListsTheBaseAndSeededUnits() {
        assertEquals("unit (source)", title());
        assertEquals(Arrays.asList(seeded), items());
    }

    @Test
    public void convertShowsTheResultOrBadInput() throws Exception {
        select(conversion[0]);
        press("Choose");
        assertEquals(conversion[0], title());
        type(0, conversion[1]);
        press("->" + conversion[2]);
        // The result field is labelled with the target unit's name.
        assertEquals(conversion[2], field(1).getLabel());
        assertEquals(conversion[3], field(1).getString());

        type(0, "");
        press("->" + conversion[2]);
        assertEquals("bad input", field(1).getString());
    }

    @Test
    public void addUnitListsItAndOffersItAsTarget() throws Exception {
        press("Add unit");
        assertEquals("add unit", title());
        type(0, "Half");
        // A value that is not a number keeps the add form open, with bad input in its value field.
        type(1, "abc");
        press("Add");
        assertEquals("add unit", title());
        assertEquals("bad input", field(1).getString());

        type(1, "0.5");
        press("Add");
        assertEquals(seeded.length + 1, items().size());
        assertEquals("Half", items().get(seeded.length));
        select(seeded[0]);
        press("Choose");
        type(0, "3");
        press("->Half");
        // A unit's value counts base units, so 3 base units into Half (0.5) gives 3 / 0.5 = 6.
        assertEquals("6", field(1).getString());
    }

    @Test
    public void removeUnitDropsItButNeverTheBaseUnit() throws Exception {
        String removed = seeded[1];
        select(removed);
        press("Remove unit");
        assertFalse(items().contains(removed));
        assertEquals(seeded.length - 1, items().size());

        select(seeded[0]);
        // Removing the base unit leaves the list unchanged, still one shorter than seeded.
        press("Remove unit");
        assertEquals(seeded[0], items().get(0));
        assertEquals(seeded.length - 1, items().size());

        press("Choose");
        // The removed unit no longer appears as a target command on the converter.
        assertFalse(commands().contains("->" + removed));
        assertTrue(commands().contains("->" + seeded[2]));
    }

    @Test
    public void helpReturnsToItsScreenAndBackAndExitLeave() throws Exception {
        press("Add unit");
        press("Help");
        assertEquals("HELP (add unit)", title());
        press("OK");
        assertEquals("add unit", title());
        press("Back");
        assertEquals("unit (source)", title());

        select(seeded[1]);
        press("Choose");
        press("Help");
        assertEquals("HELP (convert)", title());
        press("OK");
        assertEquals(seeded[1], title());
        press("Back");
        assertEquals("unit (source)", title());

        press("Exit");
        assertTrue(midlet() instanceof org.microemu.app.launcher.Launcher);
    }

    @Test
    public void addedUnitIsListedAfterRestart() throws Exception {
        press("Add unit");
        type(0, "Double");
        type(1, "2");
        press("Add");
        press("Add unit");
        // The name is typed with '=' and is listed with ':' in its place.
        type(0, "Giga=g");
        type(1, "1000000000000");
        press("Add");
        restart();
        dismissTrialAlert();
        assertTrue(items().contains("Double"));
        assertTrue(items().contains("Giga:g"));
        assertEquals(seeded.length + 2, items().size());
        select(seeded[0]);
        press("Choose");
        type(0, "300000");
        press("->Giga:g");
        // 300000 base units into a unit of 10^12 gives 3 × 10^-7, written out in plain digits.
        assertEquals("0.0000003", field(1).getString());
    }
}
