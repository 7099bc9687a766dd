/*
 * Shows a dialog with an on-screen keypad for entering a money amount and writes the result into
 * the EditText that opened it. The constructor keeps that field as the target, and on phones
 * widens the window to almost the full screen width. initLayout builds a headline, a read-only
 * text box, four rows of keys and an accept/cancel footer, and it must run before any key is
 * pressed. padClick edits the text box as a plain string, following rules for digits, one comma, a
 * leading minus and backspace. onAcceptClick turns that string into a German-formatted euro
 * amount, puts it in the target, notifies the calculators of the builder set through
 * setFormBuilder, and closes the dialog.
 */
package alnevia.immo.office.vcl.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import alnevia.immo.office.Helper.MBCalculator;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.vcl.controls.mbDialogButton;
import alnevia.immo.office.vcl.controls.mbDialogButtonSeperator;
import alnevia.immo.office.vcl.mbFormBuilder;
import alnevia.immo.office.vcl.mbFormControl;

public class mbDialogCurrency extends mbDialog {

	/**
	 * Optional; when set, its calculators receive the accepted amount.
	 */
	private mbFormBuilder builder;
	/**
	 * Stays null when the opening view is not an EditText; onAcceptClick then does nothing.
	 */
	private EditText targetTextbox;
	/**
	 * Holds the raw typed text, such as "-1234,5", until it is accepted.
	 */
	private EditText textbox;
	
	public mbDialogCurrency(Context context, View editField) {
        super(context);
        
		try {
			targetTextbox = null;

			//Das auslösende Element synchronisieren
			if (editField != null){
				if (editField instanceof EditText){
					targetTextbox = (EditText) editField;	
				}
			}
			
			if (mbApi.isPhone()){
	  			Window w = getWindow();
	  			
	  			if (w != null){
	  		  		mbDisplayMetrics dim = mbApi.getDisplayMetrics();
	  		  	
	  		  		if (dim != null){
			  	  			
			  			WindowManager.LayoutParams lp = w.getAttributes(); 		  			
			  			// For example, a display width of 1080 gives 1058.4, rounded to 1058
			  			// pixels.
			  			lp.width = Math.round(dim.getResolutionWidth() * 0.98f);
			  			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;		 
			  			w.setAttributes(lp); 	
			  			// Input comes only from the keypad, so the soft keyboard is kept hidden.
			  			w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			  			
						// Lets the content fill the widened window and take only the height it
						// needs.
						mbFormBuilder.setControlWidth(parentView, WindowManager.LayoutParams.MATCH_PARENT);	
						mbFormBuilder.setControlHeight(parentView, WindowManager.LayoutParams.WRAP_CONTENT);	
						
	  		  		}
	  			}
			}
		}
		catch (Exception e){
        	mbApi.logException(getClassName() + "constructor", e); 
        }        
        
	}
	
	
	public void setFormBuilder(mbFormBuilder builder){
		this.builder = builder;
	}
	
	private String getClassName(){
		
		String result = "";
		
		try {	
			result = getClass().getSimpleName() + ".";
		}
		catch (Exception e) {
			mbApi.logException("mbDialogCurrency.getClassName", e);
		}
		
		return result;
	}	

	
	public void initLayout(){
		try {
			mbDisplayMetrics dim = mbApi.getDisplayMetrics();
			mbFormBuilder vcl = new mbFormBuilder(mbApp.getActiveView()); 
	        Integer color;
			
			//Innenabstand des übergeordneten Panels entfernen
			parentView.setPadding(0, 0, 0, 0);	

	        //Color
	        color = mbUtilis.htmlColorToInteger("#33B5E5");
	        
			//Panel erstellen
	        this.panel = vcl.createPanel(parentView, 1);	        
			mbFormBuilder.setControlWidth(this.panel, FrameLayout.LayoutParams.MATCH_PARENT);    
			
			//Headline erstellen
			headline = vcl.createHeadline(this.panel, "Betrag eingeben");
			headline.line.setBackgroundColor(color);
			headline.caption.setPadding(mbFormBuilder.pixelToDot(20, dim), mbFormBuilder.pixelToDot(10, dim), mbFormBuilder.pixelToDot(20, dim), mbFormBuilder.pixelToDot(0, dim)); 
			headline.caption.setTextColor(color);	
			headline.caption.setTypeface(Typeface.DEFAULT);
        	mbFormBuilder.setControlHeight(headline.line, mbFormBuilder.pixelToDot(2, dim));
			
			//Inhaltsbereich
        	LinearLayout content = vcl.createPanel(this.panel, 1);
        	content.setGravity(Gravity.LEFT);
        	content.setPadding(mbFormBuilder.pixelToDot(25, dim), mbFormBuilder.pixelToDot(10, dim), mbFormBuilder.pixelToDot(25, dim), mbFormBuilder.pixelToDot(20, dim)); 
			
			textbox = vcl.createTextbox(content, "");
			textbox.setHint("Betrag eingeben");
			textbox.setWidth(mbFormBuilder.pixelToDot(250, dim));
			textbox.setTextColor(Color.BLACK);
			textbox.setTextSize(18f);
			// Disabled so the text can change only through padClick.
			textbox.setEnabled(false);
			
        	if (mbApi.isTablet()){ 
        		textbox.setWidth(mbFormBuilder.pixelToDot(350, dim));  
	        }
        	
        	//Padpadding für Row bestimmen
        	int keyPadPadding = getKeyPadPadding();
        	
			// The keypad rows are 7 8 9 backspace, 4 5 6, 1 2 3, and 0 comma minus. Only the first
			// row gets top padding. The last key of each row has no spacer, so no gap trails the
			// row.
			LinearLayout row = vcl.createPanel(content, 0);  
			row.setPadding(0, keyPadPadding, 0, mbFormBuilder.pixelToDot(20, dim));			
			createButton("7", row, true);
			createButton("8", row, true);
			createButton("9", row, true);
			// padClick matches keys by their label, so the backspace label must stay "<-".
			createButton("<-", row, false).setBackgroundColor(Color.parseColor("#FF392A"));
			
			row = vcl.createPanel(content, 0);  	
			row.setPadding(0, 0, 0, keyPadPadding);					
			createButton("4", row, true);
			createButton("5", row, true);
			createButton("6", row, false);
			
			row = vcl.createPanel(content, 0); 
			row.setPadding(0, 0, 0, keyPadPadding);	
			createButton("1", row, true);
			createButton("2", row, true);
			createButton("3", row, false);
			
			row = vcl.createPanel(content, 0);   
			row.setPadding(0, 0, 0, keyPadPadding);
			createButton("0", row, true);
			createButton(",", row, true);
			createButton("-", row, false);
			
	        //Trennlinie
			LinearLayout line = vcl.createPanel(this.panel, 1);		
			line.setBackgroundColor(mbUtilis.htmlColorToInteger("#DCDCDC"));
			mbFormBuilder.setControlHeight(line, 1);	
			
			//Footer erstellen
			LinearLayout footer = vcl.createPanel(this.panel, 0); 
			footer.setGravity(Gravity.LEFT);
	    	footer.setPadding(0, 0, 0, 0); 

	    	//Button-Bereich
	        buttonAccept = new mbDialogButton(getContext());
	        buttonAccept.setText("Bestätigen");
	        buttonAccept.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					onAcceptClick();
				}
			});  
	        
	        buttonClose = new mbDialogButton(getContext());
	        buttonClose.setText("Abbrechen");
	        buttonClose.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					dismiss();
				}
			});            
	        
	        mbDialogButtonSeperator buttonSeperator = new mbDialogButtonSeperator(getContext());
			footer.addView(this.buttonAccept);
			footer.addView(buttonSeperator);
			footer.addView(this.buttonClose);						
                   
		}
		catch (Exception e){
        	mbApi.logException(getClassName() + "initLayout", e); 
        }        
	}
	
	
	/**
	 * The unscaled fallback of 15 pixels applies when the metrics are missing or an exception
	 * occurs. Otherwise it uses 20 scaled units on tablets and 15 on other devices.
	 */
	private int getKeyPadPadding(){
		
		int result = 15;
		
		try {
			//Display-Matrix holen
        	mbDisplayMetrics dim = mbApi.getDisplayMetrics();
        	
        	if (dim != null){
        		if (mbApi.isTablet()){
                	result = mbFormBuilder.pixelToDot(20, dim); 
                }
                else {
                	result = mbFormBuilder.pixelToDot(15, dim); 
                }  		
        	}
		}
		catch (Exception e){
        	mbApi.logException(getClassName() + "getKeyPadPadding", e); 
        }
		
		return result;
	}
	
	
	/**
	 * Returns null when parentLayout or id is null, or if building the key fails. The label id is
	 * also the key's identity in padClick. Keys are squares of 55 scaled units, or 70 on tablets.
	 */
	private Button createButton(String id, LinearLayout parentLayout, boolean hasSeperator){
		
		Button keyButton = null;
		
		try {
			if (parentLayout != null && id != null){
				keyButton = new Button(parentLayout.getContext());
				
				mbDisplayMetrics dim = mbApi.getDisplayMetrics();
				int keySize = mbFormBuilder.pixelToDot(55, dim);
				
				if (mbApi.isTablet()){
					keySize = mbFormBuilder.pixelToDot(70, dim); 
	        	}
				
				//Sytle-Defenition für Schlüssel erzeugen
				Integer color1 = mbUtilis.htmlColorToInteger("#E2E2E2");
		        Integer color2 = mbUtilis.htmlColorToInteger("#33B5E5");			
			
				StateListDrawable drawable = mbFormBuilder.getStateListDrawable(color1, color2);
				
				keyButton.setWidth(keySize);
				keyButton.setHeight(keySize);				
				keyButton.setText(id);				
				keyButton.setTextColor(Color.BLACK);
				keyButton.setBackgroundDrawable(drawable);
				keyButton.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
						padClick(v);			
					}
				});
				
				parentLayout.addView(keyButton);				
				
				//Trennlinine einfügen
				if (hasSeperator){
					LinearLayout seperatorLayout = new LinearLayout(parentLayout.getContext());
					int size = getKeyPadPadding();
			        seperatorLayout.setBackgroundColor(Color.TRANSPARENT);
			        seperatorLayout.setMinimumHeight(size);
			        seperatorLayout.setMinimumWidth(size);
			        parentLayout.addView(seperatorLayout);
				}				
			}	
		}
		catch (Exception e){
        	mbApi.logException(getClassName() + "createButton", e); 
        }
		
		return keyButton;
	}
	
	/**
	 * The backspace and length checks run only when the text is not empty, so backspace on empty
	 * text matches no key and does nothing. The limit counts every character, so "-1234,56" has 8
	 * characters. Once a ninth digit is added, every key except backspace is refused, including
	 * the minus toggle.
	 */
	private void padClick(View view){
		
		try {		
			if (view != null){
				if (view instanceof Button){
					if (textbox != null){
						
						Button button = (Button) view;
						String price = textbox.getText().toString();
						String key = button.getText().toString();
						
						
						//Preis prüfen
						if (mbUtilis.hasContent(price)){
							//Letztes Zeichen löschen
							if (mbUtilis.isEqual(key, "<-")){
								textbox.setText(price.substring(0, price.length() - 1));
								return;
							}
							
							//Prüfe ob der Betrag noch nicht 9 zeichen hat
							if (price.length() >= 9){
								mbApi.showHintMessage("Die Betragsgrenze wurde erreicht!");
								return;								
							}							
						}
						
						//Erlaubte Zahlern hinzufügen
						if (mbUtilis.isEqual(key, "0")
								|| mbUtilis.isEqual(key, "1")
								|| mbUtilis.isEqual(key, "2")
								|| mbUtilis.isEqual(key, "3")
								|| mbUtilis.isEqual(key, "4")
								|| mbUtilis.isEqual(key, "5")
								|| mbUtilis.isEqual(key, "6")
								|| mbUtilis.isEqual(key, "7")
								|| mbUtilis.isEqual(key, "8")
								|| mbUtilis.isEqual(key, "9")){
							// Digits are appended with no check on leading zeros, so "007" is
							// possible.
							price += key;
							textbox.setText(price);
						}
						
						//Komma hinzufügen
						if (mbUtilis.isEqual(key, ",")){
							// A comma needs at least one character before it and may appear only
							// once.
							if (mbUtilis.hasContent(price)){
								//Prüfen, ob schon schon ein Komma vorhanden ist
								int comaPos = price.indexOf(",");
								if (comaPos > -1){
									mbApi.showHintMessage("Ungültige Eingabe!");
								}
								else {//Komma hinzufügen
									price += key;
									textbox.setText(price);
								}								
							}
							else {
								mbApi.showHintMessage("Ungültige Eingabe!");
							}							
						}
						
						//Minus hinzufügen
						if (mbUtilis.isEqual(key, "-")){
							
							if (mbUtilis.hasContent(price)){
								// The minus key toggles a leading minus sign. Negative text is
								// shown in red and positive text in black.
								Character minusChar = Character.valueOf(price.charAt(0));
								
								if (minusChar.charValue() == '-'){
									textbox.setTextColor(Color.BLACK);
									textbox.setText(price.substring(1));
								}
								else {
									textbox.setTextColor(mbUtilis.htmlColorToInteger("#C00000"));
									textbox.setText("-" + price);
								}
								
							}
							else {
								mbApi.showHintMessage("Ungültige Eingabe!");
							}
							
						}
					}
				}
			}	
		}
		catch (Exception e){
        	mbApi.logException(getClassName() + "padClick", e); 
        }
	}
	
	
	/**
	 * Worked example: "1234," gets "00" appended to give "1234,00", the comma becomes a dot for
	 * "1234.00", it parses to 1234.0 and is formatted as "1.234,00 €". Only a trailing comma gets
	 * digits added, so "12,5" becomes "12,50 €" through the format. Text that does not parse, such
	 * as a lone "-", throws inside the try block; it is logged and the dialog stays open.
	 */
	public void onAcceptClick(){
		
		try {
			if (this.targetTextbox != null){
				
				String price = textbox.getText().toString();
				
				if (mbUtilis.hasContent(price)){
										
					//Prüfen, ob schon schon ein Komma vorhanden ist
					int comaPos = price.indexOf(",");
					if (comaPos > -1){
						
						//Nachkommastellen ergänzen, wenn das Komma am Ende steht
						if ((price.length()-1) == comaPos){
							price += "00";
						}
						
						//Komma in einen Punkt wandeln
						price = price.replace(",", "."); 
					}
					
					// Double.valueOf reads only a dot as the decimal separator, which is why the
					// comma was replaced above.
					Double l = Double.valueOf(price);	
					
					// Two decimals with grouping, using German symbols, so 1234.5 shows as
					// "1.234,50 €" under any locale. The euro sign is a literal
					// suffix.
					DecimalFormat decimalFormat = new DecimalFormat("###,##0.00 €", DecimalFormatSymbols.getInstance(Locale.GERMANY));
					price = decimalFormat.format(l);
					
					// The target is marked as modified before its text is replaced.
					mbFormBuilder.setControlModified(targetTextbox);
					this.targetTextbox.setText(price);	
					
					if (this.builder != null){
						for (MBCalculator calc : this.builder.calculators){
							// The target's tag must be an mbFormControl. Calculators get the
							// formatted amount, such as "1.234,50 €", which they parse as German.
							mbFormControl lcl = (mbFormControl) this.targetTextbox.getTag();
							// Each calculator is given the formatted amount together with the
							// control's name as its key.
							calc.updateValueOfObjectWithKey(this.targetTextbox.getText().toString(), lcl.name);
						}
					}
					// Closes the dialog only after a successful parse; for empty text a hint is
					// shown and the dialog stays open.
					dismiss();
				}
				else {
					mbApi.showHintMessage("Ungültiger Betrag!");
				}				
			}
		}
		catch (Exception e){
        	mbApi.logException(getClassName() + "onAcceptClick", e); 
        }		
	}	

}
