package ObroTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs one MIDlet in MicroEmulator, headless, in the test JVM, and drives it through its commands
 * as key presses would. The emulator starts once per JVM; later starts restart the MIDlet in it.
 */
class Phone {
    private static boolean emulatorStarted;

    /** A first start: empty record stores, then the MIDlet, up to its first screen. */
    static void firstStart(String midletClass) throws Exception {
        if (!emulatorStarted) {
            emulatorStarted = true;
            Headless.main(new String[] {"--appclassloader", "system", midletClass});
        } else {
            exit();
            MIDletBridge.getRecordStoreManager().deleteStores();
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        started(midletClass);
    }

    /** Exits the running MIDlet and starts it again over the same record stores. */
    static void restart() throws Exception {
        String midletClass = midlet().getClass().getName();
        exit();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        started(midletClass);
    }

    private static void exit() {
        if (!(midlet() instanceof org.microemu.app.launcher.Launcher)) midlet().notifyDestroyed();
    }

    /** The emulator has run the MIDlet's startApp; its screens follow through the event queue. */
    private static void started(String midletClass) throws InterruptedException {
        assertEquals(midletClass + " did not start", midletClass, midlet().getClass().getName());
        settle();
    }

    static MIDlet midlet() {
        return MIDletBridge.getMIDletAccess().midlet;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the screen changes that the MIDlet asked for so far have been carried out. */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet()).callSerially(done::countDown);
        assertTrue("the phone's event queue stalled", done.await(5, TimeUnit.SECONDS));
    }

    /** Each MIDlet's start shows the trial alert; its OK brings back the screen behind it. */
    static void dismissTrialAlert() throws Exception {
        assertEquals("Convert Trial", title());
        press("OK");
    }

    static Displayable screen() {
        return display().getCurrent();
    }

    static String title() {
        return screen().getTitle();
    }

    /** A screen's commands, held in Displayable's package-private getCommands(). */
    private static Vector<?> commandsOf(Displayable displayable) throws Exception {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        return (Vector<?>) getCommands.invoke(displayable);
    }

    static ArrayList<String> commands() throws Exception {
        ArrayList<String> labels = new ArrayList<String>();
        for (Object command : commandsOf(screen())) labels.add(((Command) command).getLabel());
        return labels;
    }

    /**
     * Runs the action on the phone's event thread, where key presses run (from another thread,
     * MicroEmulator's repaints race its event thread), then waits for the screens it asked for.
     */
    private static void onPhone(Runnable action) throws InterruptedException {
        RuntimeException[] thrown = new RuntimeException[1];
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet()).callSerially(() -> {
            try {
                action.run();
            } catch (RuntimeException e) {
                thrown[0] = e;
            } finally {
                done.countDown();
            }
        });
        assertTrue("the phone's event queue stalled", done.await(10, TimeUnit.SECONDS));
        if (thrown[0] != null) throw thrown[0];
        settle();
    }

    /** Presses the command with this label on the current screen. */
    static void press(String label) throws Exception {
        Displayable current = screen();
        for (Object command : commandsOf(current)) {
            if (((Command) command).getLabel().equals(label)) {
                onPhone(() -> display().commandAction((Command) command, current));
                return;
            }
        }
        fail("no command " + label + " on " + current.getTitle() + ", only " + commands());
    }

    static ArrayList<String> items() {
        List list = (List) screen();
        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) items.add(list.getString(i));
        return items;
    }

    /** Selects the list row with this text. */
    static void select(String item) throws InterruptedException {
        int index = items().indexOf(item);
        assertTrue(item + " is not listed in " + items(), index >= 0);
        List list = (List) screen();
        onPhone(() -> list.setSelectedIndex(index, true));
    }

    /** Types this text into the text field at this index of the current form. */
    static void type(int index, String text) throws InterruptedException {
        TextField field = field(index);
        onPhone(() -> field.setString(text));
    }

    /** The text field at this index of the current form. */
    static TextField field(int index) {
        return (TextField) ((Form) screen()).get(index);
    }
}
