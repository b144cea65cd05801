/*
 * Shows one conversion screen: a numeric input for the source unit, a result field added on demand
 * for the target unit, and a menu command for each target. The owner calls setUnit and
 * updateTargets before showing it, setTarget and showResult when a target command fires, and reset
 * when leaving. Item 0 is the input field and item 1, once added, the result field.
 */
package ObroTec;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import a.a.Decimal;

public class ConverterForm extends Form{
    
    /**
     * Maximum characters in the input field; TextField.NUMERIC limits entry to digits and an
     * optional minus sign.
     */
    final static int INPUT_MAX_SIZE = 6;
    /**
     * Capacity of the result field; longer results are cut to their first nine characters.
     */
    final static int RESULT_MAX_LENGTH = 9;
    /**
     * The listener tells this form's Help and its OK box apart from the add form's, which use
     * priority 3, by this priority.
     */
    final static int HELP_PRIORITY = 4;
    
    public static String CONVERT_HELP_TEXT = "Enter the value of the unit you wish to convert, then choose target-unit from menu.";
    
    private Unit unit;
    private Unit target;
    private TextField inputField;
    private TextField resultField;
    private Command[] targetCommands;
    
    public ConverterForm(Unit unit){
        // Placeholder title until setUnit replaces it with the source unit's name.
        super("from -> to");
        this.unit = unit;
        this.inputField = new TextField(unit.getName(), "0", INPUT_MAX_SIZE, TextField.NUMERIC);
        this.append(inputField);
        this.targetCommands = new Command[0];
        this.addCommand(new Command("Back", Command.BACK, 1));
        this.addCommand(new Command("Help", Command.HELP, HELP_PRIORITY));
    }
    
    public String getInputText(){
        return inputField.getString();
    }
    
    public Unit getUnit(){
        return unit;
    }
    
    public void setUnit(Unit unit){
        this.unit = unit;
        this.setTitle(unit.getName());
        inputField.setLabel(unit.getName());
        // Resets the input so a value typed for the previous unit is not reused.
        inputField.setString("0");
    }
    
    
    
    /**
     * Takes the registered target commands off the menu, then adds commands back from units,
     * leaving out the source unit.
     */
    public void updateTargets(Unit[] units){
        for(int i = 0 ; i < targetCommands.length ; i++)
            this.removeCommand(targetCommands[i]);
        
        for(int i = 0 ; i < units.length ; i++){
            if(units[i].getName() != unit.getName()) this.addTargetCommand(units[i]);
        }
    }
    
    public void setTarget(Unit target){
        this.target = target;
        // The result field is created on the first target choice only; later choices relabel and
        // clear it instead of appending a second field.
        if(resultField == null){
            this.resultField = new TextField(target.getName(), "", RESULT_MAX_LENGTH,  TextField.ANY);
            this.append(resultField);
        } else {
            resultField.setLabel(target.getName());
            resultField.setString("");
        }
    }
    
    public void showResult(Decimal resultValue){
        String result =resultValue.toString();
        // For example, a 12-character result string shows only its first 9 characters, with no
        // rounding.
        if(result.length() > RESULT_MAX_LENGTH)
            resultField.setString(result.substring(0, RESULT_MAX_LENGTH));
        else
            resultField.setString(result);
    }
    
    public void showResult(String result){
        if(result.length() > RESULT_MAX_LENGTH)
            resultField.setString(result.substring(0, RESULT_MAX_LENGTH));
        else
            resultField.setString(result);
    }
    
    public void reset(){
        // Deletes item 1, which exists only after setTarget; without it Form.delete throws
        // IndexOutOfBoundsException, which the Back handler catches.
        this.delete(1);
        resultField = null;
        target = null;
    }
    
    
    public void addTargetCommand(Unit unit){
        // Grows the array by one and copies the old commands, so updateTargets can later remove
        // every command added here.
        Command newCommands[] = new Command[targetCommands.length +1];
        for(int i = 0 ; i < targetCommands.length ; i++) newCommands[i] = targetCommands[i];
        if(unit.getNote() != null)
            newCommands[targetCommands.length] = new Command("->" + unit.getName() + " (" + unit.getNote() + ")", Command.SCREEN, 6);
        else
            newCommands[targetCommands.length] = new Command("->" + unit.getName(), Command.SCREEN, 6);
        targetCommands = newCommands;
        this.addCommand(targetCommands[targetCommands.length - 1]);
    }
    
    public void show(Displayable displayable){
        show(displayable);
    }
}
