/*
 * XML mapping for one backend job under root element job, with id and command as attributes and
 * three parameters plus a state as optional child elements. getAttributes builds a log text from
 * the id, the command and the parameters, and leaves state out.
 */
package alnevia.immo.office.config;

import alnevia.immo.office.api.mbApi;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "job")
public class mbBackendJob {
    @Attribute(required = false)
    public String id;
    @Attribute(required = false)
    public String command;
    @Element(required = false, data = false)
    public String param1;
    @Element(required = false, data = false)
    public String param2;
    @Element(required = false, data = false)
    public String param3;
    @Element(required = false, data = false)
    public String state;

    private String getClassName() {
        String sRet = "";

        try {
            sRet = this.getClass().getSimpleName() + ".";
        } catch (Exception e) {
            mbApi.logException("mbBackendJob.getClassName", e);
        }

        return sRet;
    }

    public String getAttributes() {
        String sRet = "";
        try {

            // Null fields print as the text null instead of failing, because string concatenation
            // converts them.
            sRet += "Id: " + id + "\n";
            sRet += "Command: " + command + "\n";
            sRet += "Param1: " + param1 + "\n";
            sRet += "Param2: " + param2 + "\n";
            sRet += "Param3: " + param3 + "\n";

        } catch (Exception e) {
            mbApi.logException(getClassName() + "getAttributes", e);
        }

        return sRet;
    }

}
