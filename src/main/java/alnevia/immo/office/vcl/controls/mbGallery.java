/*
 * Shows the image files of one directory as a horizontal gallery whose items open a full image
 * view through the hosting mbActivity. setDirectory stores the directory and calls updateAll,
 * which lists the images, attaches a fresh mbGalleryImageApdater and registers an observer. After
 * that, any notifyDataSetChanged from the adapter runs update, which reattaches the adapter and
 * selects the last item. showDeleteDialog removes a file, its thumbnail and its attachment entry,
 * then rebuilds the list. setActivity must be called before clicks can open images.
 */
package alnevia.immo.office.vcl.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.io.File;
import java.util.Vector;

import alnevia.immo.office.AppManager;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbThumbnailBackgroundCreator;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.forms.mbActivity;
import alnevia.immo.office.forms.mbMessageDialog;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbAttachmentInfo;
import alnevia.immo.office.objects.mbAttachmentInfoList;
import alnevia.immo.office.objects.mbFileList;

public class mbGallery extends Gallery  {
	/**
	 * Replaced by updateAll on every rebuild; the instance made in the constructor only holds
	 * readOnly until a directory is set.
	 */
	private mbGalleryImageApdater adapter;
	private File directory;
	private boolean readOnly;
	/**
	 * Set by showDeleteDialog and read by deleteCurrentPicture when the user confirms; cleared
	 * after a successful delete.
	 */
	private File currentPicture;
	private Activity activity;
	private Vector<mbAttachmentInfo> attachmentSyncObjectList; 
	
	public mbGallery(Context context) {
		super(context);
		try { 
			setBackgroundColor(Color.TRANSPARENT);
			adapter = new mbGalleryImageApdater();
			readOnly = false;
			setSpacing(1);
			setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 @Override
                 public void onItemClick(AdapterView<?> parent, View arg1, int item, long arg3) {
					 if (parent != null) {
						try {
							// Items are the File objects held by the adapter; anything else,
							// including null for out-of-range positions, is ignored.
							Object object = parent.getItemAtPosition(item);
							if (object != null) {
								if (object instanceof File) {
									File file = (File) object;
									showImage(file);
								}
							}
						} catch (Exception err) {
							mbApi.logException(getClassName() + "OnItemClick", err);
						}
					 }
                 }
            });
			setLongClickable(true);
		} catch (Exception err) {
			mbApi.logException(getClassName() + "constructor", err);
		}
	} 
	
	private String getClassName() {
		String result = "";
		try {
			result = getClass().getSimpleName() + ".";
		} catch(Exception err) {
			mbApi.logException("mbGallery.getClassName", err);
		}
		return result;
	}
	
	
	
	public void setActivity(Activity activity) {
		try {
			this.activity = activity;
		} catch (Exception err) {
			mbApi.logException(getClassName() + "setActivity", err);
		}
	}
	
	public void setReadOnly(boolean value) {
		readOnly = value;
		// Both are set so the current adapter changes now and each adapter that updateAll creates
		// later inherits the value.
		adapter.readonly = value;
	}

	public void showImage(File fileToShow) { 
		try {
			if (fileToShow.exists()) { 
				// Nothing is shown unless the host activity is an mbActivity; the image is passed
				// together with its parent directory.
				if (activity != null && activity instanceof mbActivity) {
					mbActivity mba = (mbActivity) activity;
					File directory = new File(fileToShow.getParent());
					mba.showImages(fileToShow, directory);
				}
			} else {
				mbApi.showHintMessage("Das Bild konnte nicht gefunden werden.\n" + fileToShow.getAbsolutePath());
			}
		} catch (Exception err) {
			mbApi.logException(getClassName() + "showImage", err);
		} 
	}
	
	public void showDeleteDialog(File fileToDelete) {
		try { 
			if (fileToDelete.exists() ) {
				currentPicture = fileToDelete;
				mbMessageDialog dialog = new mbMessageDialog(getContext());
				AlertDialog.Builder builder = dialog.getDialog();
				builder.setTitle("Bild löschen");
				builder.setMessage("Soll das ausgewählte Bild wirklich gelöscht werden?");
				// The positive button is labelled Nein and only dismisses; the negative button is
				// labelled Ja and performs the delete.
				builder.setPositiveButton("Nein", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dialog.dismiss();
			           }
		        });
				builder.setNegativeButton("Ja", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   deleteCurrentPicture();
			           }
		        });
				builder.show(); 
			}
		} catch (Exception err) {
			mbApi.logException(getClassName() + "showDeleteDialog", err);
		}
	}
	 
	public void deleteCurrentPicture() {
		try {
			// delete runs only after the null and exists checks pass, and nothing below runs
			// unless it succeeds.
			if (currentPicture != null && currentPicture.exists() && currentPicture.delete()) { 
				// Thumbnails sit in a thumbnails subfolder under the same file name, e.g. /d/a.jpg
				// has /d/thumbnails/a.jpg.
				File thumbnail = new File(currentPicture.getParent() + "/thumbnails/" + currentPicture.getName());
				if (thumbnail.exists()) {
					thumbnail.delete();
				} 
				
				mbAttachmentInfoList attachments = mbAttachmentInfoList.loadFromFile(mbApp.user.getAttachmentsXML());
				mbAttachmentInfo attachment = attachments != null ? attachments.findByAbsoluteFilePath(currentPicture.getAbsolutePath()) : null;
				if (attachment != null) {
					// Remember the attachment id for deletion
					AppManager.getInstance().addAttachmentIdForDeletionToList(attachment.fileId);
					
					File file = mbApp.user.getAttachmentsXML();
					// The attachments XML is loaded a second time here, and the entry is removed
					// by fileId before the list is written back.
					mbAttachmentInfoList list = mbAttachmentInfoList.loadFromFile(file); 
					
					mbAttachmentInfo item = list.getByFileId(attachment.fileId);
					list.files.remove(item);
					list.saveToFile(file);
				} 
				
				mbApi.logMessage(getClassName() + "deleteCurrentPictrue", "Thumbnail: " + thumbnail.getAbsolutePath() + "\n\nPicture: " + currentPicture.getAbsolutePath());
				mbApi.showHintMessage("Bild gelöscht");
				currentPicture = null;
				// false rebuilds the list without starting a new thumbnail run.
				updateAll(false);
			}
		} catch (Exception err) {
			mbApi.logException(getClassName() + "deleteCurrentPicture", err);
		}
	}
	
	public void setDirectory(File directoryToSet) {
		if (directoryToSet != null) { 
			try { 
				directory  = directoryToSet;
				// Sync objects are fetched by the directory's last path segment, used as a node
				// id.
				attachmentSyncObjectList = AppManager.getInstance().getCurrentSyncObjList().getItemsForNodeId(directory.getName());
				updateAll(true);
			} catch (Exception err) {
				mbApi.logException(getClassName() + "setDirectory", err);
			}
		}
	}

	public void selectLast() {
		try {
			if (adapter != null) {
				int count = adapter.getCount();
				if (count > 0) {
					// Selects the last position, e.g. five items select index 4.
					setSelection(--count);
				}
			} 
		} catch (Exception err) {
			mbApi.logException(getClassName() + "selectLast", err);
		}
	}

	public void updateAll(boolean createThumbnails) {
		try {
			if (directory != null) {
				// The directory is created when absent, before its files are listed.
				mbUtilis.createDirectoryIfNotExists(directory);
				mbFileList list = mbUtilis.getFileList(directory, true);
				if (list != null) {
					list = list.getImages();
					if (list != null) {
						// Each rebuild gets its own adapter, so the observer below belongs to the
						// new instance rather than to an earlier one.
						adapter = new mbGalleryImageApdater();
						adapter.readonly = readOnly;
						adapter.setFileList(list);
						setAdapter(adapter); 
						 
						DataSetObserver dso = new DataSetObserver() {
							@Override
							public void onChanged() {
								// Runs when the adapter calls notifyDataSetChanged, such as after
								// a delete from an item's button.
								update();
							}
							
							@Override
							public void onInvalidated() {
								super.onInvalidated();
							}
						};
						adapter.registerDataSetObserver(dso);
						if (createThumbnails) {
							createThumbnailsIfNotExists();
						} 
					}
				}
			}
		} catch (Exception err) {
			mbApi.logException(getClassName() + "updateAll", err);
		}
	}
	
	public void update() {
		try {
			setAdapter(adapter);
			selectLast();
			invalidate();
		} catch (Exception err) {
			mbApi.logException(getClassName() + "update", err);
		}
	}
	
	public void createThumbnailsIfNotExists() {
		try {
			if (directory != null) {
				mbFileList list = mbUtilis.getFileList(directory, true);
				if (list != null) {
					list = list.getImages();
					if (list != null && list.size() > 0) {
						// Starts only when at least one image exists; the creator is given the
						// list and this gallery.
						mbThumbnailBackgroundCreator creator = new mbThumbnailBackgroundCreator();
						creator.setFiles(list);
						creator.setGalleryView(this);
						creator.start();
					}
				}
			}
		} catch (Exception err) {
			mbApi.logException(getClassName() + "createThumbnailsIfNotExists", err);
		}
	}
}
