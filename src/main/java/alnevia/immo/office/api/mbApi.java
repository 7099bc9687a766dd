/*
 * Static helpers for logging, user-facing messages and device or environment queries, all reading
 * shared application state through mbApp: its context, active activity, debug flag and log list.
 * Log entries go to logcat and to the in-memory log, which checkLogging creates on demand and
 * empties when it fills. The display-class checks build on getDisplayMetrics, and
 * setDialogMessageText uses them to pick a text size before messageBox shows the dialog. Most
 * methods catch their own exceptions, record them through logException and return a default such
 * as false, an empty string, null or UNKNOWN, so a failing query gives callers a fallback value
 * rather than an exception.
 */
package alnevia.immo.office.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.Date;
import java.util.List;

import alnevia.immo.office.R;
import alnevia.immo.office.forms.mbActivity;
import alnevia.immo.office.forms.mbMainActivity;
import alnevia.immo.office.forms.mbMessageDialog;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbLogItem;
import alnevia.immo.office.objects.mbLogList;
import alnevia.immo.office.objects.mbMobileDevice;
import alnevia.immo.office.objects.mbStringList;
import alnevia.immo.office.vcl.mbFormBuilder;

public class mbApi
{
	public enum ConnectionState
	{
		UNKNOWN,
		NONE,
		ETHERNET,
		CELL2G,
		CELL3G,
		CELL4G,
		WIFI
	}

	public static final int NETWORK_TYPE_EVDO_B = 12;
	public static final int NETWORK_TYPE_EHRPD  = 14;
	public static final int NETWORK_TYPE_HSPAP  = 15;
	public static final int NETWORK_TYPE_IDEN   = 11;
	public static final int NETWORK_TYPE_LTE    = 13;
	
	/**
	 * One cached toast is shared by every call to showHintMessage, so a new hint replaces the
	 * visible text instead of queueing another toast.
	 */
	private static Toast toast = null;

	/**
	 * Keeps the shared log bounded: it creates the list on first use and clears it completely once
	 * it holds 500 entries, so the next entry starts a fresh list rather than dropping only the
	 * oldest.
	 */
	private static void checkLogging()
	{
		try
		{
			if (mbApp.log == null)
			{
				mbApp.log = new mbLogList();
			}
			else
			{
				if (mbApp.log.size() >= 500)
				{
					mbApp.log.clear();
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Writes anything only while debug mode is on and both arguments are non-null; the message
	 * goes to logcat and then to the in-memory log.
	 */
	public static void logMessage(String functionName, String errorMessage)
	{
		try
		{
			if ((mbApp.isDebugModeEnabled()) &&
			    (functionName != null) &&
			    (errorMessage != null))
			{
				Log.i(functionName, errorMessage);

				checkLogging();

				if (mbApp.log != null)
				{
					mbApp.log.addMessage(mbLogItem.LogType.INFO, functionName, errorMessage);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Unlike logMessage, this is not gated by debug mode, so exceptions are recorded in every
	 * build as long as both arguments are non-null.
	 */
	public static void logException(String functionName, Exception ex)
	{
		if ((functionName != null) &&
		    (ex != null))
		{
			try
			{
				String errorMessage = "";

				errorMessage = ex.getMessage();

				// Logcat gets a line only when the exception has a message, but the in-memory
				// entry below is still added with the full exception text appended after a blank
				// line.
				if (mbUtilis.hasContent(errorMessage) == true)
				{
					Log.e(functionName, errorMessage);
				}

				checkLogging();

				if (mbApp.log != null)
				{
					mbApp.log.addMessage(mbLogItem.LogType.EXCEPTION, functionName, errorMessage + "\n\n" + mbUtilis.exceptionToString(ex));
				}
			}
			catch (Exception exc)
			{
			}
		}
	}

	/**
	 * Every call posts under the same notification ID, so a new notification replaces the previous
	 * one instead of stacking; tapping it opens mbMainActivity.
	 */
	public static void showAppNotification(String title,
	                                       String message)
	{
		try
		{
			Context context = mbApp.getContext();
			
			if (context != null)
			{
				NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent notificationIntent = new Intent(context, mbMainActivity.class);
				
				// Request code 0 and flags 0 are used for every call.
				PendingIntent contentIntent = PendingIntent.getActivity(context,
						                                                       0,
						                                                       notificationIntent,
						                                                       0);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				
				builder.setSmallIcon(R.mipmap.ic_launcher);
				builder.setContentTitle(title);
				builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
				builder.setContentText(message);
				builder.setDefaults(Notification.DEFAULT_SOUND |
						                    Notification.DEFAULT_LIGHTS);
				builder.setContentIntent(contentIntent);
				
				manager.notify(mbActivity.appNotificationID, builder.build());
			}
		}
		catch (Exception ex)
		{
			mbApi.logException(mbApi.getClassName() + "showAppNotification", ex);
		}
	}
	
	/**
	 * Does nothing when no activity is active, since the dialog needs an activity to attach to.
	 */
	public static void messageBox(String title,
	                              String message)
	{
		try
		{
			Activity view = mbApp.getActiveView();

			if (view != null)
			{
				mbMessageDialog messageDialog = new mbMessageDialog(view);
				AlertDialog.Builder builder = messageDialog.getDialog();
				if (builder != null)
				{
					// Installs the custom message view before the title and the OK button are set
					// on the same builder.
					setDialogMessageText(builder, message);

					builder.setTitle(title);
					builder.setCancelable(true);

					builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								dialog.dismiss();
							}
							catch (Exception ex)
							{
								logException(mbApi.getClassName() + "messageBox.onClick", ex);
							}
						}
					});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					// The platform title divider is looked up by resource name after show, because
					// the dialog's views exist only once it is displayed; the tint is applied only
					// when such a view is found.
					if (alertDialog.getContext().getResources() != null)
					{
						int divierId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
						View divider = alertDialog.findViewById(divierId);
						if (divider != null)
						{
							divider.setBackgroundColor(mbUtilis.htmlColorToInteger("#10AFBC"));
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "messageBox", ex);
		}
	}

	/**
	 * Replaces the builder's plain message with the custom_dialog layout so the text can carry
	 * HTML and clickable links; it needs an active activity for the inflater, otherwise the
	 * builder is left unchanged.
	 */
	public static void setDialogMessageText(AlertDialog.Builder dialogBuilder, String messageText)
	{
		if (dialogBuilder != null)
		{
			try
			{
				Activity view = mbApp.getActiveView();
				if (view != null)
				{
					LayoutInflater inflater       = (LayoutInflater) view.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					View           dialoglayout   = inflater.inflate(R.layout.custom_dialog, null);
					TextView       t1             = (TextView) dialoglayout.findViewById(R.id.custom_dialog_text);

					t1.setMovementMethod(LinkMovementMethod.getInstance());

					// Both size checks set the same 15 size; devices that match neither keep the
					// size from the layout.
					if (isPhone() == true)
					{
						t1.setTextSize(15.0F);
					}

					if (isSevenOrEightInchDevice() == true)
					{
						t1.setTextSize(15.0F);
					}

					// Newlines are turned into <br> before HTML parsing so line breaks survive;
					// for example "A\nB" becomes "A<br>B". An empty or null message leaves the
					// layout's own text in place.
					if (mbUtilis.hasContent(messageText) == true)
					{
						messageText = messageText.replaceAll("\n", "<br>");

						t1.setText(Html.fromHtml(messageText));
					}

					dialogBuilder.setView(dialoglayout);
				}
			}
			catch(Exception ex)
			{
				logException(getClassName() + "setDialogMessageText", ex);
			}
		}
	}

	/**
	 * Shows the message as a long toast near the bottom of the screen, reusing the cached toast so
	 * rapid hints overwrite one another.
	 */
	public static void showHintMessage(String message)
	{
		try
		{
			Context context = mbApp.getContext();

			if (context != null)
			{
				if (toast == null)
				{
					// The toast is built once with the first message; later calls reach it through
					// the cached field and only change its text below.
					toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
				}

				if (toast != null)
				{
					View toastView = toast.getView();
					if (toastView != null)
					{
						// The left alignment is applied only when the toast view is a LinearLayout
						// whose first child is a TextView; other layouts keep their default
						// alignment.
						if (toastView instanceof LinearLayout)
						{
							LinearLayout layout = ((LinearLayout)toastView);
							if (layout.getChildCount() > 0)
							{
								View view = layout.getChildAt(0);
								if (view instanceof TextView)
								{
									((TextView) view).setGravity(Gravity.LEFT);
								}
							}
						}
					}
					
					mbDisplayMetrics displayMetrics = mbApi.getDisplayMetrics();

					int duration = Toast.LENGTH_LONG;

					toast.setDuration(duration);
					toast.setText(message);
					// The bottom offset of 15 is converted through pixelToDot using the current
					// display metrics.
					toast.setGravity(Gravity.BOTTOM, 0, mbFormBuilder.pixelToDot(15, displayMetrics));
					toast.show();
				}
			}
		}
		catch (Exception ex)
		{
			logException(mbApi.getClassName() + "showHintMessage", ex);
		}
	}

	/**
	 * Each getter called here catches its own errors, so the result can be partly filled;
	 * getDeviceID may also create and persist a new ID on the first call.
	 */
	public static mbMobileDevice getMobileDeviceInformation()
	{
		mbMobileDevice result = new mbMobileDevice();

		try
		{
			result.connectionState = getConnectionState().toString();
			result.id              = getDeviceID();
			result.name            = getDeviceName();
			result.platform        = getDevicePlatform();
			result.version         = getDevicePlatformVersion();
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getMobileDeviceInformation", ex);
		}

		return result;
	}

	/**
	 * Only the EXTRALARGE display type counts as a tablet; every other type, including a failed
	 * lookup, gives false.
	 */
	public static boolean isTablet()
	{
		boolean result = false;

		try
		{
			mbDisplayMetrics displayMetrics = getDisplayMetrics();

			if (displayMetrics.getDisplayType() == mbDisplayMetrics.mbDisplayType.EXTRALARGE)
			{
				result = true;
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "isTablet", ex);
		}

		return result;
	}

	/**
	 * Matches only when width is less than height, density is 213, height lies in 1100–1300 and
	 * width in 700–900. For example 800x1280 at 213 gives true, while the same screen reported as
	 * 1280x800 gives false because the values are never swapped here.
	 */
	public static boolean isSevenOrEightInchDevice()
	{
		boolean result = false;
		
		try
		{
			mbDisplayMetrics displayMetrics = getDisplayMetrics();
			if (displayMetrics != null)
			{
				if ((displayMetrics.getDensity() != null) &&
				    (displayMetrics.getResolutionHeight() != null) &&
				    (displayMetrics.getResolutionHeight() != null))
				{
					Integer resolutionWidth  = displayMetrics.getResolutionWidth();
					Integer resolutionHeight = displayMetrics.getResolutionHeight(); 
					Integer density          = displayMetrics.getDensity();
					
					if (resolutionWidth < resolutionHeight)
					{
						resolutionHeight = displayMetrics.getResolutionHeight();
						resolutionWidth  = displayMetrics.getResolutionWidth();

						if (density == 213)
						{
							if ((resolutionHeight <= 1300) && (resolutionHeight >= 1100))
							{
								if ((resolutionWidth <= 900) && (resolutionWidth >= 700))
								{
									result = true;
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			logException(mbApi.getClassName() + "isSevenOrEightInchDevice", ex);
		}
		
		return result;
	}
	
	/**
	 * Unlike the check above, this normalises orientation first, so the longer side is tested as
	 * width. For example 1600x2560 at density 320 is swapped to 2560x1600, which falls within
	 * 2400–2800 and 1200–1800 and gives true.
	 */
	public static boolean isHighDpiTablet()
	{
		boolean result = false;
		
		try
		{
			mbDisplayMetrics displayMetrics = getDisplayMetrics();
			if (displayMetrics != null)
			{
				if ((displayMetrics.getDensity() != null) &&
				    (displayMetrics.getResolutionHeight() != null) &&
				    (displayMetrics.getResolutionHeight() != null))
				{
					Integer resolutionWidth  = displayMetrics.getResolutionWidth();
					Integer resolutionHeight = displayMetrics.getResolutionHeight(); 
					Integer density          = displayMetrics.getDensity();
					
					if (resolutionWidth < resolutionHeight)
					{
						resolutionWidth  = displayMetrics.getResolutionHeight();
						resolutionHeight = displayMetrics.getResolutionWidth();
					}
					
					if (density == 320)
					{
						if ((resolutionWidth <= 2800) && (resolutionWidth >= 2400))
						{
							if ((resolutionHeight <= 1800) && (resolutionHeight >= 1200))
							{
								result = true;
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "isHighDpiTablet", ex);
		}
		
		return result;
	}

	/**
	 * Anything not classed as a tablet counts as a phone, so small and large non-tablet screens
	 * all give true.
	 */
	public static boolean isPhone()
	{
		boolean result = false;

		try
		{
			result = (isTablet() == false);
		}
		catch (Exception ex)
		{
			logException(getClassName() + "isPhone", ex);
		}

		return result;
	}

	/**
	 * Determines the state in a fixed order, with later checks overriding earlier ones: the
	 * cellular subtype, then NONE if the cell is not connected, then ETHERNET, then WIFI. A
	 * connected Wi-Fi therefore wins over everything else.
	 */
	public static ConnectionState getConnectionState()
	{
		ConnectionState result = ConnectionState.UNKNOWN;

		try
		{
			ConnectivityManager cm = (ConnectivityManager) mbApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo infoWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo infoCell = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo infoEthernet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

			if (infoCell != null)
			{
				// The subtype is compared against literal values; a subtype not listed leaves
				// UNKNOWN unless a later check overrides it.
				int subType = infoCell.getSubtype();

				if (11 == subType)
				{
					result = ConnectionState.CELL2G;
				}

				if (12 == subType)
				{
					result = ConnectionState.CELL4G;
				}

				if (13 == subType)
				{
					result = ConnectionState.CELL4G;
				}

				if (7 == subType)
				{
					result = ConnectionState.CELL2G;
				}

				if (4 == subType)
				{
					result = ConnectionState.CELL2G;
				}

				if (2 == subType)
				{
					result = ConnectionState.CELL2G;
				}

				if (5 == subType)
				{
					result = ConnectionState.CELL3G;
				}

				if (6 == subType)
				{
					result = ConnectionState.CELL3G;
				}

				if (1 == subType)
				{
					result = ConnectionState.CELL2G;
				}

				if (8 == subType)
				{
					result = ConnectionState.CELL4G;
				}

				if (10 == subType)
				{
					result = ConnectionState.CELL4G;
				}

				if (9 == subType)
				{
					result = ConnectionState.CELL4G;
				}

				if (15 == subType)
				{
					result = ConnectionState.CELL4G;
				}

				if (3 == subType)
				{
					result = ConnectionState.CELL3G;
				}

				if (14 == subType)
				{
					result = ConnectionState.CELL3G;
				}

				// Overrides any subtype result, so a known but disconnected cellular network
				// reports NONE unless Ethernet or Wi-Fi is connected.
				if (infoCell.isConnected() == false)
				{
					result = ConnectionState.NONE;
				}
			}

			if (infoEthernet != null)
			{
				if (infoEthernet.isConnected() == true)
				{
					result = ConnectionState.ETHERNET;
				}
			}

			if (infoWiFi != null)
			{
				if (infoWiFi.isConnected() == true)
				{
					result = ConnectionState.WIFI;
				}
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getConnectionState", ex);
		}

		return result;
	}

	/**
	 * Returns true as soon as any network reports CONNECTED, without checking its type, and logs
	 * that network's extra info, which reaches the log only in debug mode.
	 */
	public static boolean isNetworkAvailable()
	{
		boolean result = false;

		try
		{
			Context context = mbApp.getContext();
			if (context != null)
			{
				ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null)
				{
					NetworkInfo[] info = connectivity.getAllNetworkInfo();
					if (info != null)
					{
						for (int i = 0; i < info.length; i++)
						{
							if (info[i].getState() == NetworkInfo.State.CONNECTED)
							{
								logMessage(getClassName() + "isNetworkAvailable", info[i].getExtraInfo());
							
								return true;
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "isNetworkAvailable", ex);
		}

		return result;
	}

	/**
	 * Fills the same fields as getMobileDeviceInformation, only in a different order.
	 */
	public static mbMobileDevice getDeviceInformation()
	{
		mbMobileDevice result = new mbMobileDevice();

		try
		{
			result.connectionState = getConnectionState().toString();
			result.name            = getDeviceName();
			result.id              = getDeviceID();
			result.platform        = getDevicePlatform();
			result.version         = getDevicePlatformVersion();
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getDeviceInformation", ex);
		}

		return result;
	}

	/**
	 * Capitalises the manufacturer's first letter and avoids repeating it when the model already
	 * starts with it, compared case-insensitively. For example maker "maker" with model "Maker
	 * One" gives "Maker One", and with model "Z5" gives "Maker Z5". An empty manufacturer or model
	 * gives "".
	 */
	public static String getDeviceName()
	{
		String result = "";

		try
		{
			String manufacturer = Build.MANUFACTURER;
			String model        = Build.MODEL;

			if (mbUtilis.hasContent(manufacturer) == true)
			{
				String firstChar = Character.valueOf(Character.toUpperCase(manufacturer.charAt(0))).toString();
				String restChars = manufacturer.substring(1);

				manufacturer = firstChar + restChars;

				if (mbUtilis.hasContent(model) == true)
				{
					if (model.toLowerCase().startsWith(manufacturer.toLowerCase()) == true)
					{
						result = model;
					}
					else
					{
						result = manufacturer + " " + model;
					}
				}
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getDeviceName", ex);
		}

		return result;
	}

	/**
	 * True only when the SIM state is READY; a missing telephony service, no context or any other
	 * SIM state gives false.
	 */
	public static boolean isPhoningFunctionAvailable()
	{

		try
		{
			Context context = mbApp.getContext();

			if (context != null)
			{
				TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

				if (manager != null)
				{
					int simState = manager.getSimState();

					if (simState == TelephonyManager.SIM_STATE_READY)
					{
						return true;
					}
				}
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getPhoneSerialNumber", ex);
		}

		return false;
	}

	/**
	 * Returns whatever the telephony service reports as the line number, or "" when no context or
	 * service is available.
	 */
	public static String getDevicePhoneNumber()
	{
		String result = "";

		try
		{
			Context context = mbApp.getContext();

			if (context != null)
			{
				TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

				if (manager != null)
				{
					result = manager.getLine1Number();
				}
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getDevicePhoneNumber", ex);
		}

		return result;
	}

	/**
	 * Keeps, in input order, only the characters that match an entry of keys and drops everything
	 * else. Text with no matching characters gives "", as do null and empty input.
	 */
	public static String stringToPhoneNumber(String text)
	{
		String result = "";

		try
		{
			if (mbUtilis.hasContent(text) == true)
			{
				char keys[] = { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x23 };

				StringBuilder stringBuilder = new StringBuilder();
				for (int i = 0; i < text.length(); i++)
				{
					char character = text.charAt(i);

					for (int j = 0; j < keys.length; j++)
					{
						if (character == keys[j])
						{
							stringBuilder.append(character);
						}
					}
				}

				result = stringBuilder.toString();
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "stringToPhoneNumber", ex);
		}

		return result;
	}

	/**
	 * Gives a stable per-install ID: the first line of the deviceId file in the data directory, or
	 * a newly generated GUID that is written there, so later calls return the same value. An
	 * existing but empty file gives "", and a null data directory makes the call fail into the
	 * catch and return "".
	 */
	public static String getDeviceID()
	{
		String result = "";

		try
		{
			Context context = mbApp.getContext();

			if (context != null)
			{
				File device = getDataDirectory();
				File deviceId = new File(device.getAbsolutePath() + "/deviceId");
				if ((deviceId.isFile() == true) && (deviceId.exists() == true))
				{
					mbStringList list = new mbStringList();

					list.loadFromFile(deviceId.getAbsolutePath());

					if (list.size() > 0)
					{
						result = list.get(0);
					}
				}
				else
				{
					result = mbUtilis.createGuid();

					mbStringList list = new mbStringList();

					list.add(result);

					list.saveToFile(deviceId.getAbsolutePath());
				}
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getDeviceID", ex);
		}

		return result;
	}

	public static String getDevicePlatform()
	{
		String result = "";

		try
		{
			result = "Android";
		}
		catch (Exception ex )
		{
			logException(getClassName() + "getDevicePlatform", ex);
		}

		return  result;
	}

	public static String getDevicePlatformVersion()
	{
		String result = "";

		try
		{
			result = Build.VERSION.RELEASE;
		}
		catch (Exception ex )
		{
			logException(getClassName() + "getDevicePlatformVersion", ex);
		}

		return result;
	}

	/**
	 * Always returns a new object; without a context its fields stay unset, which is why callers
	 * check the getters for null before comparing.
	 */
	public static mbDisplayMetrics getDisplayMetrics()
	{
		mbDisplayMetrics result = new mbDisplayMetrics();

		try
		{
			Context context = mbApp.getContext();
			if(context != null)
			{
				WindowManager    wm      = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics   metrics = new DisplayMetrics();

				wm.getDefaultDisplay().getMetrics(metrics);

				result.setResolutionHeight(metrics.heightPixels);

				result.setResolutionWidth(metrics.widthPixels);

				result.setDensity(metrics.densityDpi);
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getDisplayMetrics", ex);
		}

		return result;
	}

	/**
	 * Returns the default display's rotation constant, or 0 when no context is available.
	 */
	public static int getScreenRotation()
	{
		int result = 0;

		try
		{
			Context context = mbApp.getContext();
			if(context != null)
			{
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				result = wm.getDefaultDisplay().getRotation();
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getScreenRotation", ex);
		}

		return result;
	}

	public static boolean hasCamera()
	{
		boolean result = false;

		try
		{
			// Only the camera count is checked; the count is written to the log in debug mode.
			int count = Camera.getNumberOfCameras();

			if (count > 0)
			{
				result = true;
			}

			logMessage(getClassName() + "hasCamera", "Camera-Count: " + count);

		}
		catch (Exception ex)
		{
			logException(getClassName() + "hasCamera", ex);
		}

		return result;
	}

	/**
	 * True when a GPS provider exists among all providers, whether or not it is currently enabled.
	 */
	public static boolean hasGpsUnit()
	{
		boolean result = false;

		try
		{
			Context context = mbApp.getContext();
			if(context != null)
			{
				LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if (manager != null)
				{
					List<String> list = manager.getAllProviders();

					if (list != null)
					{
						result = list.contains(LocationManager.GPS_PROVIDER);
					}
				}
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "hasGpsUnit", ex);
		}

		return result;
	}

	public static mbStringList getPhoneFeatures()
	{
		mbStringList result = new mbStringList();

		try
		{
			Context context = mbApp.getContext();
			if(context != null)
			{
				FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
				for (int i = 0; i < features.length; i++)
				{
					String feature = features[i].name;

					// An entry with no name is the OpenGL ES version entry, so its raw
					// reqGlEsVersion value is stored instead of the null name.
					if (feature == null)
					{
						feature = "OpenGL Version : " + features[i].reqGlEsVersion;
					}

					result.add(feature);
				}
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getPhoneFeatures", ex);
		}

		return result;
	}

	/**
	 * Debug builds use an immo-office folder on external storage, presumably so files are easy to
	 * reach; other builds use the internal data directory. The folder is not created here.
	 */
	public static File getStorageDirectory()
	{
		File result = null;

		try
		{
			if (mbApp.isDebugModeEnabled() == true)
			{
				File sdcard = Environment.getExternalStorageDirectory();

				if (sdcard != null)
				{
					result = new File(sdcard.getAbsolutePath() + "/immo-office/");
				}
			}
			else
			{
				result = getDataDirectory();
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getStorageDirectory", ex);
		}

		return result;
	}

	/**
	 * A missing context causes an exception that is caught, giving null; the Temp/immo-office
	 * folder itself is not created here.
	 */
	public static File getTempDirectory()
	{
		File result = null;

		try
		{
			Context context = mbApp.getContext();

			File temp = context.getExternalFilesDir(null);
			if (temp != null)
			{
				String path = temp.getAbsolutePath();

				if (path != null)
				{
					result = new File(path + "/Temp/immo-office/");
				}
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getTempDirectory", ex);
		}

		return result;
	}

	/**
	 * Builds a date-stamped photo path in the temp directory without creating the file; if the
	 * temp directory is null, the exception is caught and null is returned.
	 */
	public static File getTempPictureFile()
	{
		File result = null;

		try
		{
			Date date = new Date();
			String fileName = "Kamerafoto-" + mbUtilis.getCameraDateString(date) + ".jpg";

			File tempDirectory = getTempDirectory();

			result = new File(tempDirectory.getAbsolutePath() + "/" + fileName);
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getTempPictureFile", ex);
		}

		return result;
	}

	/**
	 * Returns the app's internal files directory, or null when there is no context or the path is
	 * empty.
	 */
	public static File getDataDirectory()
	{
		File result = null;

		try
		{
			Context context = mbApp.getContext();

			if (context != null)
			{
				String path = context.getFilesDir().getAbsolutePath();

				if (mbUtilis.hasContent(path) == true)
				{
					result = new File(path);
				}
			}
		}
		catch (Exception ex)
		{
			logException(getClassName() + "getDataDirectory", ex);
		}

		return result;
	}

	/**
	 * Multiplies by the screen density and rounds to the nearest pixel: 15 dp at density 1.5 gives
	 * 22.5, which rounds to 23. There is no exception handling, so context must be non-null.
	 */
	public static int dpToPx(int dp, Context context)
	{
		float density = context.getResources().getDisplayMetrics().density;
		
		return Math.round((float) dp * density);
	}

	/**
	 * Prefix joined to method names to build log tags such as "mbApi.getDeviceID".
	 */
	public static String getClassName()
	{
		String result = null;

		try
		{
			result = "mbApi.";
		}
		catch (Exception ex)
		{
		}

		return result;
	}
}
