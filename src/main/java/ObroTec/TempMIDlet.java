/*
 * Converts temperatures between Celsius and Fahrenheit on a single form that holds two
 * six-character text fields. startApp builds the form once through init. After that, commandAction
 * reads one field, converts its text and writes the result into the other field, cut to six
 * characters. Both conversions turn the decimal text into an integer, divide it by a power of ten
 * to get an a.a.Decimal, and then apply the factor 18/10 and the offset 32.
 */
package ObroTec;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class TempMIDlet extends MIDlet implements CommandListener
{

  private Display display;
  Command exitCommand = new Command("exit", Command.EXIT, 1);
  Command fToCCommand = new Command("F -> C", Command.SCREEN, 1);
  Command cToFCommand = new Command("C -> F", Command.SCREEN, 1);
  Form form;
  TextField celsiusField;
  TextField fahrenheitField;

  public void startApp()
  {
    // init runs only on the first start, so a later call to startApp keeps the existing form and
    // whatever the fields hold.
    if (display == null)
      init();

    TrialHelper.showTrialAlert(display);
  }

  private void init()
  {
    display = Display.getDisplay(this);
    form = new Form("temp input");

    celsiusField = new TextField("Celcius", "0", 6, TextField.ANY);
    fahrenheitField = new TextField("Farenheigt", "32", 6, TextField.ANY);

    form.append(celsiusField);
    form.append(fahrenheitField);
    form.addCommand(exitCommand);
    form.addCommand(fToCCommand);
    form.addCommand(cToFCommand);

    form.setCommandListener(this);

    display.setCurrent(form);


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
    if(command.equals(exitCommand)) {
      exit();
    } else if (command.equals(cToFCommand)) {
      String input = celsiusField.getString();
      String output = "";
      try {
        output = celsiusToFahrenheit(input.trim());
        // The cut keeps the output within the six-character limit of the target field; MIDP's
        // setString throws IllegalArgumentException for longer text.
        if (output.length() > 6) {
          output = output.substring(0, 6);
        }
      } catch (NumberFormatException ex) {
        output = "Error";
        ex.printStackTrace();
      }
      fahrenheitField.setString(output);
    } else if (command.equals(fToCCommand)) {
      String input = fahrenheitField.getString();
      String output = "";
      try {
        output = fahrenheitToCelsius(input.trim());
        if (output.length() > 6) {
          output = output.substring(0, 6);
        }
      } catch (NumberFormatException ex) {
        output = "Error";
        ex.printStackTrace();
      }
      celsiusField.setString(output);
    }
  }

  private String celsiusToFahrenheit(String s) throws NumberFormatException {

    // Set up the input
    int decimalIndex = s.indexOf(".");
    // The decimal point is removed and the number of digits after it is counted. For example,
    // "12.5" gives decimals 1 and s "125", so 125 divided by 10 gives 12.5, and 12.5 times 1.8
    // plus 32 gives 54.5. A leading "." such as ".5" still parses as "5" with one decimal.
    int decimals = decimalIndex>=0?(s.length()-1)-decimalIndex:0;
    s = decimalIndex>=0?s.substring(0,decimalIndex)+s.substring(decimalIndex+1):s;

    int input = Integer.parseInt(s);
    a.a.Decimal ans = new a.a.Decimal(input).divide(power(10, decimals));

    // Convert
    ans = ans.multiply((new a.a.Decimal(18L)).divide(10L)).add(new a.a.Decimal(32L));

    return ans.toString();
  }

  private String fahrenheitToCelsius(String s) {

    // Set up the input
    int decimalIndex = s.indexOf(".");
    int decimals = decimalIndex>=0?(s.length()-1)-decimalIndex:0;
    s = decimalIndex>=0?s.substring(0,decimalIndex)+s.substring(decimalIndex+1):s;

    int input = Integer.parseInt(s);
    // This is the reverse formula. For example, "212" parses to 212, subtracting 32 gives 180, and
    // dividing by 1.8 gives 100.
    a.a.Decimal ans = new a.a.Decimal(input).divide(power(10, decimals));

    // Convert
    ans = ans.subtract(new a.a.Decimal(32L)).divide((new a.a.Decimal(18L)).divide(10L));


    return ans.toString();
  }

  /**
   * Returns the power of the parameters
   *
   * @param base   the base of the power
   * @param exp    the exponent of the power
   * @return       int, the power
   */
  private int power(int base, int exp) {
    // exp is the digit count after the '.', at most 5 with 6-character fields, so 10^5 fits in an
    // int; a larger exp would overflow silently. A negative exp throws NumberFormatException,
    // which the callers report as "Error".
    int ans;

    // The loop multiplies base into ans exp-1 more times. For example, power(10, 3) starts at 10
    // and passes through 100 to end at 1000.
    if (exp > 0) {
      ans = base;
      for (int i=1; i<exp; i++) {
        ans *= base;
      }
    } else if (exp == 0) {
      ans = 1;
    } else {
      throw new NumberFormatException("exp == "+exp);
    }
    return ans;
  }

  private void showPurchaseAlert() {
    Alert alert = new Alert("Convert Trial", "Purchase the full version"
      + " for only $1.99 at http://www.handango.com", null, AlertType.INFO);
    alert.setTimeout(10000);
    display.setCurrent(alert);
  }


}
