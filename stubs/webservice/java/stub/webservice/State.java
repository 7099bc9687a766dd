// Part of the stand-in for the app's SOAP web service (stubs/webservice); see StubWebService.
package stub.webservice;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The stand-in's state, kept in its working folder (a copy of the seed in data/):
 * users.xml, applications.xml, menu.xml, attachments.xml (+ attachments/&lt;id&gt; bytes), jobs.xml,
 * forms/&lt;formId&gt;.xml, formvalues/&lt;node&gt;.xml, config.xml (default) and configs/&lt;token&gt;.xml,
 * images/ (icons), files/ (job files). Written at run time: revisions.properties (revision of each
 * synced object), sync/&lt;token&gt;_&lt;device&gt;.properties (what that device has acknowledged),
 * mail-outbox.txt, client-data.log and requests.log.
 *
 * Sync keys: menu/&lt;node&gt;, form/&lt;formId&gt;, value/&lt;node&gt;/&lt;controlId&gt;, att/&lt;id&gt;, job/&lt;id&gt;.
 * Seed objects start at revision 1; each change takes the next number of one counter.
 */
final class State {

	final File dir;
	final Document users;
	final Document applications;
	final Document menu;
	final Document attachments;
	final Document jobs;
	private final Properties revisions = new Properties();
	private final Map<String, Transfer> transfers = new HashMap<>();

	/** A delivery not yet confirmed by SyncObjectsFinished: what device got which revisions. */
	private static final class Transfer {
		String token;
		String device;
		Map<String, Long> revisions;
	}

	State(File dir) throws Exception {
		this.dir = dir;
		users = Xml.parse(file("users.xml"));
		applications = Xml.parse(file("applications.xml"));
		menu = Xml.parse(file("menu.xml"));
		attachments = Xml.parse(file("attachments.xml"));
		jobs = Xml.parse(file("jobs.xml"));
		load(file("revisions.properties"), revisions);
	}

	File file(String path) {
		return new File(dir, path);
	}

	void save(Document doc, String path) throws Exception {
		Xml.save(doc, file(path));
	}

	// region users, applications, config

	Element userByToken(String token) {
		return token == null ? null : Xml.find(users.getDocumentElement(), "user", "token", token);
	}

	Element userByName(String name) {
		return name == null ? null : Xml.find(users.getDocumentElement(), "user", "name", name.trim());
	}

	List<String> apps(Element user) {
		return Arrays.asList(user.getAttribute("apps").trim().toLowerCase().split("\\s+"));
	}

	Element application(String id) {
		return id == null ? null : Xml.find(applications.getDocumentElement(), "application", "id", id);
	}

	/** The form ids of an application, lower case. */
	List<String> forms(String appId) {
		List<String> result = new ArrayList<>();
		for (Element f : Xml.children(application(appId), "form"))
			result.add(f.getAttribute("id").toLowerCase());
		return result;
	}

	/** The application of the user's that holds the form, or null. */
	String appOfForm(Element user, String formId) {
		for (String app : apps(user)) {
			if (formId != null && forms(app).contains(formId.toLowerCase()))
				return app;
		}
		return null;
	}

	File configFile(Element user) {
		File own = file("configs/" + user.getAttribute("token") + ".xml");
		return own.exists() ? own : file("config.xml");
	}

	Document config(Element user) throws Exception {
		return Xml.parse(configFile(user));
	}

	void saveConfig(Element user, Document config) throws Exception {
		save(config, "configs/" + user.getAttribute("token") + ".xml");
	}

	// endregion

	// region menu

	Element menuItem(String node) {
		return node == null ? null : Xml.find(menu.getDocumentElement(), "item", "node", node);
	}

	/** Follows the parents up to the top, whose parent is the application id. */
	String appOfNode(String node) {
		Element item = menuItem(node);
		for (int i = 0; item != null && i < 100; i++) {
			String parent = item.getAttribute("parent").toLowerCase();
			if (application(parent) != null)
				return parent;
			item = menuItem(parent);
		}
		return null;
	}

	List<Element> menuChildren(String node) {
		List<Element> result = new ArrayList<>();
		for (Element item : Xml.children(menu.getDocumentElement(), "item")) {
			if (item.getAttribute("parent").equalsIgnoreCase(node))
				result.add(item);
		}
		return result;
	}

	// endregion

	// region revisions, acknowledgements, transfers

	long rev(String key) {
		return Long.parseLong(revisions.getProperty(key.toLowerCase(), "1"));
	}

	/** Gives the object the next revision, so every device that has an older one gets it again. */
	long touch(String key) throws IOException {
		long next = Long.parseLong(revisions.getProperty("counter", "1")) + 1;
		revisions.setProperty("counter", String.valueOf(next));
		revisions.setProperty(key.toLowerCase(), String.valueOf(next));
		store(file("revisions.properties"), revisions);
		return next;
	}

	private File ackFile(String token, String device) {
		return file("sync/" + token + "_" + device.replaceAll("[^A-Za-z0-9-]", "_") + ".properties");
	}

	Properties acks(String token, String device) throws IOException {
		Properties p = new Properties();
		load(ackFile(token, device), p);
		return p;
	}

	/** Records that the device holds these revisions. */
	void ack(String token, String device, Map<String, Long> delivered) throws IOException {
		Properties p = acks(token, device);
		for (Map.Entry<String, Long> e : delivered.entrySet()) {
			String old = p.getProperty(e.getKey());
			if (old == null || Long.parseLong(old) < e.getValue())
				p.setProperty(e.getKey(), String.valueOf(e.getValue()));
		}
		store(ackFile(token, device), p);
	}

	/** Forgets what one device (or, with device null, every device of the user) has received. */
	void clearAcks(String token, String device) {
		File[] files = file("sync").listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (device == null ? f.getName().startsWith(token + "_") : f.equals(ackFile(token, device)))
				f.delete();
		}
		transfers.values().removeIf(t -> t.token.equals(token) && (device == null || t.device.equals(device)));
	}

	/**
	 * The SyncAction the device needs for an object, or null when it is up to date: Insert for
	 * what it never acknowledged, Update for a newer revision, Delete for a deleted object it holds.
	 */
	String pending(Properties acks, String key, boolean deleted) {
		key = key.toLowerCase();
		String acked = acks.getProperty(key);
		if (acked != null && Long.parseLong(acked) >= rev(key))
			return null;
		if (deleted)
			return acked == null ? null : "Delete";
		return acked == null ? "Insert" : "Update";
	}

	String newTransfer(String token, String device, Map<String, Long> delivered) {
		Transfer t = new Transfer();
		t.token = token;
		t.device = device;
		t.revisions = delivered;
		String id = UUID.randomUUID().toString();
		transfers.put(id, t);
		return id;
	}

	/** Commits a delivery. False for an unknown id or one of another user. */
	boolean finishTransfer(String token, String transferId) throws IOException {
		Transfer t = transferId == null ? null : transfers.get(transferId.toLowerCase());
		if (t == null || !t.token.equals(token))
			return false;
		transfers.remove(transferId.toLowerCase());
		ack(t.token, t.device, t.revisions);
		return true;
	}

	// endregion

	void append(String path, String text) throws IOException {
		try (Writer w = new FileWriter(file(path), StandardCharsets.UTF_8, true)) {
			w.write(text);
		}
	}

	private static void load(File f, Properties p) throws IOException {
		if (f.exists()) {
			try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
				p.load(r);
			}
		}
	}

	private static void store(File f, Properties p) throws IOException {
		f.getParentFile().mkdirs();
		try (Writer w = new FileWriter(f, StandardCharsets.UTF_8)) {
			p.store(w, null);
		}
	}
}
