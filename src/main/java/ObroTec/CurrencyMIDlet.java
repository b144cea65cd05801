package ObroTec;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.xmlpull.v1.XmlPullParser;

/**
 * Two record stores back this screen: "local" holds one record for the home currency, and
 * "currency" holds the last downloaded list. Records in both are split at the first ':'.
 */
public class CurrencyMIDlet extends MIDlet implements CommandListener
{

  static final int SCALE = 5;
  private String url ="http://currency.example/midlet/"+"currency.php?trial";
  private Display display;
  private List sourceList;
  private ConverterForm converter;
  private Form form;
  private RecordStore store;
  private Unit homeCurrency = new Unit("SEK", new a.a.Decimal(1L));
  private Unit[] currencies;
  private Command exitCommand;
  private Command loadCommand;
  private Command chooseCommand;
  private Command viewCommand;
  private Command setLocalCommand;

  public void startApp()
  {
    // startApp also runs on resume, so init must run only once; display is the first field init
    // sets.
    if (display == null) {
      this.init();
    }
    display.setCurrent(sourceList);

    TrialHelper.showTrialAlert(display);
  }

  public void init() {
		display = Display.getDisplay(this);

		homeCurrency.setNote("Sweden");
    converter = new ConverterForm(homeCurrency);
    converter.setCommandListener(this);

    // Create the commands
   	chooseCommand = new Command("Choose", Command.OK, 1);
    exitCommand = new Command("Exit", Command.SCREEN, 6);
    loadCommand = new Command("Load", Command.ITEM, 6);
    viewCommand = new Command("View", Command.SCREEN, 6);
    setLocalCommand = new Command("Set Local", Command.ITEM, 7);

		createSourceList();
	  // Try and open the local RMS-store
	  try {
	    store = RecordStore.openRecordStore("local", false);
      // Only the first record is read, and setLocal keeps the store at one record. A missing
      // store, an empty one, or a record without ':' (indexOf gives -1, so substring throws) all
      // end in the catch below.
      RecordEnumeration enu = store.enumerateRecords(null, null, false);

      // Get the data, store, delete and close
      String s = new String(enu.nextRecord());
      homeCurrency = new Unit(s.substring(0, s.indexOf(':')));
      homeCurrency.setNote(s.substring(s.indexOf(':')+1));

      enu.destroy();

      store.closeRecordStore();
	  }
	  catch (Exception ex) {
     // Create new record if none were found

		 // Fall back to the default home currency
		 homeCurrency = new Unit("SEK", new a.a.Decimal(1L));
		 homeCurrency.setNote("Sweden");

	     // The default is written back so the next start finds a "local" record.
	     try {
	    	 //Open the store
	         store = RecordStore.openRecordStore("local", true);

	         //Generate a byte representation of the account data
	         byte[] bytes = homeCurrency.toString().getBytes();

	         //Add the new record to the store
	         store.addRecord(bytes, 0, bytes.length);

	         //Close the store when all data's writen
	         store.closeRecordStore();
	     }
	     catch (Exception e1) {e1.printStackTrace(); }
      }

	  // Try to open 'currency'-store
	  try {
	      // Opening with false throws when nothing has been downloaded yet. The catch then offers
	      // only the home currency and leaves Choose, View and Set Local off the list until a Load
	      // succeeds.
	      store = RecordStore.openRecordStore("currency", false);
	      if (store != null) {

	        // Add the stored entires into the sourcelist
	        RecordEnumeration enu = store.enumerateRecords(null, null, false);
	        // List item i and currencies[i] must stay aligned, because choose, view and setLocal
	        // index the array with the list selection.
	        currencies = new Unit[enu.numRecords()];
	        int i = 0;
	        while (enu.hasNextElement()) {
	          String s = new String(enu.nextRecord());
	          currencies[i] = new Unit(s.substring(0, s.indexOf(':')));
	          currencies[i].setNote(s.substring(s.indexOf(':')+1));
	          sourceList.append(currencies[i].getName() + " ("+currencies[i].getNote()+")", null);
	          i++;
	        }
	        enu.destroy();
	        store.closeRecordStore();
	      }
	      sourceList.addCommand(chooseCommand);
	      sourceList.addCommand(viewCommand);
	      sourceList.addCommand(setLocalCommand);
	  }
	  catch (Exception ex) {
	   // Add home currency if no currencies were stored
	    sourceList.append(homeCurrency.getName(), null);
	    currencies = new Unit[1];
	    currencies[0] = homeCurrency;

	  }
	}

  public void exit()
  {
    destroyApp(false);
    notifyDestroyed();
  }


  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
  }


  /**
   * Identity checks come first. "Back", "->" and the help commands are matched by their label text
   * instead.
   */
  public void commandAction(Command c, Displayable d)
  {

    if (c.equals(exitCommand)) {
      exit();
    } else if (c.equals(chooseCommand) || c.equals(List.SELECT_COMMAND)) {
      int index = sourceList.getSelectedIndex();
      this.converter.setUnit(currencies[index]);
      this.converter.updateTargets(this.currencies);
      display.setCurrent(converter);
    } else if (c.getLabel().equals("Back")) {
    	// An IndexOutOfBoundsException from reset is ignored so that Back always returns to the
    	// list.
    	try { this.converter.reset(); } catch (IndexOutOfBoundsException e) {}
      display.setCurrent(sourceList);

    } else if (c.equals(viewCommand)) {
        int index = sourceList.getSelectedIndex();

        Unit actual = currencies[index];


        a.a.Decimal result = actual.getValue().divide(homeCurrency.getValue());

        // The ticker reads "<code> 1 = <home code> <result>".
        String s = actual.getName()+" 1" + " = "
          + homeCurrency.getName() + " " + result;

        sourceList.setTicker(new Ticker(s));
    } else if (c.equals(loadCommand)) {
      // The download runs on its own thread, so the event thread is free to show the loading
      // screen and to ask for network permission.
      new Thread() { public void run() {

    	// display a 'loading' alert screen
	    ProgressForm loadingScreen = new ProgressForm("Loading Currencies");
	    display.setCurrent(loadingScreen);

	    // Load the currencies
	    loadCurrencies();

	    // Turn off the 'loading'-screen
	    loadingScreen.stop();

	    // Refresh the source list commands
		sourceList.removeCommand(chooseCommand);
		// After a successful load, createSourceList has put a fresh list in sourceList with only
		// Exit and Load, so these three must be attached again.
		sourceList.removeCommand(viewCommand);
		sourceList.removeCommand(setLocalCommand);
		sourceList.addCommand(chooseCommand);
		sourceList.addCommand(viewCommand);
		sourceList.addCommand(setLocalCommand);
      } }.start();

	} else if (c.getLabel().substring(0,2).equals("->")) {
      for (int i=0; i<currencies.length; i++) {
        // Labels are "->" followed by a three-character code, so characters 2 to 5 are compared. A
        // label shorter than two characters would throw at the check above.
        if (c.getLabel().substring(2,5).equals(currencies[i].getName())) {
          this.converter.setTarget(currencies[i]);
          try {
            this.converter.showResult(this.convert(converter.getUnit(), currencies[i]));
          } catch (NumberFormatException ex) {
            this.converter.showResult("bad input");
          }
        }
      }
      return;
	} else if (c.equals(setLocalCommand)) {
    	//Get the selected currency from the source list
    	homeCurrency = currencies[sourceList.getSelectedIndex()];

    	// Deleting first keeps "local" at a single record, which init reads back as the home
    	// currency.
    	try {
    		//Delete the previous entry and open/create the store
    		RecordStore.deleteRecordStore("local");
    		RecordStore store = RecordStore.openRecordStore("local", true);

    		//Generate a byte representation of the account data
            byte[] bytes = homeCurrency.toString().getBytes();

    		//add the new record to the store
    		store.addRecord(bytes, 0, bytes.length);

    		//close the store
    		store.closeRecordStore();
    	}
    	catch (Exception e) { e.printStackTrace(); }
    } else if (c.getCommandType() == Command.HELP && c.getPriority() == ConverterForm.HELP_PRIORITY) {
    	if (c.getLabel().equals("Help")) {
            TextBox textbox = new TextBox("HELP (convert)", ConverterForm.CONVERT_HELP_TEXT, 200, 0);
            // OK gets HELP type and priority 4 so it routes back into this branch and returns to
            // the converter.
            textbox.addCommand(new Command("OK", Command.HELP, ConverterForm.HELP_PRIORITY));
            textbox.setCommandListener(this);
            display.setCurrent(textbox);
          } else if (c.getLabel().equals("OK")) {
            display.setCurrent(converter);
          }
      }
  }

  /**
   * A NumberFormatException propagates here; the "->" branch turns it into "bad input".
   */
  private a.a.Decimal convert(Unit from, Unit to) throws NumberFormatException {
    a.a.Decimal ans = TrialHelper.parse(converter.getInputText());
    return from.getValue().multiply(ans).divide(to.getValue());
  }

  private void createSourceList() {
	    sourceList = new List("source", Choice.IMPLICIT);

	    //add the commands
	    sourceList.addCommand(exitCommand);
	    sourceList.addCommand(loadCommand);

	    // add the commandlistener
	    sourceList.setCommandListener(this);
	}

  private void loadCurrencies()  {

	  // On IOException currencies is never reassigned, so the old list and store stay as they
	  // were.
	  boolean connected = true;

	  //use external http method to fetch data from the website
	  try {
		  currencies = fetchCurrencies();
	  }
	  catch (IOException ex) {
		  // Can't connect to website
	      display.setCurrent(sourceList);
		  Alert alert = new Alert("DB error", ex.getMessage(), null , AlertType.ERROR);
		  alert.setTimeout(5000);
		  display.setCurrent(alert);
		  connected = false;
		  ex.printStackTrace();
	  }



	  // The old store is removed before rewriting so records do not pile up across loads.
	  if (connected) {
		//delete the old currency data and create a new store
		  try { RecordStore.deleteRecordStore("currency"); } catch (Exception ex) {}

		createSourceList();
		//fill the new currency list with data from the website
	    try {
	    	//Open the store
	    	store = RecordStore.openRecordStore("currency", true);

	    	//Add new records to the store and the list
	    	int i = currencies.length;
	  	    for (int m = 0; m < currencies.length; m++) {
	  	      sourceList.append(currencies[m].getName() + " ("+ currencies[m].getNote()+")", null);

	  	      //Generate a byte representation of the currency data
	  	      byte[] bytes = currencies[--i].toString().getBytes();

	  	      //Add the new record to the store
	  	      store.addRecord(bytes, 0, bytes.length);
	  	    }
	 	    //Close the store when all records are added
	 	    store.closeRecordStore();
	    }
	    catch (Exception e) { e.printStackTrace(); }

	    //display sourceList
		display.setCurrent(sourceList);
	  }

  }

  /**
   * Parse errors, including read errors, are only printed, and units read before the error are
   * still returned. Only failures while opening, skipping or closing reach the caller as the
   * IOException.
   */
  private Unit[] fetchCurrencies() throws IOException {
    Vector ans = new Vector();
    HttpConnection c = null;
    InputStreamReader is = null;

    // fetch the currencies from the www
    try {
      c = (HttpConnection)Connector.open(url);
      c.setRequestMethod(HttpConnection.GET);
      is = new InputStreamReader(c.openDataInputStream());
      is.skip(104);

      try {
        org.kxml2.io.KXmlParser parser = new org.kxml2.io.KXmlParser();
        parser.setInput(is);

        // Skip the first event of the xml
        parser.next();
        while (parser.next() != XmlPullParser.END_TAG) {
          // Fetch country, base and value data for each currency
          String country = parser.getAttributeValue(null, "country");
          String base = parser.getAttributeValue(null, "name");
          String value = parser.getAttributeValue(null, "value");

          // Each unit is built from "name=value" text, the same form LengthMIDlet seeds with
          // "Inch=0.0254".
          Unit unit = new Unit(base+"="+value);
          unit.setNote(country);
          ans.addElement(unit); // store in vector for later get
          parser.next();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (is != null) is.close();
      if (c != null) c.close();

    } catch (IOException e) {
      e.printStackTrace();
      throw new IOException("Unable to connect to DB ");
    }

    // move data to fixed length array
    Unit[] units = new Unit[ans.size()];
    ans.copyInto(units);

    return units;
  }

}
