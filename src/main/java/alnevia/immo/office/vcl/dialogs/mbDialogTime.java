/*
 * Shows a dialog for picking a time for an EditText field and writes the choice back as a
 * two-digit "HH:mm" text. The constructor takes the target field, reads a minute step from its
 * form control data, and on phones sizes the window to nearly full screen width. initLayout then
 * builds the headline, a delete button, the time picker and the accept and cancel buttons. With a
 * step above 1, fixNumberPickers fills minutesToDisplay so the minute picker shows only stepped
 * labels. setCorrectDateInTimepicker and onAcceptClick then treat the picker's minute value as an
 * index into that list.
 */
package alnevia.immo.office.vcl.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.vcl.controls.mbDialogButton;
import alnevia.immo.office.vcl.controls.mbDialogButtonSeperator;
import alnevia.immo.office.vcl.mbFormBuilder;
import alnevia.immo.office.vcl.mbFormControl;

public class mbDialogTime extends mbDialog {
	
	private TimePicker 			timePicker;
	private EditText 			textbox;
	/**
	 * Minute step for the picker; values above 1 switch the minute picker to stepped labels, while
	 * 0 or 1 keep plain minutes 0 to 59.
	 */
	public int					interval = 0;
	/**
	 * Labels shown by the minute picker in stepped mode, where the picker value is the list index;
	 * with interval 15 it holds "00", "15", "30", "45".
	 */
	private ArrayList<String> 	minutesToDisplay = new ArrayList<String>(); 

    public mbDialogTime(Context context, View control){
        super(context);
    
        try {
        	
        	textbox = null;
        	
        	// Only an EditText is taken as the target; any other view leaves textbox null, and
        	// then accept writes nothing.
        	if(control != null && control instanceof EditText) {
        		textbox = (EditText)control;
        		mbFormControl formControl = mbFormBuilder.getControlData(textbox);
        		if(formControl.interval != null) {
        			try {
        				// A non-numeric interval text is ignored, so the step stays 0 and plain
        				// minutes are used.
        				this.interval = Integer.parseInt(formControl.interval);
        				System.out.println("#################### " + this.interval );
        			}
        			catch(NumberFormatException ne) { }
        		}
        	}
    
        		
            if(mbApi.isPhone()) {

	            Window window = this.getWindow();
	            
	            if(window != null) {
	            	
	            	mbDisplayMetrics dpi = mbApi.getDisplayMetrics();
	            	
	            	if(dpi != null) {
			            WindowManager.LayoutParams layoutParams = window.getAttributes();
			            // Width is 98 percent of the screen width, rounded; for a width of 1080
			            // this gives 1058.4, which becomes 1058.
			            layoutParams.width = Math.round(dpi.getResolutionWidth() * 0.98f);
			            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT; 
			            window.setAttributes(layoutParams);
			            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			            
			        	mbFormBuilder.setControlWidth(this.parentView, ViewGroup.LayoutParams.MATCH_PARENT);
			        	mbFormBuilder.setControlHeight(this.parentView, ViewGroup.LayoutParams.WRAP_CONTENT);
	            	}
	            }	        		
            }   
        }
        catch(Exception e) {
            mbApi.logException(getClassName() + "constructor", e);
        }
    }
    
    /**
     * Builds the log prefix from the simple class name plus a dot, or an empty string if that
     * lookup fails.
     */
    private String getClassName() {
        String result = "";
        try {
        result = this.getClass().getSimpleName() + ".";
        }
        catch(Exception e) {
            mbApi.logException("mbDialogTime.getClassName", e);
        }
        return result;
    }
    
    public void initLayout(){
    	try {
    		
    		mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
    		
    		mbFormBuilder builder = new mbFormBuilder(mbApp.getActiveView());
    		
            this.parentView.setPadding(0, 0, 0, 0);
            
            Integer headlineColor = mbUtilis.htmlColorToInteger("#33B5E5"); 
            
            panel = builder.createPanel(this.parentView, LinearLayout.VERTICAL);
            mbFormBuilder.setControlWidth(panel, ViewGroup.LayoutParams.MATCH_PARENT);
            headline = builder.createHeadline(panel, "Uhrzeit auswählen");
            headline.line.setBackgroundColor(headlineColor);
            headline.caption.setPadding(mbFormBuilder.pixelToDot(20, metrics), mbFormBuilder.pixelToDot(10, metrics), mbFormBuilder.pixelToDot(20, metrics), mbFormBuilder.pixelToDot(10, metrics));
            headline.caption.setTextColor(headlineColor);
            headline.caption.setTypeface(Typeface.DEFAULT);
            mbFormBuilder.setControlHeight(headline.line, mbFormBuilder.pixelToDot(2, metrics));
            
            LinearLayout  pickerPanel = builder.createPanel(panel, LinearLayout.VERTICAL);
            pickerPanel.setGravity(Gravity.LEFT);
            pickerPanel.setPadding(mbFormBuilder.pixelToDot(25, metrics), mbFormBuilder.pixelToDot(20, metrics), mbFormBuilder.pixelToDot(25, metrics), mbFormBuilder.pixelToDot(0, metrics));
    
            // Uhrzeit löschen Button
            mbDialogButton deleteButton = new mbDialogButton(this.getContext());
            deleteButton.setText("Uhrzeit löschen");
            deleteButton.setBackgroundResource(R.color.form_control_mandatory);
            this.panel.addView(deleteButton);
 
            // Clearing sets the field to empty, flags it as modified so the form sees the change,
            // and closes the dialog.
            deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						textbox.setText(null);
						mbFormBuilder.setControlModified(textbox);
						dismiss();
					}
            });
            
            timePicker = builder.createTimePicker(pickerPanel);
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
              @Override
              public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            	  try {
            		  
            		  if(view != null) {
            		      // Reapplies black text at size 16 to the picker each time the time
            		      // changes.
            		      mbFormBuilder.setEditTextColor(view, 0Xff000000, 16, false);
            		  }          		  
            	  }
                  catch(Exception e) {
                      mbApi.logException(getClassName() + "onTimeChanged", e);
                  }
      	  
              }
            });
            
            mbFormBuilder.setControlWidth(timePicker, ViewGroup.LayoutParams.MATCH_PARENT);
            mbFormBuilder.setControlHeight(timePicker, ViewGroup.LayoutParams.WRAP_CONTENT);
    
            // Order matters: fixNumberPickers fills minutesToDisplay, which
            // setCorrectDateInTimepicker needs to turn a minute into a list index. Without it, the
            // raw minute would be set.
            this.fixNumberPickers();

            this.setCorrectDateInTimepicker();
            
            // Seperator für untere Buttons
            LinearLayout containerSeperator = builder.createPanel(panel, LinearLayout.VERTICAL);
        
            containerSeperator.setBackgroundColor(mbUtilis.htmlColorToInteger("#DCDCDC"));
            mbFormBuilder.setControlHeight(containerSeperator, 1);
    
            LinearLayout buttonPanel = builder.createPanel(panel, LinearLayout.HORIZONTAL);
            buttonPanel.setGravity(Gravity.LEFT);
            buttonPanel.setPadding(0, 0, 0, 0);
            buttonAccept = new mbDialogButton(this.getContext());
            buttonAccept.setText("Bestätigen");
            buttonAccept.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onAcceptClick();
					}
			      });

            buttonClose = new mbDialogButton(this.getContext());
            buttonClose.setText("Abbrechen");
            buttonClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
            });

            mbDialogButtonSeperator seperator = new mbDialogButtonSeperator(this.getContext());

            buttonPanel.addView(buttonAccept);
            buttonPanel.addView(seperator);
            buttonPanel.addView(buttonClose);
        }
        catch(Exception e) {
            mbApi.logException(getClassName() + "initLayout", e);
        }
    }
    
    private void fixNumberPickers() {
    	try {
    		if(timePicker != null) {
    			mbFormBuilder.setEditTextColor(timePicker, 0Xff000000, 16, false);
	
				ArrayList<View> found = new ArrayList<View>();
    			// Collects the NumberPicker views inside the TimePicker into found.
    			mbFormBuilder.getControlsByClass(timePicker, found, NumberPicker.class);
				    			
				for(int i=0;i<found.size();i++) {

					View lookup = found.get(i);
					
					if(lookup != null) {
						if(lookup instanceof NumberPicker) {
							// The first picker found is skipped; each later one gets the stepped
							// minute labels.
							if(i > 0) {
								NumberPicker np = (NumberPicker)lookup;
								if(this.interval > 1) {
	
						            // j starts at 0 and counts up by interval while below 60. With
						            // interval 7 this gives 0, 7, …, 56 (nine labels). Values
						            // under 10 get a leading zero, so 7 becomes "07".
						            for(int j=0;j<60; j += this.interval) {
						            	if(j < 10) {
						            		this.minutesToDisplay.add("0" + j);
						            	}
						            	else {
						            		this.minutesToDisplay.add("" + j);
						            	}
						            }
									// Den Minutenwert begrenzen
									np.setMinValue(0);
	
						            String[] valuesToDisplay = new String[this.minutesToDisplay.size()];
						            this.minutesToDisplay.toArray(valuesToDisplay);
	
						            // Limiting the range to 0 through count minus 1 makes every
						            // picker value a valid index into the labels.
						            np.setMaxValue(this.minutesToDisplay.size() - 1); 
						            np.setDisplayedValues( valuesToDisplay );						            				   
								}
							}
						}
					}
				}    			
    		}
    	}
    	catch(Exception e) {
            mbApi.logException(getClassName() + "fixNumberPickers", e);
    	}
    	
    }
      
    public void onAcceptClick() {
   
    	try {

            if(timePicker != null && textbox != null) {
            
	        	Integer hh = timePicker.getCurrentHour();
	        	Integer mm = timePicker.getCurrentMinute();
	        	
	        	// A non-empty list means mm is an index, not a minute. With interval 15, hour 9
	        	// and index 2, the label is "30" and the text becomes "09:30".
	        	if(this.minutesToDisplay.size() > 0) {
	        		String kk = this.minutesToDisplay.get(mm);
	        		DecimalFormat df = new DecimalFormat("00");
	        		String timeText = df.format(hh) + ":" + kk;
	    	        textbox.setText(timeText);
	    	        mbFormBuilder.setControlModified(textbox);
	        	}
	        	else {
	        		DecimalFormat df = new DecimalFormat("00");
	        		// In plain mode both parts are padded to two digits; hour 7 and minute 5 give
	        		// "07:05".
	        		String timeText = df.format(hh) + ":" + df.format(mm);
	    	        textbox.setText(timeText);
	    	        mbFormBuilder.setControlModified(textbox);
	        	}
            }
	        
	        // The dialog closes even when nothing was written because the picker or textbox is
	        // null.
	        this.dismiss();        	
    	}
    	catch(Exception e) {
    		mbApi.logException(getClassName() + "onAcceptClick", e);
    	}
    }
    
    private void setCorrectDateInTimepicker(){
    	
    	try {

	      	// -1 marks that no valid time has been read yet.
	      	int hour = -1;
	      	int minute = -1;
	      	
	    	if(this.textbox != null) {
	        	String time = this.textbox.getText().toString();
	        	
	        	// Accepts only 00:00 to 23:59 with exactly two digits on each side. Anything else,
	        	// including an empty field, leaves the -1 markers and falls back to the current
	        	// time.
	        	if(Pattern.matches("^(([0-1][0-9])|([2][0-3])):([0-5][0-9])$", time)) {
		        	hour   = Integer.parseInt(time.substring(0, 2));
		        	// substring(3) takes the two digits after the colon.
		        	minute = Integer.parseInt(time.substring(3));
	        	}
	    	}
	
	    	if(hour == -1 ||	minute == -1) {	    		
				Calendar calendar = Calendar.getInstance();
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				minute = calendar.get(Calendar.MINUTE);	
	    	}
	    	
	    	int index = -1;
	    	
	    	if(this.interval > 1 && this.minutesToDisplay.size() > 0) {	    		

	    		// Rounds the minute up to the next multiple of the step; with interval 15, minute
	    		// 52 becomes 60 and 45 stays 45.
	    		while(minute % this.interval != 0) {
	    			minute = minute + 1;
	    		}
	    		
	    		// A rounded value of 60 wraps to minute 0 and moves the hour forward, modulo 24.
	    		// For example, 23:52 with step 15 becomes 00:00.
	    		if(minute >= 60) {
	    			minute = 0;
	    			hour = (hour + 1) % 24;
	    		}
	    		
	    		String minuteLookup = new DecimalFormat("00").format(minute);
	    		
	    		if(minute == 0) {
	    			minuteLookup = "00";
	    		}
	    		
	    		// The rounded minute is a multiple of interval below 60. It is formatted the same
	    		// way as the generated labels, so it finds its matching entry in the list.
	    		index = this.minutesToDisplay.indexOf(minuteLookup);
	    	}
	    		
	        if(timePicker != null) {
				timePicker.setCurrentHour(hour);
				
		        // Index -1 means stepped mode is off, so the picker takes the minute directly.
		        if(index == -1) {
		        	timePicker.setCurrentMinute(minute);
		        }
		        else {
		        	timePicker.setCurrentMinute(index);
		        }
	        }    	
    	}
    	catch(Exception e) {
    		mbApi.logException(getClassName() + "createTimePicker", e);
    	}
    }

}
