/*
 * Date picker dialog that writes the chosen date into a given EditText. The constructor keeps the
 * target only if it is an EditText and, on phones, widens the window to 98% of the screen width.
 * initLayout builds a headline, a CalendarView, a year seek bar and two buttons. Moving the seek
 * bar maps its position to a year and jumps the calendar to 1 January of that year. Both the seek
 * bar and day selection refresh a bold month-and-year label found inside the CalendarView. Accept
 * writes the date and marks the field modified; the headline's delete button clears it.
 */
package alnevia.immo.office.vcl.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.vcl.controls.mbDialogButton;
import alnevia.immo.office.vcl.controls.mbDialogButtonSeperator;
import alnevia.immo.office.vcl.mbFormBuilder;

public class mbDialogCalendar extends mbDialog {

	private CalendarView calendar;
	private TextView label;
	private EditText textbox;
	private SeekBar trackbar;
	/**
	 * The seek bar position p stands for year min_year + p, so position 0 is 1902 and position 135
	 * is 2037.
	 */
	private final int min_year = 1902;
	private final int max_year = 2037;

	public mbDialogCalendar(Context context, View textbox) {
		super(context);
		try {
			// A view that is not an EditText leaves textbox null. onAcceptClick then just
			// dismisses without writing a date.
			this.textbox = null;
			if(textbox != null) {
				if(textbox instanceof  EditText) {
					this.textbox = (EditText) textbox;
				}
			}
			if (mbApi.isPhone()) {
				Window window = this.getWindow();
				if (window != null) {
					mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
					if (metrics != null) {
						WindowManager.LayoutParams layoutParams = window.getAttributes();
						// For example, a resolution width of 1080 gives Math.round(1080 * 0.98) =
						// 1058 for the window width.
						layoutParams.width = Math.round((float) (metrics.getResolutionWidth()) * 0.98f);
						layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
						window.setAttributes(layoutParams);
						window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
						ViewGroup.LayoutParams vgParams = this.parentView.getLayoutParams();
						// MATCH_PARENT lets the root layout fill the widened window instead of
						// wrapping its content.
						vgParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
						this.parentView.setLayoutParams(vgParams);
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "constructor", e);
		}
	}

	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName() + ".";
		} catch (Exception e) {
			mbApi.logException("mbDialogCalendar.getClassName", e);
		}
		return result;
	}

	public void initLayout() {
		try {
			mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
			mbFormBuilder builder = new mbFormBuilder(mbApp.getActiveView());
			LinearLayout dialogLayer = this.parentView;
			// Removes the 40/20 padding from the base constructor so the headline line and the
			// separator reach the dialog edges.
			this.parentView.setPadding(0,0,0,0);
			Integer HeadlineFontColor = mbUtilis.htmlColorToInteger("#33B5E5");

			// Panel Headline:
			this.panel = builder.createPanel(dialogLayer, LinearLayout.VERTICAL);
			mbFormBuilder.setControlWidth(this.panel, ViewGroup.LayoutParams.MATCH_PARENT);
			this.headline = builder.createHeadline(this.panel, "Datum auswählen", true);
			this.headline.line.setBackgroundColor(HeadlineFontColor);
			this.headline.caption.setPadding(mbFormBuilder.pixelToDot(20, metrics), mbFormBuilder.pixelToDot(10, metrics),
					mbFormBuilder.pixelToDot(20, metrics), mbFormBuilder.pixelToDot(10, metrics));
			this.headline.caption.setTextColor(HeadlineFontColor);
			this.headline.caption.setTypeface(Typeface.DEFAULT);
			// findViewById returns null when the headline has no delete button, in which case no
			// clear action is wired.
			View deleteButton = this.panel.findViewById(R.id.control_delete_button);
			if(deleteButton != null) {
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Clearing empties the field, flags it as modified, and closes the dialog
						// without going through onAcceptClick.
						textbox.setText(null);
						mbFormBuilder.setControlModified(textbox);
						dismiss();
					}
				});
			}
			mbFormBuilder.setControlHeight(this.headline.line, mbFormBuilder.pixelToDot(2, metrics));

			// Panel Content:
			LinearLayout contentLayer = builder.createPanel(this.panel, LinearLayout.VERTICAL);
			contentLayer.setGravity(Gravity.LEFT);
			if(mbApi.isTablet()) {
				contentLayer.setPadding(mbFormBuilder.pixelToDot(25, metrics), mbFormBuilder.pixelToDot(20, metrics),
						mbFormBuilder.pixelToDot(25, metrics), mbFormBuilder.pixelToDot(20, metrics));
			} else {
				contentLayer.setPadding(mbFormBuilder.pixelToDot(15, metrics), mbFormBuilder.pixelToDot(10, metrics),
						mbFormBuilder.pixelToDot(15, metrics), mbFormBuilder.pixelToDot(10, metrics));
			}
			this.calendar = builder.createCalendar(contentLayer);
			this.trackbar = builder.createTrackbar(contentLayer);
			// Gives the seek bar a range of 0 to 135.
			this.trackbar.setMax(this.max_year - this.min_year);
			this.trackbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
					// Also runs on programmatic setProgress calls, not only on user drags.
					onTrackbarChange(seekBar);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			// getYear reads the calendar's current date; for example, 2024 gives progress 122. If
			// the progress changes, onTrackbarChange fires and moves the calendar to 1 January.
			// The setDate two lines below therefore has to come after this call to restore today.
			this.trackbar.setProgress(this.getYear() - this.min_year);
			this.trackbar.invalidate();
			Calendar currentDate = Calendar.getInstance();
			this.calendar.setDate(currentDate.getTimeInMillis());
			this.calendar.setFocusable(true);
			this.calendar.setFocusableInTouchMode(true);
			this.calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
				@Override
				public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
					try {
						Calendar calendar = Calendar.getInstance();
						// Calendar.getInstance keeps the current time of day, and only year, month
						// (0-based) and day are replaced. That is enough for the month label.
						calendar.set(year, month, dayOfMonth);
						setMonthDate(calendar.getTimeInMillis());
					} catch (Exception e) {
						mbApi.logException("Calendar.onSelectedDayChange", e);
					}
				}
			});
			if (mbApi.isPhone()) {
				mbFormBuilder.setControlWidth(this.calendar, ViewGroup.LayoutParams.MATCH_PARENT);
			}

			// Panel Separator horizontal
			LinearLayout separator = builder.createPanel(this.panel, LinearLayout.VERTICAL);
			separator.setBackgroundColor(mbUtilis.htmlColorToInteger("#DCDCDC"));
			// A 1-unit grey line separates the calendar from the buttons.
			mbFormBuilder.setControlHeight(separator, 1);

			// Panel Buttons:
			LinearLayout buttonLayer = builder.createPanel(this.panel, LinearLayout.HORIZONTAL);
			buttonLayer.setGravity(Gravity.LEFT);
			buttonLayer.setPadding(0, 0, 0, 0);
			this.buttonAccept = new mbDialogButton(this.getContext());
			this.buttonAccept.setText("Bestätigen");
			this.buttonAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAcceptClick();
				}
			});
			this.buttonClose = new mbDialogButton(this.getContext());
			this.buttonClose.setText("Abbrechen");
			this.buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
			mbDialogButtonSeperator seperator = new mbDialogButtonSeperator(this.getContext());
			// Buttons are added left to right as accept, separator, cancel.
			buttonLayer.addView(this.buttonAccept);
			buttonLayer.addView(seperator);
			buttonLayer.addView(this.buttonClose);

		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "initLayout", e);
		}
	}

	private void onTrackbarChange(View trackbar) {
		if(trackbar != null) {
			try {
				// For example, progress 120 gives 1902 + 120 = 2022, and the calendar jumps to 1
				// January 2022.
				int year = this.trackbar.getProgress() + this.min_year;
				Calendar myCal = new GregorianCalendar();
				myCal.set(year, 0, 1);
				long millis = myCal.getTimeInMillis();
				this.calendar.setDate(millis);
				this.setMonthDate(millis);
			} catch (Exception e) {
				mbApi.logException(this.getClassName() + "onTrackbarChange", e);
			}
		}
	}


	private void setMonthDate(long date) {
		try {
			Date curDate = new Date(date);
			// The label is looked up inside the CalendarView again on every call instead of being
			// cached. If no TextView is found, nothing is updated.
			this.label = mbFormBuilder.getTextView(this.calendar, true);
			if (this.label != null) {
				// The "MMMM y" pattern produces the full month name followed by the year.
				this.label.setText(mbUtilis.formatDate(curDate, "MMMM y"));
				this.label.setTextColor(0xFF000000);
				this.label.setTextSize(15);
				this.label.setTypeface(this.label.getTypeface(), Typeface.BOLD);
				this.label.setVisibility(View.VISIBLE);
				this.label.invalidate();
			}
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "setMonthDate", e);
		}
	}

	private int getYear() {
		// 2013 is returned while calendar is null or reading fails. In initLayout the calendar is
		// created before this is called, so the real year is used there.
		int result = 2013;
		try {
			if(this.calendar != null) {
				Calendar cal = new GregorianCalendar();
				cal.setTime(new Date(this.calendar.getDate()));
				result = cal.get(Calendar.YEAR);
			}
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "getYear", e);
		}
		return result;
	}

	public void onAcceptClick() {
		try {
			if(this.textbox != null && this.calendar != null) {
				// Only the date part is written, in the format of mbUtilis.getDateWithoutTime. The
				// dialog closes even when there is no target field.
				String input = mbUtilis.getDateWithoutTime(new Date(this.calendar.getDate()));
				this.textbox.setText(input);
				mbFormBuilder.setControlModified(this.textbox);
			}
			this.dismiss();
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "onAcceptClick", e);
		}
	}

}
