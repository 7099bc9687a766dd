/*
 * Turns SOAP/XML response strings into the app's objects: menu items with their control states,
 * backend jobs, sync counters, form designs and values, application entries, attachments, user
 * accounts and result messages. Each public entry point builds a namespace-aware pull parser over
 * the string, walks it forward and hands the parser to a private helper once it meets a record's
 * start tag. The helper reads child elements until that record's closing tag, so parser and
 * position are shared state passed between the two. Failures are logged through mbApi and end the
 * walk, and the caller gets an empty or partly filled result rather than an exception. A few
 * helpers do small conversions: dates and XML escaping.
 */
package alnevia.immo.office.network;

import android.util.Base64;

import java.io.StringReader;
import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Date;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbTickCount;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.config.mbBackendJob;
import alnevia.immo.office.config.mbBackendJobList;
import alnevia.immo.office.objects.ControlState;
import alnevia.immo.office.objects.ProcessStates;
import alnevia.immo.office.objects.mbAccount;
import alnevia.immo.office.objects.mbApplicationItem;
import alnevia.immo.office.objects.mbApplicationItemList;
import alnevia.immo.office.objects.mbAttachment;
import alnevia.immo.office.objects.mbAttachmentInfo;
import alnevia.immo.office.objects.mbAttachmentInfoList;
import alnevia.immo.office.objects.mbFormObject;
import alnevia.immo.office.objects.mbFormObjectList;
import alnevia.immo.office.objects.mbMenuItem;
import alnevia.immo.office.objects.mbMenuItemList;
import alnevia.immo.office.objects.mbObjectList;
import alnevia.immo.office.objects.mbResultMessage;
import alnevia.immo.office.objects.mbSyncObject;
import alnevia.immo.office.objects.mbSyncObjects;
import alnevia.immo.office.vcl.mbFormValue;
import alnevia.immo.office.vcl.mbFormValueList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class mbXmlObjectParser {

	/**
	 * Name of the element that wraps the payload; getResultMessage, getUserAccount and the account
	 * entry points use it to tell where their part of the response ends.
	 */
	private static String requestResult ="RequestResult";

	//region Variable
	/**
	 *  Der Klassenname zur Identifizierung in der Log
	 */
	public static String getClassName(){
		// The trailing dot lets callers append a method name, so the log source reads as
		// "mbXmlObjectParser.getMenuItemList".
		return "mbXmlObjectParser.";
	}
	//endregion
	
	// region getXMLPullParser
	// ##############################################################################################
	private static XmlPullParser getXmlPullParser(){
		// Each call builds a new factory and parser, so no parser is shared between entry points
		// or threads.
		XmlPullParser parser;
		try
		{
			XmlPullParserFactory kXMLPullFactory = XmlPullParserFactory.newInstance();
			// With namespace processing on, getName returns the local name, so a tag written
			// "soap:Body" is matched as "Body" by every name test in this class.
			kXMLPullFactory.setNamespaceAware(true);
			parser = kXMLPullFactory.newPullParser();
		}
		catch(Exception e)
		{
			// Callers that go straight to setInput then throw a NullPointerException inside their
			// own try, log it and return their empty default.
			parser = null;
			mbApi.logException(getClassName() + ".getXMLPullParser", e);
		}
		return parser;
	}
	// endregion

	// region liste der MenuItems
	// ##############################################################################################
	public static mbMenuItemList getMenuItemList(String message){
		// Returned as is when message is null or parsing fails at the start, so callers always get
		// a list, possibly empty.
		mbMenuItemList menuItemList = new mbMenuItemList();
		if(message!=null) {
			try {
				XmlPullParser xmlPullParser = getXmlPullParser();
				xmlPullParser.setInput(new StringReader(message));
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					// Start tags at depth 1 and 2 (for example envelope and body) are never
					// offered to getMenuItem; record elements are expected at depth 3 or deeper.
					if (xmlPullParser.getDepth() >= 3) {
						eventTyp = xmlPullParser.getEventType();
						if (eventTyp == XmlPullParser.START_TAG) {
							String tag_name = xmlPullParser.getName();
							if (tag_name != null) {
								// getMenuItem returns null without moving the parser unless the
								// tag is MenuSyncObjects, so any other start tag is simply stepped
								// over here.
								mbMenuItem menuItem = getMenuItem(xmlPullParser);
								if (menuItem != null)
									menuItemList.add(menuItem);
							}
						}
					}
					// When a record was read, the parser sits on its closing tag, and this next()
					// moves past it to the following sibling.
					eventTyp = xmlPullParser.next();
				}
			} catch (Exception e) {
				mbApi.logException(getClassName() + "getMenuItemList", e);
			}
		}
		return menuItemList;
	}
	/**
	 * Reads one MenuSyncObjects record, filling the menu item from child elements and registering
	 * the page and control states it declares with ProcessStates under the item's NodeID. The loop
	 * stops at the record's closing tag; if the document ends first or a read throws, the partly
	 * filled item is still returned.
	 */
	private static mbMenuItem getMenuItem(XmlPullParser xmlPullParser){
		String currentItemAttribute;
		mbMenuItem menuItem = null;
		// Holds the page or control state opened by the latest "page" or "control" start tag until
		// its closing tag commits it or a ProcessStates closing tag drops it.
		ControlState currentControlState = null;
		try {
			// Shared singleton: states added here outlive this parse and can be read elsewhere by
			// node id.
			ProcessStates processStates = ProcessStates.getInstance();
			if (mbUtilis.isEqual(xmlPullParser.getName(),"MenuSyncObjects")) {
				menuItem = new mbMenuItem();
				// Moves off the MenuSyncObjects start tag so the loop does not see it again as a
				// child.
				xmlPullParser.next();
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					currentItemAttribute = xmlPullParser.getName();
					eventTyp = xmlPullParser.getEventType();

					if (eventTyp == XmlPullParser.END_TAG) {
						// A ProcessStates closing tag discards a pending state that no page or
						// control closing tag has committed.
						if(mbUtilis.isEqual(currentItemAttribute,"ProcessStates"))
							currentControlState = null;

						if(mbUtilis.isEqual(currentItemAttribute,"Page")){
							// The state is committed only if NodeID was already read, so NodeID
							// must come before the page and control elements in the record;
							// otherwise the state is dropped when its element closes.
							if(currentControlState != null && menuItem.node != null) {
								currentControlState.nodeId = menuItem.node;
								processStates.addControlStateToProcessWithNodeId(currentControlState, menuItem.node);
							}
							currentControlState = null;
						}
						if(mbUtilis.isEqual(currentItemAttribute,"control")) {
							if(currentControlState != null && menuItem.node != null) {
								currentControlState.nodeId = menuItem.node;
								processStates.addControlStateToProcessWithNodeId(currentControlState, menuItem.node);
							}
							currentControlState = null;
						}

						// Returning here leaves the parser on the record's closing tag, which
						// getMenuItemList relies on for its next() step.
						if (mbUtilis.isEqual(currentItemAttribute, "MenuSyncObjects"))
							return menuItem;
					} else if (eventTyp == XmlPullParser.START_TAG && currentItemAttribute != null) {

						if (mbUtilis.isEqual(currentItemAttribute, "NodeID"))
							menuItem.node = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentItemAttribute, "ParentNodeID"))
							menuItem.parentNode = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentItemAttribute, "Sort"))
							menuItem.sortOrder = mbUtilis.getLong(xmlPullParser.nextText());
						if (mbUtilis.isEqual(currentItemAttribute, "Name"))
							menuItem.name = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentItemAttribute, "MenuObject"))
							menuItem.menuObject = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentItemAttribute, "Latitude"))
							menuItem.latitude = mbUtilis.getDouble(xmlPullParser.nextText());
						if (mbUtilis.isEqual(currentItemAttribute, "Longitude"))
							menuItem.longitude = mbUtilis.getDouble(xmlPullParser.nextText());
						if (mbUtilis.isEqual(currentItemAttribute, "Counts"))
							menuItem.counts = mbUtilis.getInteger(xmlPullParser.nextText());
						if (mbUtilis.isEqual(currentItemAttribute, "IsEnabled"))
							menuItem.enable = mbUtilis.getBoolean(xmlPullParser.nextText());
						if (mbUtilis.isEqual(currentItemAttribute, "HasChilds"))
							menuItem.hasChilds = mbUtilis.stringIntegerToBoolean(xmlPullParser.nextText());
						if (mbUtilis.isEqual(currentItemAttribute, "GuiAction"))
							menuItem.action = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentItemAttribute, "Parameter"))
							menuItem.param = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentItemAttribute, "SyncAction"))
							menuItem.syncAction = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentItemAttribute, "Caption"))
							menuItem.caption = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentItemAttribute, "Description"))
							menuItem.description = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentItemAttribute, "ImageUrl"))
							menuItem.image = xmlPullParser.nextText();

						if (mbUtilis.isEqual(currentItemAttribute, "page")) {
							// Takes the first attribute, whatever its name, and lowercases it as
							// the control id; the pending state replaces any earlier one not yet
							// committed.
							String attributeValue = xmlPullParser.getAttributeValue(0);
							if(attributeValue != null) {
								currentControlState = new ControlState();
								currentControlState.controlId = attributeValue.toLowerCase();
								currentControlState.type = "page";
							}
						}

						if (mbUtilis.isEqual(currentItemAttribute, "control")) {
							String attributeValue = xmlPullParser.getAttributeValue(0);
							if(attributeValue != null) {
								currentControlState = new ControlState();
								currentControlState.controlId = attributeValue.toLowerCase();
								currentControlState.type = "control";
							}
						}
						// visible, mandatory and readonly are only read while a page or control
						// state is pending; outside one their text is left for the loop to step
						// over.
						if (mbUtilis.isEqual(currentItemAttribute, "visible") && currentControlState != null) {
							currentControlState.isVisible = mbUtilis.getBoolean(xmlPullParser.nextText());
						}
						if (mbUtilis.isEqual(currentItemAttribute, "mandatory") && currentControlState != null) {
							currentControlState.isMandatory = mbUtilis.getBoolean(xmlPullParser.nextText());
						}
						if (mbUtilis.isEqual(currentItemAttribute, "readonly") && currentControlState != null) {
							currentControlState.isReadonly = mbUtilis.getBoolean(xmlPullParser.nextText());
						}
					}

					// Steps past the current event, or past the end tag that nextText() stopped
					// on.
					xmlPullParser.next();
				}
			}
		}catch(Exception e){
			// An exception leaves the item partly filled and, if it came after NodeID, some states
			// may already be in ProcessStates.
			mbApi.logException(getClassName() + "getMenuItem", e);
		}
		return menuItem;
	}
	// endregion

	// region BackendJobList
	// ##############################################################################################
	public static mbBackendJobList parseBackendJobList(String message){
		// Same walk as getMenuItemList: every start tag at depth 3 or deeper is offered to
		// parseBackendJob, and non-null results are added in document order.
		mbBackendJobList backendJobList = new mbBackendJobList();
		if(message!= null){
			try{
				XmlPullParser xmlPullParser = getXmlPullParser();
				xmlPullParser.setInput(new StringReader(message));
				int eventTyp;
				eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					if(xmlPullParser.getDepth() >=3) {
						eventTyp = xmlPullParser.getEventType();
						if (eventTyp == XmlPullParser.START_TAG) {
							String tag_name = xmlPullParser.getName();
							if (tag_name != null) {
								mbBackendJob backendJob = parseBackendJob(xmlPullParser);
								if(backendJob != null)
									backendJobList.add(backendJob);
							}
						}
					}
					eventTyp = xmlPullParser.next();
				}
			}
			catch (Exception e){
				mbApi.logException(getClassName() + "parseJobList", e);
			}
		}
		return backendJobList;
	}
	private static mbBackendJob parseBackendJob(XmlPullParser xmlPullParser){
		mbBackendJob backendJob = null;
		try{
			// Only JobListSyncObjects starts a job; for any other tag null is returned and the
			// parser is left where it was.
			if(mbUtilis.isEqual(xmlPullParser.getName(),"JobListSyncObjects")) {
				backendJob = new mbBackendJob();
				xmlPullParser.next();
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					String currentId = xmlPullParser.getName();
					eventTyp = xmlPullParser.getEventType();
					if (eventTyp == XmlPullParser.END_TAG) {
						// Breaking on the record's closing tag leaves the parser there for the
						// caller's next().
						if (mbUtilis.isEqual(currentId, "JobListSyncObjects"))
							break;
					} else if (eventTyp == XmlPullParser.START_TAG && currentId != null) {
						// Unknown child tags are skipped; if a tag repeats inside one record, the
						// later value overwrites the earlier one.
						if(mbUtilis.isEqual(currentId, "Command"))
							backendJob.command = xmlPullParser.nextText();
						if(mbUtilis.isEqual(currentId, "JobID"))
							backendJob.id = xmlPullParser.nextText();
						if(mbUtilis.isEqual(currentId, "Param1"))
							backendJob.param1 = xmlPullParser.nextText();
						if(mbUtilis.isEqual(currentId, "Param2"))
							backendJob.param2 = xmlPullParser.nextText();
						if(mbUtilis.isEqual(currentId, "Param3"))
							backendJob.param3 = xmlPullParser.nextText();
					}
					xmlPullParser.next();
				}
			}
		}catch(Exception e){
			mbApi.logException(getClassName() + "parseBackendJob", e);
		}
		return backendJob;
	}
	// endregion

	// region SyncObject Infos
	// ##############################################################################################
	public static mbSyncObjects getSyncObjects(String message){
		// Collects one mbSyncObject per CountSyncObjects record found at depth 3 or deeper, in
		// document order.
		mbSyncObjects syncObjectCountList = new mbSyncObjects();
		if(message!=null) {
			try {
				XmlPullParser xmlPullParser = getXmlPullParser();
				xmlPullParser.setInput(new StringReader(message));
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					if (xmlPullParser.getDepth() >= 3) {
						eventTyp = xmlPullParser.getEventType();
						if (eventTyp == XmlPullParser.START_TAG) {
							String tag_name = xmlPullParser.getName();
							if (tag_name != null) {
								mbSyncObject syncObject = getSyncObject(xmlPullParser);
								if (syncObject != null)
									syncObjectCountList.add(syncObject);
							}
						}
					}
					eventTyp = xmlPullParser.next();
				}
			} catch (Exception e) {
				mbApi.logException(getClassName() + "getSyncObjects", e);
			}
		}
		return syncObjectCountList;
	}
	private static mbSyncObject getSyncObject(XmlPullParser xmlPullParser){
		mbSyncObject syncObject = null;
		try {
			// The block below is the body of this if, so any other tag yields null with the parser
			// unmoved.
			if (mbUtilis.isEqual(xmlPullParser.getName(),"CountSyncObjects")) {
			syncObject = new mbSyncObject();
			xmlPullParser.next();
			int eventTyp = xmlPullParser.getEventType();
			while (eventTyp != XmlPullParser.END_DOCUMENT) {
				String currentId = xmlPullParser.getName();
				eventTyp = xmlPullParser.getEventType();
				if (eventTyp == XmlPullParser.END_TAG) {
					if (mbUtilis.isEqual(currentId, "CountSyncObjects"))
						break;
				} else if (eventTyp == XmlPullParser.START_TAG && currentId != null) {
					if (mbUtilis.isEqual(currentId, "ApplicationID"))
						syncObject.applicationId = xmlPullParser.nextText();
					// The three counters go through getInteger; the application id and SyncObject
					// type are kept as raw text.
					if (mbUtilis.isEqual(currentId, "CountDelete"))
						syncObject.deletes = mbUtilis.getInteger(xmlPullParser.nextText());
					if (mbUtilis.isEqual(currentId, "CountInsert"))
						syncObject.inserts = mbUtilis.getInteger(xmlPullParser.nextText());
					if (mbUtilis.isEqual(currentId, "CountUpdate"))
						syncObject.updates = mbUtilis.getInteger(xmlPullParser.nextText());
					if (mbUtilis.isEqual(currentId, "SyncObject"))
						syncObject.type = xmlPullParser.nextText();
				}
				xmlPullParser.next();
			}
		}
		}catch(Exception e){
			mbApi.logException(getClassName() + "getSyncObject", e);
		}
		return syncObject;
	}
	// endregion

	// region FormObjectList
	// ##############################################################################################
	public static mbFormObjectList getFormObjects(String message){
		// Collects one mbFormObject per FormSyncObjects record at depth 3 or deeper; an empty list
		// comes back on null input or early failure.
		mbFormObjectList formObjectList = new mbFormObjectList();
		if(message!=null) {
			try {
				XmlPullParser xmlPullParser = getXmlPullParser();
				xmlPullParser.setInput(new StringReader(message));
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					if (xmlPullParser.getDepth() >= 3) {
						eventTyp = xmlPullParser.getEventType();
						if (eventTyp == XmlPullParser.START_TAG) {
							String tag_name = xmlPullParser.getName();
							if (tag_name != null) {
								mbFormObject formObject = getFormObject(xmlPullParser);
								if (formObject != null)
									formObjectList.add(formObject);
							}
						}
					}
					eventTyp = xmlPullParser.next();
				}
			} catch (Exception e) {
				mbApi.logException(getClassName() + "getFormObjects", e);
			}
		}
		return formObjectList;
	}
	private static mbFormObject getFormObject(XmlPullParser xmlPullParser){
		mbFormObject formObject = null;
		try{
			// Non-matching tags return null and leave the parser unmoved for getFormObjects.
			if(mbUtilis.isEqual(xmlPullParser.getName(),"FormSyncObjects")) {
				formObject = new mbFormObject();
				xmlPullParser.next();
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					String currentAttribute = xmlPullParser.getName();
					eventTyp = xmlPullParser.getEventType();
					if (eventTyp == XmlPullParser.END_TAG) {
						if (mbUtilis.isEqual(currentAttribute, "FormSyncObjects"))
							break;
					} else if (eventTyp == XmlPullParser.START_TAG && currentAttribute != null) {
						// An else-if chain, so each start tag sets at most one field;
						// FormXmlAsString must hold text only (escaped markup), because nextText()
						// throws on child elements and ends this record.
						if (mbUtilis.isEqual(currentAttribute, "FormDesignID"))
							formObject.formId = xmlPullParser.nextText();
						else if (mbUtilis.isEqual(currentAttribute, "FormAppCode"))
							formObject.formName = xmlPullParser.nextText();
						else if (mbUtilis.isEqual(currentAttribute, "FormXmlAsString"))
							formObject.formXml = xmlPullParser.nextText();
						else if (mbUtilis.isEqual(currentAttribute, "SyncAction"))
							formObject.action = xmlPullParser.nextText();
					}
					xmlPullParser.next();
				}
			}
		}catch(Exception e){
			mbApi.logException(getClassName() + "getFormObject", e);
		}
		return formObject;
	}
	// endregion

	// region FormDataObjectList
	// ##############################################################################################
	public static mbFormValueList getFormDataObjects(String message){
		// Collects one mbFormValue per FormDataSyncObjects record at depth 3 or deeper.
		mbFormValueList formDataObjectList = new mbFormValueList();
		if(message!=null) {
			try {
				XmlPullParser xmlPullParser = getXmlPullParser();
				xmlPullParser.setInput(new StringReader(message));
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					if (xmlPullParser.getDepth() >= 3) {
						eventTyp = xmlPullParser.getEventType();
						if (eventTyp == XmlPullParser.START_TAG) {
							String tag_name = xmlPullParser.getName();
							if (tag_name != null) {
								mbFormValue formDataObject = getFormDataObject(xmlPullParser);
								if (formDataObject != null)
									formDataObjectList.add(formDataObject);
							}
						}
					}
					eventTyp = xmlPullParser.next();
				}
				// Logs the count only after a walk with no exception; after a failure the partial
				// list is returned without this log line.
				mbApi.logMessage("mbFormValueList.Size", String.valueOf(formDataObjectList.size()));
			} catch (Exception e) {
				mbApi.logException(getClassName() + "getFormDataObjects", e);
			}
		}
		return formDataObjectList;
	}
	private static mbFormValue getFormDataObject(XmlPullParser xmlPullParser){
		mbFormValue formDataObject = null;
		try {
			// A record gives formId, control id, node id, value, data type and sync action; any
			// child left out keeps whatever default mbFormValue has.
			if (mbUtilis.isEqual(xmlPullParser.getName(),"FormDataSyncObjects")) {
				formDataObject = new mbFormValue();
				xmlPullParser.next();
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					String currentAttribute = xmlPullParser.getName();
					eventTyp = xmlPullParser.getEventType();
					if (eventTyp == XmlPullParser.END_TAG) {
						if (mbUtilis.isEqual(currentAttribute, "FormDataSyncObjects"))
							break;
					} else if (eventTyp == XmlPullParser.START_TAG && currentAttribute != null) {
						if (mbUtilis.isEqual(currentAttribute, "FormDesignID"))
							formDataObject.formId = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentAttribute, "FormControlID"))
							formDataObject.id = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentAttribute, "NodeID"))
							formDataObject.nodeId = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentAttribute, "Value"))
							formDataObject.value = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentAttribute, "DataType"))
							formDataObject.type = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentAttribute, "SyncAction"))
							formDataObject.action = xmlPullParser.nextText();
					}
					xmlPullParser.next();
				}
			}
		}catch(Exception e){
			mbApi.logException(getClassName() + "getFormDataObject", e);
		}
		return formDataObject;
	}
	// endregion

	// region parseApplicationList
	public static mbObjectList messageToApplicationList( String message ){
		// Result list with the result message first and the application list second; both are
		// added only after a walk with no exception, otherwise the list comes back empty.
		mbObjectList result = new mbObjectList();
		mbResultMessage resultMessage = new mbResultMessage();
		mbApplicationItemList applicationItemList = new mbApplicationItemList();
		
		if(message != null)
		{
			try {
				XmlPullParser xmlPullParser = getXmlPullParser();
				xmlPullParser.setInput(new StringReader(message));
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					if(xmlPullParser.getDepth() >=3){
						eventTyp = xmlPullParser.getEventType();
						if (eventTyp == XmlPullParser.START_TAG) {
							String tag_name = xmlPullParser.getName();
							if (tag_name != null) {
								// getResultMessage moves the shared parser forward until
								// RequestResult closes or a message is recognized, so the
								// application parse below starts from where that scan stopped.
								if(!resultMessage.isMessage())
									resultMessage = getResultMessage(xmlPullParser);
								// getApplicationItem checks the parser's current tag, which may
								// already differ from tag_name if getResultMessage moved the
								// parser.
								mbApplicationItem applicationItem = getApplicationItem(xmlPullParser);
								if (applicationItem != null){
									applicationItemList.add(applicationItem);
									// Each parsed entry is logged through printAttributes as it is
									// added.
									applicationItem.printAttributes();
								}
							}
						}
					}
					eventTyp = xmlPullParser.next();
				}
				
				// Callers take the message at index 0 and the applications at index 1.
				result.add(resultMessage);
				result.add(applicationItemList);
			}
			catch(Exception ex){
				mbApi.logException( getClassName() + "messageToApplicationList", ex );
			}
		}
		return result;
	}
	private static mbApplicationItem getApplicationItem(XmlPullParser xmlPullParser){
		mbApplicationItem application = null;
		try{
			// One ApplicationList element makes one item; for any other tag null is returned and
			// the parser is left in place.
			if(mbUtilis.isEqual(xmlPullParser.getName(),"ApplicationList")){
				application = new mbApplicationItem();
				xmlPullParser.next();
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					String tag_name = xmlPullParser.getName();
					eventTyp = xmlPullParser.getEventType();
					if(eventTyp == XmlPullParser.END_TAG && tag_name != null){
						if(mbUtilis.isEqual(tag_name,"ApplicationList"))
							break;
					}
					else if(eventTyp == XmlPullParser.START_TAG && tag_name != null){
						if(mbUtilis.isEqual(tag_name,"ApplicationID"))
							application.ApplicationID = xmlPullParser.nextText();
						if(mbUtilis.isEqual(tag_name,"WebserviceUrl"))
							application.WebserviceUrl = xmlPullParser.nextText();
						if(mbUtilis.isEqual(tag_name,"Version"))
							application.Version = xmlPullParser.nextText();
						// Sort is converted with getInteger; the other three fields stay text.
						if(mbUtilis.isEqual(tag_name,"Sort"))
							application.Sort = mbUtilis.getInteger(xmlPullParser.nextText());
					}
					xmlPullParser.next();
				}
			}
		}catch(Exception e){
			mbApi.logException( getClassName() + "getApplicationItem", e);
		}
		return application;
	}
	// endregion
	
	// region getSoapErrorMessage()
	public static String getSoapErrorMessage( String message ){
		// Returned when no Text element is found or parsing fails.
		String text = "";
		try{

			XmlPullParser xmlPullParser = getXmlPullParser();
			// A null message makes StringReader throw; the catch logs it and "" is returned.
			xmlPullParser.setInput(new StringReader(message));
			if(xmlPullParser!= null){
				// Steps off START_DOCUMENT before the loop reads names.
				xmlPullParser.next();
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT){
					String tag_name = xmlPullParser.getName();
					eventType = xmlPullParser.getEventType();
					// In a SOAP 1.2 fault, Envelope/Body/Fault/Reason/Text puts Text at depth 5;
					// Text elements at other depths are ignored.
					if(xmlPullParser.getDepth() == 5){
						if(eventType == XmlPullParser.END_TAG && tag_name != null){
							if(mbUtilis.isEqual(tag_name,"Text"))
								return text;
						}
						else if(eventType == XmlPullParser.START_TAG && tag_name != null){
							// The first depth-5 Text with text-only content is returned at once;
							// the rest of the document is not read.
							if(mbUtilis.isEqual(tag_name,"Text"))
								return xmlPullParser.nextText();
						}
					}
					xmlPullParser.next();
				}
			}
		}catch(Exception e){
			mbApi.logException( getClassName() + "getSoapErrorMessage", e);
		}
		return text;
	}
	// endRegion getSoapErrorMessage()
	
	//===============================================================================================
	// Ergebnisnachricht zurückgeben
	//===============================================================================================
	// region getResultMessage()
	private static mbResultMessage getResultMessage(XmlPullParser xmlPullParser){
		// Reads Result, ResultCode and Message from the current position of the caller's parser
		// and advances it, so callers must expect the parser to have moved on return.
		mbResultMessage resultMessage = new mbResultMessage();
		if(xmlPullParser!= null){
			try{
			// Steps off the tag the caller stopped on before reading children.
			xmlPullParser.next();
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag_name = xmlPullParser.getName();
				eventType = xmlPullParser.getEventType();
				if(eventType == XmlPullParser.END_TAG && tag_name != null){
					// Stops at the RequestResult closing tag, leaving the parser there for the
					// caller's next().
					if(mbUtilis.isEqual(tag_name,requestResult))
						return resultMessage;
				}
				else if(eventType == XmlPullParser.START_TAG && tag_name != null){
					if(mbUtilis.isEqual(tag_name, "Result"))
						resultMessage.succeed = mbUtilis.getBoolean(xmlPullParser.nextText());
					if(mbUtilis.isEqual(tag_name, "ResultCode"))
						resultMessage.code = xmlPullParser.nextText();
					if(mbUtilis.isEqual(tag_name, "Message"))
						resultMessage.message = xmlPullParser.nextText();
					// Checked after each start tag, so the scan can stop as soon as isMessage()
					// reports true, before RequestResult closes.
					if(resultMessage.isMessage())
						return resultMessage;
				}
				xmlPullParser.next();
			}
			} catch (Exception e){
				mbApi.logException(getClassName() + "getResultMessage", e);
			}
		}
		return resultMessage;
	}
	// endRegion getResultMessage()
	
	// region parseObjectFile
	//===============================================================================================
	// Gibt den Inhalt des RequestResult-Elements zurück
	//===============================================================================================
	public static String parseObjectFile( String message ){
		// Returns the text of the first RequestResult element at depth 5, or null on null input, a
		// missing element or any parse error.
		try
		{
			XmlPullParser xmlPullParser = getXmlPullParser();
			if(xmlPullParser!= null )
			{
				xmlPullParser.setInput(new StringReader(message));
				xmlPullParser.next();
				int eventType = xmlPullParser.getEventType();
				//Durchgehe die Message
				while (eventType != XmlPullParser.END_DOCUMENT) 
				{
					String tag_name = xmlPullParser.getName();
					eventType = xmlPullParser.getEventType();
					// Only depth 5 counts, so a RequestResult at another nesting level is not
					// returned.
					if(xmlPullParser.getDepth() == 5)
					{
						if(eventType == XmlPullParser.END_TAG && tag_name != null){
							if(mbUtilis.isEqual(tag_name,"RequestResult"))
								return null;
						}
						else if(eventType == XmlPullParser.START_TAG && tag_name != null){
							// nextText() accepts text-only content, so RequestResult must carry
							// its payload escaped; child elements make it throw, and null is
							// returned after logging.
							if(mbUtilis.isEqual(tag_name,"RequestResult"))
								return xmlPullParser.nextText();
						}
					}
					xmlPullParser.next();
				}
			}
		}
		catch(Exception ex)  
		{
			mbApi.logException(getClassName() + "parseObjectFile", ex);
		}
		return null;
	}
	// endRegion parseObjectFile
	
	// region parseUserConfig
	public static String parseUserConfig( String message )
	{
		try{
			// Same walk as parseObjectFile: the text of the first depth-5 RequestResult, or null;
			// it differs only in the log label.
			XmlPullParser xmlPullParser = getXmlPullParser();
			if(xmlPullParser!= null )
			{
				xmlPullParser.setInput(new StringReader(message));
				xmlPullParser.next();
				int eventType = xmlPullParser.getEventType();
				//Durchgehe die Message
				String tag_name;
				while (eventType != XmlPullParser.END_DOCUMENT) 
				{
					tag_name = xmlPullParser.getName();
					eventType = xmlPullParser.getEventType();
					if(xmlPullParser.getDepth() == 5)
					{
						if(eventType == XmlPullParser.END_TAG && tag_name != null){
							if(mbUtilis.isEqual(tag_name,"RequestResult"))
								return null;
						}
						else if(eventType == XmlPullParser.START_TAG && tag_name != null){
							if(mbUtilis.isEqual(tag_name,"RequestResult"))
								return xmlPullParser.nextText();
						}
					}
					xmlPullParser.next();
				}
			}
		}
		catch(Exception ex)  
		{
			mbApi.logException(getClassName() + "parseUserConfig", ex);
		}
		return null;
	}
	// endRegion parseUserConfig

	// region parseResultMessage
	//===============================================================================================
	// Ergebnisnachricht zurückgeben
	//===============================================================================================
	public static mbResultMessage parseResultMessage( String message , String endTag, int depth){
		// Fills a result message from Result, ResultCode, TransferID and Message tags found at
		// exactly the given depth, and stops when a closing tag named endTag is met at that same
		// depth.
		mbResultMessage resultMessage = new mbResultMessage();
		try
		{
			XmlPullParser xmlPullParser = getXmlPullParser();
			if(xmlPullParser!= null )
			{
				xmlPullParser.setInput(new StringReader(message));
				xmlPullParser.next();
				int eventType = xmlPullParser.getEventType();
				//Durchgehe die Message
				while (eventType != XmlPullParser.END_DOCUMENT) 
				{
					String tag_name = xmlPullParser.getName();
					eventType = xmlPullParser.getEventType();
					// Example with depth 5: a Result at depth 5 is read, one at depth 4 or 6 is
					// ignored; if endTag never closes at depth 5, the walk runs to the end of the
					// document.
					if(xmlPullParser.getDepth() == depth){
						if(eventType == XmlPullParser.END_TAG && tag_name != null){
							// Returning early skips the rest of the document; fields read before
							// this point are kept.
							if(mbUtilis.isEqual(tag_name, endTag))
								return resultMessage;
						}
						else if(eventType == XmlPullParser.START_TAG && tag_name != null){
							if(mbUtilis.isEqual(tag_name, "Result"))
								resultMessage.succeed = mbUtilis.getBoolean(xmlPullParser.nextText());
							if(mbUtilis.isEqual(tag_name, "ResultCode"))
								resultMessage.code = xmlPullParser.nextText();
							if(mbUtilis.isEqual(tag_name, "TransferID"))
								resultMessage.transferId = xmlPullParser.nextText();
							if(mbUtilis.isEqual(tag_name, "Message"))
								resultMessage.message = xmlPullParser.nextText();
						}
					}
					xmlPullParser.next();
				}
			}
		}
		catch(Exception e)  
		{
			mbApi.logException(getClassName() + "getResultMessage", e);
		}
		return resultMessage;
	}
	// endRegion parseResultMessage
	public static mbAttachmentInfoList parseAttachmentInfoList(String message){
		// Collects one mbAttachmentInfo per AttachmentSyncObjects record at depth 3 or deeper; an
		// empty list comes back on null input or early failure.
		mbAttachmentInfoList attachmentInfos = new mbAttachmentInfoList();
		if(message != null){
			try
			{
				XmlPullParser xmlPullParser = getXmlPullParser();
				xmlPullParser.setInput(new StringReader(message));
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					if(xmlPullParser.getDepth() >=3){
						eventTyp = xmlPullParser.getEventType();
						if (eventTyp == XmlPullParser.START_TAG) {
							String tag_name = xmlPullParser.getName();
							if (tag_name != null) {
								mbAttachmentInfo attachmentInfo = parseAttachmentInfo(xmlPullParser);
								if (attachmentInfo != null)
									attachmentInfos.add(attachmentInfo);
							}
						}
					}
					eventTyp = xmlPullParser.next();
				}
			}
			catch(Exception e)
			{
				mbApi.logException(getClassName() + "parseAttachmentInfoList", e);
			}
		}
		return attachmentInfos;
	}
	private static mbAttachmentInfo parseAttachmentInfo( XmlPullParser xmlPullParser){

		mbAttachmentInfo attachmentInfo = null;
		try{
			// For any other tag null is returned and the parser stays put, so the list walk moves
			// on.
			if(mbUtilis.isEqual(xmlPullParser.getName(), "AttachmentSyncObjects")) {
				attachmentInfo = new mbAttachmentInfo();
				xmlPullParser.next();
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					String currentId = xmlPullParser.getName();
					eventTyp = xmlPullParser.getEventType();
					if (eventTyp == XmlPullParser.END_TAG) {
						if (mbUtilis.isEqual(currentId, "AttachmentSyncObjects"))
							break;
					} else if (eventTyp == XmlPullParser.START_TAG && currentId != null) {
						if (mbUtilis.isEqual(currentId, "ApplicationID"))
							attachmentInfo.applicationId = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentId, "NodeID"))
							attachmentInfo.nodeId = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentId, "DateiAnhangID"))
							attachmentInfo.fileId = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentId, "Dateiname"))
							attachmentInfo.filename = xmlPullParser.nextText();
						// The file size is converted with getLong; id, name and sync action stay
						// text.
						if (mbUtilis.isEqual(currentId, "Dateigroesse"))
							attachmentInfo.filesize = mbUtilis.getLong(xmlPullParser.nextText());
						if (mbUtilis.isEqual(currentId, "SyncAction"))
							attachmentInfo.action = xmlPullParser.nextText();
					}
					xmlPullParser.next();
				}
			}
		}catch(Exception ex){
			mbApi.logException(getClassName() + "parseAttachmentInfo", ex);
		}
		return attachmentInfo;
	}
	public static mbAttachment parseSoapAttachment(String message){
		// Stays null unless a WebserviceFileOutput element is found at depth 3 or deeper.
		mbAttachment attachment =null;
		if(message!=null) {
			try {
				// Measures the whole parse, including Base64 decoding, and logs the elapsed time
				// once the walk ends without an exception.
				mbTickCount mbTickCount = new mbTickCount();
				XmlPullParser xmlPullParser = getXmlPullParser();
				xmlPullParser.setInput(new StringReader(message));
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					if (xmlPullParser.getDepth() >= 3) {
						eventTyp = xmlPullParser.getEventType();
						if (eventTyp == XmlPullParser.START_TAG) {
							String tag_name = xmlPullParser.getName();
							if (tag_name != null) {
								mbAttachment attachmentTmp = parseAttachmentObject(xmlPullParser);
								if (attachmentTmp != null) {
									// Only the first attachment is used; the break ends the walk
									// without reading the rest of the message.
									attachment = attachmentTmp;
									break;
								}
							}
						}
					}
					eventTyp = xmlPullParser.next();
				}
				mbApi.logMessage(getClassName() + "parseSoapAttachment", mbTickCount.getTime());
			} catch (Exception e) {
				mbApi.logException(getClassName() + "parseSoapAttachment", e);
			}
		}
		return attachment;
	}
	private static mbAttachment parseAttachmentObject( XmlPullParser xmlPullParser){

		mbAttachment attachment = null;
		try{
			// Any other tag returns null with the parser unmoved, so the caller keeps looking.
			if(mbUtilis.isEqual(xmlPullParser.getName(), "WebserviceFileOutput")) {
				attachment = new mbAttachment();
				xmlPullParser.next();
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					String currentId = xmlPullParser.getName();
					eventTyp = xmlPullParser.getEventType();
					if (eventTyp == XmlPullParser.END_TAG) {
						if (mbUtilis.isEqual(currentId, "WebserviceFileOutput"))
							break;
					} else if (eventTyp == XmlPullParser.START_TAG && currentId != null) {
						if (mbUtilis.isEqual(currentId, "DateiAnhangID"))
							attachment.fileId = xmlPullParser.nextText();
						if (mbUtilis.isEqual(currentId, "File")){
							String base64File = xmlPullParser.nextText();
							// An empty or missing File leaves fileContent at its default while
							// fileId may still be set.
							if(mbUtilis.hasContent(base64File)) {
								mbTickCount mbTickCount = new mbTickCount();
								// If decoding throws, the catch below logs it and the object is
								// returned with fileId set but no content, and the caller still
								// takes it as the attachment.
								attachment.fileContent = Base64.decode(base64File, Base64.CRLF);
								mbApi.logMessage(getClassName() + "parseAttachmentObject", "Base64-Decode: \n" + mbTickCount.getTime());
							}
						}
					}
					xmlPullParser.next();
				}
			}
		}catch(Exception ex){
			mbApi.logException(getClassName() + "parseAttachmentInfo", ex);
		}
		return attachment;
	}
	
	// region messageToUserAccount
	public static mbObjectList messageToUserAccount( String message ){
		// Result list with the result message at index 0 and the account at index 1; on a parse
		// exception the list comes back empty.
		mbObjectList result = new mbObjectList();
		mbResultMessage resultMessage = new mbResultMessage();
		mbAccount account = new mbAccount();
		
		if(message != null)
		{
			try {
				// Builds its own namespace-aware parser in the same way getXmlPullParser does.
				XmlPullParserFactory kXmlPullFactory = XmlPullParserFactory.newInstance();
				kXmlPullFactory.setNamespaceAware(true);
				XmlPullParser xmlPullParser = kXmlPullFactory.newPullParser();
				
				xmlPullParser.setInput(new StringReader(message));
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					if(xmlPullParser.getDepth() >=3){
						eventTyp = xmlPullParser.getEventType();
						if (eventTyp == XmlPullParser.START_TAG) {
							String tag_name = xmlPullParser.getName();
							if (tag_name != null) {
								// getResultMessage advances the parser, so getUserAccount below
								// starts reading from wherever that scan stopped.
								if(!resultMessage.isMessage())
									resultMessage = getResultMessage(xmlPullParser);
								// tag_name was read before getResultMessage moved the parser, so
								// this test refers to the tag on which the outer walk stopped.
								if(mbUtilis.isEqual(tag_name, requestResult))
									account = getUserAccount(xmlPullParser);
							}
						}
					}
					eventTyp = xmlPullParser.next();
				}
				
				// The account is the one from the last RequestResult matched, or a blank mbAccount
				// if none matched.
				result.add(resultMessage);
				result.add(account);
				resultMessage.printAttributes();
			}
			catch(Exception ex){
				mbApi.logException( getClassName() + "messageToUserAccount", ex);
			}
		}
		return result;
	}
	// endRegion
	
	// region messageToVerifyPassword
	public static mbObjectList messageToVerifyPassword( String message ){
		// Same parse as messageToUserAccount: the result message at index 0 and the account at
		// index 1, or an empty list on failure.
		mbObjectList result = new mbObjectList();
		mbResultMessage resultMessage = new mbResultMessage();
		mbAccount account = new mbAccount();
		
		if(message != null)
		{
			try {
				XmlPullParserFactory kXmlPullFactory = XmlPullParserFactory.newInstance();
				kXmlPullFactory.setNamespaceAware(true);
				XmlPullParser xmlPullParser = kXmlPullFactory.newPullParser();
				
				xmlPullParser.setInput(new StringReader(message));
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) {
					if(xmlPullParser.getDepth() >=3){
						eventTyp = xmlPullParser.getEventType();
						if (eventTyp == XmlPullParser.START_TAG) {
							String tag_name = xmlPullParser.getName();
							if (tag_name != null) {
								if(!resultMessage.isMessage())
									resultMessage = getResultMessage(xmlPullParser);
								if(mbUtilis.isEqual(tag_name,requestResult))
									account = getUserAccount(xmlPullParser);
							}
						}
					}
					eventTyp = xmlPullParser.next();
				}

				result.add(resultMessage);
				result.add(account);
				resultMessage.printAttributes();
			}
			catch(Exception ex){
				mbApi.logException( getClassName() + "messageToVerifyPassword", ex);
			}
		}
		return result;
	}
	// endRegion
	
	// region parseChangePasswordResponse
	public static mbResultMessage parseChangePasswordResponse( String tmpXml ){
		// Reads Result, ResultCode and Message wherever they occur, so no depth or envelope
		// structure is needed.
		mbResultMessage result = new mbResultMessage();
		
		if(tmpXml != null)
		{
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xmlPullParser = factory.newPullParser();
				
				xmlPullParser.setInput(new StringReader(tmpXml));
				int eventTyp = xmlPullParser.getEventType();
				while (eventTyp != XmlPullParser.END_DOCUMENT) 
				{
					eventTyp = xmlPullParser.getEventType();
					
					// Name tests here are case-insensitive and apply at any depth; if a tag
					// appears more than once, the last value read wins.
					if(eventTyp == XmlPullParser.START_TAG && xmlPullParser.getName().equalsIgnoreCase("Result")){
						result.succeed = mbUtilis.getBoolean(xmlPullParser.nextText());
					}
					else if(eventTyp == XmlPullParser.START_TAG && xmlPullParser.getName().equalsIgnoreCase("ResultCode")){
						result.code = xmlPullParser.nextText();
	    			}
					else if(eventTyp == XmlPullParser.START_TAG && xmlPullParser.getName().equalsIgnoreCase("Message")){
						result.message = xmlPullParser.nextText();
	    			}
					eventTyp = xmlPullParser.next();
				}
			}
			catch(Exception ex){
				mbApi.logException( getClassName() + "parseChangePasswordResponse", ex);
			}
		}
		return result;
	}
	// endRegion
	
	// region getUserAccount
	private static mbAccount getUserAccount(XmlPullParser xmlPullParser){
		// Fills an account from the child elements after the caller's current tag until
		// RequestResult closes; with a null parser a blank account is returned.
		mbAccount account = new mbAccount();
		if(xmlPullParser != null){
			try{
				// Steps off the caller's tag so it is not read again as a child.
				xmlPullParser.next();
				int eventType = xmlPullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT){
					String tag_name = xmlPullParser.getName();
					eventType = xmlPullParser.getEventType();
					if(eventType == XmlPullParser.END_TAG && tag_name != null){
						// Stopping at the RequestResult closing tag leaves the parser there for
						// the caller's next().
						if(mbUtilis.isEqual(tag_name,requestResult))
							return account;
					}
					else if(eventType == XmlPullParser.START_TAG && tag_name != null){
						if(mbUtilis.isEqual(tag_name,"UserTokenID"))
							account.userToken = xmlPullParser.nextText();
						if(mbUtilis.isEqual(tag_name,"UserName"))
							account.userName = xmlPullParser.nextText();
						if(mbUtilis.isEqual(tag_name,"CompanyName"))
							account.company = xmlPullParser.nextText();
						if(mbUtilis.isEqual(tag_name,"Street"))
							account.street = xmlPullParser.nextText();
						// The Areacode element fills zipCode.
						if(mbUtilis.isEqual(tag_name,"Areacode"))
							account.zipCode = xmlPullParser.nextText();
						if(mbUtilis.isEqual(tag_name,"City"))
							account.city = xmlPullParser.nextText();
						// UserConfig is kept as raw text in userBackendConfiguration; nextText()
						// requires it to be text-only.
						if(mbUtilis.isEqual(tag_name,"UserConfig"))
							account.userBackendConfiguration = xmlPullParser.nextText();
					}
					xmlPullParser.next();
				}
			}catch(Exception e){
				mbApi.logException( getClassName() + "getUserAccount", e);
			}
		}
		return account;
	}
	// endRegion
	public static Date stringToDate(String value){
		// Stays null for null input, input shorter than 19 characters or input that does not
		// parse.
		Date result =null;
		try {
			if (value != null && value.length() >= 19) {
				// Exactly 19 characters (date, 'T', time to the second) uses the seconds pattern;
				// any longer value needs a dot and milliseconds at index 19, so a 20-character
				// value ending in Z fails with a ParseException and gives null.
				if(value.length() == 19)
					result = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(value);
				else
					result = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(value);
			}
		} catch (Exception ex) {
			// Parse errors are logged, not thrown, so callers have to handle a null date.
			mbApi.logException(getClassName() + "stringToDate", ex);
		}
		return result;
	}
	/**
	 * Replaces the five XML special characters with entities: a<b & 'c' becomes a&lt;b &amp;
	 * &#039;c&#039;. Null gives an empty string, and every other character is copied unchanged.
	 */
	public static String xmlEscape(String xml){
		String result = "";
		try {
			StringBuilder sb = null;
			if(xml != null){
				sb = new StringBuilder();
				StringCharacterIterator iterator = new StringCharacterIterator(xml);
				// For "" the first current() is already DONE, so the loop never runs and "" is
				// returned.
				char character =  iterator.current();
				while (character != CharacterIterator.DONE ){
					if (character == '<') {
						sb.append("&lt;");
					} else if (character == '>') {
						sb.append("&gt;");
					} else if (character == '\"') {
						sb.append("&quot;");
					} else if (character == '\'') {
						sb.append("&#039;");
					} else if (character == '&') {
						sb.append("&amp;");
					} else {
						sb.append(character);
					}
					character = iterator.next();
				}
				result = sb.toString();
			}
		}catch(Exception ex){
			mbApi.logException(getClassName() + "xmlEscape", ex);
		}
		return result;
	}
	
}
