/*
 * Holds one stored form value: id and type attributes, with the value itself as element text. The
 * Transient fields (formId, nodeId, key, action, control) carry runtime context and are neither
 * read nor written by Simple XML. Values are ordered by nodeId through compareTo.
 */
package alnevia.immo.office.vcl;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.Transient;

@Root(name="value")
public class mbFormValue implements Comparable<mbFormValue> {
    @Attribute(name="id", required=false)
    public String id;

    @Attribute(name="type", required=false)
    public String type;

    @Text(required=false)
    public String value;

    //Transients Objekt - wird nicht gespeichert
    @Transient
    public String formId;

    @Transient
    public String nodeId;

    @Transient
    public String key;

    @Transient
    public String action;

    @Transient
    public mbFormControl control;

    //Konstanten
    public static final String DATATYPE_KEY = "Key";
    public static final String DATATYPE_STRING = "String";
    public static final String DATATYPE_BOOLEAN = "Boolean";
    public static final String DATATYPE_INTEGER = "Integer";
    public static final String DATATYPE_DOUBLE = "Double";
    public static final String DATATYPE_DATE = "Date";
    public static final String DATATYPE_TIME = "Time";
    public static final String DATATYPE_CURRENCY = "Currency";
    public static final String DATATYPE_SIGNATURE = "Signature";
    public static final String DATATYPE_TOOLBAR = "Toolbar";
    public static final String DATATYPE_TABLE = "Table";
    public  static final  String DATATYPE_EVENT = "Event";

    public static final String ACTION_TYPE_INSERT = "Insert";
    public static final String ACTION_TYPE_UPDATE = "Update";
    public static final String ACTION_TYPE_DELETE = "Delete";

    private String getClassName() {
        String className = "";

        try {
            className = this.getClass().getSimpleName() + ".";
        } catch (Exception e) {
            mbApi.logException("mbFormValue.getClassName", e);
        }

        return className;
    }

    /**
     * Builds a multi-line text of node id, control id, type, action and value; string
     * concatenation prints a null field as "null".
     */
    public String getAttributes() {
        String attribute = "";

        try {
            attribute += "Node-ID: " + this.nodeId + "\n";
            attribute += "Control-ID: " + this.id + "\n";
            attribute += "Data-Type: " + this.type + "\n";
            attribute += "Action: " + this.action + "\n";
            attribute += "Value: " + this.value + "\n";
        } catch (Exception e) {
            mbApi.logException(getClassName() + "getAttributes", e);
        }

        return attribute;
    }

    /**
     * Compares nodeIds as strings, character by character. For example, "A2" against "A10" gives a
     * positive result because '2' is greater than '1'. If other is null, or either nodeId has no
     * content, the result is 0, so such a value counts as equal to every other value.
     */
    @Override
    public int compareTo(mbFormValue other) {
        int order = 0;

        try {
            if (null != other) {
                if (mbUtilis.hasContent(other.nodeId) && mbUtilis.hasContent(this.nodeId)) {
                    order = this.nodeId.compareTo(other.nodeId);
                }
            }
        } catch (Exception e) {
            mbApi.logException(getClassName() + "compareTo", e);
        }

        return order;
    }

    public String getValue(){return this.value;}
}
