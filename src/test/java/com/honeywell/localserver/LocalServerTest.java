/*
 * Starts one Jetty server on the loopback address with the web application under src/main/webapp,
 * then drives each page and servlet over plain HTTP and checks status codes, redirect targets,
 * bodies and the files left in the data folder. Requests go through request, which get, post,
 * createProject and data wrap; write puts fixture files straight under Constants.ROOT_PATH. Every
 * test shares the one server and the one data folder, so each test creates projects under ids that
 * no other test uses and does not depend on the order the tests run in. The last few tests call
 * parsers and helper classes directly, without HTTP.
 */
package com.honeywell.localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.honeywell.localserver.parsers.NiagaraParser;
import com.honeywell.localserver.parsers.ProjectParser;
import com.honeywell.localserver.parsers.SettingsParser;
import com.honeywell.localserver.project.ProjectsCache;
import com.honeywell.localserver.servlet.ServletResoponse;
import com.honeywell.localserver.servlet.util.LiveJsVersionMarker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the jobs of the server through the web application as web.xml joins it.
 */
public class LocalServerTest {

    /**
     * Started once in start and stopped once in stop; every test talks to this same instance.
     */
    private static Server server;
    /**
     * Ends with a slash, so callers pass paths such as "index" or "data" with no leading slash.
     */
    private static String base;
    /** Index page as the empty data folder shows it. */
    private static String firstIndex;

    /** Status code, Location header and body of an answer. */
    private static class Answer {
        /**
         * Holds the HTTP status as returned, including redirect codes, because redirects are not
         * followed.
         */
        int code;
        /**
         * Null when the answer has no Location header.
         */
        String location;
        /**
         * Empty text when the connection gives no stream to read.
         */
        String body;
    }

    @BeforeClass
    public static void start() throws Exception {
        server = new Server();
        // No port is set on the connector, so the port is only known once the server has started
        // and getLocalPort is read.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        // The web application folder is found from the basedir system property, so that property
        // must be set when the tests run.
        server.setHandler(new WebAppContext(System.getProperty("basedir") + "/src/main/webapp", "/"));
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/";
        // Read before any test has created a project, which lets the index test check the page
        // shown for an empty data folder.
        firstIndex = get("index").body;
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * A null form sends a GET; a form sets doOutput, and writing to the output stream then makes
     * HttpURLConnection send a POST.
     */
    private static Answer request(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        // Without this the connection would follow the redirect to the index page and the Location
        // header checked by createProject and projectCreationErrors would be lost.
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            connection.setDoOutput(true);
            OutputStream output = connection.getOutputStream();
            output.write(form.getBytes("UTF-8"));
            output.close();
        }
        Answer answer = new Answer();
        answer.code = connection.getResponseCode();
        answer.location = connection.getHeaderField("Location");
        // For codes of 400 and above getInputStream throws, so the error stream is read instead;
        // it may be null, which the next line turns into empty text.
        InputStream input = answer.code < 400 ? connection.getInputStream() : connection.getErrorStream();
        answer.body = input == null ? "" : read(input);
        return answer;
    }

    /** Reads the stream as UTF-8 text and closes it. */
    private static String read(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = input.read()) >= 0; ) {
            bytes.write(b);
        }
        input.close();
        return bytes.toString("UTF-8");
    }

    private static Answer get(String path) throws IOException {
        return request(path, null);
    }

    /** Posts name=value pairs, the values URL-encoded. */
    private static Answer post(String path, String... pairs) throws IOException {
        StringBuilder form = new StringBuilder();
        // Pairs alternate name, value; only the values are encoded, so post("data", "a", "gv",
        // "j", "{}") sends a=gv&j=%7B%7D. An odd count of pairs throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return request(path, form.toString());
    }

    private static void createProject(String id) throws IOException {
        // A successful creation answers with a redirect back to the index page.
        Answer answer = post("index", "name", "Project " + id, "id", id, "width", "800", "height", "480");
        assertTrue(answer.location, answer.location.endsWith("/index"));
    }

    private static File write(String path, String text) throws IOException {
        // The path is resolved against the data folder, and any existing file is overwritten.
        File file = new File(Constants.ROOT_PATH, path);
        file.getParentFile().mkdirs();
        OutputStream output = new FileOutputStream(file);
        output.write(text.getBytes("UTF-8"));
        output.close();
        return file;
    }

    private static JSONObject data(String action, String json) throws IOException {
        // Asserts 200 with the body as the failure message, so this helper only suits answers
        // expected to succeed; bad requests use post directly.
        Answer answer = post("data", "a", action, "j", json);
        assertEquals(answer.body, 200, answer.code);
        return new JSONObject(answer.body);
    }

    @Test
    public void indexListsProjectsMostRecentlyOpenedFirst() throws Exception {
        assertTrue(firstIndex.contains("Welcome"));
        assertTrue(firstIndex.contains("action=\"index\""));
        createProject("idxA");
        createProject("idxB");
        assertTrue(new File(Constants.ROOT_PATH, "projects/idxA/web/html").isDirectory());
        String page = get("index").body;
        // idxB was created after idxA, so it is listed first.
        assertTrue(page.indexOf("editor?project=idxB") < page.indexOf("editor?project=idxA"));
        get("editor?project=idxA");
        page = get("index").body;
        // Opening idxA in the editor moves it ahead of idxB.
        assertTrue(page.indexOf("editor?project=idxA") < page.indexOf("editor?project=idxB"));
        assertFalse(page.contains("Welcome"));
    }

    @Test
    public void projectCreationErrors() throws Exception {
        // A bare folder and a bare project file block the ids used by the third and fourth forms.
        new File(Constants.ROOT_PATH, "projects/errFolder").mkdirs();
        write("errFile.xml", "<project id=\"errFile\" name=\"E\"/>");
        String[][] forms = {
            {"", "errName", "800", "480"},
            {"Name", "#!", "800", "480"},
            {"Name", "errFolder", "800", "480"},
            {"Name", "errFile", "800", "480"},
            {"Name", "errSize", "800", "x"},
        };
        String[] texts = {"Project name cannot be empty.", "Project ID cannot be empty.",
            "Project folder with this id already exists.", "Project file with this id already exists.", "Invalid resolution."};
        for (int i = 0; i < forms.length; i++) {
            Answer answer = post("index", "name", forms[i][0], "id", forms[i][1], "width", forms[i][2], "height", forms[i][3]);
            // The error number is the form's index plus one: i = 2 (id errFolder) expects
            // index?error=3, and that page must show the third text.
            assertTrue(answer.location, answer.location.endsWith("/index?error=" + (i + 1)));
            assertTrue(get("index?error=" + (i + 1)).body.contains(texts[i]));
        }
        // The failed size check leaves no project file behind.
        assertFalse(new File(Constants.ROOT_PATH, "errSize.xml").exists());
    }

    @Test
    public void editorShowsProjectAndDb() throws Exception {
        createProject("ed");
        write("projects/ed/web/js/editorTools.js", "var editorTools = 1;");
        String page = get("editor?project=ed").body;
        // The editor page passes the name, id and size given by createProject to the client-side
        // project init.
        assertTrue(page.contains("kettos.project.init({'id': 'ed', 'name': 'Project ed', 'width': 800, 'height': 480"));
        assertTrue(page.contains("kettos.db.isDefault = true;"));
        // Before any database file exists the page uses the default database, whose first module
        // shows as "1: Base Module".
        assertTrue(page.contains("1: Base Module"));
        assertTrue(page.contains("var editorTools = 1;"));
        assertTrue(page.contains("kettos.Editor.includedJS = ['editorTools.js'];"));
        // A database file in the project's db folder replaces the default on the next editor load.
        write("projects/ed/db/burner.xml", "<doc><module><module_info><module_number>7</module_number>"
                + "<module_name>Burner</module_name></module_info><category><category_info><category_name>Flame"
                + "</category_name></category_info><register><register_info><register_number>12</register_number>"
                + "<register_name>Signal</register_name></register_info></register></category></module></doc>");
        page = get("editor?project=ed").body;
        assertTrue(page.contains("kettos.db.isDefault = false;"));
        // 15 is the length of "kettos.db.load(", so the substring is the JSON argument up to the
        // first ");" after the call. Names come out as "number: name", e.g. 7 and Burner give "7:
        // Burner".
        JSONArray modules = new JSONArray(page.substring(page.indexOf("kettos.db.load(") + 15, page.indexOf(");", page.indexOf("kettos.db.load("))));
        assertEquals("7: Burner", modules.getJSONObject(0).getString("name"));
        assertEquals("12: Signal", modules.getJSONObject(0).getJSONArray("cats").getJSONObject(0).getJSONArray("regs").getJSONObject(0).getString("name"));
    }

    @Test
    public void editorRefusesUnknownProject() throws Exception {
        // An id with no project file makes the editor answer 500.
        assertEquals(500, get("editor?project=missing").code);
    }

    @Test
    public void previewShowsPageWithLiveScripts() throws Exception {
        createProject("pre");
        write("projects/pre/web/js/liveExtra.js", "var liveExtra = 1;");
        write("projects/pre/web/js/editorOnly.js", "var editorOnly = 1;");
        write("projects/pre/web/html/main.html", "<p>Main page</p>");
        // The preview must include js/live.js and liveExtra.js but not editorOnly.js, with the
        // page's HTML inlined.
        String page = get("preview?project=pre&page=main.html").body;
        assertTrue(page.contains("src=\"js/live.js\""));
        assertTrue(page.contains("var liveExtra = 1;"));
        assertFalse(page.contains("editorOnly"));
        assertTrue(page.contains("<p>Main page</p>"));
        assertTrue(get("preview?project=pre&page=none.html").body.contains("none.html not found."));
        // A page path that climbs out of the html folder gets a 500, not the project file.
        assertEquals(500, get("preview?project=pre&page=../../../../pre.xml").code);
        assertTrue(get("js/live.js").body.contains("kettos.live"));
    }

    @Test
    public void dataValuesAndAttributes() throws Exception {
        // Each entry is answered on its own: m1r5 gets a value from 0 to 100, while the unknown id
        // gets status 1.
        JSONArray values = data("gv", "[{\"id\":\"m1r5\"},{\"id\":\"bad\"}]").getJSONArray("r");
        int value = Integer.parseInt(values.getJSONObject(0).getString("v"));
        assertTrue(value >= 0 && value <= 100);
        assertEquals(1, values.getJSONObject(1).getInt("s"));
        JSONArray set = data("sv", "[{\"id\":\"m1r5\",\"v\":\"3\"},{\"id\":\"bad\"}]").getJSONArray("r");
        // A successful set carries no s field; only the failing entry does.
        assertFalse(set.getJSONObject(0).has("s"));
        assertEquals(1, set.getJSONObject(1).getInt("s"));
        // Asking for attributes "lu" returns label and unit only, with no value.
        JSONObject attributes = data("ga", "{\"d\":[{\"id\":\"m1r5\",\"attr\":\"lu\"}]}").getJSONArray("r").getJSONObject(0);
        assertEquals("labelXY", attributes.getString("l"));
        assertEquals("unitXY", attributes.getString("u"));
        assertFalse(attributes.has("v"));
        assertEquals(0, data("sa", "{\"id\":\"m1r5\",\"t\":\"1\"}").getJSONArray("r").getJSONObject(0).getInt("s"));
    }

    @Test
    public void dataTextsAndLists() throws Exception {
        JSONArray strings = data("gs", "{\"id\":\"m1r1\"}").getJSONArray("r");
        // The answer is indexed by string type, then by instance; type 10 instance 3 holds the
        // text shown, and type 0 has a single entry.
        assertEquals("String type #10, instance #3", strings.getJSONArray(10).getJSONObject(3).getString("v"));
        assertEquals(1, strings.getJSONArray(0).length());
        assertEquals(1, data("gs", "{\"id\":\"text\"}").getInt("s"));
        assertEquals("value 2", data("ge", "{\"id\":\"m1r1\",\"k\":2}").getJSONArray("l").getJSONObject(0).getString("v"));
        // Without k every entry of the list is returned, five here; a k outside the list gives
        // status 1.
        assertEquals(5, data("ge", "{\"id\":\"m1r1\"}").getJSONArray("l").length());
        assertEquals(1, data("ge", "{\"id\":\"m1r1\",\"k\":9}").getInt("s"));
        assertEquals(2, data("gm", "{\"f\":\"IOA\"}").getJSONArray("r").length());
        assertEquals("English", data("gl", "{}").getJSONArray("r").getJSONObject(0).getString("v"));
    }

    @Test
    public void dataUserSession() throws Exception {
        // Correct credentials return a of 600; a wrong password gives status 2.
        assertEquals(600, data("li", "{\"u\":\"admin\",\"p\":\"admin\"}").getInt("a"));
        assertEquals(2, data("li", "{\"u\":\"admin\",\"p\":\"wrong\"}").getInt("s"));
        assertEquals(0, data("lo", "{}").getInt("s"));
        assertEquals(0, data("cp", "{\"u\":\"admin\",\"p\":\"a\",\"pn\":\"b\"}").getInt("s"));
        assertEquals("123-456", data("rr", "{}").getString("lid"));
    }

    @Test
    public void dataShortcutAndBadRequests() throws Exception {
        // Shortcut FA for module m1 answers register m1r105 with value 15, the same pair the fa
        // page lists.
        JSONArray registers = data("sc", "{\"sc\":\"FA\",\"d\":{\"id\":\"m1\"}}").getJSONArray("r");
        assertEquals("m1r105", registers.getJSONObject(0).getString("id"));
        assertEquals("15", registers.getJSONObject(0).getString("v"));
        assertEquals(1, data("sc", "{\"sc\":\"XY\"}").getInt("s"));
        // An unknown action and malformed JSON both give 400, so post is used here instead of
        // data, which would fail on the code.
        assertEquals(400, post("data", "a", "xx", "j", "{}").code);
        assertEquals(400, post("data", "a", "gv", "j", "{not json").code);
    }

    @Test
    public void downloadsProjectAndGlobalFiles() throws Exception {
        createProject("dl");
        write("projects/dl/web/img/logo.png", "png");
        write("global/data/table.csv", "a;b");
        assertEquals("png", get("filesystem?projectId=dl&type=img&src=logo.png").body);
        // global=true reads from the shared global data folder instead of the project.
        assertEquals("a;b", get("filesystem?projectId=dl&type=data&global=true&src=table.csv").body);
        assertEquals(400, get("filesystem?projectId=dl&type=img&src=none.png").code);
        // A missing file gives 400, while a path leaving the project folder gives 500.
        assertEquals(500, get("filesystem?projectId=dl&type=img&src=../../../../dl.xml").code);
    }

    @Test
    public void fileActions() throws Exception {
        createProject("fs");
        // A String array passes to the varargs post as the full list of name, value pairs.
        String[] page = {"action", "save", "projectId", "fs", "isPage", "true", "page", "one.html", "content", "<p>one</p>"};
        assertEquals("saved", post("filesystem", page).body);
        assertEquals("<p>one</p>", post("filesystem", "action", "load", "projectId", "fs", "isPage", "true", "filename", "one.html").body.trim());
        new File(Constants.ROOT_PATH, "projects/fs/web/html/sub").mkdirs();
        // Expected listing: the sub folder with t 1, then one.html with t 0.
        assertEquals("[{\"t\":1,\"n\":\"sub\"},{\"t\":0,\"n\":\"one.html\"}]",
                post("filesystem", "action", "list", "projectId", "fs", "type", "html", "path", "/").body);
        assertEquals("OK[two.html]", post("filesystem", "action", "rename", "projectId", "fs", "isPage", "true", "folder", "", "old", "one.html", "new", "two.html").body);
        // isPage false saves into the global scrapbook folder instead of the project's html
        // folder.
        assertEquals("saved", post("filesystem", "action", "save", "projectId", "fs", "isPage", "false", "page", "clip.html", "content", "x").body);
        assertTrue(new File(Constants.ROOT_PATH, "global/scrapbook/clip.html").exists());
        // Trimmed because the delete answer may carry surrounding whitespace.
        assertEquals("OK[two.html]", post("filesystem", "action", "delete", "projectId", "fs", "isPage", "true", "fileName", "two.html").body.trim());
        assertFalse(new File(Constants.ROOT_PATH, "projects/fs/web/html/two.html").exists());
    }

    @Test
    public void fileActionErrors() throws Exception {
        createProject("fe");
        write("projects/fe/web/html/a.html", "a");
        write("projects/fe/web/html/b.html", "b");
        assertEquals("Error! The file b.html already exists.",
                post("filesystem", "action", "rename", "projectId", "fe", "isPage", "true", "folder", "", "old", "a.html", "new", "b.html").body);
        assertEquals(500, post("filesystem", "action", "load", "projectId", "fe", "isPage", "true", "filename", "../../../../fe.xml").code);
        // Saving to a path above the html folder answers 500, and the next line checks nothing was
        // written.
        assertEquals(500, post("filesystem", "action", "save", "projectId", "fe", "isPage", "true", "page", "../../x.html", "content", "x").code);
        assertFalse(new File(Constants.ROOT_PATH, "projects/fe/x.html").exists());
    }

    @Test
    public void faPageSetsAndRemovesRegisters() throws Exception {
        assertTrue(get("fa").body.contains("<tr><td>105<td>15"));
        // The value a<b comes back escaped as a&lt;b in the table.
        assertTrue(get("fa?register=9001&value=a%3Cb&submit1=Set").body.contains("<tr><td>9001<td>a&lt;b"));
        // Several registers are set at once, one name=value per line, with CRLF and LF line ends
        // mixed.
        String page = get("fa?registers=" + URLEncoder.encode("9002=2\r\n9003=3\nbad", "UTF-8") + "&submit2=Set").body;
        assertTrue(page.contains("<tr><td>9002<td>2") && page.contains("<tr><td>9003<td>3"));
        // Setting an empty value removes register 9001 from the table.
        assertFalse(get("fa?register=9001&value=&submit1=Set").body.contains("<tr><td>9001<"));
    }

    @Test
    public void liveJsVersionMarkerStampsOnce() throws Exception {
        // The file is written under the data folder, so this test rewrites that copy rather than
        // the web application's own live.js.
        File liveJs = write("src/main/webapp/js/live.js", "var kettos = {};\n");
        LiveJsVersionMarker.main(new String[0]);
        LiveJsVersionMarker.main(new String[0]);
        // Two runs leave exactly one VERSION line, so a file already stamped is not stamped again.
        assertEquals("var VERSION = '1.1.3';\r\nvar kettos = {};\n", read(new FileInputStream(liveJs)));
    }

    @Test
    public void niagaraParserReadsStations() throws Exception {
        File stations = write("stations.niagara", "<stations><station name=\"North\"><device name=\"Boiler\">/n/boiler</device>"
                + "<device name=\"Pump\">/n/pump</device></station><station name=\"South\"/></stations>");
        NiagaraParser parser = new NiagaraParser(stations);
        // Each station becomes an object with stationName and a devices array of objects with a
        // path; a station with no devices gets an empty array.
        JSONArray json = parser.parse().json;
        parser.close();
        assertEquals(2, json.length());
        assertEquals("North", json.getJSONObject(0).getString("stationName"));
        assertEquals("/n/pump", json.getJSONObject(0).getJSONArray("devices").getJSONObject(1).getString("path"));
        assertEquals(0, json.getJSONObject(1).getJSONArray("devices").length());
    }

    @Test
    public void projectParserStoresDbPath() throws Exception {
        createProject("dbp");
        // Storing returns true and the cache then reports the new path under the project's folder;
        // for nodb.xml it returns false.
        assertTrue(ProjectParser.storeDbPath(new File(Constants.ROOT_PATH, "dbp.xml"), "otherdb"));
        assertEquals("/projects/dbp/otherdb", ProjectsCache.getInstance().loadAndGet("dbp.xml").dbPath);
        assertFalse(ProjectParser.storeDbPath(write("nodb.xml", "<project id=\"nodb\" name=\"N\"><paths/></project>"), "x"));
        write("late.xml", "<project id=\"late\" name=\"L\"><paths/><settings><resolution><width>1024</width></resolution></settings></project>");
        // A settings block placed after paths is still read, giving width 1024.
        assertEquals(1024, ProjectsCache.getInstance().loadAndGet("late.xml").width);
        // Two parsers are open at the same time; each must still return its own file's id.
        ProjectParser first = new ProjectParser(new File(Constants.ROOT_PATH, "dbp.xml"));
        ProjectParser second = new ProjectParser(new File(Constants.ROOT_PATH, "late.xml"));
        assertEquals("dbp", first.parse().id);
        first.close();
        assertEquals("late", second.parse().id);
        second.close();
    }

    @Test
    public void settingsParserStoresNiagaraPath() throws Exception {
        SettingsParser parser = new SettingsParser();
        parser.setNiagaraPath("/stations.xml");
        // The second call replaces the first, and after close the container read back holds
        // /other.xml.
        parser.setNiagaraPath("/other.xml");
        parser.close();
        assertEquals("/other.xml", SettingsParser.getContainerOrNull().niagaraPath);
    }

    @Test
    public void servletResponseAsJson() {
        // A status alone serialises as {"s":0}; a message adds an m field next to s.
        assertEquals("{\"s\":0}", new ServletResoponse(0).toString());
        JSONObject json = new JSONObject(new ServletResoponse(1, "failed").toString());
        assertEquals("failed", json.getString("m"));
        assertEquals(1, json.getInt("s"));
    }
}
