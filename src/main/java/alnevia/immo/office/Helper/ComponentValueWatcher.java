/*
 * Passes text changes on to computed fields. When an observed mbTextbox notifies, its current text
 * goes first to every registered MBCalculator and then to every FormulaFiller. Both lists start
 * empty and are public, so the owner must fill them before changes arrive. Notifications from
 * other Observable types are ignored.
 */
package alnevia.immo.office.Helper;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import alnevia.immo.office.vcl.controls.mbTextbox;

/**
 * Observes mbTextbox instances and passes each new text to every calculator and formula filler,
 * keyed by the control's name.
 */
public class ComponentValueWatcher implements Observer {

    public ArrayList<MBCalculator> calculators;
    public ArrayList<FormulaFiller> formulaFillers;

    public ComponentValueWatcher() {
        this.calculators = new ArrayList<MBCalculator>();
        this.formulaFillers = new ArrayList<FormulaFiller>();
    }

    @Override
    public void update(Observable o, Object arg) {
        if(o instanceof mbTextbox) {
            mbTextbox box = (mbTextbox)o;
            // A box with no formControl has no name to use as the key, so its change is dropped.
            if(box.formControl != null) {
                String text = box.textbox.getText().toString();
                for(MBCalculator calculator : this.calculators) {
                    calculator.updateValueOfObjectWithKey(text, box.formControl.name);
                }
                for(FormulaFiller formulaFiller : this.formulaFillers) {
                    formulaFiller.updateValue(text, box.formControl.name);
                }
            }
        }
    }
}
