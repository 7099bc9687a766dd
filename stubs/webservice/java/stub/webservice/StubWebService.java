package stub.webservice;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.stream.Stream;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in web service (stubs/webservice)
 * ======================================
 * Stands in for the SOAP 1.2 web service ("…/service2/mobile.asmx") that the app talks to through
 * network/mbSoapClient and mbExchangeClient, asyncSoapService/* and objects/mbTracking, and that
 * cannot be had here. It is written from the client's side alone: it answers the operations the
 * app calls, with the envelopes network/mbXmlObjectParser reads, and does the work behind them on
 * a state folder. Plain Java 17 on the JDK's com.sun.net.httpserver, bound to 127.0.0.1.
 *
 * Run it:   javac -d target/stub-webservice $(find stubs/webservice/java -name '*.java')
 *           java -cp target/stub-webservice stub.webservice.StubWebService 8080 [state folder]
 * (from the project folder; the state folder is seeded from stubs/webservice/data when it holds
 * no users.xml, and without one a temporary folder is used, so the seed files never change).
 * Point the app at it with the system property immo.webservice.url, read in mbExchangeClient:
 *           -Dimmo.webservice.url=http://127.0.0.1:8080/service2/mobile.asmx
 * In tests: StubWebService ws = StubWebService.start(0, tempDir); ws.serviceUrl(); ws.stop();
 *
 * Calls: POST &lt;any path&gt;?op=&lt;Name&gt; with the SOAP envelope mbSoapClient builds; the operation is
 * the first element in soap12:Body. Operations: ValidateUserData, ResetAll, SyncObjectsReset,
 * SendNewPassword, ChangePassword, GetApplicationList, GetConfig, SetConfig, GetMenuSyncObjects,
 * GetFormSyncObjects, GetFormDataSyncObjects, GetAttachmentSyncObjects, SyncObjectsFinished,
 * GetAttachment, UploadFile, RenameFile, DeleteAttachment, SetFormData, SetClientData,
 * GetJobListSyncObjects, GetJobData, FinishJobs (see Operations). Others get a SOAP fault (500).
 * GET /images/&lt;size&gt;/&lt;name&gt; serves the icon images/&lt;name&gt; for every size; GET /files/&lt;name&gt;
 * serves the files that backend jobs name.
 *
 * Sync: each synced object has a revision; a device gets what it has not acknowledged, as Insert
 * (never had it), Update or Delete, under a TransferID that SyncObjectsFinished commits. See State.
 * Seed data (stubs/webservice/data): users.xml, applications.xml, menu.xml, forms/, formvalues/,
 * attachments.xml + attachments/, config.xml, jobs.xml + files/, images/.
 */
public final class StubWebService {

	/** The seed folder, relative to the working folder unless the system property stub.webservice.seed names another. */
	public static final String SEED = System.getProperty("stub.webservice.seed", "stubs/webservice/data");

	private final HttpServer server;
	private final State state;
	private final Operations operations;

	private StubWebService(HttpServer server, State state) {
		this.server = server;
		this.state = state;
		this.operations = new Operations(state);
	}

	/** Arguments: port (0 = any free one), optional state folder. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("stub-webservice").toFile();
		StubWebService ws = start(port, dir);
		System.out.println("Stand-in web service on " + ws.baseUrl() + ", state in " + dir.getAbsolutePath());
		System.out.println("Point the app at it: -Dimmo.webservice.url=" + ws.serviceUrl());
	}

	/** Starts on 127.0.0.1; seeds stateDir from the seed folder first when it holds no users.xml. */
	public static StubWebService start(int port, File stateDir) throws Exception {
		if (!new File(stateDir, "users.xml").exists())
			copy(new File(SEED).toPath(), stateDir.toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		StubWebService ws = new StubWebService(server, new State(stateDir));
		server.createContext("/", ws::handle);
		server.start();
		return ws;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The address to give the app (the value of immo.webservice.url). */
	public String serviceUrl() {
		return baseUrl() + "/service2/mobile.asmx";
	}

	public File stateDir() {
		return state.dir;
	}

	public void stop() {
		server.stop(0);
	}

	private static void copy(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from))
			throw new IOException("Seed folder not found: " + from.toAbsolutePath());
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod())) {
				serveFile(ex, path);
				return;
			}
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", new byte[0]);
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String op = "?";
			String answer;
			int status = 200;
			try {
				Element call = Xml.child(Xml.child(Xml.parse(body).getDocumentElement(), "Body"), null);
				op = Xml.name(call);
				answer = operations.handle(new Operations.Request(op, call, baseUrl(), path));
			} catch (Exception e) {
				status = 500;
				answer = Operations.fault(e instanceof IllegalArgumentException ? e.getMessage() : "Interner Fehler: " + e);
			}
			state.append("requests.log", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()) + "\t" + op + "\t" + status
					+ "\t" + (answer.contains("<Result>true</Result>") ? "true" : "false") + "\n");
			send(ex, status, "application/soap+xml; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** /images/&lt;size&gt;/&lt;name&gt; from images/ (one picture for every size) and /files/&lt;name&gt; from files/. */
	private void serveFile(HttpExchange ex, String path) throws IOException {
		String[] parts = path.split("/");
		File file = null;
		if (parts.length == 4 && parts[1].equals("images"))
			file = state.file("images/" + parts[3]);
		if (parts.length == 3 && parts[1].equals("files"))
			file = state.file("files/" + parts[2]);
		if (file == null || path.contains("..") || !file.isFile()) {
			send(ex, 404, "text/plain", "Nicht gefunden".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = Files.probeContentType(file.toPath());
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
