/*
 * Runs a weight converter made of a unit list, a ConverterForm that converts from the chosen unit,
 * and an add-unit form. Index i of units is kept matching item i of unitList, with the base unit
 * "Gram" at index 0, and every other unit's value is its size in grams. Units other than the base
 * are saved as "name=value" strings in the record store "weight". commandAction dispatches every
 * command, mostly by its label, so the labels used in the forms must stay as they are.
 */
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

import a.a.Decimal;

public class WeightMIDlet extends MIDlet implements CommandListener{
    /**
     * IMPLICIT makes selecting a list item fire List.SELECT_COMMAND, which is handled like Choose.
     */
    final static int LIST_TYPE = Choice.IMPLICIT;
    private Display display;
    private List  unitList;
    private ConverterForm converterForm;
    private Form addForm;
    
    
    /**
     * Its value of 1 makes every other unit's value a factor to grams; it is never stored and
     * cannot be removed.
     */
    private Unit baseUnit = new Unit("Gram", new Decimal(1L));
    private Unit units[];
    
    private Command exitCommand;
    private Command addUnitCommand;
    private Command removeUnitCommand;
    private Command chooseCommand;
    
	public void startApp() {    
        // Builds the UI only on the first start, so resuming after pauseApp keeps the screens and
        // units.
        if(display == null)     initUi();
		display.setCurrent(unitList);    
		// Shown on every start, on top of the list.
		TrialHelper.showTrialAlert(display);
	}
    
    private void initUi(){
        display = Display.getDisplay(this);
	unitList = new List("unit (source)", LIST_TYPE);
        converterForm = new ConverterForm(baseUnit);
        converterForm.setCommandListener(this);
        
        chooseCommand = new Command("Choose", Command.OK, 1);
        exitCommand = new Command("Exit", Command.SCREEN, 6);
        addUnitCommand = new Command("Add unit", Command.ITEM, 6);
        removeUnitCommand = new Command("Remove unit", Command.ITEM, 6);
        
        unitList.addCommand(chooseCommand);
        unitList.addCommand(exitCommand);
        unitList.addCommand(addUnitCommand);
        unitList.addCommand(removeUnitCommand);
        
        unitList.setCommandListener(this);
        
        try{
            unitList.append(baseUnit.getName(), Image.createImage("/si.png"));
        }catch(IOException ioe){
            unitList.append(baseUnit.getName(), null);
        }
        
        try{
            // createIfNecessary is false, so a missing store raises RecordStoreNotFoundException
            // and takes the first-run branch.
            RecordStore rs = RecordStore.openRecordStore("weight", false);
            RecordEnumeration recordEnumeration = rs.enumerateRecords(null,null,false);
            // One slot per stored record plus the base unit; each record's bytes decode to text
            // such as "Pound=453.6".
            units = new Unit[recordEnumeration.numRecords() + 1];
            units[0] = baseUnit;
            for(int i = 1 ; recordEnumeration.hasNextElement() ; i++){
                units[i] = new Unit(new String(recordEnumeration.nextRecord()));
                unitList.append(units[i].getName(), null);
            }
            rs.closeRecordStore();
        }
        catch(RecordStoreNotFoundException rsnfe){
            // first run: no stored units yet, so create the defaults
            units = new Unit[1];
            units[0] = baseUnit;
            try{
                // addUnit also creates the store and saves each default, so the next start loads
                // them from the store.
                this.addUnit(new Unit("Stone=6350.3"));
                this.addUnit(new Unit("Pound=453.6"));
            }catch(InstantiationException ie){
                ie.printStackTrace();
            }
        }
        catch(Exception e){
            e.printStackTrace();
            // Keeps the units listed before the failure, so units stays parallel to unitList.
            Unit[] listed = new Unit[unitList.size()];
            listed[0] = baseUnit;
            for(int i = 1 ; i < listed.length ; i++) listed[i] = units[i];
            units = listed;
        }
    }

    public void exit() {
		destroyApp(false);
		// destroyApp does nothing here; notifyDestroyed then tells the platform that the MIDlet
		// has ended.
		notifyDestroyed();
    }
	
	public void pauseApp() {}
	
    public void destroyApp(boolean unconditional) {}
	
    public void commandAction(Command command, Displayable d) {
        if(command.equals(exitCommand)){
            exit();
        }
        else if(command.equals(addUnitCommand)){
            showAddForm();
        }
	else if(command.equals(removeUnitCommand)){
            // Index 0 is the base unit, so it is never removed.
            if(unitList.getSelectedIndex() != 0)
            this.removeUnit(unitList.getSelectedIndex());
        }
        else if(command.equals(chooseCommand)
        ||      command.equals(List.SELECT_COMMAND)){
            // units and unitList share indices, so the selected row picks the source unit.
            converterForm.setUnit(units[unitList.getSelectedIndex()]);
            converterForm.updateTargets(units);
            
            display.setCurrent(converterForm);
        }
        else if(command.getLabel().equals("Back")){
            try{
                converterForm.reset();
            }catch(IndexOutOfBoundsException ioobe){}
            
            display.setCurrent(unitList);
        }
        else if(command.getLabel().equals("Add")){
            try{
                // Item 0 of addForm is the name field and item 1 is the value field, as built in
                // showAddForm.
                String name = ((TextField)addForm.get(0)).getString();
                Decimal value = TrialHelper.parse(((TextField)addForm.get(1)).getString());
                this.addUnit(new Unit(name, value));
                display.setCurrent(unitList);
            }catch(NumberFormatException nfe){
                nfe.printStackTrace();
                ((TextField)addForm.get(1)).setString("bad input");
                display.setCurrent(addForm);
            }
        }
        else if(command.getLabel().substring(0, 2).equals("->")){
            // target-unit command: convert the input into the chosen unit
            for(int i = 0 ; i < units.length ; i++){
                // Target command labels are "->" plus a unit name, so this comparison finds the
                // unit to convert into.
                if(command.getLabel().equals("->"+units[i].getName())){
                    converterForm.setTarget(units[i]);
                    try{
                        converterForm.showResult(convert(converterForm.getUnit(), units[i]));
                    }catch(NumberFormatException nfe){
                        converterForm.showResult("bad input");
                    }
                }
            
            }
        }
        
        else if(command.getCommandType() == Command.HELP){
            // Priority 3 marks the add form's Help and its OK box, and ConverterForm.HELP_PRIORITY
            // marks the converter's, so each help box's OK returns to the screen that opened it.
            if(command.getPriority() == 3){
                if(command.getLabel().equals("Help")){
                    TextBox help = new TextBox("HELP (add unit)", Unit.ADD_HELP_TEXT, 200, 0);
                    help.addCommand(new Command("OK", Command.HELP, 3));
                    help.setCommandListener(this);
                    display.setCurrent(help);
                }else
                if(command.getLabel().equals("OK")){
                    display.setCurrent(addForm);
                }
            }
            else       if(command.getPriority() == ConverterForm.HELP_PRIORITY){
                if(command.getLabel().equals("Help")){
                    TextBox help = new TextBox("HELP (convert)", ConverterForm.CONVERT_HELP_TEXT, 200, 0);
                    help.addCommand(new Command("OK", Command.HELP, ConverterForm.HELP_PRIORITY));
                    help.setCommandListener(this);
                    display.setCurrent(help);
                }else
                if(command.getLabel().equals("OK")){
                    display.setCurrent(converterForm);
                }
            }
        }
    }
    
    private Decimal convert(Unit from, Unit to){
        Decimal val = TrialHelper.parse(converterForm.getInputText());
        
        // Source value times input, divided by target value: 2 Stone to Pound is 6350.3 × 2 /
        // 453.6 ≈ 27.9996.
        return from.getValue().multiply(val).divide(to.getValue());
    }
    
    private void showAddForm(){
        // A new form is built each time, so any earlier entry is discarded.
        addForm = new Form("add unit");
        TextField name = new TextField("name", "", 15, TextField.ANY);
        TextField value = new TextField("value", "",  15, TextField.ANY);
        addForm.append(name);
        addForm.append(value);
        addForm.addCommand(exitCommand);
        addForm.addCommand(new Command("Add", Command.SCREEN, 1));
        addForm.addCommand(new Command("Help", Command.HELP, 3));
        addForm.addCommand(new Command("Back", Command.SCREEN, 3));
        addForm.setCommandListener(this);
        display.setCurrent(addForm);
    }
    
    private void addUnit(Unit unit){
        // Appends the unit to the list, the converter menu and units together so their indices
        // keep matching, then saves its text; a failed save is only printed and the unit stays for
        // this session.
        unitList.append(unit.getName(), null);
        converterForm.addTargetCommand(unit);
        Unit newUnits[] = new Unit[units.length +1];
        for(int i = 0 ; i < units.length ; i++) newUnits[i] = units[i];
        newUnits[units.length] = unit;
        units = newUnits;
        
        try{ // save the unit (unit string representation) to db
            // createIfNecessary is true, so the first added unit creates the store.
            RecordStore rs = RecordStore.openRecordStore("weight", true);
            byte[] rec = unit.toString().getBytes();
            rs.addRecord(rec, 0, rec.length);
            rs.closeRecordStore();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    private void removeUnit(int selectedIndex){
        try{ // remove the unit (unit string representation) from db
            RecordStore rs = RecordStore.openRecordStore("weight", false);
            RecordEnumeration enumeration = rs.enumerateRecords(null, null, false);
            // Record ids are gathered first and matched by position during a second pass over the
            // same enumeration, after reset.
            int[] recordIds = new int[enumeration.numRecords()];
            String rec;
            for(int i = 0 ; enumeration.hasNextElement() ; i++) recordIds[i] = enumeration.nextRecordId();
            enumeration.reset();
            for(int i = 0 ; enumeration.hasNextElement() ; i++){
                rec = new String(enumeration.nextRecord());
                
                // Deletes only the first record whose text before '=' equals the unit's name.
                if(rec.substring(0, rec.indexOf("=")).equals(units[selectedIndex].getName())){
                    rs.deleteRecord(recordIds[i]);
                    break;
                }
            }
            rs.closeRecordStore();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Copies every unit except the removed one, then updates the converter menu and the list
        // so that indices stay matched.
        Unit newUnits[] = new Unit[units.length -1];
        int j = 0;
        for(int i = 0 ; i < units.length ; i++){
            if(i != selectedIndex) newUnits[j++] = units[i];
        }
        units = newUnits;
        
        converterForm.updateTargets(newUnits);
        unitList.delete(selectedIndex);
    }

}
