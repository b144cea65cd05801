package ObroTec;

import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The "length" store holds one "name=value" record per added unit. Meter is never stored and
 * always sits at index 0 of both units and unitList.
 */
public class LengthMIDlet extends MIDlet implements CommandListener
{

  static final int SIZE = 3;
  private Display display;
  private List unitList;
  private ConverterForm converter;
  private Form addForm;
  private Unit meter = new Unit("Meter", new a.a.Decimal(1L));
  private Unit[] units;
  private Command exitCommand;
  private Command addUnitCommand;
  private Command removeUnitCommand;
  private Command chooseCommand;


  public void startApp()
  {
    if (display == null) {
      this.init();
    }
    display.setCurrent(unitList);

	TrialHelper.showTrialAlert(display);
  }



  private void init()
  {
    display = Display.getDisplay(this);
    unitList = new List("unit (source)", Choice.IMPLICIT);
    converter = new ConverterForm(meter);
    converter.setCommandListener(this);

    // Create the commands
   	chooseCommand = new Command("Choose", Command.OK, 1);
    exitCommand = new Command("Exit", Command.SCREEN, 6);
    addUnitCommand = new Command("Add unit", Command.ITEM, 6);
    removeUnitCommand = new Command("Remove unit", Command.ITEM, 6);

    // add the commands to the list
    unitList.addCommand(chooseCommand);
    unitList.addCommand(exitCommand);
    unitList.addCommand(addUnitCommand);
    unitList.addCommand(removeUnitCommand);

    // add the commandlistener
    unitList.setCommandListener(this);

    // Build the units
    try {
      // createImage throws IOException when the resource is missing; Meter is then listed without
      // an icon.
      Image image = Image.createImage("/si.png");
      unitList.append(meter.getName(), image);
    } catch (IOException ex) {
      unitList.append(meter.getName(), null);
    }

    try {
        RecordStore store = RecordStore.openRecordStore("length", false);

        // Add all the stored entires to the sourcelist
        RecordEnumeration e = store.enumerateRecords(null, null, false);
        // The extra slot holds Meter, so units[i] matches list item i.
        units = new Unit[e.numRecords()+1];
        units[0] = meter; // sets a first object before for loop
        int i = 1;
        while (e.hasNextElement()) {
          units[i] = new Unit(new String(e.nextRecord()));
          unitList.append(units[i].getName(), null);
          i++;
        }

        // Close the store
        store.closeRecordStore();
    }
    catch (RecordStoreNotFoundException e1) {
      // Create new "units" array from scratch
      units = new Unit[1];
      units[0] = meter;
      // With no store yet, three defaults are seeded through addUnit, which also creates the
      // store.
      try {
        this.addUnit(new Unit("Inch=0.0254"));
        this.addUnit(new Unit("Yard=0.9144"));
        this.addUnit(new Unit("Mile=1609"));
      } catch (InstantiationException e) {
        e.printStackTrace();
      }

    } catch (Exception e) {
      e.printStackTrace();
      // Keeps the units listed before the failure, so units stays parallel to unitList.
      Unit[] listed = new Unit[unitList.size()];
      listed[0] = meter;
      for (int i=1; i<listed.length; i++) {
        listed[i] = units[i];
      }
      units = listed;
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

  public void destroyApp(boolean flag)
  {
  }

  public void commandAction(Command command, Displayable displayable)
  {

    // All possible events from units list
    if (command.equals(exitCommand)) {
      exit();
    } else if (command.equals(addUnitCommand)) {
      this.showAddForm();
    } else if (command.equals(removeUnitCommand)) {
      // Index 0 is Meter, which has no stored record, so it cannot be removed.
      if (this.unitList.getSelectedIndex() != 0) {
        this.removeUnit(this.unitList.getSelectedIndex());
      }
    } else if (command.equals(chooseCommand) || command.equals(List.SELECT_COMMAND)) {
      int index = unitList.getSelectedIndex();
      this.converter.setUnit(units[index]);
      this.converter.updateTargets(this.units); // use for future calc
      display.setCurrent(converter);

    // All possible events from AddUintForm
    } else if (command.getLabel().equals("Back")) {
    	try { this.converter.reset(); } catch (IndexOutOfBoundsException e) {}
      display.setCurrent(unitList);

    } else if (command.getLabel().equals("Add")) {
      try {
        // get(0) and get(1) depend on showAddForm appending name first and value second.
        String nName = ((TextField)addForm.get(0)).getString();
        a.a.Decimal nValue = TrialHelper.parse(((TextField)addForm.get(1)).getString());
        addUnit(new Unit(nName, nValue));
        display.setCurrent(unitList);
      } catch (NumberFormatException ex) {
        ex.printStackTrace();
        ((TextField)addForm.get(1)).setString("bad input");
        display.setCurrent(addForm);
      }

    // Convertionform, events from ->units
    } else if (command.getLabel().substring(0,2).equals("->")) {
      for (int i=0; i<units.length; i++) {
        // The whole label is compared, so the unit name must match exactly after "->".
        if (command.getLabel().equals("->"+units[i].getName())) {
          converter.setTarget(units[i]);
          try {
            converter.showResult(this.convert(converter.getUnit(), units[i]));
          } catch (NumberFormatException ex) {
            converter.showResult("bad input");
          }
        }
      }
      return;

    // All possible events from help forms
    } else if (command.getCommandType() == Command.HELP) {
      // Priority tells the help screens apart: 3 is the add form and 4 is the converter. Each OK
      // is created with the same priority so it returns to the matching screen.
      if (command.getPriority() == 3) {
        if (command.getLabel().equals("Help")) {
          TextBox textbox = new TextBox("HELP (add unit)", Unit.ADD_HELP_TEXT, 200, 0);
          textbox.addCommand(new Command("OK", Command.HELP, 3));
          textbox.setCommandListener(this);
          display.setCurrent(textbox);
        } else if (command.getLabel().equals("OK")) {
          display.setCurrent(addForm);
        }
      } else if (command.getPriority() == ConverterForm.HELP_PRIORITY) {
        if (command.getLabel().equals("Help")) {
          TextBox textbox = new TextBox("HELP (convert)", ConverterForm.CONVERT_HELP_TEXT, 200, 0);
          textbox.addCommand(new Command("OK", Command.HELP, ConverterForm.HELP_PRIORITY));
          textbox.setCommandListener(this);
          display.setCurrent(textbox);
        } else if (command.getLabel().equals("OK")) {
          display.setCurrent(converter);
        }
      }
    }
  }

  private a.a.Decimal convert(Unit from, Unit to) {
    a.a.Decimal ans = TrialHelper.parse(converter.getInputText());
    return from.getValue().multiply(ans).divide(to.getValue());
  }

  private void showAddForm() {
    // Creates a addField Form
    addForm = new Form("add unit");
    // Field order matters because the Add branch reads the fields back by index. Each field holds
    // at most 15 characters.
    TextField nameField = new TextField("name", "", 15, TextField.ANY);
    TextField valueField = new TextField("value", "", 15, TextField.ANY);

    // Add the items to the form
    addForm.append(nameField);
    addForm.append(valueField);

    // Add the commands to the form
    addForm.addCommand(exitCommand);
    addForm.addCommand(new Command("Add", Command.SCREEN, 1));
    addForm.addCommand(new Command("Help", Command.HELP, 3));
    addForm.addCommand(new Command("Back", Command.SCREEN, 3));

    // Display the add form
    addForm.setCommandListener(this);
    display.setCurrent(addForm);
  }

  /**
   * Adds a new unit to the selectionlist. Its also put in
   * the array of units that is used in conversion. Finally
   * its added to the permanet storage
   *
   * @param u         The unit to add
   */
  private void addUnit(Unit u) {
    // The list, the array and the store each gain the unit at the end, which keeps units[i]
    // aligned with list item i. A failed store write is only printed; the unit stays in the list
    // and array.
    unitList.append(u.getName(), null);
    converter.addTargetCommand(u);
    Unit newUnits[] = new Unit[units.length+1];
    for (int i=0; i<units.length; i++) {
      newUnits[i] = units[i];
    }
    newUnits[units.length] = u;
    units = newUnits;
    try {
      // Stores the new record
      RecordStore store = RecordStore.openRecordStore("length", true);
      byte[] bytes = u.toString().getBytes();
      store.addRecord(bytes, 0, bytes.length);
      store.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes the unit with the specified index from the unit array
   * and the unitselector. This index is NOT the same as the id
   * in the storage. Hence, this function first finds the correct
   * storageid to remove. It then also removes the unit from
   * the units-array.
   *
   * @param index  the index of the unit in the selection list
   */
  private void removeUnit(int index) {
    try {
      RecordStore rs = RecordStore.openRecordStore("length", false);

      // Creates an array of the ids of the record store
      RecordEnumeration e = rs.enumerateRecords(null, null, false);
      // Ids are collected in a first pass because nextRecord returns data without its id.
      int[] ids = new int[e.numRecords()];
      int i = 0;
      while (e.hasNextElement()) {
        ids[i] = e.nextRecordId();
        i++;
      }

      // Finds the correct id to remove (if exists)
      e.reset();
      // After reset the enumeration replays the same order, so ids[j] is the id of the record just
      // read. Only the first record with a matching name is deleted, so with duplicate names each
      // removal drops one record.
      int j=0;
      while (e.hasNextElement()) {
        String s = new String(e.nextRecord());
        if (s.substring(0, s.indexOf("=")).equals(units[index].getName())) {
          rs.deleteRecord(ids[j]);
          break;
        }
        j++;
      }
      rs.closeRecordStore();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Generate the new units-array
    Unit newUnits[] = new Unit[units.length-1];
    int k=0;
    for (int i=0; i<units.length; i++) {
      if (i != index) {
        newUnits[k]=units[i];
        k++;
      }
    }
    units = newUnits;
    converter.updateTargets(units); // set the new units array

    unitList.delete(index);
  }

}
