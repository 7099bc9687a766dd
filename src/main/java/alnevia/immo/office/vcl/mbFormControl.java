/*
 * One control of a form as mapped by Simple XML, with nested objects for caption, padding, font,
 * background and click and change handlers. The getters turn optional boxed fields into usable
 * values with defaults and range checks. They also convert width and caption width from dp to
 * pixels, where -1 and -2 stand for the match-parent and wrap-content layout constants. The
 * isEvent family compares the onClick event name, and some of these checks also require its
 * parameters. The transient modify flag tracks edits in memory only.
 */
package alnevia.immo.office.vcl;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.objects.mbDisplayMetrics;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name = "control")
public class mbFormControl {

    @Element(required = false, data = false)
    public String parent;

    @Element(required = false, data = false)
    public String type;

    @Element(required = false, data = false)
    public String name;

    @Element(required = false, data = false)
    public String id;

    /**
     * Width and height are treated as dp values, converted by getDpiSize below.
     */
    @Element(required = false, data = false)
    public Integer height;

    @Element(required = false, data = false)
    public Integer width;

    @Element(required = false, data = false)
    public mbFormControlPadding padding;

    @Element(required = false, data = false)
    public mbFormControlStyle font;

    @Element(required = false, data = false)
    public mbFormControlBackground background;

    @Element(required = false, data = false)
    public Boolean readonly;

    @Element(required = false, data = false)
    public Boolean visible;

    @Element(required = false, data = false)
    public Boolean mandatory;

    @Element(required = false, data = false)
    public Boolean shouldAddDashValue;

    @Element(required = false, data = false)
    public Integer lines;

    @Element(required = false, data = false)
    public Integer stars;

    @Element(required = false, data = false)
    public String value;

    @Element(required = false, data = false)
    public String values;

    @Element(required = false, data = false)
    public Integer maxLength;

    @Element(required = false, data = false)
    public Boolean allowIntegerOnly;

    @Element(required = false, data = false)
    public Integer position;

    @Element(required = false, data = false)
    public mbFormControlCaption caption;

    @Element(required = false, data = false)
    public String hint;

    @Element(required = false, data = false)
    public mbFormControlClick onClick;

    @Element(required = false, data = false)
    public mbFormControlOnChange onChange;

    @Element(required = false, data = false)
    public Integer autoCompleteCount;

    @Element(required = false, data = false)
    public String interval;

    @Element(required = false, data = false)
    public String align;

    @Element(required = false, data = false)
    public String groupName;

    @Element(required = false, data = false)
    public String image;

    @Element(required = false, data = false)
    public mbFormImageLocation location;

    @Element(required = false, data = false)
    public String regex;

    @Element(required = false, data = false)
    public String orientation;

    @Element(required = false, data = false)
    public String keyFormula;

    @Element(required = false, data = false)
    public String calcFormula;

    /**
     * Never written to XML; null is read as not modified by isModify.
     */
    @Transient
    public Boolean modify;



    private String getClassName() {

        String ret = "";

        try {

            ret = this.getClass().getSimpleName() + ".";

        } catch (Exception ex) {

            mbApi.logException("mbFormControl.getClassName", ex);
        }

        return ret;
    }

    /**
     * An unset flag counts as not modified.
     */
    public boolean isModify(){

        boolean ret = false;

        try {

            if(this.modify != null) {

                ret = this.modify;
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "isModify", ex);
        }

        return ret;
    }

    public void setModified(){

        try {

            this.modify = true;

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "setModified", ex);
        }
    }

    public void setNotModified(){

        try {

            this.modify = false;

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "setNotModified", ex);
        }
    }

    /**
     * True only when onClick exists and its event name is non-empty; every other event check
     * relies on this to keep the later onClick access from being null.
     */
    public boolean isEvent(){

        boolean ret = false;

        try {

            if(this.onClick != null) {

                if(mbUtilis.hasContent(this.onClick.event)) {

                    ret = true;
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "isEventSendForm", ex);
        }

        return ret;
    }

    /**
     * Compares eventName with onClick.event. When hasParam or hasParam2 is set, it also requires
     * onClick.param or onClick.secondParam to be non-empty. For example, ResetControlValues with
     * an empty param gives false.
     */
    public boolean isEventEx(String eventName, boolean hasParam, boolean hasParam2){

        boolean ret = false;

        try {

            if(this.isEvent()) {

                if(mbUtilis.isEqual(eventName, this.onClick.event)) {

                    // Required parameters must be filled
                    boolean param1ok = mbUtilis.hasContent(this.onClick.param);
                    boolean param2ok = mbUtilis.hasContent(this.onClick.secondParam);

                    // The ternary binds looser than &&, so this reads as cond1 ? false : (true &&
                    // cond2). A missing required first parameter gives false; otherwise the
                    // second-parameter check decides.
                    if((hasParam && !param1ok) ? false : true &&
                            ((hasParam2 && !param2ok) ? false : true)) {

                        ret = true;
                    }
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "isEventResetControlValues", ex);
        }

        return ret;
    }




    public boolean isEventCloseForm(){

        return this.isEventEx("CloseForm", false, false);
    }


    public boolean isEventClearFilters(){

        return this.isEventEx("ClearFilters", false, false);
    }

    public boolean isEventSaveTableRow(){

        return this.isEventEx("SaveTableRow", false, false);
    }

    public boolean isEventDeleteTableRow(){

        return this.isEventEx("DeleteTableRow", false, false);
    }

    public boolean isEventTakePicture(){

        return this.isEventEx("TakePicture", false, false);
    }

    public boolean isEventImportPictures(){

        return this.isEventEx("ImportPictures", false, false);
    }

    public boolean isEventShowAttachments(){

        return this.isEventEx("ShowAttachments", false, false);
    }


    /**
     * Requires a non-empty onClick.param.
     */
    public boolean isEventResetControlValues(){

        return this.isEventEx("ResetControlValues", true, false);
    }


    public boolean isEventAddTableRow(){

        return this.isEventEx("AddTableRow", false, false);
    }

    /**
     * Requires a non-empty onClick.param.
     */
    public boolean isEventCallPhoneNumber(){

        return this.isEventEx("CallPhoneNumber", true, false);
    }

    /**
     * Requires a non-empty onClick.param.
     */
    public boolean isEventOpenMail(){

        return this.isEventEx("OpenMail", true, false);
    }


    /**
     * Same result as isEventEx("ShowPanel", true, false): the event must match and onClick.param
     * must be non-empty.
     */
    public boolean isEventShowPanel(){

        boolean ret = false;

        try {

            if(this.isEvent()) {

                if(mbUtilis.hasContent(this.onClick.param)) {

                    if(mbUtilis.isEqual("ShowPanel", this.onClick.event)) {

                        ret = true;
                    }
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "isEventShowPanel", ex);
        }

        return ret;
    }


    public boolean isEventSendForm(){

        boolean ret = false;

        try {

            if(this.isEvent()) {

                if(mbUtilis.isEqual("SendForm", this.onClick.event)) {

                    ret = true;
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "isEventSendForm", ex);
        }

        return ret;
    }

    public boolean isEventCreateDocument(){

        boolean ret = false;

        try {

            if(this.isEvent()) {

                if(mbUtilis.isEqual("CreateDocument", this.onClick.event)) {

                    ret = true;
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "isEventCreateDocument", ex);
        }

        return ret;
    }


    public boolean isEventSelectDataSet(){

        boolean ret = false;

        try {

            if(this.isEvent()) {

                if(mbUtilis.isEqual("SelectDataSet", this.onClick.event)) {

                    ret = true;
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "isEventSelectDataSet", ex);
        }

        return ret;
    }

    /**
     * Returns secondParam only for a SelectDataSet event whose value is non-empty, otherwise null.
     * Unlike most getters here, this one has no try/catch.
     */
    public String getSelectedDataSetSecondOnClickParam(){

        String ret = null;

        if(this.isEventSelectDataSet() && this.onClick != null && onClick.secondParam != null
                && this.onClick.secondParam.length()>0) {

            ret = this.onClick.secondParam;
        }

        return ret;
    }

    /**
     * Same rule as the second parameter, applied to thirdParam.
     */
    public String getSelectedDataSetThirdOnClickParam(){

        String ret = null;

        if(this.isEventSelectDataSet() && this.onClick != null && onClick.thirdParam != null
                && this.onClick.thirdParam.length()>0) {

            ret = this.onClick.thirdParam;
        }

        return ret;
    }


    public boolean isEventShowForm(){

        boolean ret = false;

        try {

            if(this.isEvent()) {

                if(mbUtilis.isEqual("ShowForm", this.onClick.event)) {

                    ret = true;
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "isEventShowForm", ex);
        }

        return ret;
    }

    public boolean isEventOpenAttachment() {

        boolean ret = false;

        try {

            if(this.isEvent()) {

                if(mbUtilis.isEqual("OpenAttachment", this.onClick.event)) {

                    ret = true;
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "isEventOpenAttachment", ex);
        }

        return ret;
    }


    /**
     * Defaults to 1; only a caption orientation equal to "left" by mbUtilis.isEqual gives 0.
     */
    public int getCaptionOrientation() {

        int ret = 1;

        try {

            if(this.caption != null) {

                if(this.caption.orientation != null) {

                    if(mbUtilis.isEqual("left", this.caption.orientation)) {

                        ret = 0;//Horizontal
                    }
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getCaptionOrientation", ex);
        }

        return ret;
    }


    public boolean getReadOnly() {

        boolean ret = false;

        try {

            if(this.readonly != null) {

                ret = this.readonly;
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getReadOnly", ex);
        }

        return ret;
    }


    public boolean getAllowIntegerOnly() {

        boolean ret = false;

        try {

            if(this.allowIntegerOnly != null) {

                ret = this.allowIntegerOnly;
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getReadOnly", ex);
        }

        return ret;
    }

    /**
     * The inverse of getReadOnly, so a control without a readonly value is enabled.
     */
    public boolean getEnabled() {

        boolean ret = true;

        try {

            ret = !this.getReadOnly();

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getEnabled", ex);
        }

        return ret;
    }


    /**
     * An explicit hint is returned only when it is at most 255 characters long. A longer hint
     * gives null and does not fall back to the type defaults. Without a hint, the Time, Date,
     * TextboxCurrency and TextboxNumeric types get a fixed prompt, and every other type gets null.
     */
    public String getHint() {

        String ret = null;

        try {

            if(mbUtilis.hasContent(this.hint)) {

                if(this.hint.length()<=255) {

                    ret = this.hint;
                }
            }
            else{

                if(mbUtilis.hasContent(this.type)){

                    if(mbUtilis.isEqual(this.type, "Time")){

                        ret = "Uhrzeit auswählen";
                    }

                    if(mbUtilis.isEqual(this.type, "Date")){

                        ret = "Datum auswählen";
                    }

                    if(mbUtilis.isEqual(this.type, "TextboxCurrency")){

                        ret = "Betrag eingeben";
                    }

                    if(mbUtilis.isEqual(this.type, "TextboxNumeric")){

                        ret = "Wert eingeben";
                    }
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getHint", ex);
        }

        return ret;
    }

    /**
     * Converts a dp size to pixels. Values from 0 to 3000 are scaled. Without a context the scale
     * is display density / 160: for example, size 100 at density 320 gives round(100 * 2.0) = 200.
     * With a context, mbApi.dpToPx does the conversion. -1 and -2 become MATCH_PARENT and
     * WRAP_CONTENT. Null, other negative values, values above 3000, and a missing or non-positive
     * density all keep defaultValue.
     */
    private int getDpiSize(Integer size, int defaultValue, Context context) {

        int ret = defaultValue;

        try {

            if(size != null) {

                if(size >= 0 && size <=3000) {

                    if(context == null) {

                        mbDisplayMetrics dm = mbApi.getDisplayMetrics();

                        if(dm != null) {

                            Integer dpi = dm.getDensity();

                            if(dpi != null) {

                                if(dpi > 0) {

                                    // 160 is Android's baseline density, at which one dp is one
                                    // pixel.
                                    float scale = dpi / 160f;
                                    ret = Math.round(size * scale);
                                }
                            }
                        }
                    }
                    else{

                        ret = mbApi.dpToPx(size, context);
                    }
                }

                if(size == -1) {

                    ret = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                if(size == -2) {

                    ret = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getDpiSize", ex);
        }

        return ret;
    }

    private int getDpiSize(Integer size, int defaultValue) {

        return this.getDpiSize(size, defaultValue, null);
    }



    public int getWidth(int defaultValue) {

        return this.getWidth(defaultValue, null);
    }

    /**
     * Width is the only size that can be converted with a Context.
     */
    public int getWidth(int defaultValue, Context context) {

        int ret = defaultValue;

        try {

            ret = this.getDpiSize(this.width, defaultValue, context);

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getWidth", ex);
        }

        return ret;
    }


    /**
     * Only heights from 0 to 2999 are converted. Null, -1, -2 and larger values return
     * defaultValue unchanged, so a height never becomes MATCH_PARENT or WRAP_CONTENT.
     */
    public int getHeight(int defaultValue) {

        int ret = defaultValue;

        try {

            if(this.height != null) {

                if(this.height > -1 && this.height < 3000) {

                    ret = this.getDpiSize(this.height, defaultValue);
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getHeight", ex);
        }

        return ret;
    }


    /**
     * The caption width is converted without a Context and accepts -1 and -2 like width; with no
     * caption object, defaultValue is returned.
     */
    public int getCaptionWidth(int defaultValue) {

        int ret = defaultValue;

        try {

            if(this.caption != null) {

                ret = this.getDpiSize(this.caption.width, defaultValue);
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getCaptionWidth", ex);
        }

        return ret;
    }


    /**
     * Returns an empty string, never null, when there is no caption or caption text.
     */
    public String getCaption() {

        String ret = "";

        try {

            if(this.caption != null) {

                if(this.caption.text != null) {

                    ret = this.caption.text;
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getCaption", ex);
        }

        return ret;
    }


    /**
     * Visible unless the XML explicitly sets visible to false.
     */
    public Boolean isVisible() {

        Boolean ret = true;

        try {

            if(this.visible != null) {

                if(this.visible != null) {

                    ret = this.visible;
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "isVisible", ex);
        }

        return ret;
    }

    public int getAutocompleteCount() {// Not set (null) is treated like -1

        int ret = -1;

        if(this.autoCompleteCount != null) {

            ret = this.autoCompleteCount;
        }

        return ret;
    }

    /**
     * Returns Boolean false when the value is not set.
     */
    public Boolean getShouldAddDashValue() {

        Boolean ret = false;

        if(this.shouldAddDashValue != null) {

            ret = this.shouldAddDashValue;
        }

        return ret;
    }


    public boolean getMandatory() {

        boolean ret = false;

        try {

            if(this.mandatory != null) {

                ret = this.mandatory;
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getMandatory", ex);
        }

        return ret;
    }





    /**
     * Defaults to 6 stars unless the value is between 1 and 10; for example, 12 or 0 gives 6.
     */
    public int getStars() {

        int ret = 6;

        try {

            if(this.stars != null) {

                if(this.stars>=1 && this.stars<=10) {

                    ret = this.stars;
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getStars", ex);
        }

        return ret;
    }


    /**
     * Defaults to one line unless the value is between 1 and 20; for example, 25 gives 1.
     */
    public int getLines() {

        int ret = 1;

        try {

            if(this.lines != null) {

                if(this.lines > 0 && this.lines <= 20) {

                    ret = this.lines;
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getLines", ex);
        }

        return ret;
    }

    /**
     * A null or unrecognised align value gives Gravity.LEFT.
     */
    public int getAlign() {

        int ret = Gravity.LEFT;

        try {

            if(this.align != null) {

                if(mbUtilis.isEqual(this.align, "left")) {

                    ret = Gravity.LEFT;
                }

                if(mbUtilis.isEqual(this.align, "center")) {

                    ret = Gravity.CENTER;
                }

                if(mbUtilis.isEqual(this.align, "right")) {

                    ret = Gravity.RIGHT;
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getAlign", ex);
        }

        return ret;
    }


    /**
     * Null when there is no background or its color fails mbUtilis.isHtmlColor, so callers can
     * tell "no colour" apart from any real colour value.
     */
    public Integer getBackgroundColor() {

        Integer ret = null;

        try {

            if(this.background != null) {

                if(mbUtilis.isHtmlColor(this.background.color)) {

                    ret = mbUtilis.htmlColorToInteger(this.background.color);
                }
            }

        } catch (Exception ex) {

            mbApi.logException(this.getClassName() + "getBackgroundColor", ex);
        }

        return ret;
    }
}
