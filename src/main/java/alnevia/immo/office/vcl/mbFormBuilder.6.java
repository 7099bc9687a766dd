package alnevia.immo.office.vcl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbStringList;
import alnevia.immo.office.vcl.controls.mbDigitalClock;
import alnevia.immo.office.vcl.controls.mbGallery;
import alnevia.immo.office.vcl.controls.mbPaintbox;

public class mbFormBuilder {
	private String documentId;
	private String formValueId;
	private boolean showInDialog;
	private Activity activity;
	private File imageDir;
	private File attachmentDir;
	private File textDir;
	private ArrayList<mbGallery> galleries;

	private static File resolveInDirectory(File dir, String name) throws IOException {
		File file = new File(dir.getAbsolutePath() + "/" + name);
		String base = dir.getCanonicalFile().getPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		if (!file.getCanonicalFile().getPath().startsWith(base))
			return null;
		return file;
	}

	public mbPaintbox createSignatureEx(ViewGroup parent, mbFormControl control) {
		mbPaintbox result = null;
		try {
			result = createSignature(parent, control.getCaption());
			if (result != null) {
				result.setTag(control);
				TextView lb = createCaption(parent, control);
				if (lb != null)
					lb.setPadding(0, 15, 0, 25);
				setControlVisibility(result, control);
				String formValue = getFormValueByControlId(control.id);
				result.loadFromString(formValue);
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createSignatureEx", ex);
		}
		return result;
	}

	public TextView createLabel(ViewGroup parent, String text) {
		TextView result = null;
		if (parent != null) {
			try {
				result = new TextView(activity);
				result.setText(text);
				result.setId(newId());
				result.setTextSize(17);
				result.setTextColor(0xFF606060);
				result.setLineSpacing(1, 1);
				result.setPadding(0, 0, 15, 25);
				TextPaint paint = result.getPaint();
				paint.setAntiAlias(true);
				paint.setDither(false);
				paint.setHinting(0);
				paint.setFakeBoldText(false);
				paint.setFilterBitmap(false);
				paint.setSubpixelText(true);
				paint.setLinearText(true);
				paint.setStrokeWidth(1);
				parent.addView(result);
			} catch (Exception ex) {
				mbApi.logException(getClassName() + "createLabel", ex);
			}
		}
		return result;
	}

	public TextView createLabelEx(ViewGroup parent, mbFormControl control) {
		TextView result = null;
		try {
			result = createLabel(parent, "");
			if (result != null) {
				String caption = control.getCaption();
				if (control.value != null) {
					caption = control.value;
				}
				if (mbUtilis.hasContent(control.id)) {
					String formValue = getFormValueByControlId(control.id);
					if (formValue != null)
						caption = formValue;
				}
				setControlVisibility(result, control);

				// Read File...
				if (mbUtilis.hasContent(caption) && caption.startsWith("file://")) {
					if (textDir != null) {
						String fn = caption.substring(7, caption.length());
						File f = resolveInDirectory(textDir, fn);
						if (f != null && f.exists()) {
							mbStringList sl = new mbStringList();
							if (sl.loadFromFile(f.getAbsolutePath())) {
								caption = sl.getText();
							}
						} else {
							caption = "Die Textdatei konnte nicht gefunden werden.\nDateiname: " + fn + "\n";
						}
					}
				}
				int alignment = control.getAlign();
				if (alignment != Gravity.LEFT) {
					result.setGravity(alignment);
				}
				setTextStyleEx(result, control);
				if (control.font != null)
					setTextStyle(result, control.font);
				// Damit Linebreak richtig angezeigt werden
				if (mbUtilis.hasContent(caption)) {
					caption = caption.replace("\\n\\r", "\n");
				}
				result.setText(caption);
				int width = control.getWidth(-10);
				if (width != -10)
					setControlWidth(result, width);
				setControlPadding(result, control.padding);
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createLabelEx", ex);
		}
		return result;
	}

	public TextView createPlaceHolderEx(ViewGroup parent, mbFormControl control) {
		TextView result = null;
		try {
			result = createLabelEx(parent, control);
			if (result != null) {
				int alignment = control.getAlign();
				if (alignment != Gravity.LEFT)
					result.setGravity(alignment);
				String caption = control.getCaption();
				if (mbUtilis.hasContent(caption)) {
					result.setText(replaceVariables(caption));
				}
				String value = control.value;
				String formValue = getFormValueByControlId(control.id);
				if (formValue != null)
					value = formValue;
				if (mbUtilis.hasContent(value)) {
					result.setText(replaceVariables(value));
				}
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createPlaceHolderEx", ex);
		}
		return result;
	}

	private String replaceVariables(String text) {
		String result = text;
		try {
			if (mbUtilis.hasContent(text)) {
				Date now = new Date();
				result = result.replace("${app:version}", mbApp.getApplicationVersion());
				result = result.replace("${date}", mbUtilis.getDateWithoutTime(now));
				result = result.replace("${day}", mbUtilis.formatDate(now, "dd"));
				result = result.replace("${day:name}", mbUtilis.formatDate(now, "EEEE"));
				result = result.replace("${month}", mbUtilis.formatDate(now, "MM"));
				result = result.replace("${month:name}", mbUtilis.formatDate(now, "MMMM"));
				result = result.replace("${time}", mbUtilis.formatDate(now, "HH:mm"));
				result = result.replace("${year}", mbUtilis.formatDate(now, "yyyy"));
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "replaceVariables", ex);
		}
		return result;
	}

	public mbDigitalClock createClock(ViewGroup parent) {
		mbDigitalClock result = null;
		if (parent != null) {
			try {
				result = new mbDigitalClock(mbApp.getContext());
				result.setId(newId());
				parent.addView(result);
			} catch (Exception ex) {
				mbApi.logException(getClassName() + "createClock", ex);
			}
		}
		return result;
	}

	public mbDigitalClock createClockEx(ViewGroup parent, mbFormControl control) {
		mbDigitalClock result = null;
		try {
			result = createClock(parent);
			if (result != null) {
				int alignment = control.getAlign();
				if (alignment != Gravity.LEFT) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = alignment;
					result.setLayoutParams(lp);
				}
				setControlVisibility(result, control);
				setTextStyleEx(result, control);
				setControlPadding(result, control.padding);
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createClockEx", ex);
		}
		return result;
	}

	public RatingBar createRatingBar(LinearLayout layout, int num) {
		RatingBar result = null;
		if (layout != null) {
			try {
				View xml = createLayout(R.layout.control_ratingbar);
				result = (RatingBar) xml.findViewById(R.id.control_ratingbar);
				result.setNumStars(num);
				result.setStepSize(1);
				result.setId(newId());
				layout.addView(xml);
			} catch (Exception ex) {
				mbApi.logException(getClassName() + "createRatingBar", ex);
			}
		}
		return result;
	}

	public RatingBar createRatingBarEx(ViewGroup parent, mbFormControl control) {
		RatingBar result = null;
		try {
			LinearLayout l = createCaptionPanel(parent, control);
			result = createRatingBar(l, control.getStars());
			if (result != null) {
				result.setTag(control);
				result.setEnabled(control.getEnabled());
				setControlValue(result, control);
				setControlVisibility(result, control);
				setLayerBackground(l, control);
				setControlPadding(result, control.padding);
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createRatingBarEx", ex);
		}
		return result;
	}

	public ImageView createToolbarIconImage(ViewGroup parent, int resId, int gravity, int padding) {
		ImageView result = null;
		if (parent != null) {
			try {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = gravity;
				View xml = createLayout(R.layout.control_image_toolbar);
				xml.setLayoutParams(lp);
				result = (ImageView) xml.findViewById(R.id.control_image_toolbar);
				if (result != null) {
					if (resId != 0) {
						result.setImageResource(resId);
					}
					result.setPadding(padding, padding, padding, padding);
					result.setId(newId());
					parent.addView(xml);
				}
			} catch (Exception ex) {
				mbApi.logException(getClassName() + "createImage", ex);
			}
		}
		return result;
	}

	public ImageView createImage(ViewGroup parent, int resId, int gravity, int padding) {
		ImageView result = null;
		if (parent != null) {
			try {
				LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				l.gravity = gravity;
				View xml = createLayout(R.layout.control_image);
				xml.setLayoutParams(l);
				result = (ImageView) xml.findViewById(R.id.control_image);
				if (result != null) {
					if (resId != 0) {
						result.setImageResource(resId);
					}
					result.setPadding(padding, padding, padding, padding);
					result.setLayoutParams(l);
					result.setId(newId());
					parent.addView(xml);
				}
			} catch (Exception ex) {
				mbApi.logException(getClassName() + "createImage", ex);
			}
		}
		return result;
	}

	public ImageView createImageEx(ViewGroup parent, mbFormControl control) {
		ImageView result = null;
		try {
			int align = control.getAlign();
			int icon = R.drawable.icon_unknown;
			result = createImage(parent, icon, align, 0);
			if (result != null) {
				result.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							if (v != null) {
								mbApi.showHintMessage("Kein Bild zugewiesen!");
							}
						} catch (Exception ex) {
							mbApi.logException(getClassName() + "createImageEx.onClick", ex);
						}
					}
				});
				if (control.location != null) {
					if (control.location.picture != null) {
						result.setImageBitmap(control.location.picture);
						result.setOnClickListener(null);
					}
				}
				setControlVisibility(result, control);
				// Local image?
				if (control.location != null) {
					String resourceName = control.location.resourceName;
					if (mbUtilis.hasContent(resourceName)) {
						int resId = icon;
						if (mbUtilis.isEqual(resourceName, "logo_altoba")) {
							resId = R.drawable.logo_altoba;
						}
						if (mbUtilis.isEqual(resourceName, "logo_gewoba")) {
							resId = R.drawable.logo_gewoba;
						}
						if (mbUtilis.isEqual(resourceName, "logo_immo_it")) {
							resId = R.drawable.logo_immo_it;
						}
						if (mbUtilis.isEqual(resourceName, "logo_welsavel")) {
							resId = R.drawable.logo_welsavel;
						}
						result.setImageResource(resId);
						result.setOnClickListener(null);
					}
				}
				// Images in Formular coded Base 64 in Bitmap sichern
				if (control.image != null && control.image.length() > 50) {
					byte[] arr = Base64.decode(control.image, Base64.CRLF);

					if (arr != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.length);
						if (bitmap != null) {
							if (mbApi.isHighDpiTablet()) {
								bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2,
										bitmap.getHeight() * 2, false);
							} else if (mbApi.isPhone()) {
								// Bitmap scale for Phone
								mbDisplayMetrics metric = mbApi.getDisplayMetrics();
								if (metric != null) {
									Integer dens = metric.getDensity();
									if (dens != null) {
										float origH = bitmap.getHeight();
										float origW = bitmap.getWidth();
										float scale_x = dens.intValue() / 160;
										float scale_y = scale_x;
										int newWidth = Math.round(origW * scale_x);
										int newHeight = Math.round(origH * scale_y);
										bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
									}
								}
							}
							control.image = null;
							if (control.location == null) {
								control.location = new mbFormImageLocation();
							}
							control.location.picture = bitmap;
							result.setImageBitmap(bitmap);
							result.setOnClickListener(null);
						}
					}
				}
				if (control.location != null) {
					if (mbUtilis.hasContent(control.location.file)) {
						mbApi.logMessage("mbFormBuilder.createImage", "Load local image File");
						if (imageDir != null) {
							File file = resolveInDirectory(imageDir, control.location.file);
							if (file != null && file.exists()) {
								Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
								if (bm != null) {
									result.setImageBitmap(bm);
									result.setOnClickListener(null);
								}
							} else {
								mbApi.logMessage(getClassName() + "createImageEx",
										"Image not found: " + (file != null ? file.getAbsolutePath() : control.location.file));
							}
						} else {
							mbApi.logMessage("mbFormBuilder.createImage", "ImageDir not set!");
						}
					}
				}
				setControlPadding(result, control.padding);
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createImageEx", ex);
		}
		return result;
	}

	public String getCurrentDocumentId() {
		String result = null;
		try {
			result = formValueId;
			if (showInDialog) {
				result = documentId;
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "getCurrentDocumentId", ex);
		}
		return result;
	}

	public File getDirectoryDocumentAttachments() {
		File result = null;
		try {
			if (attachmentDir != null) {
				String id = getCurrentDocumentId();
				if (mbUtilis.hasContent(id)) {
					id = id.toLowerCase();
					result = new File(attachmentDir.getAbsolutePath() + "/" + id + "/");
				}
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "getDirectoryDocumentAttachments", ex);
		}
		return result;
	}

	public View createWebBrowserEx(ViewGroup parent, mbFormControl control) {
		View result = null;
		try {
			WebView wv = new WebView(activity);
			wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			WebSettings settings = wv.getSettings();
			if (settings != null) {
				settings.setAllowFileAccess(true);
				settings.setSupportZoom(false);
				settings.enableSmoothTransition();
				settings.setDefaultTextEncodingName("utf-8");
				settings.setSaveFormData(true);
				settings.setJavaScriptEnabled(true);
				settings.setLoadsImagesAutomatically(true);
			}
			setControlVisibility(wv, control);
			String value = control.value;
			if (mbUtilis.hasContent(control.id)) {
				String formValue = getFormValueByControlId(control.id);
				if (formValue != null) {
					value = formValue;
				}
			}
			if (mbUtilis.hasContent(value)) {
				if (value.startsWith("http://") || value.startsWith("https://")) {
					wv.loadUrl(value);
				} else if (value.startsWith("file://")) {
					if (textDir != null) {
						String fn = value.substring(7, value.length());
						File textFile = resolveInDirectory(textDir, fn);
						if (textFile != null && textFile.exists()) {
							mbStringList sl = new mbStringList();
							if (sl.loadFromFile(textFile.getAbsolutePath())) {
								wv.loadData(sl.getText(), "text/html; charset=UTF-8", null);
							} else {
								wv.loadData("Die Datei konnte nicht eingelesen werden.<br>Dateiname: "
										+ textFile.getName(), "text/html; charset=UTF-8", null);
							}
						} else {
							wv.loadData(
									"Die Datei konnte nicht gefunden werden.<br>Dateiname: " + new File(fn).getName(),
									"text/html; charset=UTF-8", null);
						}
					}
				} else {
					wv.loadData(value, "text/html; charset=UTF-8", null);
				}
			}
			parent.addView(wv);
			result = wv;
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createWebBrowserEx", ex);
		}
		return result;
	}

	public View createGalleryEx(ViewGroup parent, mbFormControl control) {
		View result = null;
		try {
			if (attachmentDir != null) {
				mbGallery gallery = new mbGallery(activity);
				File attachmentDir = getDirectoryDocumentAttachments();
				if (attachmentDir != null)
					gallery.setDirectory(attachmentDir);
				gallery.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						mbUtilis.getThumbnailHeight()));
				gallery.setSelected(true);
				gallery.setSelection(1);
				gallery.setBackgroundColor(mbUtilis.htmlColorToInteger("#DDDDDD"));
				gallery.setActivity(activity);
				setControlVisibility(gallery, control);
				if (control.background != null) {
					if (control.background.isGradient()) {
						mbFormControlGradient g = control.background.gradient;
						int colorTop = mbUtilis.htmlColorToInteger(g.startColor);
						int colorBottom = mbUtilis.htmlColorToInteger(g.endColor);
						GradientDrawable draw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
								new int[] { colorTop, colorBottom });
						mbFormControlBorder bd = control.background.border;
						if (bd != null) {
							if (bd.isRadius()) {
								draw.setCornerRadius(bd.radius.intValue());
							}
							if (bd.color != null && bd.size != null && bd.size > 0 && bd.size <= 20) {
								if (mbUtilis.isHtmlColor(bd.color))
									draw.setStroke(bd.size, mbUtilis.htmlColorToInteger(bd.color));
							}
						}
						gallery.setBackgroundDrawable(draw);
					} else {
						String color = control.background.color;
						if (mbUtilis.hasContent(color)) {
							mbFormControlBorder bd = control.background.border;
							if (bd != null) {
								int borderSize = bd.isBorderSize() ? bd.size : 0;
								int colorBackground = 0;
								if (mbUtilis.isHtmlColor(color))
									colorBackground = mbUtilis.htmlColorToInteger(color);
								int colorBorder = mbUtilis.isHtmlColor(bd.color)
										? mbUtilis.htmlColorToInteger(bd.color) : 0;
								GradientDrawable draw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
										new int[] { colorBackground, colorBackground });
								draw.setStroke(borderSize, colorBorder);

								if (bd.isRadius()) {
									draw.setCornerRadius(bd.radius.intValue());
								}
								gallery.setBackgroundDrawable(draw);
							} else {
								if (mbUtilis.isHtmlColor(color))
									gallery.setBackgroundColor(mbUtilis.htmlColorToInteger(color));
							}
						}
					}
				}
				if (control.readonly != null)
					gallery.setReadOnly(control.readonly);
				parent.addView(gallery);
				this.galleries.add(gallery);
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createGalleryEx", ex);
		}
		return result;
	}

	public Button createButton(ViewGroup parent, String label) {
		Button result = null;
		try {
			View xml = createLayout(R.layout.control_button);
			if (xml != null) {
				result = (Button) xml.findViewById(R.id.control_button);
				if (result != null) {
					result.setText(label);
					result.setId(newId());
					result.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mbApi.showHintMessage("Kein Ereignis definiert!");
						}
					});
					parent.addView(xml);
				}
			}
		} catch (Exception ex) {
			mbApi.logException(getClassName() + "createButton", ex);
		}
		return result;
	}
}
