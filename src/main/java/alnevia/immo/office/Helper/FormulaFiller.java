package alnevia.immo.office.Helper;

import java.util.ArrayList;
import java.util.HashMap;

import alnevia.immo.office.vcl.controls.mbTextbox;

/**
 * Builds the target's text from a formula of bracketed keys. Example: "[a]/[b]" gives the
 * components a, "/" and b. With only a=1 set, the text is "1--", because components without a
 * value show as "-".
 */
public class FormulaFiller {

    private String formula;
    private ArrayList<String> formulaComponents;
    private HashMap<String,String> formulaComponentValues;

    public mbTextbox targetComponent;

    public FormulaFiller(String formula, mbTextbox target) {
        this.formulaComponents = new ArrayList<String>();
        this.formulaComponentValues = new HashMap<String,String>();

        this.formula = formula;
        this.targetComponent = target;

        deconstructCalculationFormula();
    }

    public String getCurrentValue() {
        String result = "";

        // Components are joined in formula order, with no separators added.
        for(String formulaComponent : this.formulaComponents) {
            String componentValue = this.formulaComponentValues.get(formulaComponent);
            if(componentValue != null) {
                result += componentValue;
            } else {
                result += "-";
            }
        }

        return result;
    }

    /**
     * Stores the value only for keys that appear in the formula. The target text is rewritten
     * only when it differs, so the target's own change does not come back here without end.
     */
    public void updateValue(String value, String keyIdentifier) {

        if(this.formulaComponents.contains(keyIdentifier) == true) {
            this.formulaComponentValues.put(keyIdentifier, value);
        }

        if(this.targetComponent != null) {
            String oldValue = this.targetComponent.textbox.getText().toString();
            String newValue = getCurrentValue();
            if(!oldValue.equals(newValue)) {
                this.targetComponent.textbox.setText(newValue);
            }
        }
    }

    /**
     * Text before the first '[' and after the last ']' is dropped. A nested '[' or a ']' without
     * an opening bracket stops parsing and keeps the components found so far. "[]" yields an empty
     * key.
     */
    private void deconstructCalculationFormula() {
        if(this.formula != null && this.formula.length() > 0 && this.formula.equalsIgnoreCase("") == false) {

            int openBracketIndex = -1;
            int formulaComponentStart = -1;

            for(int i = 0; i< formula.length(); i++) {
                char c = formula.charAt(i);

                if(c == '[') {
                    //Wenn wir in einer Komponente sind, dann ist das ein Fehler
                    if(openBracketIndex != -1) {
                        return;
                    }

                    if(formulaComponentStart != -1) {
                        String newComponent = formula.substring(formulaComponentStart, i);
                        this.formulaComponents.add(newComponent);
                        formulaComponentStart = -1;
                    }

                    //Wir markieren die aktuelle Position der öffnenden Klammer
                    openBracketIndex = i;
                }  else if(c == ']') {

                    if(openBracketIndex == -1) {
                        return;
                    }

                    String newComponent = formula.substring(openBracketIndex + 1, i);

                    this.formulaComponents.add(newComponent);

                    //wir setzen unsere öffnende klammer wieder zurück
                    openBracketIndex = -1;

                    //Als nächstes starten wir an die Stelle des schliessenden Zeichens
                    formulaComponentStart = i + 1;
                }
            }
        }
    }
}
