/*
 * Shows the files of a directory as a clickable table inside a scrollable dialog, with a close
 * button. Callers set the click listener, node id and directory first, then call initLayout.
 * initLayout reads the file list at that moment and passes tableClick into the generated table, so
 * a setter called later does not change what is shown.
 */
package alnevia.immo.office.vcl.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbTable;
import alnevia.immo.office.vcl.controls.mbDialogButton;
import alnevia.immo.office.vcl.controls.mbScrollView;
import alnevia.immo.office.vcl.mbFormBuilder;

public class mbDialogAttachment extends mbDialog {

	private View.OnClickListener tableClick;
	private mbTable table;
	private mbScrollView scrollView;
	private File dir;
	private String nodeId;

	public mbDialogAttachment(Context context) {
		super(context);
	}

	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName() + ".";
		} catch (Exception e) {
			mbApi.logException("mbDialogAttachment.getClassName", e);
		}
		return result;
	}

	public void setTableClick(View.OnClickListener listener) {
		// Like the other setters here, a null or empty argument is ignored and the previous value
		// stays.
		if (listener != null) {
			this.tableClick = listener;
		}
	}

	public void setNodeId(String nodeId) {
		if (mbUtilis.hasContent(nodeId)) {
			this.nodeId = nodeId;
		}
	}

	public void setDirectory(File directory) {
		if (directory != null) {
			this.dir = directory;
		}
	}

	public void initLayout() {
		try {
			mbFormBuilder builder = new mbFormBuilder(mbApp.getActiveView());
			this.panel = builder.createPanel(this.parentView, LinearLayout.VERTICAL);
			this.headline = builder.createHeadline(panel, "Anhänge");
			if (this.headline != null && this.headline.layer != null) {
				this.headline.layer.setPadding(0, 15, 0, 20);
			}
			this.scrollView = builder.createScrollView(this.panel);
			if (this.scrollView != null) {
				// The scroll area gets a fixed height of 350 and width of 600 through
				// mbFormBuilder. Long file lists therefore scroll instead of stretching the
				// dialog.
				mbFormBuilder.setControlHeight(this.scrollView.scrollview, 350);
				mbFormBuilder.setControlWidth(this.scrollView.scrollview, 600);
				this.scrollView.scrollview.setSmoothScrollingEnabled(true);

				// Both dir and nodeId may still be null if their setters were skipped or given
				// empty input. They are passed on unchecked.
				this.table = mbTable.getFilesAsTable(mbUtilis.getFileList(this.dir, true), this.nodeId);
				if (this.table != null) {
					// An empty table shows a hint label in place of the grid. A null table shows
					// neither.
					if (this.table.hasRows()) {
						builder.createTable(this.scrollView.layer, this.table, this.tableClick);
					} else {
						TextView caption = builder.createLabel(this.scrollView.layer, "Es sind keine Dateien verfügbar.");
						caption.setTextColor(0xFF000000);
						caption.setTextSize(14);
						caption.setPadding(0, 30, 0, 0);
					}
				}
			}

			// Despite the field name, this button only closes the dialog, via onAcceptClick.
			this.buttonAccept = new mbDialogButton(this.getContext());
			this.buttonAccept.setText("Schließen");
			this.buttonAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAcceptClick();
				}
			});
			// If createPanel returned null, this call throws, the exception is logged, and the
			// dialog ends up without a button.
			panel.addView(this.buttonAccept);
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "initLayout", e);
		}
	}


	public void onAcceptClick() {
		try {
			this.dismiss();
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "onAcceptClick", e);
		}
	}


}
