/*
 * Holds a filter name together with a count of matching data that starts at zero.
 */
package alnevia.immo.office.NEW.ui.form;

public class IMOFilter {

    public String filterName;
    public int amountOfDataMatchingFilter = 0;

    public IMOFilter(String filterName) {
        this.filterName = filterName;
    }
}
