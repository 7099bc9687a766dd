package alnevia.immo.office.objects;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.core.Persister;

/**
 * Options of a SendForm/CreateDocument button, read from its second parameter with Simple XML,
 * e.g. <SendFormOptions><ShowCommentDialog>true</ShowCommentDialog></SendFormOptions>. Every
 * element is optional, so an option the parameter leaves out stays null and the caller applies its
 * default.
 */
@Root(name = "SendFormOptions")
public class mbSendFormOptions
{
    @Element(required = false)
    public Boolean CommentMandatory;
    @Element(required = false)
    public Boolean ShowCommentDialog;
    @Element(required = false)
    public Boolean SetFormReadOnly;
    @Element(required = false)
    public Boolean StartSynchronize;
    @Element(required = false)
    public Boolean ConfirmBeforeExecute;
    @Element(required = false, data = false)
    public String ConfirmBeforeExecuteText;
    @Element(required = false)
    public Boolean shouldIgnoreMandatoryItems;

    /**
     * The user's comment from the send dialog; never read from XML.
     */
    @Transient
    public String comment;

    /**
     * Never null: an empty or unreadable parameter gives options with every field null. The read
     * is non-strict, so unknown elements are ignored.
     */
    public static mbSendFormOptions loadFromString(String xml)
    {
        mbSendFormOptions result = null;
        try
        {
            if (mbUtilis.hasContent(xml))
            {
                result = new Persister().read(mbSendFormOptions.class, xml, false);
            }
        } catch (Exception e)
        {
            mbApi.logException("mbSendFormOptions.loadFromString", e);
        }

        if (result == null)
        {
            result = new mbSendFormOptions();
        }
        return result;
    }
}
