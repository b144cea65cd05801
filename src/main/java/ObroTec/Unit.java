/*
 * Holds a unit's name, its size in the base unit and an optional note, and converts to and from
 * the "name=value" record text that WeightMIDlet stores. Parsing splits at the first '=' and reads
 * the value as a plain decimal with at most one point.
 */
package ObroTec;

import a.a.Decimal;

/**
 * A named unit whose value is relative to the base unit, with an optional note. Its text form is
 * "name=value" or "name=value:note".
 */
public class Unit{
    private String name;
    private Decimal value;
    private String note;
    
    public static String ADD_HELP_TEXT = 
            "\"name\": enter the name of the new unit!\n\"value\": enter the value" +
            " of the new unit relative SI-unit.\n" + 
            " ex) name=inch\n" +
            " value=0.0254";
    
    /**
     * Leaves every field null.
     */
    public Unit(){};
    public Unit(String name, Decimal value){
        setName(name);
        this.value = value;
    }
    public Unit(String name, Decimal value, String note){
        this(name,value);
        this.note = note;
    }
    /**
     * Splits at the first '=', so "Stone=6350.3" gives the name "Stone" and the value 63503 / 10;
     * no note is read here.
     */
    public Unit(String unitRepr) throws InstantiationException{
        int i = unitRepr.indexOf("=");
        if(i == -1) throw new InstantiationException("bad string in constructor Unit(String unitRepr)");
        else {
            // Skips setName, but the text before the first '=' cannot contain '=' anyway.
            this.name = unitRepr.substring(0, i);
            this.value = this.parseValue(unitRepr.substring(i+1));
        }
    }
    
    public String getName(){
        return this.name;
    }
    
    public Decimal getValue(){
        return this.value;
    }
    
    public String getNote(){
        return this.note;
    }
    
    public void setName(String name){
        // Swapping '=' for ':' keeps the output of toString splittable at its first '=' when it is
        // read back.
        this.name = name.replace('=', ':');
    }
    
    public void setValue(Decimal value){
        this.value = value;
    }
    
    public void setNote(String note){
        this.note = note;
    }
    
    public String toString(){
        if(note == null) return name + "=" + value.toString();
        else return name + "=" + value.toString() + ":" + note;
    }
    
    private Decimal parseValue(String strValue) throws NumberFormatException{
        int exp = 0;
        int decimalPointIndex = strValue.indexOf(".");
        if(decimalPointIndex >= 0){
            // Same steps as TrialHelper.parse: "0.0254" has exp 6 - 1 - 1 = 4 and becomes 254 /
            // 10000.
            exp = strValue.length() -1 - decimalPointIndex;
            strValue = strValue.substring(0, decimalPointIndex) + strValue.substring(decimalPointIndex+1);
        }
        return new Decimal(Long.parseLong(strValue)).divide(power(10, exp));
    }
    
    private long power(int value, int exp) throws NumberFormatException{
        long res = 1;
        // Only an exponent of 0 or above is accepted; parseValue never passes a negative one.
        if(exp > 0) for(int i = 0 ; i < exp ; i++) res *= value;
        else if(exp == 0);
        else    throw new NumberFormatException("exp == "+exp);
        return res;
    }
}
