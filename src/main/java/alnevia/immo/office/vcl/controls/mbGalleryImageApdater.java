/*
 * Supplies one inflated gallery_item view per image file for mbGallery, showing the image's
 * thumbnail and a button carrying its name without extension. Unless readonly, an existing
 * non-empty file gets a delete button and a rename button. After confirmation, delete removes the
 * file, its thumbnail and its attachment entry, then calls notifyDataSetChanged so the gallery's
 * observer reloads. Rename opens ChangeImageNameFragment. setFileList replaces the file list as a
 * whole, and every method reads it by position.
 */
package alnevia.immo.office.vcl.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;

import alnevia.immo.office.AppManager;
import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.forms.ChangeImageNameFragment;
import alnevia.immo.office.forms.mbMessageDialog;
import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbAttachmentInfo;
import alnevia.immo.office.objects.mbAttachmentInfoList;
import alnevia.immo.office.objects.mbFileList;

public class mbGalleryImageApdater extends BaseAdapter {
	/**
	 * Read in getView as each item is built, so a change shows only on views built afterwards.
	 */
	public boolean readonly = false;  
	private mbFileList fileList = new mbFileList();
	
	public void setFileList(mbFileList list) {
		try {
			fileList = list;
		} catch (Exception err) {
			mbApi.logException(getClassName() + "setFileList", err);
		}
	}
	
	public String getClassName() {
		String result = "";
		try {
			result = getClass().getSimpleName() + ".";
		} catch(Exception err) {
			mbApi.logException("mbGalleryImageAdapter.getClassName", err);
		}
		return result;
	} 
 
	@Override
	public int getCount() {
		 int result = 0;
		 try {
			 if (fileList != null) {
				 result = fileList.size(); 
			 }
		 } catch (Exception err) {
			 mbApi.logException(getClassName() + "getCount", err);
		 }
		 return result;
	}
	
	@Override
	public Object getItem(int position) {
		Object result = null;
		try { 
			if (fileList != null) {
				// Positions at or past the end give null; a negative position throws inside get,
				// is logged, and also gives null.
				if (position < fileList.size()) {
					result = fileList.get(position);
				}
			}
		} catch (Exception err) {
			mbApi.logException(getClassName() + "getItem", err);
		}
		Log.w("1", "##### GET ITEM - " + result);
		return result;
	}
	
	@Override
	public long getItemId(int position) { 
		// The position itself serves as the id, so ids shift when an earlier file is removed.
		long result = position;
		Log.w("1", "##### GET VIEW ID - " + result);
		return result;
	} 
	
	@Override
	public View getView(final int position, View parent, final ViewGroup _parent) { 
		String filename = "";
		try { 
			
			final File file = fileList.getFileAtIndex(position);
			if (file != null) {
				// Strips the extension, e.g. haus.jpg becomes haus; a name without a dot makes
				// substring throw before inflation, so the catch logs it and the incoming view is
				// returned.
				filename =  file.getName().substring(0, file.getName().lastIndexOf("."));
			}
			
			
			LayoutInflater inflater =  LayoutInflater.from(_parent.getContext());
			parent  = inflater.inflate(R.layout.gallery_item, null);
			ImageView iv = (ImageView) parent.findViewById(R.id.imageView);
			// A placeholder that remains when no thumbnail can be loaded below.
			iv.setImageResource(R.drawable.gallery);  

			Button btnRename = (Button) parent.findViewById(R.id.renameImageButton);
			btnRename.setText(filename);
			
			// Lade die Attachment XML Datei wenn diese existiert bzw.
			// ersteller ein neues Object.
			final File attachmentsXML = mbApp.user.getAttachmentsXML();
			final mbAttachmentInfoList aiList = mbAttachmentInfoList.loadFromFile(attachmentsXML);
			if (aiList == null) {
				new mbAttachmentInfoList(); 
			}
			
			Button btnDelete = (Button) parent.findViewById(R.id.imageDeleteButton);
			// Empty or missing files, and read-only mode, hide the delete button altogether.
			if (file != null && file.length() > 0 && !readonly) {
				btnDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						mbMessageDialog dialog = new mbMessageDialog(_parent.getContext());
						AlertDialog.Builder builder = dialog.getDialog();
						builder.setTitle("Bild löschen");
						builder.setMessage("Soll das ausgewählte Bild wirklich gelöscht werden?");
						builder.setPositiveButton("Nein", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.dismiss();
					           }
				        });
						// As in mbGallery, Nein is the positive button and Ja the negative one
						// that deletes.
						builder.setNegativeButton("Ja", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   deleteSelectedPicture(position);
					        	   // Tells registered observers the data changed; mbGallery reacts
					        	   // by reattaching this adapter and selecting the last item.
					        	   notifyDataSetChanged();
					        } 
				        });
						builder.show();  
					}
				}); 
			} else {
				btnDelete.setVisibility(View.GONE);
			}
			 
			
			Button btnRenameImage = (Button) parent.findViewById(R.id.renameImageButton);
			final String innerFilename = filename;
			if (this.fileList != null && this.fileList.size() > 0) {  
				mbApi.logMessage("Gallery.GetView", "Position: " + String.valueOf(position));
				if (file != null) {
					if (!file.exists() || file.length() == 0) { 
						// Missing or zero-length files show the unknown icon scaled to 400 by 400.
						iv.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(_parent.getResources(), R.drawable.icon_unknown), 400, 400, true));
						btnRenameImage = (Button) parent.findViewById(R.id.renameImageButton);
					} else {  
						// The thumbnail is read from the thumbnails subfolder beside the image;
						// mbBitmap shrinks it only when both sides exceed 2000.
						String thumbnailPath = file.getParent() + "/thumbnails/" + file.getName();
						File thumbnail = new File(thumbnailPath);
						mbApi.logMessage("Thumbnail: ", thumbnail.getAbsolutePath());
						
						mbBitmap image = new mbBitmap();
						if (image.loadFromFile(thumbnail)) { 
							Bitmap bmp = image.getBitmap(); 
							if (bmp != null) { 
								iv.setImageBitmap(bmp);
							}
						}
						
							
						if (!readonly) {
							btnRenameImage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View view) {
									Activity currentActivity = null;
									// The rename dialog needs an Activity's fragment manager; with
									// any other context the click does nothing.
									if (_parent.getContext() instanceof Activity) {
										currentActivity = (Activity) _parent.getContext();
									}
									if (currentActivity != null) {
										FragmentManager fm = currentActivity.getFragmentManager();
										ChangeImageNameFragment cinFragment = new ChangeImageNameFragment();
										cinFragment.setFile(file);
										Bundle args = new Bundle();
										// The dialog receives the file, and its name without
										// extension under the key filename.
										args.putCharSequence("filename", innerFilename); 
										cinFragment.setArguments(args);
										cinFragment.show(fm, "changeImageNameDialog");
									}
								} 
							});
						} 
					}
				}
			}
		} catch (Exception err) {
			mbApi.logException(getClassName() + "getView", err);
		}
		return parent;
	} 
	
	public void deleteSelectedPicture(int position) {
		// There is no try block here, so exceptions reach the caller, the Ja button handler.
		File file = fileList.getFileAtIndex(position);
		if (file != null && file.exists()) { 
			if (file.delete()) {
				// The list entry is removed only after the file is gone from disk, so positions
				// stay in step with the files.
				fileList.remove(position);
				File thumbnail = new File(file.getParent() + "/thumbnails/" + file.getName());
				if (thumbnail.exists()) {
					thumbnail.delete();
				}
				File attachmentsXML = mbApp.user.getAttachmentsXML();
				mbAttachmentInfoList attachmentInfoList = mbAttachmentInfoList.loadFromFile(attachmentsXML); 
				if (attachmentInfoList != null) {
					mbAttachmentInfo attachment = attachmentInfoList.findByAbsoluteFilePath(file.getAbsolutePath());
					if (attachment != null) { 
						// Attachment entries without a fileId stay in the XML and are not queued
						// for deletion.
						if (attachment.fileId != null) {
							// Remember the attachment id for deletion
							AppManager.getInstance().addAttachmentIdForDeletionToList(attachment.fileId);
							
							attachmentInfoList.files.remove(attachment);
							attachmentInfoList.saveToFile(attachmentsXML);
						}
					}
				} 
			}
		}
	}

}
