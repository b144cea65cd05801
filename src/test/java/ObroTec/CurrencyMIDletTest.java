/*
 * Tests CurrencyMIDlet in the headless emulator against a local HTTP server, which is started once
 * for the class from stubs/CurrencyServer.java on a free port. The MIDlet's requests reach that
 * server because http.proxyHost and http.proxyPort point at it, so any URL the MIDlet asks for is
 * answered with the rates file. Before each test the MIDlet starts over with empty record stores
 * and its trial alert is dismissed. Each test then drives the MIDlet through Phone by pressing
 * commands and reading titles, list items and tickers. Load runs on a download thread, and
 * awaitLoad joins that thread before anything is checked.
 */
package ObroTec;

import static ObroTec.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** CurrencyMIDlet against the stand-in server of stubs/, reached through the JVM's HTTP proxy setting. */
public class CurrencyMIDletTest {
    /**
     * These are the list rows in the order a load shows them; the restart test compares them as
     * sets, so only there is the order left unchecked.
     */
    private static final java.util.List<String> RATES =
            Arrays.asList("USD (United States)", "EUR (Europe)", "GBP (United Kingdom)");
    private static Process server;
    private static String serverPort;

    /**
     * Port 0 lets the system pick a free port; the socket is closed again so that the server
     * process can bind the same number.
     */
    private static String freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        serverPort = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/CurrencyServer.java", serverPort, "stubs/rates.txt")
                .redirectErrorStream(true).start();
        // This blocks until the child prints its first line; the server prints its listening line
        // only after start, so requests sent after this point are served.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("the stand-in did not start: " + line, line != null && line.contains("listening"));
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", serverPort);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void start() throws Exception {
        // This is reset for every test because the failed-load test points the proxy at a silent
        // socket, and a later Load would otherwise go to that closed port.
        System.setProperty("http.proxyPort", serverPort);
        firstStart("ObroTec.CurrencyMIDlet");
        dismissTrialAlert();
    }

    /** Presses Load and waits for the download thread that it starts. */
    private static void load() throws Exception {
        press("Load");
        awaitLoad();
    }

    private static void awaitLoad() throws Exception {
        // The filter matches the MIDlet class and its nested classes, such as
        // ObroTec.CurrencyMIDlet$1; each match is joined for at most 10 s, and then settle lets
        // the screens it queued appear.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("ObroTec.CurrencyMIDlet")) thread.join(10000);
        }
        settle();
    }

    private static String view(String currency) throws Exception {
        select(currency);
        press("View");
        // The view screen is a List whose ticker carries the rate text.
        return ((List) screen()).getTicker().getString();
    }

    @Test
    public void firstStartListsTheHomeCurrencyAlone() throws Exception {
        assertEquals("source", title());
        assertEquals(Arrays.asList("SEK"), items());
        assertTrue(commands().contains("Load"));
    }

    @Test
    public void loadListsTheRates() throws Exception {
        load();
        assertEquals(RATES, items());
        assertTrue(commands().containsAll(Arrays.asList("Choose", "View", "Set Local")));
    }

    @Test
    public void failedLoadShowsTheLoadingScreenThenTheErrorThenTheList() throws Exception {
        // The system accepts connections on this socket but nothing answers them, so the download
        // hangs and the loading screen stays up; closing the socket at the end of the try makes
        // the download fail.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            press("Load");
            // This polls for up to 100 × 50 ms = 5 s for the loading title.
            for (int i = 0; i < 100 && !"Please wait...".equals(title()); i++) Thread.sleep(50);
            assertEquals("Please wait...", title());
        }
        awaitLoad();
        assertEquals("DB error", title());
        press("OK");
        assertEquals("source", title());
        assertEquals(Arrays.asList("SEK"), items());
    }

    @Test
    public void viewAndSetLocalRateAgainstTheHomeCurrency() throws Exception {
        load();
        // After Set Local, the same USD rate is expressed in EUR instead of the home currency SEK.
        assertEquals("USD 1 = SEK 9.52", view("USD (United States)"));
        select("EUR (Europe)");
        press("Set Local");
        assertEquals("USD 1 = EUR 0.85", view("USD (United States)"));
    }

    @Test
    public void convertShowsTheAmountOrBadInput() throws Exception {
        load();
        select("USD (United States)");
        press("Choose");
        type(0, "100");
        press("->EUR (Europe)");
        // 100 USD at the 0.85 rate that the view test expects gives 85.
        assertEquals("85", field(1).getString());
        type(0, "");
        press("->EUR (Europe)");
        assertEquals("bad input", field(1).getString());
    }

    @Test
    public void helpBackAndExit() throws Exception {
        load();
        select("GBP (United Kingdom)");
        press("Choose");
        press("Help");
        assertEquals("HELP (convert)", title());
        press("OK");
        assertEquals("GBP", title());
        press("Back");
        assertEquals("source", title());
        press("Exit");
        assertTrue(midlet() instanceof org.microemu.app.launcher.Launcher);
    }

    @Test
    public void restartKeepsTheRatesAndTheHomeCurrency() throws Exception {
        load();
        select("EUR (Europe)");
        press("Set Local");
        // The record stores are kept, so the loaded rates and EUR as the home currency survive the
        // restart.
        restart();
        dismissTrialAlert();
        assertEquals(new HashSet<String>(RATES), new HashSet<String>(items()));
        assertEquals("GBP 1 = EUR 1.25", view("GBP (United Kingdom)"));
    }
}
