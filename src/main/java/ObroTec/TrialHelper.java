/*
 * Parses decimal strings for conversion input and new unit values, and shows a timed trial alert.
 */
package ObroTec;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import a.a.Decimal;

class TrialHelper{
    public static Decimal parse(String strValue) throws NumberFormatException{
        long exp = 0;
        int decimalPointIndex = strValue.indexOf(".");
        if(decimalPointIndex >= 0){
            // For "12.50" the point is at index 2, so exp = 5 - 1 - 2 = 2 and the digits "1250"
            // are divided by 100; any other non-digit character, such as a second point, makes
            // Long.parseLong throw NumberFormatException.
            exp = strValue.length() -1 - decimalPointIndex;
            strValue = strValue.substring(0, decimalPointIndex) + strValue.substring(decimalPointIndex+1);
        }
        return new Decimal(Long.parseLong(strValue)).divide(power(10, exp));
    }
    
    private static long power(long value, long exp) throws NumberFormatException{
        long res = 1;
        if(exp > 0) for(int i = 0 ; i < exp ; i++) res *= value;
        else if(exp == 0);
        else    throw new NumberFormatException("exp == "+exp);
        return res;
    }
    
    public static void showTrialAlert(Display currentDisplay){
        Alert advertAlert = new Alert("Convert Trial", "Purchase the full version for $1.99 at http://www.handango.com", null, AlertType.INFO);
        // The timeout is in milliseconds, so the alert closes after 10 seconds.
        advertAlert.setTimeout(10000);
        currentDisplay.setCurrent(advertAlert);
    }
}
