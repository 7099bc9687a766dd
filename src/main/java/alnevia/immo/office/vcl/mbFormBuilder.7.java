package alnevia.immo.office.vcl;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.DigitsKeyListener;
import android.text.style.TextAppearanceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import alnevia.immo.office.Helper.MBCalculator;
import alnevia.immo.office.NEW.ApplicationManager;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.ClearFocusEditText;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbKeyValue;
import alnevia.immo.office.objects.mbKeyValueList;
import alnevia.immo.office.vcl.controls.mbHeadline;
import alnevia.immo.office.vcl.controls.mbKeyValueBox;
import alnevia.immo.office.vcl.controls.mbTextbox;

/**
 * Builds form controls into view groups from mbFormControl definitions. Every create method
 * catches and logs its own exceptions, returning null or a partly filled object instead of
 * throwing.
 */
public class mbFormBuilder {
	private mbForm pForm;
	
	private Activity activity;
	
	public ArrayList<View> keyValueBoxes;
	
	private File objectDir;
		
	public Button createButtonEx(ViewGroup aViewGroup, mbFormControl mbformControl) {
		Button btn = null;
		
		try {		
			// Buttons never show an empty caption; "Unbenannt" is used instead.
			String captionText = mbformControl.getCaption();
			if (!mbUtilis.hasContent(captionText)) {
				captionText = "Unbenannt";
			}			
			
			btn = createButton(aViewGroup, captionText);
			if (btn != null) {
				btn.setTag(mbformControl);				
				setControlVisibility(btn, mbformControl);
				
				/**
				 * Individuelles Design
				 */
				if (mbformControl.background != null) {
					mbFormControlGradient gradient = mbformControl.background.gradient;
					mbFormControlBorder border = mbformControl.background.border;
					
					if (gradient != null) {
						if (mbUtilis.isHtmlColor(gradient.startColor) && mbUtilis.isHtmlColor(gradient.endColor)) {
							int startColorValue = mbUtilis.htmlColorToInteger(gradient.startColor);
							int endColorValue = mbUtilis.htmlColorToInteger(gradient.endColor);

							StateListDrawable stateListDrawable = new StateListDrawable();						
							GradientDrawable gradientDrawableNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColorValue, endColorValue});
							GradientDrawable gradientDrawablePressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{endColorValue, startColorValue});

							// A corner radius of 6 is used unless the border defines its own
							// radius.
							int borderRadius = 6;

							if (border != null) {
								if (border.isRadius()) {
	                                borderRadius = border.radius;
	                            }

								/**
								 * Hat die Button einen Rahmen?
								 */
								if (border.isBorderSize() && mbUtilis.isHtmlColor(border.color)) {
									int borderColorValue = mbUtilis.htmlColorToInteger(border.color);

									gradientDrawableNormal.setStroke(border.size, borderColorValue);
									gradientDrawablePressed.setStroke(border.size, borderColorValue);
								}
							}
            
							gradientDrawableNormal.setCornerRadius(borderRadius);
							gradientDrawablePressed.setCornerRadius(borderRadius);
								
							// The unpressed state gets the normal gradient. The pressed state gets
							// the reversed gradient, so the button visually inverts while pressed.
							stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, gradientDrawableNormal);
							stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawablePressed);
								
							btn.setBackgroundDrawable(stateListDrawable);													
						}
					}
				}
				
				/**
				 * Schriftart
				 */
				if (mbformControl.font != null) {
					setTextStyle(btn, mbformControl.font);
				}
				
				/**
				 * Abmessungen
				 */
				int iWidth = mbformControl.getWidth(-10);
				if (iWidth != -10) {
					btn.setWidth(iWidth);
				}
				
				setControlPadding(btn, mbformControl.padding);
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "createButtonEx", e);
		}
		
		return btn;
	}
	
	public mbHeadline createHeadline(ViewGroup aViewGroup, String s1, boolean isDeleteButton) {
		mbHeadline headline = null;
		
		if (aViewGroup != null) {
			try {
				headline = new mbHeadline();
				
				View view = null;
				
				if (isDeleteButton) {
					view = createLayout(R.layout.control_headline_with_delete_button);
				} else {
					view = createLayout(R.layout.control_headline);
				}
				
				view.setTag(0);
				
				headline.layer = (LinearLayout) view.findViewById(R.id.control_headline_panel);
				if (headline.layer != null) {
					mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
					
					if (metrics != null) {
						// Only the bottom padding is replaced; the other sides keep the layout's
						// values.
						headline.layer.setPadding(headline.layer.getPaddingLeft(), headline.layer.getPaddingTop(), headline.layer.getPaddingRight(), pixelToDot(20, metrics));
					}
				}
				
				headline.caption = (TextView) view.findViewById(R.id.control_headline_caption);
				if (headline.caption != null) {
					headline.caption.setText(s1);				
					headline.caption.setId(newId());
					
					// An empty caption is hidden, but the headline (panel and line) is still
					// added.
					if (!mbUtilis.hasContent(s1)) {
						headline.caption.setVisibility(View.GONE);
					}
				}
								
				headline.line = (TextView) view.findViewById(R.id.control_group_line);				
				aViewGroup.addView(view);			
			} catch (Exception e) {
				mbApi.logException(getClassName() + "createHeadline", e);
			}
		}
		
		return headline;		
	}
	
	public mbHeadline createHeadline(ViewGroup aViewGroup, String s) {
		return this.createHeadline(aViewGroup, s, false);
	}
	
	public mbHeadline createHeadlineEx(ViewGroup viewGroup, mbFormControl mbformControl) {
		mbHeadline headline = null;
		
		try {
			String captionText = mbformControl.getCaption();
			
			headline = this.createHeadline(viewGroup, captionText);
			
			if (headline != null) {
				setControlVisibility(headline.layer, mbformControl);
				setControlPadding(headline.layer, mbformControl.padding);
				
				if (headline.caption != null) {
					setTextStyleEx(headline.caption, mbformControl);
					
					// A stored form value takes precedence over the configured caption.
					String captionValue = getFormValueByControlId(mbformControl.id);
					
					if (mbUtilis.hasContent(captionValue)) {
						captionText = captionValue;
					}
					
					headline.caption.setText(captionText);
				}
								
				// Font settings are applied after setTextStyleEx, so they win where both set the
				// same property.
				if (mbformControl.font != null) {
					setTextStyle(headline.caption, mbformControl.font);
				}
				
				if (headline.line != null) {
					headline.line.setId(newId());
					
					if (mbformControl.background != null) {
						/**
						 * Hier wird das Panel als Hintergrund eingefärbt.
						 */
						if (headline.layer != null) {
							// The background color applies to the whole headline panel, not just
							// the line.
							if (mbUtilis.isHtmlColor(mbformControl.background.color)) {								
								int colorValue = mbUtilis.htmlColorToInteger(mbformControl.background.color);
								
								headline.layer.setBackgroundColor(colorValue);
							} 
						}
						
						mbFormControlBorder border = mbformControl.background.border;
						
						if (border != null) {
							if (border.size != null) {
								// A size of 0 hides the line. Sizes 0 to 20 set the line height,
								// and other sizes leave the height unchanged.
								if (border.size == 0) {
									headline.line.setVisibility(View.GONE);
								}
								
								if (border.size >= 0 && border.size <= 20) {
									setControlHeight(headline.line, border.size);
								}
							}
							
							if (border.color != null) {
								if (mbUtilis.isHtmlColor(border.color)) {									
									int colorValue = mbUtilis.htmlColorToInteger(border.color);
									
									headline.line.setBackgroundColor(colorValue);
								}
							}
						}
					}
				}
			}		
		} catch (Exception e) {
			mbApi.logException(getClassName() + "createHeadlineEx", e);
		}
			
		return headline;
	}
	
	public EditText createTextbox(LinearLayout aViewGroup, String s1) {
		EditText editText = null;
		
		if (aViewGroup != null) {
			try {
				View view = createLayout(R.layout.control_textbox);
				if (view != null) {					
					editText = (ClearFocusEditText) view.findViewById(R.id.control_textbox);
					
					// The textbox is added to the group only when the layout contains the expected
					// EditText.
					if (editText != null) {				
						editText.setText(s1);
						editText.setWidth(200);
						editText.setId(newId());
						editText.setCursorVisible(true);
						
						if (isNativeTheme()) {
							editText.setBackgroundResource(R.drawable.native_hl_textbox);
						}
								
						aViewGroup.addView(view);
					}
				}
			} catch (Exception e) {
				mbApi.logException(getClassName() + "createTextbox", e);
			}
		}
		
		return editText;			
	}
	
	public void setControlVisibility(View view, mbFormControl mbformControl) {
		try {
			if (mbformControl != null) {
				if (!mbformControl.isVisible()) {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "setControlVisibility", e);
		}
	}
	
	/**
	 * Always returns an mbTextbox. Its layer and textbox stay null if the panel or the textbox
	 * layout could not be created.
	 */
	public mbTextbox createTextboxEx(ViewGroup group, mbFormControl mbformControl) {
		mbTextbox textbox = new mbTextbox();
		
		try {	
			textbox.layer = createCaptionPanel(group, mbformControl);		
			if (textbox.layer != null) {
				int textboxWidth = mbformControl.getWidth(-10, group.getContext());
				if (textboxWidth == -1){
					setControlWidth(textbox.layer, textboxWidth);
				}
				
				textbox.setTextbox(createTextbox(textbox.layer, ""));				
				if (textbox.textbox != null) {
					if (mbformControl.getReadOnly()) {
						this.textboxDisable(textbox);
					}
					
					/**
					 * Schriftart
					 */
					if (mbformControl.font != null) {
						setTextStyle(textbox.textbox, mbformControl.font);
					}
													
					setControlVisibility(textbox.layer, mbformControl);
					setLayerBackground(textbox.layer, mbformControl);
					
					textbox.textbox.setTag(mbformControl);
					textbox.textbox.setHint(mbformControl.getHint());					
					textbox.textbox.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					
					/**
					 * Breite - Dauerhaft
					 */
					int labelWidth = mbformControl.getWidth(200, group.getContext());
					setControlWidth(textbox.textbox, labelWidth);
					
					// Lines greater than 1 allow multi-line input up to that many lines. Otherwise
					// the box is single-line.
					int textboxLines = mbformControl.getLines();
					textbox.textbox.setLines(textboxLines);
					
					if (textboxLines > 1) {
						textbox.textbox.setMaxLines(textboxLines);
						textbox.textbox.setSingleLine(false);
					} else {
						textbox.textbox.setSingleLine(true);
					}
															
					// Type-specific limits and input types are applied after the generic setup, so
					// they override it. An explicit maxLength set below overrides the type
					// defaults in turn.
					if (mbUtilis.isEqual("TextboxNumeric", mbformControl.type)) {
						textbox.setMaxLength(11);
						textbox.textbox.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
						
						/**
						 * Native Tastatur
						 */
						if (textbox.formControl != null) {
							if (textbox.formControl.allowIntegerOnly) { 
								// The digits key listener restricts accepted characters. The
								// integer-only variant omits the comma, which otherwise serves as
								// decimal separator.
								textbox.textbox.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
							} else {
								textbox.textbox.setKeyListener(DigitsKeyListener.getInstance("0123456789,-"));
							}
						} else {
							textbox.textbox.setKeyListener(DigitsKeyListener.getInstance("0123456789,-"));
						}
					}
					
					/**
					 * Besondere Optionen.
					 */
					if (mbUtilis.isEqual("TextboxPassword", mbformControl.type)) {
						// Password input type switches text to a monospace font, so the typeface
						// and size are set again afterwards.
						textbox.textbox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						textbox.textbox.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
						textbox.textbox.setTextSize(16);
					}
					
					if (mbUtilis.isEqual("TextboxEmail", mbformControl.type)) {
						textbox.textbox.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						textbox.setMaxLength(65);
					}
					
					if (mbUtilis.isEqual("TextboxPhone", mbformControl.type)) {
						textbox.textbox.setInputType(InputType.TYPE_CLASS_PHONE);
						textbox.setMaxLength(20);
					}
					
					/**
					 * Max Länge
					 */
					if (mbformControl.maxLength != null) {
						textbox.setMaxLength(mbformControl.maxLength);
					}
										
					/**
					 * Wert
					 */
					setControlValue(textbox.textbox, mbformControl);
				}
			}			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "createTextboxEx", e);
		}
		
		return textbox;
	}
	
	/**
	 * False when no form or theme is set. Only the theme "native" selects the native drawables.
	 */
	public boolean isNativeTheme() {
		boolean isNativeTheme = false;
		
		try {
			if (pForm != null) {
				String theme = pForm.theme;
				
				if (mbUtilis.hasContent(theme)) {
					if (mbUtilis.isEqual("native", theme)) {
						isNativeTheme = true;
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "isNativeTheme", e);
		}
		
		return isNativeTheme;
	}
		
	private LinearLayout createCaptionPanel(View view, mbFormControl mbformControl) {
		LinearLayout layout = null;
		
		try {
			layout = createPanel(view, mbformControl.getCaptionOrientation());
			if (layout != null) {
				// These right and bottom gaps of 15 are defaults; padding defined on the control
				// overrides them.
				layout.setPadding(0, 0, 15, 15);
				
				setControlPadding(layout, mbformControl.padding);
				
				createCaption(layout, mbformControl);
			}			
		} catch (Exception e) {
			mbApi.logException(getClassName() + "createCaptionPanel", e);
		}
		
		return layout;
	}
	
	private TextView createCaption(ViewGroup group, mbFormControl mbformControl) {
		TextView textView = null;
	
		try {
			String captionText = mbformControl.getCaption();
			
			// Controls without a caption get no label, and null is returned.
			if (mbUtilis.hasContent(captionText)) {
				textView = createLabel(group, captionText);
				
				if (textView != null) {
					textView.setPadding(0, 0, 0, 6);
					
					// -10 means no caption width configured, so the label keeps its natural width.
					int iLabelWidth = mbformControl.getCaptionWidth(-10);
					if (iLabelWidth != -10) {
						textView.setWidth(iLabelWidth);
					}
					
					SpannableString spannable;
					
					if (mbformControl.getMandatory()) {
						captionText = "* " + captionText;
						spannable = new SpannableString(captionText);
					} else {
						captionText = " " + captionText;
						spannable = new SpannableString(captionText);
					}

					// Angegebenen Ressource-Stil zuweisen
					
					spannable.setSpan(new TextAppearanceSpan(mbApp.getActiveView(), R.style.FormControlCaptionMandatory), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new TextAppearanceSpan(mbApp.getActiveView(), R.style.FormControlCaption), 1, captionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					textView.setText(spannable);
					
					if (mbformControl.caption != null) {
						if (mbformControl.caption.style != null) {
							// A caption style replaces the spannable with plain text, so the
							// marker styling is dropped, but the "* " or " " prefix stays.
							textView.setText(captionText);
								
							setTextStyleEx(textView, mbformControl);							
						}						
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "createCaption", e);
		}
		
		return textView;
	}
	
	public mbTextbox createDateBoxEx(ViewGroup aViewGroup, mbFormControl mbformControl) {
		mbTextbox mbTextBox = new mbTextbox();
	
		try {
			String captionText = "";
			
			if (mbUtilis.hasContent(mbformControl.value)) {
				captionText = mbformControl.value;
			}
						
			// A stored form value overrides the control's default value.
			String captionValue = getFormValueByControlId(mbformControl.id);
			if (mbUtilis.hasContent(captionValue)) {
				captionText = captionValue;
			}
			
			if (mbUtilis.hasContent(mbformControl.type)) {
				if (mbUtilis.isEqual(mbformControl.type, "Date")) {
					// A value starting with ${now} is passed whole to MBCalculator. If the result
					// is not a Date, today's date is used instead.
					if (captionText != null && captionText.length() > 0 && captionText.startsWith("${now}")) {
						MBCalculator calculater = new MBCalculator(captionText);
						
						if (calculater.getCalculationResult() != null && calculater.getCalculationResult() instanceof Date) {
							captionText = mbUtilis.getDateWithoutTime((Date) calculater.getCalculationResult());
						} else {
							captionText = mbUtilis.getDateWithoutTime(new Date());
						}	
						
						mbformControl.setModified();
					} else {
						captionText = mbUtilis.dateTimeToDate(captionText);
					}
				} else {
					if (mbUtilis.isEqual(mbformControl.type, "Time")) {
						// For time controls only the exact string ${now} is replaced. Any other
						// value is reduced to its time part.
						if (mbUtilis.isEqual(captionText, "${now}")) {
							captionText = mbUtilis.getTimeOnly(new Date());
							mbformControl.setModified();
						} else {
							captionText = mbUtilis.dateTimeToTime(captionText);
						}
					}
				}
			}
			
			// The modify flag is saved after any ${now} substitution and restored once the textbox
			// is built. Changes made while creating the textbox therefore do not survive, but the
			// ${now} modification does.
			Boolean bModify = mbformControl.modify;
			mbTextBox = createTextboxEx(aViewGroup, mbformControl);
								
			if (mbTextBox != null && mbTextBox.textbox != null) {
				mbTextBox.textbox.setTag(mbformControl);
				mbTextBox.textbox.setLines(1);
				mbTextBox.textbox.setHint(mbformControl.getHint());
				// Without a key listener the keyboard cannot edit the text. The value is only set
				// in code.
				mbTextBox.textbox.setKeyListener(null);
								
				if (mbUtilis.hasContent(captionText)) {
					mbTextBox.textbox.setText(captionText);
				}
				
				mbformControl.modify = bModify;
			}				
		} catch (Exception e) {
			mbApi.logException(getClassName() + "createDateBoxEx", e);
		}
		
		return mbTextBox;	
	}
	
	public CalendarView createCalendar(LinearLayout aLayout) {
		CalendarView calendarView = null;
		
		if (aLayout != null) {
			try {
				View controlView = createLayout(R.layout.control_calendar);
				
				calendarView = (CalendarView) controlView.findViewById(R.id.calendar_view);
				calendarView.setHapticFeedbackEnabled(true);
				calendarView.setHorizontalFadingEdgeEnabled(true);
				calendarView.setMotionEventSplittingEnabled(true);
				calendarView.setId(newId());
				
				aLayout.addView(controlView);
			} catch (Exception e) {
				mbApi.logException(getClassName() + "createCalendar", e);
			}		
		}
		
		return calendarView;
	}
	
	public mbKeyValueBox createKeyValueBox(LinearLayout aLayout, mbFormControlStyle mbformControlStyle, mbFormControl mbformControl) {
		mbKeyValueBox keyValueBox = null;
			
		if (aLayout != null) {
			try {
				keyValueBox = new mbKeyValueBox(activity, null, this, mbformControl.getAutocompleteCount());
				
				if (isNativeTheme()) {
					keyValueBox.setBackgroundResource(R.drawable.native_hl_spinner);
				} else {
					keyValueBox.setBackgroundResource(R.drawable.custom_edit);
				}
				
				// A single placeholder entry shown for an empty list.
				mbKeyValue keyValue = new mbKeyValue();
				keyValue.value = "Liste enthält keine Einträge.";
				keyValue.longValue = keyValue.value;
				
				mbKeyValueList keyValueList = new mbKeyValueList();
				keyValueList.add(keyValue);
				
				keyValueBox.setId(newId());
				keyValueBox.setFocusable(true);
				keyValueBox.setFocusableInTouchMode(true);
				
				// Default width; createKeyValueBoxEx later sets the configured width.
				setControlWidth(keyValueBox, 200);
				
				aLayout.addView(keyValueBox);
			} catch (Exception e) {
				mbApi.logException(getClassName() + "createKeyValueBox", e);
			}
			
		}
		
		return keyValueBox;
	}	
	
	public mbKeyValueBox createKeyValueBoxEx(ViewGroup group, mbFormControl mbformControl) {
		mbKeyValueBox keyValueBox = null;
		
		try {
			LinearLayout controlPanel = createCaptionPanel(group, mbformControl);
			
			keyValueBox = this.createKeyValueBox(controlPanel, mbformControl.font, mbformControl);
			if (keyValueBox != null) {
				keyValueBox.mainPanel = new WeakReference<>(controlPanel);
				keyValueBox.layer = controlPanel;
				
				// Boxes are recorded only when the caller has set up the keyValueBoxes list.
				if (keyValueBoxes != null) {
					keyValueBoxes.add(keyValueBox);
				}
				
				keyValueBox.setTag(mbformControl);
				keyValueBox.setPadding(0, 0, 0, 0);			
				
				keyValueBox.setEnabled(mbformControl.getEnabled());
				keyValueBox.setFocusable(true);
				keyValueBox.setFocusableInTouchMode(true);
				
				String fileName = mbformControl.values.substring(7, mbformControl.values.length());
				
				File file = new File(this.objectDir.getAbsoluteFile() + "/" + fileName);
				
				keyValueBox.setOnTouchListener(new View.OnTouchListener() {					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						try {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (v instanceof mbKeyValueBox) {
									((mbKeyValueBox) v).showDialog();
								}
							}
						} catch (Exception e) {
							mbApi.logException("Currency.onTouch", e);		
						}
						
						// Returning false lets the default touch handling, such as focus, still
						// run after the dialog opens on ACTION_DOWN.
						return false;
					}
				});
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				lp.height = this.getComboBoxHeight();
				lp.width = 200;
				lp.setMargins(0, 0, 0, 0);
								
				keyValueBox.setLayoutParams(lp);
				
				// This replaces the fixed width of 200 from the layout params with the configured
				// width, which defaults to 200.
				setControlWidth(keyValueBox, mbformControl.getWidth(200));
					
				if (mbUtilis.hasContent(mbformControl.values)) {											
					if (mbformControl.values.startsWith("file://")) { 
						fileName = mbformControl.values.substring(7, mbformControl.values.length());
						
						mbApi.logMessage("KeyValueList.loadFromFile", fileName);
						
						if (objectDir != null) {
							file = new File(this.objectDir.getAbsoluteFile() + "/" + fileName);
							
							if (keyValueBox.loadFromFile(file)) {
								String keyValue = getFormValueByControlId(mbformControl.id);
								if (mbUtilis.hasContent(keyValue)) {
									keyValueBox.setKeyValue(keyValue);
								}
							}
						}
					} else {
						if (mbformControl.values.startsWith("table://")) {
							/**
							 * Format: table://<Tabelle>#PK:<Spalte>;FK:<Spalte>;VAL:<Spalte>
							 */
							
							String connectionString = mbformControl.values.substring(8);
							String[] arrCon = connectionString.split("#");
							
							// Values with no '#' or more than one '#' load nothing.
							if (arrCon.length == 2) {
								String tableName = arrCon[0];
							
								String[] arrValues = arrCon[1].split(";");
								
								ArrayList<String> fkValueList = null;
								ArrayList<String> pkValueList = null;
								ArrayList<String> keyValueList = null;
								
								// Parts with an unknown prefix are ignored. A list whose part is
								// absent stays null when passed on.
								for(String value : arrValues) {
									if (value.startsWith("PK:")) {
										String columnNamePK = value.substring(3);
										pkValueList = ApplicationManager.getInstance().valuesOfColumnWithName(columnNamePK, tableName);
									} else {
										if (value.startsWith("FK:")) {
											String columnNameFK = value.substring(3);
											fkValueList = ApplicationManager.getInstance().valuesOfColumnWithName(columnNameFK, tableName);
										} else {
											if (value.startsWith("VAL:")) {
												String columnNameVAL = value.substring(4);
												keyValueList = ApplicationManager.getInstance().valuesOfColumnWithName(columnNameVAL, tableName);
											}
										}
									}
								}
								
								// The stored key is selected only if the values could be
								// generated.
								if (keyValueBox.generateValuesFromList(keyValueList, pkValueList, fkValueList, mbformControl.getShouldAddDashValue())) {
									String keyValue = getFormValueByControlId(mbformControl.id);
									if (mbUtilis.hasContent(keyValue)) {
										keyValueBox.setKeyValue(keyValue);
									}
								}							
							}
						}
					}
				}
				
				setLayerBackground(controlPanel, mbformControl);
				
				if (mbformControl.font != null) {
					setTextStyle(keyValueBox, mbformControl.font);
				}
			}			
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createKeyValueBoxEx", ex);
		}
		
		return keyValueBox;
	}	
}
