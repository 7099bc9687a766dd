/*
 * Shows the files of one folder as a tappable document table and lets the user attach camera
 * photos to that folder. The folder path and a node id arrive as the intent extras "folder" and
 * "node"; each rebuild reads them again, and the list and photo button appear only when both are
 * present. Tapping a row opens the local file, or starts a background download through
 * GetSingleAttachmentOperation if the file is still empty; on success the handler rebuilds the
 * view on the main thread. A camera result is resized, copied into the folder with a thumbnail,
 * and queued as an upload job plus a tracking event, and then the view is rebuilt. Every rebuild
 * clears the main panel first, and sizes are picked from the screen density, so a rebuild after
 * rotation or after new data always starts from current metrics.
 */
package alnevia.immo.office.forms;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import alnevia.immo.office.AppManager;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbTickCount;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.network.asyncSoapService.AsyncSoapServiceHandler;
import alnevia.immo.office.network.asyncSoapService.GetSingleAttachmentOperation;
import alnevia.immo.office.network.mbExchangeClient;
import alnevia.immo.office.objects.mbAttachmentInfo;
import alnevia.immo.office.objects.mbClientJob;
import alnevia.immo.office.objects.mbDisplayMetrics;
import alnevia.immo.office.objects.mbFileList;
import alnevia.immo.office.objects.mbLocationEvent;
import alnevia.immo.office.objects.mbTable;
import alnevia.immo.office.objects.mbTableCell;
import alnevia.immo.office.objects.mbTableRow;
import alnevia.immo.office.objects.mbTracking;
import alnevia.immo.office.objects.mbUserDataObject;
import alnevia.immo.office.vcl.controls.mbHeadline;
import alnevia.immo.office.vcl.controls.mbPanelNotification;
import alnevia.immo.office.vcl.controls.mbScrollView;
import alnevia.immo.office.vcl.controls.mbTableGridRow;
import alnevia.immo.office.vcl.dialogs.mbDialogCamera;
import alnevia.immo.office.vcl.mbFormBuilder;

/**
 * Serves as the download callback target through AsyncSoapServiceHandler, so it receives the
 * result of each attachment download it starts.
 */
public class mbExplorerActivity extends mbActivity implements AsyncSoapServiceHandler{
  
  /**
   * Builds every control in this screen; it is created once in onCreate and reused by each
   * rebuild.
   */
  private mbFormBuilder vcl;
  /**
   * Root view set as the content; initComponents empties and refills it on every rebuild.
   */
  private LinearLayout mainPanel;
  /**
   * Keeps the pending picture file between callCamera and onCameraResult, so the same instance
   * must serve both calls.
   */
  private mbDialogCamera camera;
  /**
   * Recreated by each initComponents; its layer is the parent that getParentEx hands to all list
   * and notification builders.
   */
  private mbScrollView scrollview;
  private MenuItem buttonCamera;
  
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      // Registers this activity with mbApp before anything else runs, and onActivityResult
      // registers it again when the camera returns.
      mbApp.setCurrentActivity(this);
      super.onCreate(savedInstanceState);
      this.vcl = new mbFormBuilder(this);
      this.camera = new mbDialogCamera();
      
      this.mainPanel = new LinearLayout(this);
      this.mainPanel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
      this.mainPanel.setOrientation(LinearLayout.VERTICAL);
      this.mainPanel.setBackgroundColor(0xFFD4D4D4);
      // The panel becomes the content before the action bar and components are set up, so later
      // rebuilds only swap its children.
      this.setContentView(this.mainPanel);
      
      initActionBar();
      initComponents();
      
     
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "onCreate", ex);
    }
  }
  
  public void initActionBar() {
    try {
      ActionBar actionbar = this.getActionBar();
      if (actionbar != null) {
        // A null title leaves only the colored background and the logo in the action bar.
        actionbar.setTitle(null);
        actionbar.setBackgroundDrawable(new ColorDrawable(mbApp.getActionBarColor()));
        actionbar.setLogo(this.getActionBarLogo());
      }
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "initActionBar", ex);
    }
  }
  
  private String getClassName() {
    String ret = "";
    try {
      // The trailing dot lets callers append a method name, giving log tags such as
      // "mbExplorerActivity.onCreate".
      ret = this.getClass().getSimpleName() + ".";
    } catch (Exception ex) {
      mbApi.logException("mbExplorerActivity.getClassName", ex);
    }
    return ret;
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    try {
      super.onConfigurationChanged(newConfig);
      // Column widths, button widths and paddings are all taken from display metrics, so the whole
      // view is rebuilt to apply the new orientation.
      this.initComponents();
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "onConfigurationChanged", ex);
    }
  }
  
  @Override  
  protected void onActivityResult(int requestCode, int resultCode, Intent data){
    try {
      mbApp.setCurrentActivity(this);
      // The camera result is handled after the window animation finishes; the request and result
      // codes are passed on, and the Intent data is not used.
      this.finishedWindowAnimation();
      this.onCameraResult(requestCode, resultCode);
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "onActivityResult", ex);
    }
  } 
  
  private void initComponents() {
    try {
      // Without clearing, every rebuild (rotation, camera result, finished download) would add
      // another scroll view under the old one.
      this.mainPanel.removeAllViews();
      this.scrollview = this.vcl.createScrollView(this.mainPanel);
      LinearLayout parent = this.getParentEx();
      // The padding goes on the scroll view's inner layer, so the list and button sit inside a 10
      // px border with 30 px below.
      parent.setPadding(10, 10, 10, 30);
      String folder_id = this.getNodeId();
      File directory = this.getDirectoryRoot();
      // Both a folder path and a non-empty node id are required; without them the screen shows
      // only the empty scroll view, with no list and no photo button.
      if (directory != null && mbUtilis.hasContent(folder_id)) {
        // The true argument is passed through to mbUtilis.getFileList; the resulting list feeds
        // the document table below.
        mbFileList files = mbUtilis.getFileList(directory, true);
        this.createDocumentList(files);
        LinearLayout buttons = this.vcl.createPanel(parent, LinearLayout.HORIZONTAL);
        buttons.setPadding(0, 30, 0, 0);
        buttons.setGravity(Gravity.LEFT);
        mbFormBuilder.setControlWidth(buttons, LayoutParams.FILL_PARENT);
        mbFormBuilder.setControlHeight(buttons, LayoutParams.WRAP_CONTENT);
        Button button = (Button) this.vcl.createButton(buttons, "Foto anhängen");
        // 250 is the width used for densities not matched below; the three density checks are
        // mutually exclusive, so at most one override applies.
        button.setWidth(250);
        button.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            // Uses the same path as the camera item in the action bar, so both entry points check
            // the node id.
            mbExplorerActivity.this.callCamera();
          }
        });
        
        mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
        if (metrics != null) {
          if (metrics.getDensity() == DisplayMetrics.DENSITY_HIGH) {
            button.setWidth(300);
          }
          if (metrics.getDensity() == DisplayMetrics.DENSITY_XHIGH) {
            button.setWidth(400);
          }
          if (metrics.getDensity() == DisplayMetrics.DENSITY_XXHIGH) {
            button.setWidth(600);
          }
        }
        
        
        
      }
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "initComponents", ex);
    }
  }
  
  private LinearLayout getParentEx() {
    // Stays null until initComponents has created the scroll view and its layer.
    LinearLayout result = null;
    try {
      if (this.scrollview != null && this.scrollview.layer != null) {
        result = this.scrollview.layer;
      }
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "getParentEx", ex);
    }
    return result;
  }
  
  /**
   * Row handler for the document table; each row carries an mbTableRow whose param holds the file
   * name relative to the folder root.
   */
  private OnClickListener tableClick = new OnClickListener () {
    @Override
    public void onClick(View v) {
      try {
        if (v != null && v instanceof mbTableGridRow) {
          mbTableGridRow sender = (mbTableGridRow) v;
          mbTableRow row = sender.data;
          // Only rows flagged to open an attachment and holding a file name react; other taps are
          // ignored.
          if (row != null && row.isEventOpenAttachment() && mbUtilis.hasContent(row.param)) {
            File root = mbExplorerActivity.this.getDirectoryRoot();
            if (root != null) {
              // The absolute path built here is also the key used to find the attachment in the
              // sync list, so it must match how that list stores paths.
              File file = new File(root.getAbsolutePath() + "/" + row.param);
              // File.length() returns 0 both for a missing file and for an empty one, so either
              // case leads to a download instead of an open.
              if (file.length() > 0) {
                mbExplorerActivity.this.openFile(file);
              } else {
                // File not yet downloaded: fetch the attachment from the server
                mbAttachmentInfo attachmentInfo = AppManager.getInstance().getCurrentSyncObjList().findByAbsoluteFilePath(file.getAbsolutePath());
                // If no sync entry matches the path, the tap does nothing.
                if (attachmentInfo != null) {
                  mbExplorerActivity.this.executeSingleAttachmentDownloadFor(attachmentInfo);
                }
              } 
            }
          }
        }
      } catch (Exception ex) {
        mbApi.logException(mbExplorerActivity.this.getClassName() + "tableClick", ex);
      }
    }
  };
  
  /**
   * Builds a "Dokumente" headline and then either the file table or a notice that no documents are
   * present.
   */
  private void createDocumentList(mbFileList files) {
    if (files != null) {
      try {
        LinearLayout parent = this.getParentEx();
        if (files != null) {
          mbHeadline headline = this.vcl.createHeadline(parent, "Dokumente");
          headline.caption.setTextColor(Color.BLACK);
          if (files.size() > 0) {
            // Builds the table from the file list; the header row added further down is inserted
            // above these data rows.
            mbTable table = mbTable.getFilesAsTable(files, null); 
            table.calculateColumnSize = false;
            table.showColumnHeader = true;
            table.rowBackground = "#FFFFFF";
            table.rowBackgroundPressed = "#BBEDFF";
            table.textColor = "#000000";
            table.textSize = 15;
            // Defaults for tablets and for phone densities not listed in the switch; the switch
            // changes them only on phones.
            Integer colTypeWidth = 55;
            Integer colNameWidth = 200;
            Integer colSizeWidth = 120;
            mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
            if (metrics != null && mbApi.isPhone()) {
              switch (metrics.getDensity()) {
                case DisplayMetrics.DENSITY_TV:
                  table.textSize = 15;
                  colTypeWidth = 60;
                  colNameWidth = 180;
                  colSizeWidth = 120;
                  break;
                // On HIGH density phones only the text size shrinks; the column widths keep their
                // defaults of 55, 200 and 120.
                case DisplayMetrics.DENSITY_HIGH:
                  table.textSize = 13;
                  break;
                case DisplayMetrics.DENSITY_XHIGH:
                  table.textSize = 13;
                  colTypeWidth = 90;
                  colNameWidth = 200;
                  colSizeWidth = 180;
                  break;
                case DisplayMetrics.DENSITY_XXHIGH:
                  table.textSize = 13;
                  colTypeWidth = 120;
                  colNameWidth = 350;
                  colSizeWidth = 240;
                  break;
              }
            }
           
            mbTableRow headRow = new mbTableRow();
            mbTableCell colType = headRow.addCell("Typ", colTypeWidth);
            mbTableCell colName = headRow.addCell("Name", colNameWidth);
            mbTableCell colSize = headRow.addCell("Größe", colSizeWidth);
            // The header row is only added and widths only adjusted when all three cells were
            // created; otherwise the table is shown without it.
            if (colType != null && colSize != null && colName != null) {
              // Marks the size column so its values are treated as file sizes.
              colSize.type = "FileSize";
              // Starts from the screen-based width and shrinks it for 7–8 inch devices and dense
              // phones, which leaves extra margin on those screens.
              int maxWidth = this.getMaxWidth();
              if (mbApi.isSevenOrEightInchDevice()) {
                maxWidth -= 100;
              }
              if (mbApi.isPhone() && metrics != null) {
                Integer density = metrics.getDensity();
                if (density == DisplayMetrics.DENSITY_XXHIGH) {
                  maxWidth -= 100;
                }
                if (density == DisplayMetrics.DENSITY_XHIGH) {
                  maxWidth -= 50;
                }
              }
              
              // The name column takes the remaining width
              colName.size = maxWidth - (colType.size + colSize.size);
              // Index 0 places the header above the file rows that getFilesAsTable produced.
              table.rows.add(0, headRow);
            }
            // Passes tableClick so each row tap reaches the open-or-download logic.
            this.vcl.createTable(parent, table, this.tableClick);
          } else {
            this.createNotification(parent, "Keine Dokumente verfügbar. ");
          }
        }
      } catch (Exception ex) {
        mbApi.logException(this.getClassName() + "createDocumentList", ex);
      }
    }
  }
  
  private int getMaxWidth() {
    // 300 is returned when no display metrics are available.
    int result = 300;
    try {
      mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
      if (metrics != null) {
        result = metrics.getResolutionWidth();
        if (mbApi.isHighDpiTablet()) {
          // On high-dpi tablets only half the resolution width counts; for example 2560 becomes
          // 1280 and then 1200 after the 80 px margin, while a 1080 px phone gives 1000.
          result = result / 2;
        }
        result = result - 80;
      }
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "getMaxWidth", ex);
    }
    return result;
  }
  
  private mbPanelNotification createNotification(LinearLayout parent, String text) {
    mbPanelNotification result = null;
    try {
      if (this.vcl != null) {
        result = this.vcl.createNotification(parent, text);
        if (result != null) {
          // Removes the builder's default frame and padding so the notice appears as plain
          // centered grey text.
          result.layer.setPadding(5, 5, 5, 5);
          result.layer.setGravity(Gravity.CENTER);
          result.layer.setBackgroundDrawable(null);
          result.label.setPadding(0, 0, 0, 0);
          result.label.setTypeface(Typeface.DEFAULT);
          result.label.setTextSize(15);
          result.label.setTextColor(0xFF606060);
          if (mbApi.isPhone()) {
            mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
            // The text size falls from 15 to 14 on phones with HIGH, XHIGH or XXHIGH density;
            // other densities keep 15.
            Integer density = metrics.getDensity();
            if (density != null) {
              if (density == DisplayMetrics.DENSITY_XXHIGH) {
                result.label.setTextSize(14);
              }
              if (density == DisplayMetrics.DENSITY_XHIGH) {
                result.label.setTextSize(14);
              }
              if (density == DisplayMetrics.DENSITY_HIGH) {
                result.label.setTextSize(14);
              }
            }
          }
          // Limits the notice to the same usable width as the document table.
          mbFormBuilder.setControlWidth(result.layer, this.getMaxWidth());
        }
      }
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "createNotification", ex);
    }
    return result;
  }
  
  public void executeSingleAttachmentDownloadFor(mbAttachmentInfo attachmentInfo) {
    if (attachmentInfo != null) {
      // Uses a new exchange client for each download, and this activity receives the result
      // through onSuccess or onFailure.
      GetSingleAttachmentOperation proc = new GetSingleAttachmentOperation(new mbExchangeClient(), attachmentInfo);
      proc.setHandler(this);
      Thread worker = new Thread(proc);
      // The toast is shown from the calling (UI) thread before the worker starts, so the user sees
      // it even if the download finishes at once.
      Toast.makeText(mbExplorerActivity.this, "Anhang wird nachgeladen", Toast.LENGTH_LONG).show();
      worker.start();
    }
  }
  
  private String getNodeId() {
    // Returns an empty string rather than null when the extra is missing, and callers test it with
    // hasContent.
    String result = "";
    try {
      Intent intent = this.getIntent();
      if (intent != null && intent.hasExtra("node")) {
        result = intent.getStringExtra("node");
      }
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "getNodeId", ex);
    }
    return result;
  }
  
  private File getDirectoryRoot() {
    // Null when the intent carries no "folder" extra; callers test for null before building paths
    // from it.
    File result = null;
    try {
      Intent intent = this.getIntent();
      if (intent != null && intent.hasExtra("folder")) {
        String folder = intent.getStringExtra("folder");
        result = new File(folder);
      }
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "getDirectoryRoot", ex);
    }
    return result;
  }
  
  private File getDirectoryThumbnails() {
    File result = null;
    try {
      File root = this.getDirectoryRoot();
      if (root != null) {
        // Thumbnails sit in a "thumbnails" subfolder of the folder root, each with the same file
        // name as its source.
        String folder = root.getAbsolutePath() + "/thumbnails/";
        result = new File(folder);
      }
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "getDirectoryThumbnails", ex);
    }
    return result;
  }
  
  /**
   * Creates a thumbnail for each listed file that has none yet, so existing thumbnails are kept
   * and only new files cost time.
   */
  private void createThumbnailsIfNotExists(mbFileList files) {
    if (files != null) {
      try {
        File root = this.getDirectoryRoot();
        File thumbs = this.getDirectoryThumbnails();
        mbUtilis.getFileListEx(root, new mbFileList()); 
        // The loop runs only if the thumbnail folder exists after this call, for example when it
        // could not be created.
        mbUtilis.createDirectoryIfNotExists(thumbs);
        if (thumbs.exists()) {
          for (int i = 0; i < files.size(); i++) {
            // Started per file so the log line shows how long that one thumbnail took.
            mbTickCount time = new mbTickCount();
            File file = files.get(i);
            File thumb = new File(thumbs.getAbsolutePath() + "/" + file.getName());
            if (!thumb.exists()) {
              boolean thumbnailCreated = mbUtilis.createThumbnail(file, thumb);
              mbApi.logMessage(this.getClassName() + "createThumbnailsIfNotExists", "Input: " + file.getAbsolutePath() + "\nOutput: " + thumb.getAbsolutePath() + "\nCreated: " + thumbnailCreated + "\n" + time.getTime());
            }
          }
        }
      } catch (Exception ex) {
        mbApi.logException(this.getClassName() + "createThumbnailsIfNotExists", ex);
      }
    }
  }
  
  /**
   * Deletes each thumbnail whose file name no longer appears in storedFiles; names are compared,
   * not paths, and a file that fails to delete is skipped without a log line.
   */
  private void cleanUpThumbnails(mbFileList thumbnails, mbFileList storedFiles) {
    if (thumbnails != null && storedFiles != null) {
      try {
        for (int i = 0; i < thumbnails.size(); i++) {
          File thumb = thumbnails.get(i);
          if (thumb != null) {
            File found = storedFiles.getByName(thumb.getName());
            if (found == null) {
              if (thumb.delete()) {
                mbApi.logMessage(this.getClassName() + "cleanUpThumbnails", "Thumbnail deleted: " + thumb.getAbsolutePath());
              }
            }
          }
        }
      } catch (Exception ex) {
        mbApi.logException(this.getClassName() + "cleanUpThumbnails", ex);
      }
    }
  }
  
  /**
   * Lays out a grid of framed image tiles with file-name labels, grouped into horizontal rows of
   * getImagePreviewColumnCount tiles.
   */
  private void createImagePreview(mbFileList files) {
    if (files != null) {
      try {
        int thumbMargin = 5;
        int thumbFontSize = 14;
        mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
        if (metrics != null) {
          // HIGH density gets margin 10 and font 13, XXHIGH gets margin 50 and font 12; other
          // densities keep 5 and 14.
          if (metrics.getDensity() == DisplayMetrics.DENSITY_HIGH) {
            thumbMargin = 10;
            thumbFontSize = 13;
          }
          if (metrics.getDensity() == DisplayMetrics.DENSITY_XXHIGH) {
            thumbFontSize = 12;
            thumbMargin = 50;
          }
        }
        
        mbHeadline headline = this.vcl.createHeadline(this.getParentEx(), "Bilder");
        headline.layer.setPadding(5, 25, 5, 25);
        headline.caption.setTextColor(Color.BLACK);
        if (files.size() > 0) {
          LinearLayout content = this.vcl.createPanel(this.getParentEx(), LinearLayout.VERTICAL);
          content.setGravity(Gravity.CENTER);
          content.setPadding(0, 0, 0, 0);
          mbFormBuilder.setControlWidth(content, LayoutParams.FILL_PARENT);
          mbFormBuilder.setControlHeight(content, LayoutParams.WRAP_CONTENT);
          
          LinearLayout columns = this.vcl.createPanel(content, LinearLayout.VERTICAL);
          columns.setPadding(0, 0, 0, 0);
          mbFormBuilder.setControlWidth(columns, LayoutParams.FILL_PARENT);
          mbFormBuilder.setControlHeight(columns, LayoutParams.WRAP_CONTENT);
          
          // For example, 3 columns and 7 existing files give rows of 3, 3 and 1 tiles.
          int maxColumnsToRow = this.getImagePreviewColumnCount();
          int colCount = 0;
          LinearLayout row = null;
          for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // Files that no longer exist on disk are skipped and do not count toward a row.
            if (file.exists()) {
              // Start a new row once the current one is full
              if (colCount == maxColumnsToRow || row == null) {
                row = this.vcl.createPanel(columns, LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.LEFT);
                mbFormBuilder.setControlWidth(row, LayoutParams.FILL_PARENT);
                mbFormBuilder.setControlHeight(row, LayoutParams.WRAP_CONTENT);
                colCount = 0;
              }
              if (row != null) {
                colCount++;
                int thumbWidth = this.getImagePreviewWidth();
                int paddingRowH = 30;
                // Spacing around each tile is 30 on high-dpi tablets, 15 elsewhere, and 50 on
                // XXHIGH phones.
                if (!mbApi.isHighDpiTablet()) {
                  paddingRowH = 15;
                }
                if (mbApi.isPhone() && metrics != null && metrics.getDensity() != null) {
                  if (metrics.getDensity() == DisplayMetrics.DENSITY_XXHIGH) {
                    paddingRowH = 50;
                  }
                }
                LinearLayout imgWrapper = this.vcl.createPanel(row, LinearLayout.HORIZONTAL);
                imgWrapper.setPadding(paddingRowH, paddingRowH, paddingRowH, paddingRowH);
                
                LinearLayout imgLayer = this.vcl.createPanel(imgWrapper, LinearLayout.VERTICAL);
                imgLayer.setPadding(thumbMargin, thumbMargin, thumbMargin, thumbMargin);
                imgLayer.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
                mbFormBuilder.setControlWidth(imgLayer, thumbWidth);
                mbFormBuilder.setControlHeight(imgLayer, LayoutParams.WRAP_CONTENT);
                // Starts with the jpg placeholder, which stays if the file cannot be decoded as a
                // bitmap.
                ImageView image = this.vcl.createImage(imgLayer, R.drawable.file_jpg, Gravity.CENTER, 15);
                if (image != null) {
                  int paddingT = 0;
                  int paddingR = 15;
                  int paddingB = 10;
                  int paddingL = 10;
                  if (mbApi.isHighDpiTablet()) {
                    paddingL = 20;
                    paddingR = 30;
                    paddingB = 20;
                  }
                  
                  // The XXHIGH label padding replaces the tablet values when both conditions hold.
                  if (metrics.getDensity() != null && metrics.getDensity() == DisplayMetrics.DENSITY_XXHIGH) {
                    paddingT = 10;
                    paddingR = 60;
                    paddingB = 45;
                    paddingL = 45;
                  }
                  
                  TextView text = this.vcl.createLabel(imgLayer, file.getName());
                  text.setTextSize(thumbFontSize);
                  text.setTextColor(0xFF808080);
                  text.setPadding(paddingL, paddingT, paddingR, paddingB);
                  text.setGravity(Gravity.RIGHT);
                  // Together with setMaxLines(1), long names are cut at one line without an
                  // ellipsis.
                  text.setEllipsize(null);
                  text.setMaxLines(1);
                  
                  // Decodes the whole file at full size; a null result leaves the placeholder with
                  // no click handler.
                  Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                  if (bm != null) {
                    File picture = this.getDirectoryRoot();
                    File fileEx = new File(picture.getAbsolutePath() + "/" + file.getName());
                    image.setImageBitmap(bm);
                    image.setScaleType(ScaleType.CENTER_CROP);
                    // The tag holds the file path under the folder root, which onPictureClick
                    // reads to open the image.
                    image.setTag(fileEx);
                    image.setOnClickListener(this.onPictureClick);
                  }
                  
                }
              }
            }
          }
          
          
          
          
          
        } else {
          this.createNotification(this.getParentEx(), "Keine Bilder verfï¿½gbar. ");
        }
      } catch (Exception ex) {
        mbApi.logException(this.getClassName() + "createImagePreview", ex);
      }
    }
  }
  
  private int getImagePreviewWidth() {
    // 340 px is the tile width on devices that are neither high-dpi tablets nor phones of a listed
    // density; phone densities override the tablet value.
    int result = 340;
    try {
      if (mbApi.isHighDpiTablet()) {
        result = 680;
      }
      if (mbApi.isPhone()) {
        mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
        if (metrics != null) {
          Integer density = metrics.getDensity();
          if (density != null) {
            if (density == DisplayMetrics.DENSITY_HIGH) {
              result = 370;
            }
            if (density == DisplayMetrics.DENSITY_XHIGH) {
              result = 560;
            }
            if (density == DisplayMetrics.DENSITY_XXHIGH) {
              result = 850;
            }
          }
        }
      }
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "getImagePreviewWidth", ex);
    }
    return result;
  }
  
  private int getImagePreviewColumnCount() {
    int result = 1;
    try {
      mbDisplayMetrics metrics = mbApi.getDisplayMetrics();
      if (metrics != null) {
        float colWidth = this.getImagePreviewWidth();
        if (colWidth > 0) {
          double screenWidth = metrics.getResolutionWidth();
          // For example, a 2560 px screen with 680 px tiles gives floor(3.76) = 3 columns, and a
          // 1080 px XXHIGH phone with 850 px tiles gives 1.
          double columnCount = Math.floor(screenWidth / colWidth);
          result = (int) columnCount;
          // A screen narrower than one tile gives floor 0, which is raised to 1 so each row holds
          // at least one tile.
          if (result <= 0) {
            result = 1;
          }
          mbApi.logMessage(this.getClassName() + "getImagePreviewColumnCount", "Screen-Width: " + screenWidth + "\nColumns: " + result);
        }
      }
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "getImagePreviewColumnCount", ex);
    }
    return result;
  }
  
  @Override
  public void onDestroy(){
    super.onDestroy();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    try {
      ActionBar actionbar = this.getActionBar();
      // The action bar is assumed to exist here; if it does not, the exception is logged and true
      // is still returned.
      actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
      actionbar.setHomeButtonEnabled(true);
      // Kept in a field so the camera item stays reachable after the menu is built.
      this.buttonCamera = menu.add(this.getString(R.string.app_take_picture)).setIcon(R.drawable.appbar_camera);
      buttonCamera.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      buttonCamera.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          mbExplorerActivity.this.callCamera();
          // Returning false after handling lets the menu system go on processing the item.
          return false;
        }
      });  
      
      MenuItem buttonClose = menu.add(this.getString(R.string.app_close_window)).setIcon(R.drawable.appbar_exit);
      buttonClose.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      buttonClose.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          mbExplorerActivity.this.finish();
          return false;
        }
      });  
      
      // Called after adding the items, so any items the base class adds follow these two.
      super.onCreateOptionsMenu(menu);
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "onCreateOptionsMenu", ex);
    }
    // Returning true always shows the menu, even if setup failed partway.
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    if (item != null) {
      try {
        // The action bar home button, enabled in onCreateOptionsMenu, closes this screen.
        if (item.getItemId() == android.R.id.home) {
          this.finish();
        } else {
          ret = super.onOptionsItemSelected(item);
        }
      } catch (Exception ex) {
        // A failure counts as handled, so the item is not passed on again.
        ret = true;
        mbApi.logException(this.getClassName() + "onOptionsItemSelected", ex);
      }
    }
    return ret;
  }
  
  
  private void onCameraResult(int requestCode, int resultCode) {
    try {
      if (this.camera != null) {
        // Continues only when the camera object accepts this request and result code as a
        // successful capture.
        if (this.camera.onGetCameraResult(requestCode, resultCode)) {
          File file = this.camera.getPicture();
          if (file != null && file.exists()) {
            // The picture is resized in place before copying, so both the stored copy and the
            // thumbnail are made from the resized image.
            mbUtilis.resizeBitmap(file, mbUtilis.CAMERA_PICTURE_WIDTH, mbUtilis.CAMERA_PICTURE_HEIGHT);
            String folder_id = this.getNodeId();
            if (mbUtilis.hasContent(folder_id)) {
              mbUserDataObject user = this.getUser_2();
              if (user != null) {
                String filename = file.getName(); 
                File directory = this.getDirectoryRoot();
                File thumbnails = this.getDirectoryThumbnails();
                // Assumes the folder extra is present, because the node id was checked but the
                // root directory is not null-checked here.
                File sourceFile = new File(directory.getAbsolutePath() + "/" + filename);
                File thumbFile = new File(thumbnails.getAbsolutePath() + "/" + filename);
                
                boolean fileCopied = mbUtilis.copyFile(file, sourceFile);
                if (fileCopied) {
                  // The temporary picture is deleted only after a successful copy, so a failed
                  // copy leaves the original in the temporary file.
                  mbUtilis.createThumbnail(file, thumbFile);
                  file.delete();
                  // Create client job to upload file to server:
                  File jobPath = user.getDirectoryJobs();
                  if (jobPath != null) {
                    // One GUID is written both into the upload job and into the tracking event,
                    // linking the two records.
                    String guid = mbUtilis.createGuid();
                    mbClientJob job = user.createJob("UploadFile", sourceFile, null, folder_id);
                    job.attachmentId = guid;
                    // The job file is named after the job's creation date, so two jobs with the
                    // same createDate would write to the same XML file.
                    File xmlFile = new File(jobPath.getAbsolutePath() + "/" + job.createDate + ".xml");
                    job.saveToFile(xmlFile);
                    
                    // Create tracking event:
                    mbLocationEvent event = new mbLocationEvent();
                    event.event = mbLocationEvent.EVENT_TAKE_PICTURE;
                    event.documentId = folder_id;
                    event.userTokenId = user.getUserToken();
                    event.file = sourceFile.getName();
                    event.attachmentId = guid;
                    
                    new mbTracking().createTrackingEvent(event, user.getDirectoryTracking());
                    
                  }
                  
                  // Rebuilds the list so the newly copied picture appears at once.
                  this.initComponents();
                  this.onPictureLoad(sourceFile);
                }
              }
            }
          }
        }
        // Runs whether or not the result matched, so the camera state is closed after every return
        // to this activity.
        this.camera.finished();  
      }
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "onCameraResult", ex);
    }
  }
  
  private void callCamera() {
    try {
      String folder_id = this.getNodeId();
      // Without a node id there is no target folder for the picture, so only a hint is shown.
      if (mbUtilis.hasContent(folder_id)) {
        File filePicture = mbApi.getTempPictureFile();
        if (filePicture != null) {
          this.camera.setFilename(filePicture);
          // Gets the application context rather than the activity itself before the camera is
          // started.
          this.camera.setContext(this.getApplicationContext());
          this.camera.execute();
        }  
      } else {
        mbApi.showHintMessage("Die Kamerafunktion ist in diesem Status nicht verfügbar.");
      }
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "callCamera", ex);
    }
  }
  
  private void onPictureLoad(File fileEx) {
    try {
      if (fileEx != null && fileEx.exists()) {
        fileEx.length();
      }
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "onPictureLoad", ex);
    }
  }
  
  @Override
  public void callExitApplication() {
    try {
      // Opens the home screen as a new task, which moves this app to the background without
      // finishing the activity.
      Intent startMain = new Intent(Intent.ACTION_MAIN);
      startMain.addCategory(Intent.CATEGORY_HOME);
      startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.startActivity(startMain);
    } catch (Exception ex) {
      mbApi.logException(this.getClassName() + "callExitApplication", ex);
    }
  }
  
  @Override
  public void syncOperationDone(int state, String direction, String errorMessage) {
    
  }
  @Override
  public void onSuccess(int size, String filename) {
    // The rebuild is posted to the main looper so the views are touched on the UI thread,
    // whichever thread reports success.
    Handler UIHandler = new Handler(this.getMainLooper());
    UIHandler.post(new Runnable() {
      @Override
      public void run() {
        mbExplorerActivity.this.initComponents();
      }
    });
  }
  
  /**
   * Opens the picture stored in the tapped view's tag, which createImagePreview sets to a File
   * under the folder root.
   */
  private OnClickListener onPictureClick = new OnClickListener() {
    @Override
    public void onClick(View v) {
      try {
        if (v != null && v.getTag() != null && v.getTag() instanceof File) {
          File file = (File) v.getTag();
          mbExplorerActivity.this.showImage(file);
        }
      } catch (Exception ex) {
        mbApi.logException(mbExplorerActivity.this.getClassName() + "onPictureClick", ex);
      }
    }
  };
  
  @Override
  public void onFailure(int state, String errorMessage) {
    
  }
}
