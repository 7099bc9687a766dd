package alnevia.immo.office.vcl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import java.util.ArrayList;
import java.util.HashMap;
import alnevia.immo.office.Helper.ComponentValueWatcher;
import alnevia.immo.office.Helper.FormulaFiller;
import alnevia.immo.office.Helper.MBCalculator;
import alnevia.immo.office.NEW.ApplicationManager;
import alnevia.immo.office.NEW.ui.form.IMOFixedHeaderTable;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.objects.ControlState;
import alnevia.immo.office.objects.ProcessStates;
import alnevia.immo.office.objects.mbTable;
import alnevia.immo.office.vcl.controls.mbCheckbox;
import alnevia.immo.office.vcl.controls.mbGroupBox;
import alnevia.immo.office.vcl.controls.mbKeyValueBox;
import alnevia.immo.office.vcl.controls.mbPaintbox;
import alnevia.immo.office.vcl.controls.mbScrollView;
import alnevia.immo.office.vcl.controls.mbTableGrid;
import alnevia.immo.office.vcl.controls.mbTextWatcher;
import alnevia.immo.office.vcl.controls.mbTextbox;
import alnevia.immo.office.vcl.controls.mbTextboxAutoComplete;

/**
 * Builds Android views for form pages from their control lists and records them in the shared
 * lookups (panels by name, GPS controls, textboxes, calculators) that later code reads.
 */
public class mbFormBuilder {
	private Activity activity;
	public ArrayList<MBCalculator> calculators;
	private String formValueId;
	private boolean isFormLocked;
	public ArrayList<mbTextbox> textboxes;
	public ComponentValueWatcher componentValueWatcher = new ComponentValueWatcher();
	public HashMap<String, ViewGroup> allPanels = new HashMap<String, ViewGroup>();
	public ArrayList<mbFormControl> allControls = new ArrayList<mbFormControl>();
	public ArrayList<mbFormControl> gpsControls = new ArrayList<mbFormControl>();
	private mbForm pForm;
	public IMOFixedHeaderTable fixedTableHeader = null;
	private ArrayList<View> buttonList;
	private mbFormControlEvents events;

	// Opens the number dialog when the touch is released
	private View.OnTouchListener numberTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			try {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showNumberDialog(view);
				}
			} catch (Exception e) {
				mbApi.logException("Number.onTouch", e);
			}
			// Returning false does not consume the touch, so the view still runs its own touch
			// handling.
			return false;
		}
	};

	// Opens the time dialog when the touch is released
	private View.OnTouchListener timeTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			try {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showTimeDialog(view);
				}
			} catch (Exception e) {
				mbApi.logException("Time.onTouch", e);
			}
			return false;
		}
	};

	private View.OnClickListener radioButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			unCheckedRadiogroup(view);
			radioButtonPanelVisibility();
		}
	};

	/**
	 * Builds a table page: the toolbar buttons plus one fixed-header table fragment. If several
	 * Table controls have content, the last one wins, and only the last clear-filter button is
	 * wired to it.
	 */
	public void createTablePage(mbFormPage mMBPage, LinearLayout layout) {
		if (mMBPage == null) {
			return;
		}
		if (layout == null) {
			return;
		}
		try {
			mbTable table = null;
			LinearLayout buttonClearFilter = null;
			if (mMBPage.controls != null) {
				ArrayList<ViewGroup> panels = new ArrayList<ViewGroup>();
				for (int i = 0; i < mMBPage.controls.size(); i++) {
					mbFormControl data = mMBPage.controls.get(i);
					if (data.id != null) {
						allControls.add(data);
					}
					ViewGroup group = null;
					// The parent lookup runs before this entry's own panel is registered, so a
					// panel must come earlier in the list than the controls placed inside it.
					if (mbUtilis.hasContent(data.parent)) {
						group = findPanelByName(data.parent);
					}
					if (mbUtilis.isEqual("GPS", data.type)) {
						gpsControls.add(data);
					}
					if (mbUtilis.isEqual("Panel", data.type)) {
						if (mbUtilis.hasContent(data.name)) {
							LinearLayout panel = createPanelEx(layout, data);
							if (panel != null) {
								panels.add(panel);
								if (data.name != null) {
									allPanels.put(data.name, panel);
								}
							}
						} else {
							mbApi.logMessage(getClassName() + "createPage", "Panel without a name detected!" + "\n" + "Index: " + i + "\n" + "Page: "
									+ mMBPage.caption);
						}
					}
					if (mbUtilis.isEqual("Toolbarbutton", data.type)) {
						LinearLayout button = null;
						if (group != null) {
							button = createToolbarButtonEx(group, data, events.getButtonClick(), false);
						} else {
							button = createToolbarButtonEx(layout, data, events.getButtonClick(), false);
						}
						if (button != null) {
							if (data.isEventClearFilters()) {
								buttonClearFilter = button;
							}
							if (data.isEventResetControlValues()) {
								button.setOnClickListener(resetControlValuesClick);
							}
							if (isFormLocked) {
								button.setEnabled(false);
							}
						}
					}
					if (mbUtilis.isEqual("Table", data.type)) {
						String mValue = data.value;
						// A non-empty stored form value overrides the value defined on the control
						// itself.
						String valueFromForm = getFormValueByControlId(data.id);
						if (mbUtilis.hasContent(valueFromForm)) {
							mValue = valueFromForm;
						}
						if (mbUtilis.hasContent(mValue)) {
							table = mbTable.loadFromString(mValue, formValueId);
							if (table != null) {
								table.id = data.id;
								table.controlName = data.name;
							}
						}
					}
				}
			}
			if (table != null) {
				LayoutInflater.from(activity);
				IMOFixedHeaderTable fixedTable = new IMOFixedHeaderTable();
				fixedTable.setFilterTableData(table);
				fixedTable.setBuilder(this);
				fixedTable.setOnClickListener(events.getTableClick());
				fixedTableHeader = fixedTable;
				fixedTable.setRetainInstance(false);
				if (buttonClearFilter != null) {
					// The table fragment itself handles the clear-filter click.
					buttonClearFilter.setOnClickListener(fixedTable);
				}
				// The fragment goes into the container with the layout's id, so the layout needs
				// an id. The commit is not applied immediately.
				activity.getFragmentManager().beginTransaction().add(layout.getId(), fixedTable, "FixedHeader").commit();
			}
		} catch (Exception e) {
			System.out.println("");
		}
	}

	/**
	 * Builds a scrolling page. Each control is created under its named parent panel, or under the
	 * scroll layer if it has none. This needs pForm, textboxes and events to be set; any exception
	 * stops the rest of the page, and views already added stay.
	 */
	public void createPage(mbFormPage pMBPage, LinearLayout layout) {
		try {
			mbScrollView pageScrollView = createPageScrollView(layout);
			if (pMBPage != null) {
				if (pMBPage.controls != null) {
					mbFormControl control;
					ViewGroup parent;
					LinearLayout createPanelEx;
					ArrayList<ViewGroup> vList = new ArrayList<ViewGroup>();
					for (int i = 0; i < pMBPage.controls.size(); i++) {
						parent = pageScrollView.layer;
						control = pMBPage.controls.get(i);
						if (control != null) {
							// Starts every control unmodified. A saved state applied next, keyed
							// by control id and form guid, can change that before the view reads
							// the control.
							control.setNotModified();
							if ((control.id != null)&&(pForm.guid != null)) {
								ControlState cState = ProcessStates.getInstance().getControlStateForControl(control.id, pForm.guid);
								if (cState != null) {
									cState.modifyStateOfControl(control);
								}
							}
							// Controls without a type are skipped entirely.
							if (mbUtilis.hasContent(control.type)) {
								if (mbUtilis.hasContent(control.parent)) {
									ViewGroup _p = findPanelByName(control.parent);
									if (_p != null) {
										parent = _p;
									} else {
										mbApi.logMessage(getClassName() + "createPage", "Panel with name '" + control.parent + "' was not found." + "\n"
												+ "Control-Name: '" + control.name);
									}
								}
								if (mbUtilis.isEqual("GPS", control.type)) {
									gpsControls.add(control);
								}
								// As in the other method, a panel must precede its children,
								// because lookups only see panels registered so far.
								if (mbUtilis.isEqual("Panel", control.type)) {
									if (mbUtilis.hasContent(control.name)) {
										createPanelEx = createPanelEx(parent, control);
										if (createPanelEx != null) {
											vList.add(createPanelEx);
											if (control != null) {
												if (control.name != null) {
													allPanels.put(control.name, createPanelEx);
												}
											}
										}
									} else {
										mbApi.logMessage(getClassName() + "createPage", "Panel without a name detected!" + "\n" + "Index: "
												+ i + "\n" + "Page: " + pMBPage.caption);
									}
								}
								if (mbUtilis.isEqual("FlowPanel", control.type)) {
									if (mbUtilis.hasContent(control.name)) {
										FlexboxLayout flpCreateFlexPanel = createFlexPanel(parent, control);
										if (flpCreateFlexPanel != null) {
											vList.add(flpCreateFlexPanel);
											if (control.name != null) {
												allPanels.put(control.name, flpCreateFlexPanel);
											}
										}
									} else {
										mbApi.logMessage(getClassName() + "createPage", "Panel without a name detected!" + "\n" + "Index: "
												+ i + "\n" + "Page: " + pMBPage.caption);
									}
								}
								if (mbUtilis.isEqual("Label", control.type)) {
									TextView label = createLabelEx(parent, control);
									if (control.calcFormula != null && control.calcFormula.length() > 0) {
										// The calculator keeps the label so it can write the
										// computed result into it.
										componentValueWatcher.calculators.add(new MBCalculator(control.calcFormula, label));

									}
								}
								if (mbUtilis.isEqual("Placeholder", control.type)) {
									createPlaceHolderEx(parent, control);
								}
								if (mbUtilis.isEqual("Headline", control.type)) {
									createHeadlineEx(parent, control);
								}
								if (mbUtilis.isEqual("Checkbox", control.type)) {
									mbCheckbox checkbox = createCheckboxEx(parent, control);
									if(checkbox != null)
									{
										if(checkbox.checkbox != null)
										{
											if(isFormLocked)
											{
												checkbox.checkbox.setEnabled(false);
											}
										}
									}
								}
								if (mbUtilis.isEqual("Groupbox", control.type)) {
									mbGroupBox groupbox = createGroupBoxEx(parent, control);
									if (groupbox != null) {
										if (groupbox.layer != null) {
											vList.add(groupbox.layer);
										}
										if (control.name != null) {
											allPanels.put(control.name, groupbox.layer);
										}
									}
								}
								if (mbUtilis.isEqual("Radiobutton", control.type)) {
									RadioButton radioButton = createRadioButtonEx(parent, control);
									if (radioButton != null) {
										// Clicking a radio button unchecks the others in its group
										// and then re-evaluates which panels show.
										radioButton.setOnClickListener(radioButtonClick);
										if (isFormLocked) {
											radioButton.setEnabled(false);
										}
									}
								}
								if (mbUtilis.isEqual("Combobox", control.type)) {
									Spinner combobox = createComboBoxEx(parent, control);
									if (combobox != null) {
										if (isFormLocked) {
											combobox.setEnabled(false);
										}
									}
								}
								if (mbUtilis.isEqual("KeyValueBox", control.type)) {
									mbKeyValueBox keyValueBox = createKeyValueBoxEx(parent, control);
									if (keyValueBox != null) {
										if (isFormLocked) {
											keyValueBox.setEnabled(false);
										}
									}
								}
								if (mbUtilis.isEqual("TextboxAutocomplete", control.type)) {
									mbTextboxAutoComplete textboxWrapper = createTextboxAutoCompleteEx(parent, control);
									if (textboxWrapper != null) {
										AutoCompleteTextView textbox = textboxWrapper.textbox;
										if (textbox != null) {
											if (isFormLocked) {
												textbox.setEnabled(false);
											}
											textbox.addTextChangedListener(new mbTextWatcher(textbox));
										}
									}
								}
								if (mbUtilis.isEqual("Image", control.type)) {
									createImageEx(parent, control);
								}
								if (mbUtilis.isEqual("Gallery", control.type)) {
									createGalleryEx(parent, control);
								}
								if (mbUtilis.isEqual("Webbrowser", control.type)) {
									createWebBrowserEx(parent, control);
								}

								if (mbUtilis.isEqual("Clock", control.type)) {
									createClockEx(parent, control);
								}

								if (mbUtilis.isEqual("Date", control.type)) {
									mbTextbox textboxWrapper = createDateBoxEx(parent, control);
									if (textboxWrapper != null) {
										if (textboxWrapper.textbox != null) {
											textboxWrapper.textbox.setOnTouchListener(events.getDateTouch());
											if (isFormLocked) {
												textboxDisable(textboxWrapper);
											}
										}
									}
								}
								if (mbUtilis.isEqual("Time", control.type)) {
									mbTextbox textboxWrapper = createDateBoxEx(parent, control);
									if (textboxWrapper != null) {
										if (textboxWrapper.textbox != null) {
											textboxWrapper.textbox.setOnTouchListener(timeTouch);
											if (isFormLocked) {
												textboxDisable(textboxWrapper);
											}
										}
									}
								}
								if (mbUtilis.isEqual("TextboxCurrency", control.type)) {
									mbTextbox textboxWrapper = createTextboxEx(parent, control);
									if (textboxWrapper != null) {
										if (textboxWrapper.textbox != null) {
											textboxWrapper.formControl = control;
											// The tag must be the control, because the observer
											// loop at the end of this method reads it back.
											textboxWrapper.textbox.setTag(control);
											textboxWrapper.textbox.setLines(1);
											textboxWrapper.textbox.setHint(control.getHint());
											// With no key listener the keyboard cannot edit the
											// field. The value is only entered through the dialog
											// opened by the touch listener.
											textboxWrapper.textbox.setKeyListener(null);
											textboxWrapper.textbox.setOnTouchListener(currencyTouch);
											if (isFormLocked) {
												textboxDisable(textboxWrapper);
											}
										}
										textboxes.add(textboxWrapper);
									}
								}
								if (mbUtilis.isEqual("TextboxNumeric", control.type)) {
									mbTextbox textboxWrapper = createTextboxEx(parent, control);
									if (textboxWrapper != null) {
										if (textboxWrapper.textbox != null) {
											textboxWrapper.formControl = control;
											textboxWrapper.textbox.setTag(control);
											textboxWrapper.textbox.setLines(1);
											textboxWrapper.textbox.setHint(control.getHint());
											textboxWrapper.textbox.setKeyListener(null);
											textboxWrapper.textbox.setOnTouchListener(numberTouch);
											if (isFormLocked) {
												textboxDisable(textboxWrapper);
											}
										}
										textboxes.add(textboxWrapper);
									}
								}
								if (mbUtilis.isEqual("Textbox", control.type) || mbUtilis.isEqual("TextboxEmail", control.type)
										|| mbUtilis.isEqual("TextboxPassword", control.type) || mbUtilis.isEqual("TextboxPhone", control.type)) {
									mbTextbox textboxWrapper = createTextboxEx(parent, control);
									if (textboxWrapper != null) {
										if (textboxWrapper.textbox != null) {
											textboxWrapper.formControl = control;
											if (control.calcFormula != null && control.calcFormula.length() > 0) {
												componentValueWatcher.calculators.add(new MBCalculator(control.calcFormula, textboxWrapper));

											}
											if (control.keyFormula != null && control.keyFormula.length() > 0) {
												componentValueWatcher.formulaFillers.add(new FormulaFiller(control.keyFormula, textboxWrapper));

											}
											if (isFormLocked) {
												textboxDisable(textboxWrapper);
											}
											textboxes.add(textboxWrapper);
											// This watcher gets the builder, unlike the
											// autocomplete one, which gets only the view.
											textboxWrapper.textbox.addTextChangedListener(new mbTextWatcher(textboxWrapper.textbox, this));
										}
									}
								}
								if (mbUtilis.isEqual("Ratingbar", control.type)) {
									RatingBar ratingBar = createRatingBarEx(parent, control);
									if (ratingBar != null) {
										if (isFormLocked) {
											ratingBar.setEnabled(false);
										}
										ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
											@Override
											public void onRatingChanged(RatingBar Bar, float rating, boolean fromUser) {
												// Only user changes mark the control modified, so
												// setting a rating while the page loads does not.
												if (fromUser) {
													setControlModified(Bar);
												}
											}
										});
									}
								}
								if (mbUtilis.isEqual("Signature", control.type)) {
									mbPaintbox createSignatureEx = createSignatureEx(parent, control);
									if (createSignatureEx != null) {
										if (isFormLocked) {
											createSignatureEx.setEnabled(false);
										}
									}
								}
								if (mbUtilis.isEqual("Table", control.type)) {
									mbTableGrid table = createTableEx(parent, control, events.getTableClick());
									// Table data is registered under the control name so it can be
									// found again by that name.
									ApplicationManager.getInstance().addTableData(table, control.name);
								}
								if (mbUtilis.isEqual("Toolbar", control.type)) {
									createToolbarFlex(parent, control);
								}
								if (mbUtilis.isEqual("Toolbarbutton", control.type)) {
									LinearLayout toolbarButton = createToolbarButtonEx(parent, control, events.getButtonClick(), false);
									if (toolbarButton != null) {
										if (control.isEventResetControlValues()) {
											toolbarButton.setOnClickListener(resetControlValuesClick);
										}
										if (isFormLocked) {
											toolbarButton.setEnabled(false);
										}
									}
								}
								if (mbUtilis.isEqual("Button", control.type)) {
									Button button = createButtonEx(parent, control);
									if (button != null) {
										if (buttonList != null) {
											buttonList.add(button);
										}
										if (control.isEventResetControlValues()) {
											button.setOnClickListener(resetControlValuesClick);
										} else {
											button.setOnClickListener(events.getButtonClick());
										}
										if (isFormLocked) {
											button.setEnabled(false);
											button.setBackgroundResource(R.drawable.custom_button_disabled);
											// A control without its own width gets 200 here when
											// the disabled background is applied.
											setControlWidth(button, control.getWidth(200));
										}
									}
								}
								if (mbUtilis.isEqual("PhoneButton", control.type)) {
									String TEL_number = control.value;
									String valueFromForm = getFormValueByControlId(control.id);
									if (mbUtilis.hasContent(valueFromForm)) {
										TEL_number = valueFromForm;
										// The control definition is rewritten in place before the
										// button is built from it: it becomes editable, shows the
										// number as caption and calls it on click. Without a
										// stored value, the control's own definition is used as it
										// is.
										control.readonly = false;
										control.caption = new mbFormControlCaption();
										control.caption.text = valueFromForm;
										control.image = "user_mobilephone.png";
										control.onClick = new mbFormControlClick();
										control.onClick.event = "CallPhoneNumber";
										control.onClick.param = TEL_number;
									}
									LinearLayout button = createToolbarButtonEx(parent, control, events.getButtonClick(), false);
									if (button != null) {
										if (buttonList != null) {
											buttonList.add(button);
										}
										if (!mbUtilis.hasContent(TEL_number)) {
											// A phone button with no number from either source is
											// hidden, not removed.
											button.setVisibility(View.GONE);
										} else {
											if (mbApi.isPhone()) {
												// On phones, a button with no width set (-1) is
												// given -1, which matches MATCH_PARENT, so it spans
												// the row.
												if (Integer.valueOf(control.getWidth(-1)) == -1) {
													setControlWidth(button, -1);
												}
											}
										}
									}
								}
								if (mbUtilis.isEqual("MailButton", control.type)) {
									Button button = createButtonEx(parent, control);
									if (button != null) {
										if (buttonList != null) {
											buttonList.add(button);
										}
										String MailString = control.value;
										String valueFromForm = getFormValueByControlId(control.id);
										if (mbUtilis.hasContent(valueFromForm)) {
											MailString = valueFromForm;
										}
										if (mbUtilis.hasContent(MailString)) {
											// The click event and its parameter are set on the
											// control after the button already exists, and the
											// click listener is attached again so it handles the
											// button with them.
											control.onClick = new mbFormControlClick();
											control.onClick.event = "OpenMail";
											control.onClick.param = MailString;
											button.setOnClickListener(events.getButtonClick());
											button.setText(MailString);
											if (mbApi.isPhone()) {
												if (Integer.valueOf(control.getWidth(-1)) == -1) {
													ViewGroup.LayoutParams params = button.getLayoutParams();
													// FILL_PARENT is the same -1 value as MATCH_PARENT.
													params.width = ViewGroup.LayoutParams.FILL_PARENT;
													button.setLayoutParams(params);
												}
											}
										} else {
											button.setVisibility(View.GONE);
										}

									}
								}
							}
						}
					}
				}
				// Runs after all controls exist, so every calculator and formula filler is
				// registered before any textbox starts notifying. Only named controls are
				// observed. The list is not cleared here, so it also holds textboxes from pages
				// built earlier.
				for (mbTextbox textboxes : textboxes) {
					mbFormControl tag = (mbFormControl) textboxes.textbox.getTag();
					if (tag.name != null) {
						textboxes.addObserver(componentValueWatcher);
					}
				}
			}
		} catch (Exception e) {
			// Logs and stops. Nothing built so far is undone.
			mbApi.logException(getClassName() + "createPage", e);
		}
	}

}
