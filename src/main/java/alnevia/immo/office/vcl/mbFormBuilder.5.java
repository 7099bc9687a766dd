package alnevia.immo.office.vcl;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.flexbox.FlexboxLayout;
import java.util.ArrayList;
import java.util.Calendar;

import alnevia.immo.office.Helper.CheckboxInRowOnClickListener;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbTableCell;
import alnevia.immo.office.objects.mbTableRow;
import alnevia.immo.office.vcl.controls.mbCheckbox;
import alnevia.immo.office.vcl.controls.mbGroupBox;
import alnevia.immo.office.vcl.controls.mbIconList;
import alnevia.immo.office.vcl.controls.mbPaintbox;
import alnevia.immo.office.vcl.controls.mbScrollView;
import alnevia.immo.office.vcl.controls.mbScrollViewHorizontal;

/**
 * This class builds the Android views for form controls. Most create methods give each new view a
 * fresh id from newId() and attach it only to parent types they check for. They log exceptions and
 * return the result even if it was only partly built.
 */
public class mbFormBuilder
{

    private Activity activity;
    private ArrayList<View> buttonList;
    private ArrayList<CheckBox> checkBoxes;
    private ArrayList<RadioButton> radioButtons;
    private boolean isFormLocked;
    public mbIconList icons;

    public LinearLayout createToolbarButtonEx(ViewGroup parent, mbFormControl cc, View.OnClickListener l, boolean spaceAfter)
    {
        LinearLayout buttonPanel = null;
        try
        {
            if (parent != null)
            {
                if (parent instanceof LinearLayout)
                {
                    ((LinearLayout) parent).setGravity(Gravity.CENTER_VERTICAL);
                }
                buttonPanel = createPanel(parent, LinearLayout.HORIZONTAL);
                if (buttonPanel != null)
                {
                    boolean isPhone = mbApi.isPhone();

                    buttonPanel.setClickable(true);
                    buttonPanel.setOnClickListener(l);
                    buttonPanel.setTag(cc);
                    buttonPanel.setPadding(5, 5, 5, 5);

                    Integer dpi = mbApi.getDisplayMetrics().getDensity();
                    // The null check must come first. The == comparisons below unbox dpi and would
                    // throw on null.
                    if (isPhone && dpi != null)
                    {
                        if (dpi == DisplayMetrics.DENSITY_HIGH)
                            buttonPanel.setPadding(15, 15, 15, 15);
                        if (dpi == DisplayMetrics.DENSITY_XHIGH)
                            buttonPanel.setPadding(25, 25, 25, 25);
                        if (dpi == DisplayMetrics.DENSITY_XXHIGH)
                            buttonPanel.setPadding(30, 30, 30, 30);

                        // 640 is the value of DisplayMetrics.DENSITY_XXXHIGH. These padding values
                        // are raw pixels, not dp. Each density gets its own value, and densities
                        // not listed keep the 5-pixel padding set above.
                        if (dpi == 640)
                            buttonPanel.setPadding(50, 50, 50, 50);
                    }

                    setControlVisibility(buttonPanel, cc);

                    Integer color = cc.getBackgroundColor();
                    if (color != null)
                    {
                        int step = 25;
                        Integer color_darker = brightColor(color, step);
                        StateListDrawable d = getStateListDrawable(color, color_darker);
                        // Any resource background is cleared first. If no StateListDrawable can be
                        // built, the panel is left with no background rather than the default
                        // selector.
                        buttonPanel.setBackgroundResource(0);
                        if (d != null)
                        {
                            buttonPanel.setBackgroundDrawable(d);
                        }
                    }
                    else
                        buttonPanel.setBackgroundResource(R.drawable.control_toolbarbutton_selector);

                    if (cc.image != null)
                    {
                        if (mbUtilis.hasContent(cc.image))
                        {
                            ImageView img = createImage(buttonPanel, 0, Gravity.LEFT, 5);
                            if (icons != null)
                            {
                                // A placeholder icon is shown first, then the view is registered
                                // with icons under cc.image. If icons is null, the image view
                                // stays empty.
                                img.setImageBitmap(null);
                                img.setImageResource(R.drawable.icon_unknown);
                                icons.addIcon(cc.image, img);
                            }
                        }
                    }

                    TextView textView = createLabel(buttonPanel, cc.getCaption());
                    textView.setTextColor(Color.BLACK);
                    textView.setTypeface(textView.getTypeface(), 0);
                    textView.setTextSize(15);
                    textView.setPadding(8, 8, 8, 8);
                    textView.setGravity(Gravity.CENTER_VERTICAL);

                    // The panel only has LayoutParams once createPanel has attached it to a
                    // LinearLayout, RelativeLayout or FlexboxLayout parent. With any other parent
                    // type this is null, and the exception is logged with the button only half
                    // built.
                    ViewGroup.LayoutParams p_panel = buttonPanel.getLayoutParams();
                    p_panel.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    p_panel.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    buttonPanel.setLayoutParams(p_panel);

                    if (isPhone && !mbApi.isSevenOrEightInchDevice())
                    {
                        ViewGroup.LayoutParams p_textView = textView.getLayoutParams();
                        p_textView.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        textView.setLayoutParams(p_textView);
                    }

                    setTextStyleEx(textView, cc);

                    if (isFormLocked)
                    {
                        textView.setTextColor(0xFF808080);
                        buttonPanel.setEnabled(false);
                    }

                    // An explicit enabled value overrides the locked state set just above. A
                    // locked form with enabled == true ends up with black text and an enabled
                    // button.
                    Boolean enabled = cc.getEnabled();
                    if (enabled != null)
                    {
                        textView.setTextColor(Color.BLACK);
                        if (enabled)
                            textView.setTextColor(android.graphics.Color.BLACK);
                        else
                            textView.setTextColor(0xFF808080);
                        buttonPanel.setEnabled(enabled);
                    }

                    if (buttonList != null)
                        buttonList.add(buttonPanel);

                    // With MATCH_PARENT (-1) as the default, this test only skips values below -1.
                    // For example, WRAP_CONTENT (-2) leaves the panel at wrap size, while -1 or
                    // any pixel width is applied.
                    Integer width = cc.getWidth(LinearLayout.LayoutParams.MATCH_PARENT);
                    if (width >= LinearLayout.LayoutParams.MATCH_PARENT)
                        setControlWidth(buttonPanel, width);

                    // The separator goes into the parent, after the button, not inside it. On
                    // phones it is always added. On phones that are not 7 or 8 inch devices it
                    // becomes a transparent spacer whose height depends on density.
                    if (spaceAfter || isPhone)
                    {
                        TextView lblSpace = createLabel(parent, "");
                        lblSpace.setHeight(30);
                        lblSpace.setWidth(1);
                        lblSpace.setBackgroundColor(0xFFC0C0C0);
                        lblSpace.setPadding(5, 5, 5, 5);
                        if (isPhone && !mbApi.isSevenOrEightInchDevice())
                        {
                            if (dpi != null)
                            {
                                if (dpi == DisplayMetrics.DENSITY_HIGH)
                                    lblSpace.setHeight(25);
                                if (dpi == DisplayMetrics.DENSITY_XHIGH)
                                    lblSpace.setHeight(35);
                                if (dpi == DisplayMetrics.DENSITY_XXHIGH)
                                    lblSpace.setHeight(50);
                            }
                            lblSpace.setBackgroundColor(0);
                        }
                    }
                }
                
            }
        }
        catch (Exception e)
        {
            // getClassName() is prefixed so that logs show which builder method failed.
            mbApi.logException(getClassName() + "createToolbarButtonEx", e);
        }
        return buttonPanel;
    }

    public TabHost createTabHost(View parent)
    {
        TabHost th = null;
        try
        {
            if (parent != null)
            {
                View v = createLayout(R.layout.control_tabhost);
                th = (android.widget.TabHost) v.findViewById(R.id.tabcontrol);
                if (th != null)
                {
                    th.setId(newId());
                    // The TabHost is attached only to a LinearLayout parent. Otherwise it is
                    // returned detached.
                    if (parent instanceof LinearLayout)
                        ((LinearLayout) parent).addView(th);
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createTabHost", e);
        }
        return th;
    }

    public mbScrollView createPageScrollView(View parent)
    {
        mbScrollView result = new mbScrollView();
        try
        {
            if (parent != null)
            {
                View v = createLayout(R.layout.pages_scrollview);
                result.scrollview = (android.widget.ScrollView) v.findViewById(R.id.pageScrollView);
                result.scrollview.setId(newId());
                result.layer = (LinearLayout) v.findViewById(R.id.contentOfScrollView);
                result.layer.setId(newId());
                // The layer inside the page scroll view carries the parent's tag, so lookups by
                // tag reach the same control data.
                result.layer.setTag(parent.getTag());
                if (parent instanceof LinearLayout)
                    ((LinearLayout) parent).addView(v);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createScrollView", e);
        }
        return result;
    }

    public mbScrollView createScrollView(View parent)
    {
        mbScrollView result = new mbScrollView();
        try 
        {
            if (parent != null)
            {
                View v = createLayout(R.layout.control_scrollview);
                result.scrollview = (android.widget.ScrollView) v.findViewById(R.id.control_scrollview);
                result.scrollview.setId(newId());
                result.layer = (LinearLayout) v.findViewById(R.id.control_scrollview_layer);
                result.layer.setId(newId());
                if (parent instanceof LinearLayout)
                    ((LinearLayout) parent).addView(v);
                
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createScrollView", e);
        }
        return result;
    }

    public mbScrollViewHorizontal createScrollViewHorizontal(View parent)
    {
        mbScrollViewHorizontal result = new mbScrollViewHorizontal();
        try 
        {
            if (parent != null)
            {
                View v = createLayout(R.layout.control_scrollview_horizontal);
                result.scrollview = (android.widget.HorizontalScrollView) v.findViewById(R.id.control_scrollview_horizontal);
                result.scrollview.setId(newId());
                result.layer = (LinearLayout) v.findViewById(R.id.control_scrollview_layer);
                result.layer.setId(newId());
                if (parent instanceof LinearLayout)
                    ((LinearLayout) parent).addView(v);
                
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createScrollViewHorizontal", e);
        }
        return result;
    }

    public LinearLayout createPanel(View parent, int orientation)
    {
        LinearLayout panel = null;
        try
        {
            if (parent != null)
            {
                // activity must be set before any panel is built, since the inflater comes from
                // it. Inflating with a null root drops the root's layout_ attributes from the XML.
                LayoutInflater vi = LayoutInflater.from(activity);
                View v = vi.inflate(R.layout.form_linear_panel, null);
                panel = (LinearLayout) v.findViewById(R.id.standardLinearLayout);
                panel.setOrientation(orientation);
                panel.setId(newId());
                // The inflated root v is attached, but the LinearLayout found inside it is
                // returned. For any other parent type the panel is returned detached, and callers
                // that read its LayoutParams get null.
                if (parent instanceof LinearLayout)
                    ((LinearLayout) parent).addView(v);
                if (parent instanceof RelativeLayout)
                    ((RelativeLayout) parent).addView(v);
                if (parent instanceof FlexboxLayout)
                    ((FlexboxLayout) parent).addView(v);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createPanel", e);
        }
        return panel;
    }

    /**
     * This method has no try/catch and no null checks. A failed inflate or lookup throws to the
     * caller. Only LinearLayout and RelativeLayout parents get the panel attached.
     */
    public FlexboxLayout createFlexPanel(View parent, mbFormControl cc)
    {
        FlexboxLayout flexPanel = null;

        View v = createLayout(R.layout.new_form_flowpanel);
        flexPanel = (FlexboxLayout) v.findViewById(R.id.formControlFlowPanel);
        if (parent instanceof LinearLayout)
            ((LinearLayout) parent).addView(flexPanel);
        if (parent instanceof RelativeLayout)
            ((RelativeLayout) parent).addView(flexPanel);
        flexPanel.setTag(cc);
        return flexPanel;
    }

    public LinearLayout createPanelEx(View parent, mbFormControl cc)
    {
        LinearLayout panel = null;
        try
        {
            // 0 and 1 are LinearLayout.HORIZONTAL and VERTICAL. Any orientation other than
            // "vertical" gives a horizontal panel.
            int orientation = 0;
            if (cc.orientation != null && mbUtilis.isEqual(cc.orientation, "vertical"))
                orientation = 1;

            panel = createPanel(parent, orientation);
            if (panel != null)
            {
                panel.setTag(cc);

                setLayerBackground(panel, cc);
                setControlVisibility(panel, cc);

                int imageGravity = cc.getAlign();
                // For any alignment other than LEFT, the panel's LayoutParams are replaced with
                // MATCH_PARENT in both directions. The same gravity is applied to the panel's
                // place in its parent and to its own children. The width and height calls below
                // can still narrow this.
                if (imageGravity != Gravity.LEFT)
                {
                    LinearLayout.LayoutParams lp_panel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    lp_panel.gravity = imageGravity;
                    panel.setLayoutParams(lp_panel);
                    panel.setGravity(imageGravity);
                }

                // -2 is WRAP_CONTENT, used when no width is given. Height is touched only when
                // cc.height is present, so otherwise the MATCH_PARENT from the alignment step
                // stays.
                setControlWidth(panel, cc.getWidth(-2));
                if (cc.height != null)
                    setControlHeight(panel, cc.getHeight(-2));

                setControlPadding(panel, cc.padding);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createPanelEx", e);
        }
        return panel;
    }

    /**
     * There are two modes. A gradient background always gets a top-to-bottom GradientDrawable. A
     * plain colour gets a shape only when a border is given, and otherwise a flat colour. An empty
     * background colour leaves the layer unchanged.
     */
    private void setLayerBackground(LinearLayout layer, mbFormControl cc)
    {
        try
        {
            if (layer != null && cc.background != null)
            {
                if (cc.background.isGradient())
                {
                    mbFormControlGradient g = cc.background.gradient;
                    int startColor = mbUtilis.htmlColorToInteger(g.startColor);
                    int endColor = mbUtilis.htmlColorToInteger(g.endColor);

                    GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{startColor, endColor});

                    mbFormControlBorder b = cc.background.border;
                    if (b != null)
                    {
                        if (b.isRadius())
                            shape.setCornerRadius(b.radius);

                        if (b.color != null)
                        {
                            if (b.size != null)
                            {
                                // A stroke is drawn only for a size from 1 to 20 and a valid HTML
                                // colour. Anything else leaves the gradient without a border.
                                if (b.size > 0 && b.size <= 20)
                                {
                                    if (mbUtilis.isHtmlColor(b.color))
                                        shape.setStroke(b.size, mbUtilis.htmlColorToInteger(b.color));
                                }
                            }
                        }
                    }

                    layer.setBackgroundDrawable(shape);
                }
                else
                {
                    String bgColor = cc.background.color;
                    if (mbUtilis.hasContent(bgColor))
                    {
                        mbFormControlBorder b = cc.background.border;
                        if (b != null)
                        {
                            int size = 0;
                            int color = 0;
                            int stroke = 0;

                            if (b.isBorderSize())
                                size = b.size;

                            if (mbUtilis.isHtmlColor(bgColor))
                                color = mbUtilis.htmlColorToInteger(bgColor);

                            if (mbUtilis.isHtmlColor(b.color))
                                stroke = mbUtilis.htmlColorToInteger(b.color);

                            // Giving the same colour twice makes a solid fill that can still take
                            // a stroke and a corner radius. setBackgroundColor cannot do that.
                            // Colours that are not valid HTML colours stay 0, i.e. fully
                            // transparent, and a size of 0 draws no stroke.
                            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                    new int[]{color, color});
                            shape.setStroke(size, stroke);
                            if (b.isRadius())
                                shape.setCornerRadius(b.radius);
                            layer.setBackgroundDrawable(shape);
                        }
                        else
                        {
                            if (mbUtilis.isHtmlColor(bgColor))
                                layer.setBackgroundColor(mbUtilis.htmlColorToInteger(bgColor));
                        }
                    }
                }

            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "setLayerBackground", e);
        }
    }

    public android.widget.RadioButton createRadioButton(ViewGroup layer, String content, boolean checked)
    {
        RadioButton rbutton = null;
        try
        {
            if (layer != null)
            {
                View v = createLayout(R.layout.control_radiobutton);
                if (v != null)
                {
                    rbutton = (RadioButton) v.findViewById(R.id.control_radiobutton);
                    rbutton.setText(content);
                    rbutton.setChecked(checked);
                    rbutton.setVisibility(View.VISIBLE);
                    rbutton.setId(newId());

                    if (isNativeTheme())
                        rbutton.setButtonDrawable(R.drawable.native_hl_radiobutton);

                    layer.addView(v);
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createRadioButton", e);
        }
        return rbutton;
    }

    public android.widget.RadioButton createRadioButtonEx(ViewGroup parent, mbFormControl cc)
    {
        RadioButton rbutton = null;
        try
        {
            boolean isChecked = false;

            String text = cc.getCaption();
            rbutton = createRadioButton(parent, text, isChecked);
            if (rbutton != null)
            {
                // radioButtons must be initialised before this is called. There is no null check,
                // and a throw here leaves the button without tag or state.
                radioButtons.add(rbutton);

                if (cc.value != null)
                {
                    // The button starts checked only when the stored form value for this control
                    // id equals cc.value. For example, with stored "2", only the button whose
                    // value is "2" is checked.
                    String buffer = getFormValueByControlId(cc.id);
                    if (buffer != null)
                    {
                        if (mbUtilis.isEqual(buffer, cc.value))
                            isChecked = true;
                    }

                }

                rbutton.setTag(cc);
                rbutton.setChecked(isChecked);
                // getEnabled() is unboxed here, so it must not return null for radio buttons. The
                // toolbar button code treats null as "not given".
                rbutton.setEnabled(cc.getEnabled());

                rbutton.setWidth(cc.getWidth(LinearLayout.LayoutParams.WRAP_CONTENT));

                setTextStyleEx(rbutton, cc);
                setControlVisibility(rbutton, cc);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createRadioButtonEx", e);
        }
        return rbutton;
    }

    public mbCheckbox createCheckbox(ViewGroup parent, String content, boolean checked, mbTableRow row, mbTableCell cell, boolean setOnClickListener)
    {
        // The returned holder is never null. When parent is null, its layer and checkbox stay
        // null, so callers must check them.
        mbCheckbox mbCb = new mbCheckbox();
        try 
        {
            if (parent != null)
            {
                mbCb.layer = createPanel(parent, LinearLayout.VERTICAL);
                mbCb.layer.setId(newId());

                mbCb.checkbox = new CheckBox(activity);
                mbCb.checkbox.setText(content);
                mbCb.checkbox.setChecked(checked);
                mbCb.checkbox.setVisibility(View.VISIBLE);
                mbCb.checkbox.setId(newId());

                mbCb.checkbox.setTextColor(Color.BLACK);

                mbCb.row = row;
                mbCb.cell = cell;

                if (row != null)
                {
                    // The row click listener is attached only when a row is given and the flag is
                    // set. The overload without the flag passes true.
                    if (setOnClickListener)
                    {
                        CheckboxInRowOnClickListener click = new CheckboxInRowOnClickListener();
                        click.row = row;
                        click.cell = cell;
                        mbCb.checkbox.setOnClickListener(click);
                    }
                }

                if (isNativeTheme())
                    mbCb.checkbox.setButtonDrawable(R.drawable.native_hl_checkbox);
                else
                    mbCb.checkbox.setButtonDrawable(R.drawable.control_checkbox_selector);

                mbCb.layer.addView(mbCb.checkbox);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createCheckbox", e);
        }
        return mbCb;
    }

    public mbCheckbox createCheckbox(ViewGroup parent, String content, boolean checked, mbTableRow row, mbTableCell cell)
    {
        return createCheckbox(parent, content, checked, row, cell, true);
    }

    public mbCheckbox createCheckbox(ViewGroup parent, String content, boolean checked)
    {
        return createCheckbox(parent, content, checked, null, null);
    }

    public mbCheckbox createCheckboxEx(ViewGroup parent, mbFormControl cc)
    {
        mbCheckbox mbCb = null;
        try 
        {
            boolean isChecked = false;
            String text = cc.getCaption();
            // The checkbox is created unchecked. Its real state comes from setControlValue further
            // down.
            mbCb = createCheckbox(parent, text, isChecked);
            if (mbCb != null && mbCb.checkbox != null)
            {
                mbCb.checkbox.setTag(cc);
                if (cc.value != null)
                {
                    // A value of "true", in any case, marks the control modified as soon as it is
                    // built.
                    if (cc.value.equalsIgnoreCase("true"))
                       cc.setModified();
                }
                
                mbCb.checkbox.setEnabled(cc.getEnabled());

                // -10 marks "no width given"
                int width = cc.getWidth(-10);
                if (width != -10)
                     setControlWidth(mbCb.checkbox, width);
                
                // This adds 1 pixel of extra line spacing and multiplies the line height by 1.2.
                mbCb.checkbox.setLineSpacing(1, 1.2f);
                
                setControlValue(mbCb.checkbox, cc);
                setControlVisibility(mbCb.layer, cc);

                if (cc.align != null)
                {
                    int align = cc.getAlign();
                    mbCb.checkbox.setGravity(align);
                }

                setLayerBackground(mbCb.layer, cc);
                setTextStyleEx(mbCb.checkbox, cc);
                
                // Padding is applied only for type "CheckBox". Group boxes built on this method
                // get their padding from createPanelEx instead.
                if (mbUtilis.isEqual(cc.type, "CheckBox"))
                    setControlPadding(mbCb.layer, cc.padding);
                
                
                // Checkboxes with a show-panel event share the checkBoxClick listener and are
                // tracked in checkBoxes. All others only mark themselves modified when clicked.
                if (cc.isEventShowPanel()) 
                {
                    if (checkBoxes != null)
                        checkBoxes.add(mbCb.checkbox);
                    mbCb.checkbox.setOnClickListener(checkBoxClick);
                    
                } 
                else 
                {
                    mbCb.checkbox.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            setControlModified(v);
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createCheckboxEx", e);
        }
        return mbCb;
    }

    public mbGroupBox createGroupBoxEx(ViewGroup parent, mbFormControl cc)
    {
        mbGroupBox group = new mbGroupBox();
        try 
        {
            if (parent != null)
            {
                // This changes the caller's control definition. The same cc then drives both the
                // vertical panel and the checkbox, so both get its background, tag and visibility.
                cc.orientation = "vertical";
                group.layer = createPanelEx(parent, cc);
                group.cb = createCheckboxEx(group.layer, cc);

                if (group.cb != null)
                {
                    // The white arrow is the default. An image name other than "arrow_white" or
                    // "arrow_gray" keeps it.
                    int layoutId = R.layout.control_checkbox_selector_arrow_white;

                    if (mbUtilis.hasContent(cc.image))
                    {
                        if (mbUtilis.isEqual(cc.image, "arrow_white"))
                            layoutId = R.layout.control_checkbox_selector_arrow_white;
                        if (mbUtilis.isEqual(cc.image, "arrow_gray"))
                            layoutId = R.layout.control_checkbox_selector_arrow_gray;
                    }

                    if (group.cb.checkbox != null)
                    {
                        // The title becomes "hint - caption" only when both parts have content.
                        // Otherwise the caption set earlier stays.
                        if (mbUtilis.hasContent(cc.hint) && mbUtilis.hasContent(cc.getCaption()))
                        {
                            String title = cc.hint + " - " + cc.getCaption();
                            group.cb.checkbox.setText(title);
                        }
                        group.cb.checkbox.setButtonDrawable(layoutId);
                    }
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createGroupBoxEx", e);
        }
        return group;
    }


    public TimePicker createTimePicker(LinearLayout parent)
    {
        TimePicker picker = null;
        try
        {
            if (parent != null)
            {
                // The picker starts at the current local time, shown in 24-hour format.
                final Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);

                View v = createLayout(R.layout.control_timepicker);
                if (v != null)
                {
                    picker = (TimePicker) v.findViewById(R.id.control_timepicker);
                    picker.setVisibility(View.VISIBLE);
                    picker.setId(newId());
                    picker.setIs24HourView(true);

                    picker.setCurrentHour(hour);
                    picker.setCurrentMinute(minute);

                    // Here the picker itself is added to the parent, while createTrackbar adds the
                    // inflated root.
                    parent.addView(picker);
                }
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createTimePicker", e);
        }
        return picker;
    }

    public android.widget.SeekBar createTrackbar(LinearLayout parent)
    {
        android.widget.SeekBar track = null;
        try 
        {
            if (parent != null)
            {
                View v = createLayout(R.layout.control_trackbar);
                track = (SeekBar) v.findViewById(R.id.control_trackbar);
                track.setVisibility(View.VISIBLE);
                track.setId(newId());

                parent.addView(v);
            }
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createTrackbar", e);
        }
        return track;
    }
    
    public mbPaintbox createSignature(ViewGroup parent, String caption)
    {
        mbPaintbox pb = null;
        try
        {
            // The paintbox is built on mbApp.getActiveView(), not on this builder's activity. If
            // parent is null, createPanel returns null and the addView below throws. The paintbox
            // is then returned without a parent.
            pb = new mbPaintbox(mbApp.getActiveView(), null);
            pb.setId(newId());
            pb.setCaption(caption);
            
            LinearLayout layer = createPanel(parent, LinearLayout.HORIZONTAL);
            layer.addView(pb);            
            
            // The layer's tag holds the paintbox, so the layer can be used to find it again.
            layer.setTag(pb);
        }
        catch (Exception e)
        {
            mbApi.logException(getClassName() + "createSignature", e);
        }
        return pb;
    }
}
