/*
 * Holds four Android listeners (button click, date touch, home click and table click) so that code
 * can register them once and fetch them later. Each setter ignores null, so a stored listener can
 * be replaced but never cleared. Each getter returns null until its setter receives a non-null
 * value. Failures are logged through mbApi, with the class name as the prefix of the log tag.
 */
package alnevia.immo.office.vcl;

import android.view.View;

import alnevia.immo.office.api.mbApi;

/**
 * Diese Klasse stellt die Ereignis-Handler für die Bedienelemente zur Verfügung
 */
public class mbFormControlEvents {
    private View.OnClickListener buttonClick;
    private View.OnTouchListener dateTouch;
    private View.OnClickListener homeClick;
    private View.OnClickListener tableClick;

    /**
     * Builds the "SimpleName." prefix for log tags, e.g. "mbFormControlEvents." followed by
     * "setButtonClick". It returns an empty string if the lookup throws.
     */
    private String getClassName() {
        String className = "";

        try {
            className = this.getClass().getSimpleName() + ".";
        } catch (Exception e) {
            mbApi.logException("mbFormControlEvents.getClassName", e);
        }

        return className;
    }

    public View.OnTouchListener getDateTouch() {
        return this.dateTouch;
    }

    public void setDateTouch(View.OnTouchListener value) {
        try {
            // A null argument is ignored and the previous listener stays in place; the other three
            // setters work the same way.
            if (null != value) {
                this.dateTouch = value;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setDateTouch", e);
        }
    }

    public View.OnClickListener getButtonClick() {
        return this.buttonClick;
    }

    public void setButtonClick(View.OnClickListener value) {
        try {
            if (null != value) {
                this.buttonClick = value;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setButtonClick", e);
        }
    }

    public View.OnClickListener getHomeClick() {
        return this.homeClick;
    }

    public void setHomeClick(View.OnClickListener value) {
        try {
            if (null != value) {
                this.homeClick = value;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setHomeClick", e);
        }
    }

    public View.OnClickListener getTableClick() {
        return this.tableClick;
    }

    public void setTableClick(View.OnClickListener value) {
        try {
            if (null != value) {
                this.tableClick = value;
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "setTableClick", e);
        }
    }
}
