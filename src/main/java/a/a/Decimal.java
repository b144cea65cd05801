/*
 * Represents decimal numbers as a long mantissa times ten to the power of a long exponent, and
 * builds formatting, arithmetic, comparison, trigonometric and square-root functions on them.
 * Every two-operand operation first aligns exponents by scaling one mantissa by ten, or drops low
 * digits from the other when scaling would risk overflow, so range is kept at the cost of
 * precision. Results are built through the (mantissa, exponent) constructor, which sets the
 * exponent to zero when the mantissa is zero. Overflow, division by zero and out-of-range
 * inverse-trig input return a copy of NAN. The static functions are built from add, multiply,
 * divide and the comparisons, and the derived pi constants rely on PI being initialised earlier in
 * declaration order.
 */
package a.a;

public class Decimal {

  /**
   * Sentinel returned on overflow, division by zero and invalid input, and recognised by value
   * through equalTo, as toString does.
   */
  static final Decimal
    NAN =      new Decimal(-93242);
  static final int SCALE =
    5;
  /**
   * Square root of three as mantissa with exponent -18, used by atan to rotate its argument down
   * by pi/6 per step.
   */
  static final Decimal
    ROOT_3 =   new Decimal(  1732050807568877294L,     -18);
  //  Number constants
  public static final Decimal
    PI =       new Decimal(  3141592653589793238L,     -18),
    ZERO =     new Decimal(),
    ONE =      new Decimal(                       1);
  //
  public static final Decimal
    HALF_PI =  PI.divide(2),
    QUARTER_PI=HALF_PI.divide(2),
    SIXTH_PI = HALF_PI.divide(3),
    TWELFTH_PI=SIXTH_PI.divide(2),
    TWO_PI =   PI.multiply(2),
    FOUR_PI =  PI.multiply(4);
  //
  public long
    mantissa,
    exponent;

  //
  //  Basic Constructor methods - we have four basic constructors: - //

  public Decimal() {
    exponent = 0;
    mantissa = 0; }

  public Decimal(long l) {
    mantissa = l;
    exponent = 0; }

  public Decimal(long mantissa, long exponent) {
    this.mantissa = mantissa;
    // Zero is stored with exponent 0 whatever exponent is passed, so every zero has identical
    // fields.
    if(this.mantissa == 0) this.exponent = 0;
    else                   this.exponent = exponent; }

  public Decimal(Decimal source) {
    this.mantissa = source.mantissa;
    if(this.mantissa == 0) this.exponent = 0;
    else                   this.exponent = source.exponent; }
  //
  //////////////////////////////////////////////////////////////////////
  //  Get the Int value                                               //
  //////////////////////////////////////////////////////////////////////
  //
  public long intValue() {
    //
    long localexponent = exponent, localmantissa = mantissa;
    // Moves one digit per pass until the exponent reaches zero; a negative exponent truncates
    // toward zero, e.g. mantissa 12345 with exponent -2 gives 1234, then 123.
    while(localexponent!=0) {
      if(localexponent < 0) {
        localmantissa /= 10;
        localexponent ++;}
      else {
        localmantissa *= 10;
        localexponent --;} }
    return localmantissa; }
  //
  //////////////////////////////////////////////////////////////////////
  //  Integer part of the value as a string, truncated toward zero    //
  //////////////////////////////////////////////////////////////////////
  //
  public String digits() {
    // Keeps the first length-plus-exponent characters of the mantissa text, e.g. mantissa 12345
    // with exponent -2 gives realsize 3 and "123".
    // A positive exponent only appends zeros, so the integer part is the whole toString text.
    if(exponent > 0)
      return toString();
    String returnstring = new Long(mantissa).toString();
    int realsize = returnstring.length() + (int)exponent;
    // For a negative mantissa the minus sign counts in the length, so realsize must exceed 1 to
    // keep a digit, e.g. -45 with exponent -1 gives "-4"; any case with no integer digit left
    // gives "0".
    if(mantissa < 0)
      if(realsize > 1)
        returnstring = returnstring.substring(0,realsize);
      else
        returnstring = "0";
    else
      if(realsize > 0)
        returnstring = returnstring.substring(0,realsize);
      else
        returnstring = "0";
    return returnstring; }
  //
  //////////////////////////////////////////////////////////////////////
  //  Print method - this prints in a 'human' decimal form            //
  //////////////////////////////////////////////////////////////////////

  public String toString() {
    // Any value equal to NAN prints as "NaN" before normal formatting.
    if (this.equalTo(NAN))
      return "NaN";
    //
    String buffer = new Long(mantissa).toString();
    int len = buffer.length();
    boolean negative = false;
    // The sign is stripped so that len counts digits only; it is put back at the end.
    if(mantissa<0) {
      negative = true;
      buffer = buffer.substring(1,len);
      len --; }
    //
    if(exponent >= 0) {
      // A non-negative exponent only appends zeros, e.g. mantissa 12 with exponent 3 gives
      // "12000".
      for(int i=0; i<exponent; i++) {
        buffer = buffer + "0";}
      if(negative)
        buffer = "-" + buffer;
      return buffer;}
    else //-- there are fractional digits --//
    if(-exponent >= len) {
      // When every digit is fractional, leading zeros are padded, e.g. mantissa 5 with exponent -3
      // gives "005" and then "0.005".
      int i=0; while(i < -exponent-len) {
        buffer = "0" + buffer; i ++;}
      buffer = "0." + buffer; }
    else {
      // Otherwise the point goes len+exponent digits from the left, e.g. 31415 with exponent -4
      // splits into "3" and "1415".
      String leftbuff = buffer.substring(0,len+(int)exponent);
      String rightbuff= buffer.substring(len+(int)exponent);
      buffer = leftbuff + "." + rightbuff;}
    if(negative)
      buffer = "-" + buffer;
    //
    return buffer; }
  //
  //////////////////////////////////////////////////////////////////////
  //  Arithmetic methods                                              //
  //////////////////////////////////////////////////////////////////////
  //
  //-- ADDITION ----------------------------------------------------//
  //
  public Decimal add(Decimal dd) {
    if(dd.equalTo(ZERO))
      return new Decimal(this);
    long localexponent = this.exponent , electexponent= dd.exponent ;
    long localmantissa = this.mantissa , electmantissa= dd.mantissa ;
    //
    while(localexponent != electexponent) {
      if(localexponent > electexponent) {
        if(Math.abs(localmantissa)<(Long.MAX_VALUE)/100) {
          localmantissa *= 10; localexponent --;}
        else {
          electmantissa /= 10; electexponent ++; } }
      else if(localexponent < electexponent) {
        if(Math.abs(electmantissa)<(Long.MAX_VALUE)/100) {
          electmantissa *= 10; electexponent --; }
        else {
          localmantissa /= 10; localexponent ++; } } }
    //
    if(localmantissa > 0 && electmantissa > Long.MAX_VALUE-localmantissa
    || localmantissa < 0 && electmantissa < Long.MIN_VALUE-localmantissa) {
      // If the aligned sum would pass a Long bound, both mantissas drop one digit and both
      // exponents rise once, giving a single retry at lower precision.
      localmantissa /= 10; localexponent ++;
      electmantissa /= 10; electexponent ++; }
    //
    //-- overflow gives NaN --//
    //
    if(localmantissa > 0 && electmantissa > Long.MAX_VALUE-localmantissa) {
      return new Decimal(NAN);}
    if(localmantissa < 0 && electmantissa < Long.MIN_VALUE-localmantissa) {
      return new Decimal(NAN);}
    //
    return new Decimal(localmantissa + electmantissa, localexponent); }
  //
  //-- subtraction -------------------------------------------------//
  //
  public Decimal subtract(Decimal dd) {
    if(dd.equalTo(ZERO))
      return new Decimal(this.mantissa,this.exponent);
    // Subtraction adds the operand with its mantissa negated.
    return add(new Decimal(-dd.mantissa,dd.exponent)); }
  //
  //-- MULTIPLICATION ----------------------------------------------//
  //
  public Decimal multiply(long l) {
    return multiply(new Decimal(l,0)); }
  //
  public Decimal multiply(Decimal dd) {
    // Multiplying by one or zero returns early and skips the overflow trimming below.
    if(dd.equalTo(ONE))
      return new Decimal(this);
    if(dd.equalTo(ZERO)||this.equalTo(ZERO))   //-- * zero? --//
      return new Decimal(ZERO);
    // Tests whether the product of the absolute mantissas would pass Long.MAX_VALUE by dividing it
    // by the smaller one; while it would, the larger-magnitude mantissa is divided by ten and that
    // operand's exponent rises.
    // Local copies are trimmed, as in add, so neither operand changes.
    long localexponent = this.exponent , electexponent= dd.exponent ;
    long localmantissa = this.mantissa , electmantissa= dd.mantissa ;
    while (Math.abs(electmantissa) > Math.abs(localmantissa)
           ? (Long.MAX_VALUE/Math.abs(localmantissa)<Math.abs(electmantissa))
           : (Long.MAX_VALUE/Math.abs(      electmantissa)<Math.abs(localmantissa))) {
      if(Math.abs(electmantissa) > Math.abs(localmantissa)) {
        electmantissa /= 10;electexponent ++; }
      else {
        localmantissa /= 10;localexponent ++; } }
    // Exponents add and mantissas multiply, so 25 (exponent -1) times 4 gives 100 with exponent
    // -1.
    return new Decimal(localmantissa * electmantissa, localexponent + electexponent); }
  //
  //-- DIVISION ----------------------------------------------------//
  //
  public Decimal divide(long l) {
    return divide(new Decimal(l,0)); }
  //
  public Decimal divide(Decimal dd) {
    if(dd.equalTo(ONE))
      return new Decimal(this);
    long localexponent, electexponent;
    long localmantissa, electmantissa;
    electexponent = this.exponent;
    // electmantissa and electexponent hold the dividend, localmantissa and localexponent the
    // divisor.
    electmantissa = this.mantissa;
    //
    //-- dividend zero? --//
    //
    if(electmantissa == 0)
      return new Decimal(ZERO);
    //
    localexponent = dd.exponent;
    localmantissa = dd.mantissa;
    //
    //-- divide zero?--//
    //
    if(localmantissa == 0)
      return new Decimal(NAN);
    //
    //-- long division, one digit per step --//
    //
    long expone = 0;
    long quotient = 0;
    // Long division: each pass adds the next integer quotient digit to ten times the previous
    // quotient and keeps the remainder. It stops on a zero remainder or when the quotient passes
    // Long.MAX_VALUE/10. Example 1/4: quotient 0, remainder 10; quotient 2, remainder 20; quotient
    // 25, remainder 0, stop.
    do {
      expone = quotient + electmantissa/localmantissa;
      electmantissa %= localmantissa;
      if(electmantissa == 0)
        break;
      if((expone>0?expone:0-expone)>Long.MAX_VALUE/10)
        break;
      // A remainder too large to multiply by ten is handled by dividing the divisor by ten
      // instead, which raises its exponent and keeps the quotient's scale.
      if((electmantissa>0?electmantissa:0-electmantissa)>Long.MAX_VALUE/10) {
        localmantissa /= 10; localexponent ++;}
      else {
        electmantissa *= 10; electexponent --;}
      quotient = expone * 10; }
    while(true);
    electmantissa = expone;
    //
    Decimal result = new Decimal(electmantissa,(electexponent-localexponent));
    // Trailing zeros are moved from the mantissa into the exponent.
    result.normalize();
    return result; }
  //
  //////////////////////////////////////////////////////////////////////
  // Makes the mantissa as 'small' as possible.
  //////////////////////////////////////////////////////////////////////
  //
  public void normalize() {
    // Zero must return here because 0 % 10 is 0 and the loop below would never end.
    if(mantissa == 0)
      return;
    while (mantissa%10==0) {
      mantissa /=10;
      exponent ++;} }
  //
  //////////////////////////////////////////////////////////////////////
  //  Boolean methods - these methods test the current value      //
  //////////////////////////////////////////////////////////////////////
  //
  //-- greaterthan - returns true if this is greater than target --//
  //
  public boolean greaterThan(Decimal dd) {
    long localexponent = this.exponent , electexponent= dd.exponent ;
    long localmantissa = this.mantissa , electmantissa= dd.mantissa ;
    //
    while(localexponent != electexponent) {
      if(localexponent > electexponent) {
        if(Math.abs(localmantissa)<(Long.MAX_VALUE)/100) {
          localmantissa *= 10; localexponent --;}
        else {
          electmantissa /= 10; electexponent ++; } }
      else if(localexponent < electexponent) {
        if(Math.abs(electmantissa)<(Long.MAX_VALUE)/100) {
          electmantissa *= 10; electexponent --; }
        else {
          localmantissa /= 10; localexponent ++; } } }
    //
    return (localmantissa > electmantissa); }
  //
  //-- lessthan - returns true if this is less than target --//
  //
  public boolean lessThan(long l) {
    // Integer arguments are wrapped with exponent zero.
    return lessThan(new Decimal(l,0)); }
  //
  public boolean lessThan(Decimal dd) {
    long localexponent = this.exponent , electexponent= dd.exponent ;
    long localmantissa = this.mantissa , electmantissa= dd.mantissa ;
    //
    while(localexponent != electexponent) {
      if(localexponent > electexponent) {
        if(Math.abs(localmantissa)<(Long.MAX_VALUE)/100) {
          localmantissa *= 10; localexponent --;}
        else {
          electmantissa /= 10; electexponent ++; } }
      else if(localexponent < electexponent) {
        if(Math.abs(electmantissa)<(Long.MAX_VALUE)/100) {
          electmantissa *= 10; electexponent --; }
        else {
          localmantissa /= 10; localexponent ++; } } }
    //
    return (localmantissa < electmantissa); }
  //
  //-- equalto - returns true if this is equal to target --//
  //
  public boolean equalTo(Decimal dd) {
    long localexponent = this.exponent , electexponent= dd.exponent ;
    long localmantissa = this.mantissa , electmantissa= dd.mantissa ;
    //
    while(localexponent != electexponent) {
      if(localexponent > electexponent) {
        if(Math.abs(localmantissa)<(Long.MAX_VALUE)/100) {
          localmantissa *= 10; localexponent --;}
        else {
          electmantissa /= 10; electexponent ++; } }
      else if(localexponent < electexponent) {
        if(Math.abs(electmantissa)<(Long.MAX_VALUE)/100) {
          electmantissa *= 10; electexponent --; }
        else {
          localmantissa /= 10; localexponent ++; } } }
    //
    return (localmantissa == electmantissa); }
  //
  //-- Negate - returns the negative of this --//
  //
  public Decimal negate() {
    return new Decimal(-mantissa,exponent); }
  //
  //////////////////////////////////////////////////////////////////////
  //  Trig functions
  //////////////////////////////////////////////////////////////////////
  //
  public static Decimal sin(Decimal x) {
    // Brings the angle into [-pi, pi] by steps of 2*pi, where the truncated series is most
    // accurate.
    while(x.greaterThan(PI))
      x = x.subtract(TWO_PI);
    while(x.lessThan(PI.negate()))
      x = x.add(TWO_PI);
    //
    //  Taylor series up to x^9
    //
    Decimal xcubed = x.multiply(x.multiply(x));
    // Odd Taylor terms are divided by 3! = 6, 5! = 120, 7! = 5040 and 9! = 362880.
    Decimal term3 = xcubed.divide(6);
    Decimal xfifth = x.multiply(x.multiply(xcubed));
    Decimal term5 = xfifth.divide(120);
    Decimal xseventh = x.multiply(x.multiply(xfifth));
    Decimal term7 = xseventh.divide(5040);
    Decimal term9 = x.multiply(x.multiply(xseventh)).divide(362880);
    Decimal result = x.subtract(term3).add(term5).subtract(term7).add(term9);
    // Truncation error can push the series slightly past the range of sine, so it is clamped to -1
    // and 1.
    if(result.lessThan(ONE.negate()))
      return new Decimal(-1);
    //
    if(result.greaterThan(ONE))
      return new Decimal(1);
    //
    return result; }
  //
  public static Decimal cos(Decimal x) {
    while(x.greaterThan(PI))
      x = x.subtract(TWO_PI);
    while(x.lessThan(PI.negate()))
      x = x.add(TWO_PI);
    //
    //  Taylor series up to x^8
    //
    Decimal xsquare = x.multiply(x);
    // Even Taylor terms are divided by 2! = 2, 4! = 24, 6! = 720 and 8! = 40320.
    Decimal term2 = xsquare.divide(2);
    Decimal xfourth = xsquare.multiply(xsquare);
    Decimal term4 = xfourth.divide(24);
    Decimal term6 = xsquare.multiply(xfourth).divide(720);
    Decimal term8 = xfourth.multiply(xfourth).divide(40320);
    Decimal result = ONE.subtract(term2).add(term4).subtract(term6).add(term8);
    // Cosine is clamped to [-1, 1] for the same reason as sine.
    if(result.lessThan(-1))
      return new Decimal(-1);
    //
    if(result.greaterThan(ONE))
      return new Decimal(1);
    //
    return result; }
  //
  ////////////////////////////////////////////////////////////////////
  //  Algebra functions
  ////////////////////////////////////////////////////////////////////
  //
  public static Decimal sqrt(Decimal x) {
    // Zero and negative inputs both return zero.
    if(x.lessThan(ZERO) || x.equalTo(ZERO))
      return new Decimal(ZERO);
    //  Trivial cases
    if(x.equalTo(ONE))
      return new Decimal(ONE);
    //
    //  Set up
    //
    int timesTwo = 0;
    boolean invertedAnswer = false;
    // For x below one, the root of 1/x is found and inverted at the end.
    if(x.lessThan(ONE)) {
      x = ONE.divide(x);
      invertedAnswer = true; }
    Decimal sixteen = new Decimal(16);
    // Each division by 16 is undone by multiplying the root by 4, e.g. 300 becomes 1.171875 after
    // two divisions, and the root is later multiplied by 16.
    while(x.greaterThan(sixteen)) {
      timesTwo ++;
      x = x.divide(16); }
    //
    //  Let y and ynew be two successive values in a
    //  series which converges to the sqrt.
    //
    Decimal y =    new Decimal(2);
    Decimal ynew;
    int timeout = 5;
    // Heron step y = (y + x/y) * 0.5, where new Decimal(5,-1) is 0.5; a fixed five passes are run
    // with no convergence test.
    while (timeout > 0) {
      ynew = x.divide(y);
      y = y.add(ynew);
      y = y.multiply(new Decimal(5,-1));
      timeout --; }
    //
    //  Final steps
    //
    while(timesTwo > 0) {
      timesTwo --;
      y = y.multiply(4); }
    if(invertedAnswer) {
      y = ONE.divide(y); }
    //
    return y; }
  //
  ////////////////////////////////////////////////////////////////////
  //  Trigometrical
  ////////////////////////////////////////////////////////////////////
  //
  public static Decimal tan(Decimal x) {
    Decimal y = cos(x);
    // Tangent is NaN when the cosine is exactly zero.
    if(y.equalTo(ZERO)) {
      return new Decimal(NAN);}
    return sin(x).divide(y); }
  //
  ////////////////////////////////////////////////////////////////////
  //  Inverse Trigometrical
  ////////////////////////////////////////////////////////////////////
  //
  public static Decimal acos(Decimal x) {
    // -- out of range, as in asin --//
    if(x.lessThan(ONE.negate())||x.greaterThan(ONE))
      return new Decimal(NAN);
    // Uses acos(x) = pi/2 - asin(x).
    return HALF_PI.subtract(asin(x)); }
  //
  public static Decimal asin(Decimal dd) {
    // -- out of range --//
    if(dd.lessThan(ONE.negate())||dd.greaterThan(ONE))
      return new Decimal(NAN);

    // -- special values --//
    if(dd.equalTo(ONE.negate())) return HALF_PI.negate();
    // The endpoints are handled first because 1 - dd*dd is zero there, sqrt returns ZERO, and
    // divide would give NaN; other inputs use asin(x) = atan(x / sqrt(1 - x*x)).
    if(dd.equalTo(ONE))          return HALF_PI;

    // -- simple case --//
    return atan(dd.divide(sqrt(ONE.subtract(dd.multiply(dd)))));
  }
  //
  public static Decimal atan(Decimal dd) {
    //
    boolean atanminus = false;
    // Flags and the counter record each reduction so that the result can be mapped back in reverse
    // order.
    boolean invertatan= false;
    int     applytwopi= 0;
    //
    if(dd.lessThan(ZERO)) {
      // Uses atan(-t) = -atan(t).
      dd = dd.negate();
      atanminus = true; }
    //
    if(dd.greaterThan(ONE)) {
      // Uses atan(t) = pi/2 - atan(1/t) for t greater than one.
      dd = ONE.divide(dd);
      invertatan = true; }
    //
    //  Each step shifts the angle down by pi/6
    //
    while(dd.greaterThan(TWELFTH_PI)) {
      // Applies tan(a - pi/6) = (t*sqrt3 - 1)/(t + sqrt3) until dd is at most TWELFTH_PI, counting
      // each pi/6 removed.
      applytwopi ++;
      Decimal temp = dd.add(ROOT_3);
      Decimal temp2 = ONE.divide(temp);
      dd = dd.multiply(ROOT_3).subtract(ONE).
        multiply(temp2);
    }
    //
    //  Rational approximation on the reduced range
    //
    Decimal x = dd.multiply(dd);
    // Rational form ((c1 / (x + c0)) + c2 - c3*x) * dd with x = dd squared, using the fixed
    // coefficients shown, for the reduced range.
    Decimal a1 = x.add(new Decimal(14087812,-7));
    Decimal a2 = (new Decimal(55913709,-8)).divide(a1);
    Decimal a3 = a2.add(new Decimal(60310579,-8));
    Decimal a4 = x.multiply(new Decimal(5160454,-8));
    Decimal a5 = a3.subtract(a4);
    Decimal result = a5.multiply(dd);
    //
    while(applytwopi>0) {
      result = result.add(SIXTH_PI);
      applytwopi --;}
    // Undoes the steps in reverse: rotation first, then inversion, then sign.
    if(invertatan)
      result = HALF_PI.subtract(result);
    if(atanminus)
      result = result.negate();
    return result;}
  //
  public static Decimal atan2(Decimal y, Decimal x) {
    // Zero x gives pi/2 signed as y, or NaN when y is zero too. A negative x adds pi to atan(y/x),
    // or subtracts it when y is negative, to reach the left half-plane.
    if(x.equalTo(ZERO) && !y.equalTo(ZERO))
      return y.lessThan(ZERO) ? HALF_PI.negate() : new Decimal(HALF_PI);
    if(x.equalTo(ZERO))
      return new Decimal(NAN);
    if(x.lessThan(ZERO))
      return atan(y.divide(x)).add(y.lessThan(ZERO) ? PI.negate() : PI);
    return atan(y.divide(x)); }

  //
  }
