/*
 * Holds one table cell as a td element that both XStream and Simple XML can map. XStream writes
 * id, key, type and filterListName as attributes and value as the element text. Simple XML also
 * carries the layout fields. The getters turn the raw attribute strings into values the grid can
 * use; each catches and logs any exception and falls back to its default.
 */
package alnevia.immo.office.objects;

import com.thoughtworks.xstream.annotations.XStreamAliasType;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.Transient;

/**
 * ToAttributedValueConverter maps value to the element text and the other serialized fields to
 * attributes. Fields marked XStreamOmitField are left out of XStream output but are still read and
 * written as attributes by Simple XML.
 */
@XStreamAliasType("td")
@XStreamConverter(value = ToAttributedValueConverter.class, strings = { "value" })
@Root(name = "td")
public class mbTableCell {

    // Public Attributes
    @XStreamAsAttribute
    @Attribute(required = false)
    public String id;
    @XStreamAsAttribute
    @Attribute(required = false)
    public String key;
    @Attribute(required = false)
    public String type;
    @Attribute(required = false)
    public String filterListName;
    // Read only by getCellAlignment, where only center and right change the default.
    @XStreamOmitField
    @Attribute(required = false)
    public String align;                                // left, center, right
    // getCellWidth ignores this value when it is null or outside 20 to 3000.
    @XStreamOmitField
    @Attribute(required = false)
    public Integer size;
    // Null counts as visible; see isVisible.
    @XStreamOmitField
    @Attribute(required = false)
    public Boolean visible;
    @XStreamOmitField
    @Attribute(required = false)
    public String calcFormula;
    @XStreamOmitField
    @Attribute(required = false)
    public String filter;
    @Text(required = false)
    public String value;

    // Private Attributes
    @Transient
    @XStreamOmitField
    private Integer sortDirection;

    // Constants
    public static final int CELL_ALIGN_LEFT = 1;
    public static final int CELL_ALIGN_CENTER = 2;
    public static final int CELL_ALIGN_RIGHT = 3;
    public static int ORDER_ASC = 0;
    public static int ORDER_DESC = 1;

    private String getClassName() {
        String res = "";
        try {
            res = this.getClass().getSimpleName() + ".";
        } catch (Exception ex) {
            mbApi.logException("mbTableCell.getClassName", ex);
        }
        return res;
    }

    
    // Maps align to a CELL_ALIGN constant: "center" gives 2 and "right" gives 3. Null, empty,
    // "left" or any other text keeps 1.
    public int getCellAlignment() {
        int res = CELL_ALIGN_LEFT;

        try {
            if (mbUtilis.hasContent(this.align)) {
                if (mbUtilis.isEqual("center", this.align)) {
                    res = CELL_ALIGN_CENTER;
                } else if (mbUtilis.isEqual("right", this.align)) {
                    res = CELL_ALIGN_RIGHT;
                }
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getCellAlignment", ex);
        }
        return res;
    }

    // Returns size only when it lies in 20..3000 inclusive, otherwise the default of 130. For
    // example, size 250 gives 250, while 10, 3001 or null give 130.
    public int getCellWidth() {
        int res = getDefaultCellWidth();

        try {
            if (this.size != null && this.size >= 20 && this.size <= 3000) {
                res = this.size;
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getCellWidth", ex);
        }
        return res;
    }

    // A missing visible attribute means visible, so only an explicit false hides the column.
    public Boolean isVisible() {
        Boolean res = true;
        try {
            if (this.visible != null) {
                res = this.visible;
            }
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "isVisible", ex);
        }
        return res;
    }

    // Formats value according to type through mbUtilis.getFormattedValue. Returns an empty string
    // if that call throws.
    public String getCaption() {
        String res = "";
        try {
            res = mbUtilis.getFormattedValue(this.value, this.type);
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getCaption", ex);
        }
        return res;
    }

    public int getColumnType() {
        return mbUtilis.getColumnType(this.type);
    }

    // Null clears the direction, which is what mbTableRow.clearSortDirections does for every cell.
    public void setSortDirection(Integer direction) {
        try {
            this.sortDirection = direction;
        } catch (Exception ex) {
            mbApi.logException(getClassName() + "setSortDirection", ex);
        }
    }
    
    public Integer getSortDirection() {
        return this.sortDirection;
    }


    // Builds a multi-line debug text of id, type, value and size, where absent fields print as
    // null. The text ends with a blank line.
    public String getAttributes() {
        String res = "";

        try {
            res = "Id: " + this.id + "\n";
            res += "Type: " + this.type + "\n";
            res += "Value: " + this.value + "\n";
            res += "Size: " + this.size + "\n";
            res += "\n";

        } catch (Exception ex) {
            mbApi.logException(getClassName() + "getAttributes", ex);
        }

        return res;
    }

    // Fallback width that getCellWidth uses when size is missing or out of range.
    public static int getDefaultCellWidth() {
        return 130;
    }

}
