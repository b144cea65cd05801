/*
 * Starts MicroEmulator's phone window on the suite jar, as org.microemu.app.Main does, and lets its
 * launcher start the MIDlet picked. Given a jar, MicroEmulator 2.0.4 keeps the jar's URL as the
 * MIDlet to start: the launcher's Start then reopens the jar, which resets the launcher to its
 * first MIDlet, and starts that one. Once the launcher shows, that URL is cleared here, so Start
 * takes the launcher's selection.
 * Usage: java -cp "target/emulator/*" start/Emulator.java [emulator options] SUITE.jar
 */
import java.lang.reflect.Field;

import org.microemu.app.Common;
import org.microemu.app.Main;

public class Emulator {
    public static void main(String[] args) throws Exception {
        Main.main(args);
        Field instance = Common.class.getDeclaredField("instance");
        Field midletUrl = Common.class.getDeclaredField("midletClassOrUrl");
        instance.setAccessible(true);
        midletUrl.setAccessible(true);
        midletUrl.set(instance.get(null), null);
    }
}
