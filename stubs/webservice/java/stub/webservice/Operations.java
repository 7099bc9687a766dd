// Part of the stand-in for the app's SOAP web service (stubs/webservice); see StubWebService.
package stub.webservice;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The SOAP operations of the stand-in. Each takes the parsed operation element and answers with
 * the envelope the app's parser reads: ResultCode, Message, [TransferID,] Result as direct children
 * of &lt;OpResult&gt; inside &lt;OpResponse&gt;, then the payload. A refusal is Result=false with a message.
 */
final class Operations {

	static final String NS = "http://ws.listing-service.example/";

	private final State state;
	private final SecureRandom random = new SecureRandom();

	Operations(State state) {
		this.state = state;
	}

	/** One call: the operation element, the device Uuid and this service's own address. */
	static final class Request {
		final String op;
		final Element body;
		final String device;
		final String base;
		final String serviceUrl;

		/** base is this service's http://127.0.0.1:port, path the address the call came to. */
		Request(String op, Element body, String base, String path) {
			this.op = op;
			this.body = body;
			this.base = base;
			this.serviceUrl = base + path;
			String uuid = Xml.text(Xml.child(body, "device"), "Uuid");
			this.device = uuid == null || uuid.isBlank() ? "unknown" : uuid.trim();
		}

		String text(String name) {
			return Xml.text(body, name);
		}

		/** A trimmed, lower-case id, null when absent or empty. */
		String id(String name) {
			String t = Xml.text(body, name);
			return t == null || t.isBlank() ? null : t.trim().toLowerCase();
		}

		/** The guid children of a list element such as dateiAnhangIdList. */
		List<Element> guids(String list) {
			return Xml.children(Xml.child(body, list), "guid");
		}
	}

	/** Runs the operation; an unknown one is a SOAP fault (IllegalArgumentException). */
	synchronized String handle(Request r) throws Exception {
		if (r.op.equals("ValidateUserData"))
			return validateUserData(r);
		if (r.op.equals("SendNewPassword"))
			return sendNewPassword(r);
		if (r.op.equals("ResetAll"))
			return resetAll(r);
		Element user = state.userByToken(r.id("userTokenId"));
		if (user == null)
			return fail(r, "401", "Ungültiges Token.");
		switch (r.op) {
			case "SyncObjectsReset": return syncObjectsReset(r, user);
			case "ChangePassword": return changePassword(r, user);
			case "GetApplicationList": return getApplicationList(r, user);
			case "GetConfig": return getConfig(r, user);
			case "SetConfig": return setConfig(r, user);
			case "GetMenuSyncObjects": return getMenuSyncObjects(r, user);
			case "GetFormSyncObjects": return getFormSyncObjects(r, user);
			case "GetFormDataSyncObjects": return getFormDataSyncObjects(r, user);
			case "GetAttachmentSyncObjects": return getAttachmentSyncObjects(r, user);
			case "SyncObjectsFinished": return syncObjectsFinished(r, user);
			case "GetAttachment": return getAttachment(r, user);
			case "UploadFile": return uploadFile(r, user);
			case "RenameFile": return renameFile(r, user);
			case "DeleteAttachment": return deleteAttachment(r, user);
			case "SetFormData": return setFormData(r, user);
			case "SetClientData": return setClientData(r, user);
			case "GetJobListSyncObjects": return getJobListSyncObjects(r, user);
			case "GetJobData": return getJobData(r, user);
			case "FinishJobs": return finishJobs(r, user);
			default: throw new IllegalArgumentException("Unbekannte Operation: " + r.op);
		}
	}

	// region envelopes

	static String envelope(String op, String code, String message, String transferId, boolean result, String payload) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body><" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>"
				+ Xml.element("ResultCode", code) + Xml.element("Message", message)
				+ (transferId != null ? Xml.element("TransferID", transferId) : "")
				+ Xml.element("Result", result) + (payload != null ? payload : "")
				+ "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>";
	}

	static String fault(String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><soap:Fault>"
				+ "<soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"de\">"
				+ Xml.escape(text) + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>";
	}

	private static String ok(Request r, String message, String payload) {
		return envelope(r.op, "0", message, null, true, payload);
	}

	private static String fail(Request r, String code, String message) {
		return envelope(r.op, code, message, null, false, null);
	}

	// endregion

	// region account

	private String validateUserData(Request r) throws Exception {
		Element user = state.userByName(r.text("username"));
		if (user == null || !user.getAttribute("password").equals(r.text("password")))
			return fail(r, "401", "Benutzername oder Passwort ist falsch.");
		String token = user.getAttribute("token");
		String bound = user.getAttribute("device");
		if (!bound.isEmpty() && !bound.equals(r.device)) {
			// The token lets the app release the other device with ResetAll and try again.
			return envelope(r.op, "409", "Das Konto ist einem anderen Gerät zugeordnet.", null, false,
					"<RequestResult>" + Xml.element("UserTokenID", token) + "</RequestResult>");
		}
		user.setAttribute("device", r.device);
		user.setAttribute("push", pushNotificationId(r));
		state.save(state.users, "users.xml");
		String config = new String(Files.readAllBytes(state.configFile(user).toPath()), "UTF-8");
		return ok(r, "Anmeldung erfolgreich", "<RequestResult>" + Xml.element("UserTokenID", token)
				+ Xml.element("UserName", user.getAttribute("name")) + Xml.element("CompanyName", user.getAttribute("company"))
				+ Xml.element("Street", user.getAttribute("street")) + Xml.element("Areacode", user.getAttribute("areacode"))
				+ Xml.element("City", user.getAttribute("city")) + Xml.element("UserConfig", config) + "</RequestResult>");
	}

	/** The device's push token: PushNotificationId in the XML its Properties element carries ("" without one). */
	private static String pushNotificationId(Request r) {
		try {
			String id = Xml.text(Xml.parse(Xml.text(Xml.child(r.body, "device"), "Properties")).getDocumentElement(), "PushNotificationId");
			return id == null ? "" : id.trim();
		} catch (Exception e) {
			return "";
		}
	}

	/** Releases the device binding of the account and forgets what its devices received. */
	private String resetAll(Request r) throws Exception {
		Element user = state.userByToken(r.id("userTokenId"));
		if (user == null)
			return fail(r, "404", "Das Konto ist unbekannt.");
		user.setAttribute("device", "");
		state.save(state.users, "users.xml");
		state.clearAcks(user.getAttribute("token"), null);
		return ok(r, "Das Konto wurde zurückgesetzt.", null);
	}

	private String syncObjectsReset(Request r, Element user) {
		state.clearAcks(user.getAttribute("token"), r.device);
		return ok(r, "Synchronisationsstand zurückgesetzt.", null);
	}

	/** Sets a new password that meets the policy and writes the mail it would send to mail-outbox.txt. */
	private String sendNewPassword(Request r) throws Exception {
		Element user = state.userByName(r.text("username"));
		if (user == null)
			return fail(r, "404", "Der Benutzer ist unbekannt.");
		Pattern policy = Pattern.compile(passwordSetting(state.config(user), "requirements", ".*"));
		String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
		String password;
		do {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 10; i++)
				sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
			password = sb.toString();
		} while (!policy.matcher(password).matches() || !password.matches(".*\\d.*"));
		user.setAttribute("password", password);
		state.save(state.users, "users.xml");
		state.append("mail-outbox.txt", "To: " + user.getAttribute("email") + "\nDate: " + now() + "\nSubject: Ihr neues Passwort\n\n"
				+ "Ihr neues Passwort für den Benutzer " + user.getAttribute("name") + " lautet: " + password + "\n\n");
		return ok(r, "Das neue Passwort wurde versendet.", null);
	}

	private String changePassword(Request r, Element user) throws Exception {
		String newPassword = r.text("newPassword");
		if (!user.getAttribute("password").equals(r.text("oldPassword")))
			return fail(r, "403", "Das alte Passwort ist falsch.");
		Document config = state.config(user);
		if (newPassword == null || !newPassword.matches(passwordSetting(config, "requirements", ".+")))
			return fail(r, "406", "Das neue Passwort erfüllt die Anforderungen nicht: " + passwordSetting(config, "requirementsDescription", ""));
		user.setAttribute("password", newPassword);
		state.save(state.users, "users.xml");
		Element password = Xml.child(Xml.child(config.getDocumentElement(), "Settings"), "Password");
		Element expiration = Xml.child(password, "expirationDate");
		if (expiration != null) {
			// The new password is valid for a year.
			expiration.setTextContent(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)));
			state.saveConfig(user, config);
		}
		return ok(r, "Passwort geändert", null);
	}

	private static String passwordSetting(Document config, String name, String fallback) {
		String value = Xml.text(Xml.child(Xml.child(config.getDocumentElement(), "Settings"), "Password"), name);
		return value == null || value.isBlank() ? fallback : value.trim();
	}

	// endregion

	// region applications and config

	private String getApplicationList(Request r, Element user) {
		StringBuilder sb = new StringBuilder("<Applications>");
		for (String id : state.apps(user)) {
			Element app = state.application(id);
			if (app != null) {
				sb.append("<ApplicationList>").append(Xml.element("ApplicationID", id)).append(Xml.element("WebserviceUrl", r.serviceUrl))
						.append(Xml.element("Version", app.getAttribute("version"))).append(Xml.element("Sort", app.getAttribute("sort")))
						.append("</ApplicationList>");
			}
		}
		return ok(r, "OK", sb.append("</Applications>").toString());
	}

	private String getConfig(Request r, Element user) throws Exception {
		String config = new String(Files.readAllBytes(state.configFile(user).toPath()), "UTF-8");
		return ok(r, "OK", Xml.element("RequestResult", config));
	}

	/**
	 * Takes over what the user may change in the app: the notification switches and the userbox
	 * switches. The rest of the stored config (password policy, menu) stays the server's.
	 */
	private String setConfig(Request r, Element user) throws Exception {
		Document incoming;
		try {
			incoming = Xml.parse(r.text("configData"));
		} catch (Exception e) {
			return fail(r, "400", "Die Konfiguration ist kein gültiges XML.");
		}
		Document config = state.config(user);
		Element stored = config.getDocumentElement();
		int changed = 0;
		for (Element n : Xml.children(Xml.child(Xml.child(incoming.getDocumentElement(), "userSettings"), "notifications"), "notification")) {
			Element target = Xml.find(stored, "notification", "name", n.getAttribute("name"));
			if (target != null && Xml.child(target, "activated") != null && Xml.text(n, "activated") != null) {
				Xml.child(target, "activated").setTextContent(Xml.text(n, "activated").trim());
				changed++;
			}
		}
		for (Element group : Xml.children(Xml.child(incoming.getDocumentElement(), "UserboxList"), "Group")) {
			for (Element item : Xml.children(group, "Item")) {
				Element target = Xml.find(stored, "Item", "queueID", item.getAttribute("queueID"));
				if (target != null && Xml.child(target, "mobile") != null && Xml.text(item, "mobile") != null) {
					Xml.child(target, "mobile").setTextContent(Xml.text(item, "mobile").trim());
					changed++;
				}
			}
		}
		state.saveConfig(user, config);
		return ok(r, changed + " Einstellungen übernommen.", null);
	}

	// endregion

	// region sync objects

	private Element userApp(Request r, Element user, String field) {
		String app = r.id(field);
		return app != null && state.apps(user).contains(app) ? state.application(app) : null;
	}

	private String delivery(Request r, Element user, Map<String, Long> delivered, String records) {
		String transfer = state.newTransfer(user.getAttribute("token"), r.device, delivered);
		return envelope(r.op, "0", delivered.size() + " Objekte", transfer, true, "<SyncObjects>" + records + "</SyncObjects>");
	}

	private String getMenuSyncObjects(Request r, Element user) throws Exception {
		Element app = userApp(r, user, "applicationId");
		if (app == null)
			return fail(r, "404", "Die Anwendung ist unbekannt.");
		String appId = app.getAttribute("id").toLowerCase();
		Properties acks = state.acks(user.getAttribute("token"), r.device);
		Map<String, Long> delivered = new LinkedHashMap<>();
		StringBuilder sb = new StringBuilder();
		for (Element item : Xml.children(state.menu.getDocumentElement(), "item")) {
			String node = item.getAttribute("node").toLowerCase();
			String key = "menu/" + node;
			String action = state.pending(acks, key, false);
			if (action == null || !appId.equals(state.appOfNode(node)))
				continue;
			delivered.put(key, state.rev(key));
			List<Element> children = state.menuChildren(node);
			String counts = item.getAttribute("counts");
			if (counts.isEmpty())
				counts = "ShowMenu".equals(item.getAttribute("action")) ? String.valueOf(children.size()) : "-1";
			sb.append("<MenuSyncObjects>").append(Xml.element("NodeID", node)).append(Xml.element("ParentNodeID", item.getAttribute("parent").toLowerCase()))
					.append(Xml.element("Sort", item.getAttribute("sort"))).append(Xml.element("Name", item.getAttribute("name")))
					.append(Xml.element("Caption", item.getAttribute("caption"))).append(Xml.element("Description", item.getAttribute("description")));
			String menuObject = Xml.text(item, "menuObject");
			if (menuObject != null && !menuObject.isBlank())
				sb.append(Xml.element("MenuObject", menuObject.trim()));
			if (!item.getAttribute("latitude").isEmpty())
				sb.append(Xml.element("Latitude", item.getAttribute("latitude"))).append(Xml.element("Longitude", item.getAttribute("longitude")));
			sb.append(Xml.element("Counts", counts)).append(Xml.element("IsEnabled", !"false".equals(item.getAttribute("enabled"))))
					.append(Xml.element("HasChilds", children.isEmpty() ? 0 : 1)).append(Xml.element("GuiAction", item.getAttribute("action")))
					.append(Xml.element("Parameter", item.getAttribute("param"))).append(Xml.element("ImageUrl", item.getAttribute("image")));
			Element processStates = Xml.child(item, "ProcessStates");
			if (processStates != null)
				sb.append(Xml.toString(processStates));
			sb.append(Xml.element("SyncAction", action)).append("</MenuSyncObjects>");
		}
		return delivery(r, user, delivered, sb.toString());
	}

	private String getFormSyncObjects(Request r, Element user) throws Exception {
		Element app = userApp(r, user, "applicationId");
		if (app == null)
			return fail(r, "404", "Die Anwendung ist unbekannt.");
		Properties acks = state.acks(user.getAttribute("token"), r.device);
		Map<String, Long> delivered = new LinkedHashMap<>();
		StringBuilder sb = new StringBuilder();
		for (String formId : state.forms(app.getAttribute("id"))) {
			String key = "form/" + formId;
			String action = state.pending(acks, key, false);
			File file = state.file("forms/" + formId + ".xml");
			if (action == null || !file.exists())
				continue;
			delivered.put(key, state.rev(key));
			sb.append("<FormSyncObjects>").append(Xml.element("FormDesignID", formId))
					.append(Xml.element("FormAppCode", Xml.parse(file).getDocumentElement().getAttribute("name")))
					.append(Xml.element("SyncAction", action))
					.append(Xml.element("FormXmlAsString", new String(Files.readAllBytes(file.toPath()), "UTF-8"))).append("</FormSyncObjects>");
		}
		return delivery(r, user, delivered, sb.toString());
	}

	/** The values of the application's documents (nodeId = application), or of one (dokNodeId). */
	private String getFormDataSyncObjects(Request r, Element user) throws Exception {
		Element app = userApp(r, user, "nodeId");
		if (app == null)
			return fail(r, "404", "Die Anwendung ist unbekannt.");
		String appId = app.getAttribute("id").toLowerCase();
		String document = r.id("dokNodeId");
		Properties acks = state.acks(user.getAttribute("token"), r.device);
		Map<String, Long> delivered = new LinkedHashMap<>();
		StringBuilder sb = new StringBuilder();
		File[] files = state.file("formvalues").listFiles();
		for (File file : files == null ? new File[0] : files) {
			Element values = Xml.parse(file).getDocumentElement();
			String node = values.getAttribute("nodeId").toLowerCase();
			if (!appId.equalsIgnoreCase(values.getAttribute("appId")) || (document != null && !document.equals(node)))
				continue;
			for (Element value : Xml.children(values, "value")) {
				String key = "value/" + node + "/" + value.getAttribute("id");
				String action = state.pending(acks, key, false);
				if (action == null)
					continue;
				delivered.put(key.toLowerCase(), state.rev(key));
				// A table goes out as Insert: the app then replaces the whole table, where an
				// Update would only merge rows that carry a syncAction.
				if ("Table".equals(value.getAttribute("type")))
					action = "Insert";
				sb.append("<FormDataSyncObjects>").append(Xml.element("NodeID", node)).append(Xml.element("FormDesignID", values.getAttribute("formId")))
						.append(Xml.element("FormControlID", value.getAttribute("id"))).append(Xml.element("Value", value.getTextContent()))
						.append(Xml.element("DataType", value.getAttribute("type"))).append(Xml.element("SyncAction", action))
						.append("</FormDataSyncObjects>");
			}
		}
		return delivery(r, user, delivered, sb.toString());
	}

	private String getAttachmentSyncObjects(Request r, Element user) throws Exception {
		Properties acks = state.acks(user.getAttribute("token"), r.device);
		Map<String, Long> delivered = new LinkedHashMap<>();
		StringBuilder sb = new StringBuilder();
		for (Element a : Xml.children(state.attachments.getDocumentElement(), "attachment")) {
			String key = "att/" + a.getAttribute("id").toLowerCase();
			String action = state.pending(acks, key, "true".equals(a.getAttribute("deleted")));
			if (action == null || !state.apps(user).contains(a.getAttribute("app").toLowerCase()))
				continue;
			delivered.put(key, state.rev(key));
			sb.append("<AttachmentSyncObjects>").append(Xml.element("ApplicationID", a.getAttribute("app").toLowerCase()))
					.append(Xml.element("NodeID", a.getAttribute("node").toLowerCase())).append(Xml.element("DateiAnhangID", a.getAttribute("id").toLowerCase()))
					.append(Xml.element("Dateiname", a.getAttribute("name"))).append(Xml.element("Dateigroesse", state.file("attachments/" + a.getAttribute("id").toLowerCase()).length()))
					.append(Xml.element("SyncAction", action)).append("</AttachmentSyncObjects>");
		}
		return delivery(r, user, delivered, sb.toString());
	}

	private String syncObjectsFinished(Request r, Element user) throws Exception {
		if (!state.finishTransfer(user.getAttribute("token"), r.id("transferId")))
			return fail(r, "404", "Die TransferID ist unbekannt.");
		return ok(r, "Übertragung bestätigt.", null);
	}

	// endregion

	// region attachments

	/** The attachment, if it belongs to one of the user's applications. */
	private Element attachment(Element user, String id) {
		Element a = id == null ? null : Xml.find(state.attachments.getDocumentElement(), "attachment", "id", id);
		return a != null && state.apps(user).contains(a.getAttribute("app").toLowerCase()) ? a : null;
	}

	/** The sending device already holds its own change, so it is not sent back to it. */
	private void changedBySender(Request r, Element user, String key) throws Exception {
		long rev = state.touch(key);
		state.ack(user.getAttribute("token"), r.device, Map.of(key.toLowerCase(), rev));
		state.save(state.attachments, "attachments.xml");
	}

	private String getAttachment(Request r, Element user) throws Exception {
		List<Element> ids = r.guids("dateiAnhangIdList");
		String id = ids.isEmpty() ? null : ids.get(0).getTextContent().trim().toLowerCase();
		Element a = attachment(user, id);
		File file = state.file("attachments/" + id);
		// "NDA0" is Base64 for "404": the app's sign that the file is gone.
		String content = a == null || "true".equals(a.getAttribute("deleted")) || !file.exists() ? "NDA0"
				: Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
		return ok(r, "OK", "<Files><WebserviceFileOutput>" + Xml.element("DateiAnhangID", id) + Xml.element("File", content) + "</WebserviceFileOutput></Files>");
	}

	private static boolean isFileName(String name) {
		return name != null && !name.isBlank() && !name.contains("/") && !name.contains("\\") && !name.contains("..");
	}

	private String uploadFile(Request r, Element user) throws Exception {
		String id = r.id("dateiAnhangId");
		String node = r.id("objectId");
		String app = r.id("applicationId");
		String name = r.text("filename");
		if (id == null || id.length() != 36 || node == null || node.length() != 36 || !isFileName(name) || r.text("file") == null)
			return fail(r, "400", "Unvollständige Dateiangaben.");
		if (app == null || !state.apps(user).contains(app))
			return fail(r, "404", "Die Anwendung ist unbekannt.");
		Element a = Xml.find(state.attachments.getDocumentElement(), "attachment", "id", id);
		if (a != null && !app.equalsIgnoreCase(a.getAttribute("app")))
			return fail(r, "409", "Die Datei-ID ist bereits vergeben.");
		byte[] bytes = Base64.getMimeDecoder().decode(r.text("file"));
		state.file("attachments").mkdirs();
		Files.write(state.file("attachments/" + id).toPath(), bytes);
		if (a == null) {
			a = state.attachments.createElement("attachment");
			state.attachments.getDocumentElement().appendChild(a);
		}
		a.setAttribute("id", id);
		a.setAttribute("node", node);
		a.setAttribute("app", app);
		a.setAttribute("name", name.trim());
		a.setAttribute("group", r.text("group") == null ? "" : r.text("group"));
		a.setAttribute("contentType", r.text("contentType") == null ? "" : r.text("contentType"));
		a.removeAttribute("deleted");
		changedBySender(r, user, "att/" + id);
		return ok(r, "Datei gespeichert (" + bytes.length + " Bytes).", null);
	}

	private String renameFile(Request r, Element user) throws Exception {
		Element a = attachment(user, r.id("dateiAnhangId"));
		String name = r.text("newFilename");
		if (a == null || "true".equals(a.getAttribute("deleted")))
			return fail(r, "404", "Die Datei ist unbekannt.");
		if (!isFileName(name))
			return fail(r, "400", "Ungültiger Dateiname.");
		a.setAttribute("name", name.trim());
		changedBySender(r, user, "att/" + a.getAttribute("id"));
		return ok(r, "Datei umbenannt.", null);
	}

	/** Unknown ids are skipped: the app drops its delete list after any answer. */
	private String deleteAttachment(Request r, Element user) throws Exception {
		int deleted = 0;
		for (Element guid : r.guids("dateiAnhangIdList")) {
			Element a = attachment(user, guid.getTextContent().trim().toLowerCase());
			if (a != null && !"true".equals(a.getAttribute("deleted"))) {
				a.setAttribute("deleted", "true");
				state.file("attachments/" + a.getAttribute("id").toLowerCase()).delete();
				changedBySender(r, user, "att/" + a.getAttribute("id"));
				deleted++;
			}
		}
		return ok(r, deleted + " Dateien gelöscht.", null);
	}

	// endregion

	// region form data

	/**
	 * Stores the values of one document. A changed value gets a new revision, so the next
	 * GetFormDataSyncObjects delivers it. SyncAction Insert for an unknown node also creates its
	 * menu item.
	 */
	private String setFormData(Request r, Element user) throws Exception {
		Element formData = Xml.child(r.body, "formData");
		if (formData == null)
			return ok(r, "Keine Formulardaten übermittelt.", null);
		String node = lower(Xml.text(formData, "NodeID"));
		String formId = lower(Xml.text(formData, "FormDesignID"));
		if (node == null || node.length() != 36)
			return fail(r, "400", "Ungültige NodeID.");
		String app = state.appOfForm(user, formId);
		if (app == null)
			return fail(r, "404", "Das Formular ist unbekannt.");
		File file = state.file("formvalues/" + node + ".xml");
		Document doc = file.exists() ? Xml.parse(file) : Xml.parse("<formvalues formId=\"" + formId + "\" appId=\"" + app + "\" nodeId=\"" + node + "\"/>");
		Element values = doc.getDocumentElement();
		int changed = 0;
		for (Element item : Xml.children(Xml.child(formData, "FormDataItems"), "UploadFormDataItems")) {
			String control = Xml.text(item, "FormControlID");
			String type = Xml.text(item, "DataType") == null ? "String" : Xml.text(item, "DataType");
			String value = Xml.text(item, "Value");
			// Event and EventComment name the button that sent the form; they are no form value.
			if (control == null || "Event".equals(type) || "EventComment".equals(type))
				continue;
			control = control.trim();
			Element stored = Xml.find(values, "value", "id", control);
			String old = stored == null ? null : stored.getTextContent();
			if ("Table".equals(type) && old != null && value != null && !value.isBlank()) {
				try {
					value = mergeTable(old, value);
				} catch (Exception e) {
					return fail(r, "400", "Die Tabelle " + control + " ist kein gültiges XML.");
				}
			}
			if (stored == null) {
				stored = doc.createElement("value");
				stored.setAttribute("id", control);
				values.appendChild(stored);
			} else if (value != null && value.equals(old) && type.equals(stored.getAttribute("type"))) {
				continue;
			}
			stored.setAttribute("type", type);
			stored.setTextContent(value == null ? "" : value);
			state.touch("value/" + node + "/" + control);
			changed++;
		}
		Xml.save(doc, file);
		if ("Insert".equalsIgnoreCase(Xml.text(formData, "SyncAction")) && state.menuItem(node) == null)
			createDocument(user, app, node, formId, values);
		return ok(r, changed + " Werte gespeichert.", null);
	}

	private static String lower(String s) {
		return s == null || s.isBlank() ? null : s.trim().toLowerCase();
	}

	/**
	 * Merges rows that carry a syncAction into the stored table by row id (Insert/Update replace or
	 * append, Delete removes). A table without any such row replaces the stored one.
	 */
	private static String mergeTable(String stored, String incoming) throws Exception {
		Document in = Xml.parse(incoming);
		List<Element> rows = Xml.children(in.getDocumentElement(), "tr");
		if (rows.stream().noneMatch(tr -> tr.hasAttribute("syncAction")))
			return incoming;
		Document table = Xml.parse(stored);
		Element root = table.getDocumentElement();
		for (Element tr : rows) {
			String action = tr.getAttribute("syncAction");
			if (action.isEmpty() || tr.getAttribute("id").isEmpty())
				continue;
			Element old = Xml.find(root, "tr", "id", tr.getAttribute("id"));
			Element copy = (Element) table.importNode(tr, true);
			copy.removeAttribute("syncAction");
			if ("Delete".equalsIgnoreCase(action)) {
				if (old != null)
					root.removeChild(old);
			} else if (old != null) {
				root.replaceChild(copy, old);
			} else {
				root.appendChild(copy);
			}
		}
		return Xml.toString(root);
	}

	/**
	 * The menu item of a document made with CreateDocument. Parent, icon, menu object and the
	 * ${ControlName} templates come from the new-document entry of the config for this form, else
	 * from a CreateDocument menu item with this form.
	 */
	private void createDocument(Element user, String app, String node, String formId, Element values) throws Exception {
		Element template = null;
		for (Element item : Xml.children(Xml.child(state.config(user).getDocumentElement(), "Menu"), "Group")) {
			for (Element entry : Xml.children(item, "Item")) {
				if (formId.equalsIgnoreCase(Xml.text(entry, "param")))
					template = template == null ? entry : template;
			}
		}
		String parent = app;
		String image = "";
		String menuObject = null;
		if (template != null) {
			parent = Xml.text(template, "parentNode") == null ? app : Xml.text(template, "parentNode").trim().toLowerCase();
			image = Xml.text(template, "image") == null ? "" : Xml.text(template, "image").trim();
			menuObject = Xml.text(template, "menuObject");
		} else {
			for (Element item : Xml.children(state.menu.getDocumentElement(), "item")) {
				if ("CreateDocument".equals(item.getAttribute("action")) && formId.equalsIgnoreCase(item.getAttribute("param"))) {
					parent = item.getAttribute("parent").toLowerCase();
					image = item.getAttribute("image");
				}
			}
		}
		Element form = Xml.parse(state.file("forms/" + formId + ".xml")).getDocumentElement();
		Element mapping = template == null ? null : Xml.child(template, "mapping");
		Element item = state.menu.createElement("item");
		item.setAttribute("node", node);
		item.setAttribute("parent", parent);
		item.setAttribute("sort", String.valueOf(state.menuChildren(parent).size() + 1));
		String fallback = form.getAttribute("name") + " vom " + new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		for (String field : new String[] { "name", "caption", "description" })
			item.setAttribute(field, fill(mapping == null ? "" : mapping.getAttribute(field), form, values, fallback));
		item.setAttribute("action", "ShowForm");
		item.setAttribute("param", formId);
		item.setAttribute("image", image);
		if (menuObject != null && !menuObject.isBlank()) {
			Element text = state.menu.createElement("menuObject");
			text.setTextContent(menuObject.trim());
			item.appendChild(text);
		}
		state.menu.getDocumentElement().appendChild(item);
		state.touch("menu/" + node);
		if (state.menuItem(parent) != null)
			state.touch("menu/" + parent); // its HasChilds and Counts change
		state.save(state.menu, "menu.xml");
	}

	/** Replaces ${ControlName} with the document's value of that control. */
	private static String fill(String template, Element form, Element values, String fallback) {
		if (template == null || template.isBlank())
			return fallback;
		String result = template;
		for (Element value : Xml.children(values, "value")) {
			Element control = findControl(form, value.getAttribute("id"));
			String name = control == null ? null : Xml.text(control, "name");
			if (name != null)
				result = result.replace("${" + name.trim() + "}", value.getTextContent());
		}
		return result;
	}

	private static Element findControl(Element root, String id) {
		for (Element e : Xml.children(root, null)) {
			if ("control".equals(Xml.name(e)) && id.equalsIgnoreCase(String.valueOf(Xml.text(e, "id")).trim()))
				return e;
			Element inner = findControl(e, id);
			if (inner != null)
				return inner;
		}
		return null;
	}

	// endregion

	// region client data and backend jobs

	/** Appends the event to client-data.log: time, user, device, type, app code and the event XML. */
	private String setClientData(Request r, Element user) throws Exception {
		String data = r.text("dataValue");
		try {
			Xml.parse(data);
		} catch (Exception e) {
			return fail(r, "400", "Die Daten sind kein gültiges XML.");
		}
		state.append("client-data.log", now() + "\t" + user.getAttribute("name") + "\t" + r.device + "\t" + r.text("type") + "\t"
				+ r.text("appCode") + "\t" + data.replaceAll("\\s*[\\r\\n]+\\s*", "") + "\n");
		return ok(r, "Daten gespeichert.", null);
	}

	private List<Element> userJobs(Element user) {
		List<Element> list = Xml.children(state.jobs.getDocumentElement(), "job");
		list.removeIf(job -> !job.getAttribute("user").isEmpty() && !job.getAttribute("user").equalsIgnoreCase(user.getAttribute("name")));
		return list;
	}

	/** GetText and GetImage jobs name a file of this service (files/), the others their own params. */
	private String getJobListSyncObjects(Request r, Element user) throws Exception {
		Properties acks = state.acks(user.getAttribute("token"), r.device);
		StringBuilder sb = new StringBuilder("<Jobs>");
		for (Element job : userJobs(user)) {
			String id = job.getAttribute("id").toLowerCase();
			if (acks.getProperty("job/" + id) != null)
				continue;
			String command = job.getAttribute("command");
			String param1 = command.equals("GetText") || command.equals("GetImage")
					? r.base + "/files/" + job.getAttribute("file")
					: job.getAttribute("param1");
			sb.append("<JobListSyncObjects>").append(Xml.element("JobID", id)).append(Xml.element("Command", command))
					.append(Xml.element("Param1", param1)).append(Xml.element("Param2", job.getAttribute("param2")))
					.append(Xml.element("Param3", job.getAttribute("param3"))).append("</JobListSyncObjects>");
		}
		return ok(r, "OK", sb.append("</Jobs>").toString());
	}

	/** The content of a GetObject job: the CSV table in files/. */
	private String getJobData(Request r, Element user) throws Exception {
		String id = r.id("jobId");
		for (Element job : userJobs(user)) {
			File file = state.file("files/" + job.getAttribute("file"));
			if (job.getAttribute("id").equalsIgnoreCase(id) && "GetObject".equals(job.getAttribute("command")) && file.isFile())
				return ok(r, "OK", Xml.element("RequestResult", new String(Files.readAllBytes(file.toPath()), "UTF-8")));
		}
		return fail(r, "404", "Der Auftrag ist unbekannt.");
	}

	private String finishJobs(Request r, Element user) throws Exception {
		Map<String, Long> done = new LinkedHashMap<>();
		for (Element guid : r.guids("jobIds")) {
			String id = guid.getTextContent().trim().toLowerCase();
			if (userJobs(user).stream().anyMatch(job -> job.getAttribute("id").equalsIgnoreCase(id)))
				done.put("job/" + id, 1L);
		}
		state.ack(user.getAttribute("token"), r.device, done);
		return ok(r, done.size() + " Aufträge erledigt.", null);
	}

	// endregion

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}
}
