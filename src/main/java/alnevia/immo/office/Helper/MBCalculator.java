/*
 * Evaluates a bracketed formula such as "[a]+[b]*[n:2]" over named numbers and writes the
 * two-decimal result to an optional label or mbTextbox. Parsing turns each bracketed component
 * into a CalculationObject and folds them strictly left to right, so with a=1 and b=3 that example
 * gives (1+3)*2 = 8, not 7. Every key met while parsing is registered in the value map at 0.
 * updateValueOfObjectWithKey accepts only those keys, stores the parsed number and re-parses the
 * whole formula. Dates from "now" can be shifted by day, month or year offsets, but only numeric
 * results produce visible text.
 */
package alnevia.immo.office.Helper;

import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import alnevia.immo.office.vcl.controls.mbTextbox;

public class MBCalculator {

    /**
     * Result of folding the components seen so far. Every parse rebuilds it from null, and it
     * stays null when no component yields a value.
     */
    private CalculationObject _mainCalculationObj;
    /**
     * Maps each lowercase key to its last parsed number. Keys enter only through parsing, at 0, so
     * the map also serves as the list of keys this formula uses.
     */
    private HashMap<String, Number> _valueMap;
    private String calculationFormula;

    /**
     * Each constructor sets at most one of these two targets, and the formula-only constructor
     * sets neither.
     */
    private TextView _targetLabel;
    private mbTextbox _textbox;

    public MBCalculator(String formula) {
        this.calculationFormula = formula;
        this._valueMap = new HashMap<String, Number>();

        deconstructCalculationFormula();

    }

    /**
     * Shows the result at once, with every key still 0. "[a]+[b]" shows "0.00" in an English
     * locale, and so does "[a]/[b]"; a date formula shows an empty string. The label must not be
     * null.
     */
    public MBCalculator(String formula, TextView label) {
        this.calculationFormula = formula;
        this._valueMap = new HashMap<String, Number>();
        this._targetLabel = label;

        deconstructCalculationFormula();

        this._targetLabel.setText(getResultAsString());
    }

    /**
     * Works like the label variant but writes into the wrapped textbox, which must not be null.
     */
    public MBCalculator(String formula, mbTextbox textbox) {
        this.calculationFormula = formula;
        this._valueMap = new HashMap<String, Number>();
        this._textbox = textbox;

        deconstructCalculationFormula();

        this._textbox.textbox.setText(getResultAsString());
    }

    /**
     * Holds a Number for arithmetic formulas, a Date for formulas built on "now", or null when
     * nothing could be evaluated.
     */
    public Object getCalculationResult() {
        Object result = null;

        if(this._mainCalculationObj != null) {
            result = this._mainCalculationObj.value;
        }

        return result;
    }

    /**
     * Each entry triggers its own full re-parse and target update, so n boxes cost n
     * recalculations. updateValueOfObjectWithKey skips keys the formula does not use.
     */
    public void synchronizeValuesOfFormularKeyFromOtherMap(HashMap<String, mbTextbox> otherMap) {
        //Wir spielen alle werte aus der anderen Map in unsere rein um die berechnungen anzustoßen
        for (Map.Entry<String,mbTextbox> tmpEntry : otherMap.entrySet()) {
            updateValueOfObjectWithKey(tmpEntry.getValue().textbox.getText().toString(), tmpEntry.getKey().toLowerCase());
        }
    }

    public void updateValueOfObjectWithKey(String value, String keyIdentifier) {
        Number number;

        // A null value counts as 0; it does not keep the key's old number.
        if (value == null) {
            number = new BigDecimal(0);
        } else {
            // The German format reads '.' as grouping and ',' as the decimal mark, so "1.234,50"
            // is 1234.5 and "1.5" is 15. Parsing stops at the first unusable character, so "12 m"
            // gives 12. Text with no leading number, such as "" or "abc", throws and ends as 0
            // below.
            try {

                String wTextstring = value;

                // Euro signs and all whitespace are stripped only when the text ends with "€", so
                // "1.234,50 €" becomes "1.234,50". Other text keeps its spaces.
                if (wTextstring.endsWith("€")) {
                    wTextstring = wTextstring.replace("€", "");

                    // Replace all whitespaces
                    wTextstring = wTextstring.replaceAll("\\s", "");
                }

                // parse with the German number format
                number = (Number) NumberFormat.getInstance(Locale.GERMANY).parse(wTextstring);

            } catch (ParseException ex) {
                number = new BigDecimal(0);
            }
        }

        // Values for keys the formula does not reference are dropped: nothing is stored and no
        // target is touched.
        if (keyWithIdentifierAvailableInMap(keyIdentifier)) {
            // Component objects keep the number that was current when they were built, so only the
            // re-parse that follows makes the new value count.
            this._valueMap.put(keyIdentifier.toLowerCase(), number);
            //Durch die Veränderungen kann es notwendig sein das wir unsere CalculationObjekte neu generieren
            deconstructCalculationFormula();

            Object resultObj = getCalculationResult();
            // Formats in the default locale with exactly two decimals, as getResultAsString does.
            // A Date or null result becomes an empty string.
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);
            String formatedString = resultObj instanceof Number ? numberFormat.format(resultObj) : "";

            // The label comes first; the textbox branch runs only when no label was given. A
            // target is written only when its getText() does not equal the new string.
            if (this._targetLabel != null && !this._targetLabel.getText().equals(formatedString)) {
                this._targetLabel.setText(formatedString);
            } else {

                if (this._textbox != null) {
                    if (!this._textbox.textbox.getText().equals(formatedString)) {
                        this._textbox.textbox.setText(formatedString);
                    }
                }
            }
        }
    }

    /**
     * Scans left to right. '[' or '{' opens a component and ']' or '}' closes it; the two kinds
     * may be mixed. The last '+', '*', '/' or outside-bracket '-' seen since the previous
     * component becomes its operator. Example "[a]-[b]*[n:3]" with a=5 and b=2: start 5, then 5-2
     * = 3, then 3*3 = 9.
     */
    private void deconstructCalculationFormula() {
        // Starts from nothing, so a re-parse after an update never folds onto the previous result.
        this._mainCalculationObj = null;

        if (this.calculationFormula != null && this.calculationFormula.length() > 0 && this.calculationFormula.equalsIgnoreCase("") == false) {

            int openBracketIndex = -1;
            int beforeComponentsStart = -1;

            for (int pos = 0; pos < this.calculationFormula.length(); pos++) {

                char c = this.calculationFormula.charAt(pos);

                if (c == '[' || c == '{') {

                    //Wenn wir in einer Komponente sind, dann ist das ein Fehler
                    if (openBracketIndex != -1) {
                        // A nested opening bracket ends the scan, and whatever was folded before
                        // it stays as the result.
                        return;
                    }

                    //Wir markieren die aktuelle Position der öffnenden Klammer
                    openBracketIndex = pos;

                } else if (c == ']' || c == '}') {

                    if (openBracketIndex == -1) {
                        // A closing bracket with no opener also ends the scan and keeps the
                        // partial result.
                        return;
                    }

                    String componentString = this.calculationFormula.substring(openBracketIndex + 1, pos);

                    CalculationObject tmpCalObj = createCalculationComponentObject(componentString);
                    // The first component with a value becomes the start. A component that yields
                    // null leaves the start empty, and the next one takes its place. A failed
                    // operation also returns null, so the chain starts again at the next
                    // component.
                    if (this._mainCalculationObj == null) {
                        this._mainCalculationObj = tmpCalObj;
                    } else if (beforeComponentsStart != -1) {
                        String operator = this.calculationFormula.substring(beforeComponentsStart, beforeComponentsStart + 1);
                        if (operator.equalsIgnoreCase("+")) {
                            this._mainCalculationObj = this._mainCalculationObj.add(tmpCalObj);
                        } else if (operator.equalsIgnoreCase("-")) {
                            this._mainCalculationObj = this._mainCalculationObj.substract(tmpCalObj);
                        } else if (operator.equalsIgnoreCase("*")) {
                            this._mainCalculationObj = this._mainCalculationObj.multiply(tmpCalObj);
                        } else if (operator.equalsIgnoreCase("/")) {
                            this._mainCalculationObj = this._mainCalculationObj.divide(tmpCalObj);
                        }
                    }

                    //wir setzen alles wieder zurück
                    openBracketIndex = -1;
                    // Cleared so that every later component needs its own operator.
                    beforeComponentsStart = -1;

                } else if (c == '+' || c == '*' || c == '/' || (c == '-' && openBracketIndex == -1)) {
                    // A '-' inside brackets belongs to the component text, so a key like
                    // "net-value" works. When several operators stand between two components, the
                    // last one is used.
                    beforeComponentsStart = pos;

                }
            }
        }
    }

    /**
     * The text is lowercased first. "now" gives the current date, "d:N", "m:N" and "y:N" give date
     * offsets, and "n:N" gives the number N. Anything else is a key into the value map and is
     * registered as 0 when new. The digit after the colon must be 1–9, so "n:0" is treated as a
     * key.
     */
    private CalculationObject createCalculationComponentObject(String componentString) {
        CalculationObject result = null;

        if (componentString != null && componentString.length() > 0) {

            componentString = componentString.toLowerCase();

            if (componentString.equalsIgnoreCase("now")) {
                result = new CalculationObjectDate(new Date());
            } else if (componentString.matches("^.*[d,m,y]:[1-9].*$")) {
                result = new CalculationObjectDateComponent(componentString);
            } else if (componentString.matches("^.*[n]:[1-9].*$")) {
                String tmpString = componentString;
                // Everything after the first colon must be a BigDecimal literal such as "2.5".
                // "n:1,5" throws NumberFormatException out of this method.
                tmpString = tmpString.substring(tmpString.indexOf(":") + 1);
                result = new CalculationObject(new BigDecimal(tmpString));
            } else {

                // Registering the key here is what lets updateValueOfObjectWithKey accept it
                // later.
                Number number = this._valueMap.get(componentString);
                if (number == null) {
                    number = new BigDecimal(0);
                    this._valueMap.put(componentString.toLowerCase(), number);
                }

                result = new CalculationObject(number);
            }
        }

        // A component object without a value, such as an unreadable date offset, is returned as
        // null, so the fold treats it like a missing component.
        if (result != null && result.value == null) {
            return null;
        }


        return result;
    }

    /**
     * Returns an empty string when there is no numeric result. Otherwise exactly two decimals in the
     * default locale: 1234.5 becomes "1,234.50" in English and "1.234,50" in German.
     */
    public String getResultAsString() {
        String result = "";

        Object resultObj = getCalculationResult();

        if (resultObj instanceof Number) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);
            result = numberFormat.format(resultObj);
        }

        return result;
    }

    /**
     * Case-insensitive because stored keys are lowercase. True only for keys met while parsing.
     */
    private boolean keyWithIdentifierAvailableInMap(String key) {
        boolean result = this._valueMap.containsKey(key.toLowerCase());
        return result;
    }

    /**
     * Arithmetic runs on doubles and is then wrapped in BigDecimal, so binary rounding carries
     * over: 0.1+0.2 stores 0.30000000000000004…, shown as "0.30". An operation returns null when
     * either operand is not numeric.
     */
    public class CalculationObject {
        /**
         * A Number, a Date, a DateComponents offset, or null when the component could not be read.
         */
        private Object value;

        public CalculationObject() {
        }

        public CalculationObject(Number numberObject) {
            this.value = numberObject;
        }

        public CalculationObject add(CalculationObject otherObject) {
            CalculationObject result = null;

            // Only the other operand is checked here; a Date on the left is handled by the
            // CalculationObjectDate override.
            if (checkCompatibilityWithCalculationObject(otherObject) == true) {
                Number val1 = (Number) value;
                double num1 = val1.doubleValue();
                Number val2 = (Number) otherObject.value;
                double num2 = val2.doubleValue();
                result = new CalculationObject(new BigDecimal(num1 + num2));
            }

            return result;
        }

        public CalculationObject substract(CalculationObject otherObject) {
            CalculationObject result = null;

            // A Date on the left fails the Number test, so "[now]-[d:1]" gives null, as does any
            // product or quotient with a date.
            if (value instanceof Number && checkCompatibilityWithCalculationObject(otherObject) == true) {
                Number val1 = (Number) value;
                double num1 = val1.doubleValue();
                Number val2 = (Number) otherObject.value;
                double num2 = val2.doubleValue();
                result = new CalculationObject(new BigDecimal(num1 - num2));
            }

            return result;
        }

        public CalculationObject multiply(CalculationObject otherObject) {
            CalculationObject result = null;

            if (value instanceof Number && checkCompatibilityWithCalculationObject(otherObject) == true) {
                Number val1 = (Number) value;
                double num1 = val1.doubleValue();
                Number val2 = (Number) otherObject.value;
                double num2 = val2.doubleValue();
                result = new CalculationObject(new BigDecimal(num1 * num2));
            }

            return result;
        }

        public CalculationObject divide(CalculationObject otherObject) {
            CalculationObject result = null;

            if (value instanceof Number && checkCompatibilityWithCalculationObject(otherObject) == true) {
                double resultVal;
                Number val1 = (Number) value;
                double num1 = val1.doubleValue();
                Number val2 = (Number) otherObject.value;
                double num2 = val2.doubleValue();
                // A divisor of zero or below yields 0: 10/0 and 10/-2 both give 0, and "[a]/[b]"
                // shows "0.00" until b gets a positive value.
                if (num2 > 0) {
                    resultVal = num1 / num2;
                } else {
                    resultVal = 0;
                }
                result = new CalculationObject(new BigDecimal(resultVal));
            }

            return result;
        }

        /**
         * True only when the other operand exists and holds a Number; this object's own value is
         * not checked.
         */
        public boolean checkCompatibilityWithCalculationObject(CalculationObject otherObject) {
            boolean result = false;

            if (otherObject != null) {
                if (otherObject.value != null) {
                    if (otherObject.value instanceof Number) {
                        result = true;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Wraps the Date created for the "now" component. The only supported operation is adding a
     * day, month or year offset, which yields a new date.
     */
    public class CalculationObjectDate extends CalculationObject {

        public CalculationObjectDate(Date dateObject) {
            super();
            super.value = dateObject;
        }

        /**
         * Example "[now]+[m:1]": the calendar moves one month forward. The result is a Date, so
         * the text shown stays empty.
         */
        @Override
        public CalculationObject add(CalculationObject otherObject) {
            CalculationObjectDate result = null;

            if (checkCompatibilityWithCalculationObject(otherObject) == true && otherObject instanceof CalculationObjectDateComponent) {
                Calendar c = Calendar.getInstance();
                c.setTime((Date) super.value);
                c.add(Calendar.DATE, ((DateComponents) otherObject.value).getDays());
                c.add(Calendar.MONTH, ((DateComponents) otherObject.value).getMonths());
                c.add(Calendar.YEAR, ((DateComponents) otherObject.value).getYears());
                result = new CalculationObjectDate(c.getTime());
            }

            return result;
        }

        /**
         * Only offsets count, so adding a plain number to a date returns null.
         */
        @Override
        public boolean checkCompatibilityWithCalculationObject(CalculationObject otherObject) {
            boolean result = false;

            if (otherObject != null) {
                if (otherObject instanceof CalculationObjectDateComponent) {
                    result = true;
                }
            }

            return result;
        }
    }

    /**
     * Built from lowercase text such as "d:12", "m:3" or "y:1"; each sets exactly one of the three
     * counts.
     */
    public class CalculationObjectDateComponent extends CalculationObject {

        public CalculationObjectDateComponent(String encodedComponents) {
            super();
            if (encodedComponents != null && encodedComponents.length() > 0) {
                if (encodedComponents.matches("^.*[d,m,y]:[1-9].*$")) {
                    String[] split = encodedComponents.split(":");
                    // Only one colon is allowed; "d:1:2" leaves the value null.
                    if (split.length == 2) {
                        // -1 marks a failed parse, as for "d:5x". The regex already rules out a
                        // leading zero or minus, so a valid count is at least 1.
                        int toAdd = -1;

                        try {
                            toAdd = Integer.parseInt(split[1]);
                        } catch (NumberFormatException nfe) {

                        }

                        if (toAdd != -1) {
                            // The comparisons ignore case, so the lowercase "m" from the factory
                            // matches the "M" test below.
                            if (split[0].equalsIgnoreCase("d")) {
                                super.value = new DateComponents(toAdd, 0, 0);
                            } else if (split[0].equalsIgnoreCase("M")) {
                                super.value = new DateComponents(0, toAdd, 0);
                            } else if (split[0].equalsIgnoreCase("y")) {
                                super.value = new DateComponents(0, 0, toAdd);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Plain offset triple read by CalculationObjectDate.add. Instances built by the parser carry
     * one nonzero count.
     */
    private class DateComponents {
        private int days;
        private int months;
        private int years;

        public DateComponents(int days, int months, int years) {
            this.days = days;
            this.months = months;
            this.years = years;
        }

        public int getDays() {
            return this.days;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public int getMonths() {
            return this.months;
        }

        public void setMonths(int months) {
            this.months = months;
        }

        public int getYears() {
            return this.years;
        }

        public void setYears(int years) {
            this.years = years;
        }
    }
}
