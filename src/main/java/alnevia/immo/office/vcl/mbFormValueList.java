/*
 * Holds the values entered in one form as an ordered list, which the Simple XML library writes to
 * a file and reads back. The form, app and node ids and a sync action are stored as attributes of
 * the root element. Each method logs any exception instead of throwing it and returns its default:
 * null, -1, false or an empty result. saveOrUpdateValues loads an existing file, merges incoming
 * values into it by control id according to each value's action, and writes it back; table values
 * are merged row by row through tableUpdate. Other methods query the list for modified values,
 * mandatory fields left empty and radio groups with no choice.
 */
package alnevia.immo.office.vcl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbTickCount;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.objects.mbKeyValue;
import alnevia.immo.office.objects.mbStringList;
import alnevia.immo.office.objects.mbTable;
import alnevia.immo.office.objects.mbTableRow;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Every attribute is optional, so a file that lacks any of them still loads.
 */
@Root(name = "formvalues")
public class mbFormValueList {

	@Attribute(required = false)
	public String formId;

	@Attribute(required = false)
	public String appId;

	@Attribute(required = false)
	public String nodeId;

	@Attribute(required = false)
	public String syncAction;

	/**
	 * Inline, so each mbFormValue is written as a direct child of the root element with no
	 * wrapping element; the methods below check this field for null before using it.
	 */
	@ElementList(required = false, inline = true, data = false)
	private Vector<mbFormValue> values;

	public mbFormValueList() {
		try {
			values = new Vector<mbFormValue>();
		} catch (Exception e) {
			mbApi.logException(getClassName() + "constructor", e);
		}
	}

	/**
	 * Returns the runtime simple class name plus a dot, giving log tags such as
	 * "mbFormValueList.size"; a subclass logs under its own name.
	 */
	private String getClassName() {
		String ret = "";
		try {
			ret = getClass().getSimpleName() + ".";
		} catch (Exception e) {
			mbApi.logException("mbFormValueList.getClassName", e);
		}
		return ret;
	}

	/**
	 * Returns -1 rather than 0 when the list is null; loops of the form i < size() then run zero
	 * times either way.
	 */
	public int size() {
		int ret = -1;
		try {
			if (values != null)
				ret = values.size();
		} catch (Exception e) {
			mbApi.logException(getClassName() + "size", e);
		}
		return ret;
	}

	/**
	 * An out-of-range index throws inside the try, so the exception is logged and null is
	 * returned.
	 */
	public mbFormValue get(int index) {
		mbFormValue ret = null;
		try {
			if (values != null)
				ret = values.get(index);
		} catch (Exception e) {
			mbApi.logException(getClassName() + "get", e);
		}
		return ret;
	}

	public boolean remove(mbFormValue value) {
		boolean ret = false;
		try {
			if (values != null && value != null)
				ret = values.remove(value);
		} catch (Exception e) {
			mbApi.logException(getClassName() + "remove", e);
		}
		return ret;
	}

	/**
	 * Vector.insertElementAt throws when index is negative or greater than the size; that is
	 * logged and the list stays unchanged.
	 */
	public void insert(mbFormValue value, int index) {
		try {
			if (values != null && value != null)
				values.insertElementAt(value, index);
		} catch (Exception e) {
			mbApi.logException(getClassName() + "insert", e);
		}
	}

	public int indexOf(mbFormValue value) {
		int ret = -1;
		try {
			if (values != null && value != null)
				ret = values.indexOf(value);
		} catch (Exception e) {
			mbApi.logException(getClassName() + "indexOf", e);
		}
		return ret;
	}

	public void add(mbFormValue value) {
		try {
			if (values != null && value != null) {
				values.add(value);
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "add", e);
		}
	}

	/**
	 * Overwrites the action of every non-null value; markAsUpdates uses this so that a later
	 * update() merge handles each value as an Update.
	 */
	public void setActionStates(String action) {
		try {
			for (int i = 0; i < size(); i++) {
				mbFormValue value = get(i);
				if (value != null) {
					value.action = action;
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "setActionStates", e);
		}
	}

	/**
	 * Collects distinct node ids that have content, in list order; isRowInList returning -1 means
	 * the id is not yet collected. Node ids A, empty, A, B give [A, B].
	 */
	public mbStringList getNodeList() {
		mbStringList ret = new mbStringList();
		try {
			for (int i = 0; i < size(); i++) {
				mbFormValue value = get(i);
				if (ret.isRowInList(value.nodeId) == -1 && mbUtilis.hasContent(value.nodeId)) {
					ret.add(value.nodeId);
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getNodeList", e);
		}
		return ret;
	}

	/**
	 * Values whose id has no content are skipped; the first value whose id matches key under
	 * mbUtilis.isEqual is returned, otherwise null.
	 */
	public mbFormValue getValueByControlId(String key) {
		mbFormValue ret = null;
		try {
			for (int i = 0; i < size(); i++) {
				mbFormValue value = get(i);
				if (mbUtilis.hasContent(value.id)) {
					if (mbUtilis.isEqual(key, value.id)) {
						return value;
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getValueByControlId", e);
		}
		return ret;
	}

	/**
	 * The parent directory is created before Persister.write runs; true is returned only when the
	 * write completes without an exception.
	 */
	public boolean saveToFile(File file) {
		boolean ret = false;
		try {
			if (file != null) {
				mbUtilis.createDirectoryIfNotExists(file.getParentFile());
				Serializer serializer = new Persister();
				serializer.write(this, file);
				ret = true;
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "saveToFile", e);
		}
		return ret;
	}

	/**
	 * Reads with strict set to false, so elements and attributes in the file that have no matching
	 * field are ignored rather than failing the read. The file name and the elapsed time measured
	 * by mbTickCount are logged. Returns null when the file is null or missing, or when reading
	 * fails.
	 */
	public static mbFormValueList loadFromFile(File file) {
		mbFormValueList ret = null;
		mbFormValueList newFormValues = null;
		try {
			mbTickCount tick = new mbTickCount();
			if (file != null) {
				if (file.exists()) {
					String fileName = file.getName();
					int index = fileName.lastIndexOf(".");
					String formId = fileName.substring(0, index);
					Serializer serializer = new Persister();
					newFormValues = serializer.read(mbFormValueList.class, file, false);
					if (newFormValues != null) {
						ret = newFormValues;
						mbApi.logMessage("mbFormValueList.loadFromFile", "File: " + file.getName() + "\n" + tick.getTime());

					}
				}
			}
		} catch (Exception e) {
			mbApi.logException("mbFormValueList.loadFromFile", e);
		}
		return ret;
	}

	/**
	 * For an existing file, formId and nodeId are taken from the new list, while appId and
	 * syncAction are kept from the file. If the existing file cannot be loaded, nothing is written
	 * and false is returned. A new file gets the new list exactly as given.
	 */
	public static boolean saveOrUpdateValues(File file, mbFormValueList newFormValues) {
		boolean ret = false;
		try {
			if (file != null && newFormValues != null) {
				if (file.exists()) {
					mbFormValueList oldFormValues = mbFormValueList.loadFromFile(file);
					if (oldFormValues != null) {
						oldFormValues.formId = newFormValues.formId;
						oldFormValues.nodeId = newFormValues.nodeId;
						oldFormValues.update(newFormValues);
						ret = oldFormValues.saveToFile(file);
					}
				} else {
					ret = newFormValues.saveToFile(file);
				}
			}
		} catch (Exception e) {
			mbApi.logException("mbFormValueList.saveOrUpdateValues", e);
		}
		return ret;
	}

	/**
	 * Unlike getValueByControlId, values with an empty id are not skipped; every id is compared
	 * with controlId and the first match is returned.
	 */
	public mbFormValue getByControlId(String controlId) {
		mbFormValue ret = null;
		try {
			if (values != null) {
				for (int i = 0; i < size(); i++) {
					mbFormValue ifv = get(i);
					if (mbUtilis.isEqual(ifv.id, controlId)) {
						return ifv;
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getByControlId", e);
		}
		return ret;
	}

	/*
	 * Merges the given values into this list according to the action
	 * (Delete, Update, Insert) set on each of them
	 */
	public void update(mbFormValueList newFormValues) {
		try {
			if (newFormValues != null && newFormValues.values != null) {
				if (values != null) {
					boolean bfound = false;
					for (int i = 0; i < newFormValues.size(); i++) {
						mbFormValue newFormValue = newFormValues.get(i);
						// Each incoming value is matched by control id, and values with no action
						// are ignored. For example, old {a=1} merged with new {a=2 Update, b=3
						// Insert, c Delete} gives a=2, appends b, and leaves the list otherwise
						// unchanged because c is not present.
						mbFormValue oldFormValue = getByControlId(newFormValue.id);
						bfound = true;
						if (mbUtilis.hasContent(newFormValue.action)) {
							if (mbUtilis.isEqual(newFormValue.action, "Delete") && oldFormValue != null) {
								remove(oldFormValue);
							}
							if (mbUtilis.isEqual(newFormValue.action, "Update")) {
								if (oldFormValue != null) {
									// Only an Update on a Table value merges rows through
									// tableUpdate; an Insert on an existing value replaces its
									// whole value string, tables included.
									if (mbUtilis.isEqual(newFormValue.type, "Table")) {
										tableUpdate(oldFormValue, newFormValue);
									} else {
										oldFormValue.value = newFormValue.value;
									}
								} else {
									// The incoming value object itself is appended, so the two
									// lists share that object afterwards.
									add(newFormValue);
								}
							}
							if (mbUtilis.isEqual(newFormValue.action, "Insert")) {
								if (oldFormValue != null) {
									oldFormValue.value = newFormValue.value;
								} else {
									add(newFormValue);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "update", e);
		}
	}

	public void markAsUpdates() {
		try {
			setActionStates("Update");
		} catch (Exception e) {
			mbApi.logException(getClassName() + "markAsUpdates", e);
		}
	}
	
	/**
	 * Sets the modify field to null on each attached control; getModifiedValues selects values by
	 * ctrl.isModify().
	 */
	public void markUnModified(){
		try {
			if(values != null){
				for(int i =0; i < values.size(); i++){
					mbFormValue fv = values.get(i);
					if(fv != null){
						mbFormControl ctrl = fv.control;
						if(ctrl != null){
							ctrl.modify = null;
						}
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "markUnModified", e);
		}
	}

	/*
	 * This helper function copies all rows from the new Table which are
	 * flagged with a sync action to the old Table
	 */
	public static void tableUpdate(mbFormValue old_value, mbFormValue new_value) {
		// Both values must have content, and both tables are parsed with the old value's nodeId. A
		// display property is copied only when the new table sets it. If either table fails to
		// parse, old_value is left unchanged; otherwise the merged table is serialized back into
		// old_value.value.
		try {
			if (old_value != null && new_value != null) {
				if (mbUtilis.hasContent(new_value.value) && mbUtilis.hasContent(old_value.value)) {
					mbTable newTable = mbTable.loadFromString(new_value.value, old_value.nodeId);
					mbTable oldTable = mbTable.loadFromString(old_value.value, old_value.nodeId);
					if (newTable != null && oldTable != null) {
						if (mbUtilis.hasContent(newTable.rowBackground)) {
							oldTable.rowBackground = newTable.rowBackground;
						}
						if (mbUtilis.hasContent(newTable.rowBackgroundPressed)) {
							oldTable.rowBackgroundPressed = newTable.rowBackgroundPressed;
						}
						if (newTable.showColumnHeader != null) {
							oldTable.showColumnHeader = newTable.showColumnHeader;
						}
						if (mbUtilis.hasContent(newTable.textColor)) {
							oldTable.textColor = newTable.textColor;
						}
						if (newTable.textSize != null) {
							oldTable.textSize = newTable.textSize;
						}
						// Gives a table without rows an empty list, so that incoming rows can
						// still be appended.
						if (oldTable.rows == null) {
							oldTable.rows = new ArrayList<mbTableRow>();
						}
						if (newTable.rows != null && oldTable.rows != null) {
							for (int i = 0; i < newTable.rows.size(); i++) {
								mbTableRow newRow = newTable.rows.get(i);
								// Only rows that carry both a sync action and an id take part;
								// Update and Insert behave identically here, replacing a matching
								// row or appending one.
								if (mbUtilis.hasContent(newRow.syncAction) && mbUtilis.hasContent(newRow.id)) {
									mbTableRow oldRow = oldTable.getRowById(newRow.id);
									String action = newRow.syncAction;
									if (mbUtilis.isEqual(action, "Update")) {
										if (oldRow != null) {
											// The index is read before the removal so the new row
											// takes the old row's place. Old rows [r1, r2, r3]
											// with r2 updated give [r1, r2', r3].
											int index = oldTable.rows.indexOf(oldRow);
											oldTable.rows.remove(oldRow);
											oldTable.rows.add(index, newRow);
										} else {
											oldTable.rows.add(newRow);
										}
									}
									if (mbUtilis.isEqual(action, "Insert")) {
										if (oldRow != null) {
											int index = oldTable.rows.indexOf(oldRow);
											oldTable.rows.remove(oldRow);
											oldTable.rows.add(index, newRow);
										} else {
											oldTable.rows.add(newRow);
										}
									}
									if (mbUtilis.isEqual(action, "Delete")) {
										if (oldRow != null) {
											oldTable.rows.remove(oldRow);
										}
									}
								}
							}
							old_value.value = oldTable.toXML();
						}
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException("tableUpdate", e);
		}
	}

	/**
	 * An mbKeyValue supplies both value and key; any other object is stored through
	 * String.valueOf. A null id or value adds nothing unless the control is a RadioButton.
	 */
	public void addValue(String controlId, Object value, String valueType, mbFormControl info) {
		try {
			if (controlId != null && value != null) {
				mbFormValue newFormValue = new mbFormValue();
				newFormValue.id = controlId;
				if (value != null) {
					if (value instanceof mbKeyValue) {
						mbKeyValue kv = (mbKeyValue) value;
						newFormValue.value = kv.value;
						newFormValue.key = kv.pKey;
					} else {
						newFormValue.value = String.valueOf(value);
					}
				}
				newFormValue.control = info;
				if (mbUtilis.hasContent(valueType)) {
					newFormValue.type = valueType;
				}
				if(info.type.equalsIgnoreCase("RadioButton")){
					mbFormValue fv = null;
					// The loop keeps the last entry with the same id, compared ignoring case. A
					// previous entry with a null value is replaced by the new one; otherwise the
					// new one is added alongside it.
					for(mbFormValue val : values){
						if(val.id.equalsIgnoreCase(controlId)){
							fv = val;
						}
					}
					if(fv!= null && fv.value == null){
						remove(fv);
						add(newFormValue);
					}else{
						add(newFormValue);
					}
				}else{
					add(newFormValue);
				}
			}else if(info.type.equalsIgnoreCase("RadioButton")){
				mbFormValue newFormValue = new mbFormValue();
				newFormValue.id = controlId;
				newFormValue.control = info;
				mbFormValue fv = null;
				for(mbFormValue val : values){
					if(val.id.equalsIgnoreCase(controlId)){
						fv = val;
					}
				}
				if(fv!= null && fv.value == null){
					remove(fv);
				}
				add(newFormValue);
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "addValue", e);
		}
	}

	public void deleteEmptyValues() {
		try {
			// Walks backwards so that removing index i does not shift entries that are still to be
			// visited.
			for (int i = size() - 1; i >= 0; i--) {
				mbFormValue fv = get(i);
				if (!mbUtilis.hasContent(fv.value)) {
					values.remove(i);
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "deleteEmptyValues", e);
		}
	}

	/**
	 * The order comes from mbFormValue's compareTo.
	 */
	public void sort() {
		try {
			Collections.sort(values);
		} catch (Exception e) {
			mbApi.logException(getClassName() + "sort", e);
		}
	}

	/**
	 * The returned list holds the same value objects, so changes to them show in both lists.
	 */
	public mbFormValueList getModifiedValues() {
		mbFormValueList ret = new mbFormValueList();
		try {
			for (int i = 0; i < size(); i++) {
				mbFormValue value = get(i);
				mbFormControl ctrl = value.control;
				if (ctrl != null && ctrl.isModify()) {
					ret.add(value);
				}

			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getModifiedValues", e);
		}
		return ret;
	}
	/**
	 * Groups mandatory radio buttons by groupName. A group turns "true" once any member has a
	 * non-null value and keeps that state; otherwise it is "false". Members with null, then "x",
	 * then null give false, then true, then true, so that group is not reported. The result
	 * follows HashMap iteration order.
	 */
	public ArrayList<String> getMissingRadioButtonValues(){
		ArrayList<String> ret = new ArrayList<String>();
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			for (int i = 0; i < size(); i++) {
				mbFormValue value = get(i);
				mbFormControl ctrl = value.control;
				if(mbUtilis.isEqual("RadioButton", ctrl.type)){
					if(ctrl.groupName != null){
						if(ctrl.mandatory != null){
							if(ctrl.mandatory){
								String val = map.get(ctrl.groupName);
								if(val == null || !val.equalsIgnoreCase("true")){
									if(value.value !=  null){
										map.put(ctrl.groupName, "true");
									}else{
										map.put(ctrl.groupName, "false");
									}
								}
							}
						}
						
					}
				}
			}
			for(Map.Entry<String, String> entry : map.entrySet()) {
				if( entry.getValue().equalsIgnoreCase("false")){
					ret.add(entry.getKey());
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getMissingValues", e);
		}
		return ret;
	}
	/**
	 * Same checks as getMissingValues, except that radio buttons are excluded;
	 * getMissingRadioButtonValues covers those by group.
	 */
	public mbFormValueList getMissingValuesIgnoringRadioButtons(){
		mbFormValueList ret = new mbFormValueList();
		try {
			for (int i = 0; i < size(); i++) {
				mbFormValue value = get(i);
				mbFormControl ctrl = value.control;
				if (ctrl != null) {
					if (ctrl.getMandatory() && ctrl.isVisible() && !ctrl.type.equalsIgnoreCase("RadioButton")) {
						if (mbUtilis.isEqual("Checkbox", ctrl.type) && !mbUtilis.isEqual("true", value.value)) {
							ret.add(value);
						}
						if (mbUtilis.isEqual("Combobox", ctrl.type) && mbUtilis.isEqual("-", value.value)) {
							ret.add(value);
						}
						if (mbUtilis.isEqual("KeyValueBox", ctrl.type) && mbUtilis.isEqual("-", value.value)) {
							ret.add(value);
						}
						if (!mbUtilis.hasContent(value.value)) {
							ret.add(value);
						}
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getMissingValues", e);
		}
		return ret;
	}
	/**
	 * Only mandatory, visible controls are checked. An unchecked Checkbox counts as missing, as
	 * does a Combobox or KeyValueBox still showing "-", and so does any empty value.
	 */
	public mbFormValueList getMissingValues(){
		mbFormValueList ret = new mbFormValueList();
		try {
			for (int i = 0; i < size(); i++) {
				mbFormValue value = get(i);
				mbFormControl ctrl = value.control;
				if (ctrl != null) {
					if (ctrl.getMandatory() && ctrl.isVisible()) {
						if (mbUtilis.isEqual("Checkbox", ctrl.type) && !mbUtilis.isEqual("true", value.value)) {
							ret.add(value);
						}
						if (mbUtilis.isEqual("Combobox", ctrl.type) && mbUtilis.isEqual("-", value.value)) {
							ret.add(value);
						}
						if (mbUtilis.isEqual("KeyValueBox", ctrl.type) && mbUtilis.isEqual("-", value.value)) {
							ret.add(value);
						}
						if (!mbUtilis.hasContent(value.value)) {
							ret.add(value);
						}
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getMissingValues", e);
		}
		return ret;
	}
	/**
	 * Builds one line per control, using the caption and falling back to the hint, and skips
	 * controls that have neither. Captions Name and Phone give "- Name\n- Phone\n".
	 */
	public String getCaptionFields(){
		String ret = "";
		try {
			for (int i = 0; i < size(); i++) {
				mbFormValue value = get(i);
				mbFormControl ctrl = value.control;
				if (ctrl != null) {
					String caption = ctrl.getCaption();
					String hint = ctrl.getHint();
					if(mbUtilis.hasContent(caption)){
						ret += "- " + caption + "\n";
					}else{
						if(mbUtilis.hasContent(hint)){
							ret += "- " + hint + "\n";
						}
					}
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getCaptionFields", e);
		}
		return ret;
	}
}
