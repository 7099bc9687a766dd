/*
 * Stores a key and an untyped value, with an optional id and a type tag. getString casts the
 * value, and getLong parses a String value into a Long. Both log failures and return null instead
 * of throwing.
 */
package alnevia.immo.office.objects;

import alnevia.immo.office.api.mbApi;

public class mbProperty {

    public enum PropertyType {
        BOOLEAN, INTEGER, DOUBLE, STRING, DATE
    }

    public String keyname;
    public Object value;
    public Integer id; // optional
    /**
     * Neither constructor sets type, so it stays null unless assigned directly.
     */
    public PropertyType type;

    public mbProperty() {
        // default Constructor
        try {
            this.keyname = "";
            this.value = null;
            this.id = null;
        } catch (Exception e) {
            mbApi.logException("mbProperty.constructor", e);
        }
    }

    public mbProperty(String keyname, Object value) {
        try {
            this.keyname = keyname;
            this.value = value;
            this.id = null;
        } catch (Exception e) {
            mbApi.logException("mbProperty.constructor", e);
        }
    }

    /**
     * A value that is not a String fails the cast, which is logged and gives null; a null value
     * also gives null, without a log entry.
     */
    public String getString() {

        String result = "";
        try {
            result = (String) this.value;
        } catch (Exception e) {
            mbApi.logException("mbProperty.getString", e);
            result = null;
        }
        return result;
    }

    /**
     * The value must be a String holding a decimal number: "42" gives 42. A non-String value, text
     * such as "4.2", or null is logged and gives null.
     */
    public Long getLong() {

        Long result = 0L;
        try {
            result = Long.valueOf((String) this.value);
        } catch (Exception e) {
            mbApi.logException("mbProperty.getLong", e);
            result = null;
        }
        return result;
    }

    /**
     * Builds three lines for id, keyname and value. String concatenation prints null fields as
     * "null", and value uses its own toString.
     */
    public String getAttributes() {

        String result = "";
        try {

            String id = "id: " + this.id + "\n";
            String keyname = "keyname: " + this.keyname + "\n";
            String value = "value: " + this.value + "\n";
            result = id + keyname + value;

        } catch (Exception e) {
            mbApi.logException("mbProperty.constructor", e);
        }
        return result;
    }

    public void printAttributes() {
        try {
            mbApi.logMessage("mbProperty.printAttributes", this.getAttributes());
        } catch (Exception e) {
            mbApi.logException("mbProperty.printAttributes", e);
        }
    }

}
