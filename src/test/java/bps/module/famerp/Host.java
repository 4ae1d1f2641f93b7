/*
 * Test support shared by all test classes. It boots the application once, on first use, with an
 * in-memory H2 database, a free port and a one-second timer, and it gives access to the
 * application's Spring beans. Session acts as a browser: a cookie-keeping HTTP client that logs in
 * when constructed and stores the latest CSRF token seen on any page, which post and upload send
 * back. Further helpers poll for a document's status and render PNG test pages.
 */
package bps.module.famerp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bps.core.application.ApplicationContextProvider;
import bps.core.application.Launcher;
import bps.module.famerp.model.Document;
import bps.module.famerp.service.DocumentService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;

import org.apache.catalina.startup.Tomcat;

/** The stand-in host, started once for all test classes (in-memory database, free port, 1 s timer), and a browser session on it. */
class Host {
    /**
     * Set once by url; null means the host has not started yet. It is static, so every test class
     * in the JVM shares one running server.
     */
    private static Tomcat tomcat;

    /**
     * synchronized, so concurrent first calls start only one server. Port 0 lets the operating
     * system pick a free port, which is read back from the connector for every URL.
     */
    static synchronized String url(String path) throws Exception {
        if (tomcat == null) {
            System.setProperty("bps.port", "0");
            // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive while no connection is open,
            // so its data survives between requests.
            System.setProperty("bps.db.url", "jdbc:h2:mem:famerp;DB_CLOSE_DELAY=-1");
            System.setProperty("bps.timer.seconds", "1");
            tomcat = Launcher.start();
        }
        return "http://localhost:" + tomcat.getConnector().getLocalPort() + path;
    }

    /**
     * The context comes from the launched application. ModuleTest and RecognitionTest therefore
     * call url before their first bean lookup.
     */
    static <T> T bean(Class<T> type) {
        return ApplicationContextProvider.getApplicationContext().getBean(type);
    }

    static Document.Status status(long id) throws Exception {
        return bean(DocumentService.class).get(id).getStatus();
    }

    /**
     * JPQL max over document ids. The tests use it to find the document they just uploaded, which
     * works only while no other upload happens in between.
     */
    static long lastDocumentId() {
        return bean(EntityManager.class).createQuery("select max(d.id) from " + Document.class.getName() + " d", Long.class).getSingleResult();
    }

    /**
     * Polls every 100 ms, up to seconds*10 times, then evaluates the condition once more so the
     * assertion reports the final state. Example: 60 seconds allows at most 600 sleeps, about one
     * minute.
     */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean(), "condition not met within " + seconds + " s");
    }

    /**
     * Lookup failures, for example before the document can be read, count as "not yet". The 60 s
     * limit leaves the 1 s timer time for recognition.
     */
    static void waitForStatus(long id, Document.Status status) throws InterruptedException {
        waitFor(() -> {
            try {
                return status(id) == status;
            } catch (Exception e) {
                return false;
            }
        }, 60);
    }

    /** A white page with the text in large black letters, as PNG. */
    static byte[] png(String text) throws Exception {
        // A new TYPE_INT_RGB image starts black, so the white fill is needed before drawing. The
        // text is drawn at 72 pt from x 250 on baseline y 280 of a 1400 by 500 page.
        BufferedImage image = new BufferedImage(1400, 500, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 72));
        g.drawString(text, 250, 280);
        // The graphics context is released before encoding.
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A logged-in user's session: cookies, the CSRF token of its forms. */
    static class Session {
        /**
         * Each session has its own CookieManager, so the admin and user logins stay apart.
         */
        private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        /**
         * Latest token found by send; it stays null until a page with a _csrf field has been
         * fetched.
         */
        private String csrf;

        /**
         * The GET of /login supplies the token that the login POST needs. Users log in with their
         * name as the password, and success must redirect to /. The tests keep using the session
         * as that user after the closing GET of /logout.
         */
        Session(String user) throws Exception {
            get("/login");
            HttpResponse<String> login = post("/login", Map.of("username", user, "password", user));
            assertEquals("/", login.headers().firstValue("Location").orElse(null));
            get("/logout");
        }

        HttpResponse<String> get(String path) throws Exception {
            return send(HttpRequest.newBuilder(URI.create(url(path))).GET());
        }

        HttpResponse<String> post(String path, Map<String, String> form) throws Exception {
            // The fields are copied into a LinkedHashMap, so a Map.of argument is never modified
            // and the token goes last. Only values are URL-encoded. Example: "Verträge x" is sent
            // as Vertr%C3%A4ge+x.
            Map<String, String> fields = new LinkedHashMap<>(form);
            // A page with a token must have been fetched first; while csrf is still null,
            // URLEncoder.encode throws.
            fields.put("_csrf", csrf);
            String body = fields.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&"));
            return send(HttpRequest.newBuilder(URI.create(url(path))).header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(body)));
        }

        /** Posts the manual upload form with these scans (none: the file input left empty). */
        HttpResponse<String> upload(byte[]... scans) throws Exception {
            // nanoTime gives each body its own boundary, which is unlikely to appear in PNG bytes.
            String boundary = "----famerp" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The token is sent as its own form part, ahead of the file parts.
            body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"_csrf\"\r\n\r\n" + csrf + "\r\n").getBytes());
            // With no scans, one part is still written, with an empty filename and no content,
            // like a browser posting an empty file input. Example: two scans give the parts
            // scan0.png and scan1.png.
            for (int i = 0; i < Math.max(1, scans.length); i++) {
                String name = scans.length == 0 ? "" : "scan" + i + ".png";
                body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"scans\"; filename=\"" + name
                        + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes());
                body.writeBytes(scans.length == 0 ? new byte[0] : scans[i]);
                body.writeBytes("\r\n".getBytes());
            }
            // The closing boundary has the trailing "--" that ends the multipart body.
            body.writeBytes(("--" + boundary + "--\r\n").getBytes());
            return send(HttpRequest.newBuilder(URI.create(url("/famerp/document/upload_document")))
                    .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
        }

        /** Uploads these scans as a new document and answers its id. */
        long newDocument(byte[]... scans) throws Exception {
            // A successful upload answers with a 302, and the new id is then taken as the highest
            // document id.
            assertEquals(302, upload(scans).statusCode());
            return lastDocumentId();
        }

        /**
         * Uses the same cookies but returns raw bytes and skips token scraping, for binary files
         * such as PDFs and scans.
         */
        HttpResponse<byte[]> bytes(String path) throws Exception {
            return client.send(HttpRequest.newBuilder(URI.create(url(path))).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
        }

        /**
         * Every text response is searched for a hidden _csrf input. The pattern expects the name
         * attribute before the value attribute, and a page without one leaves the previous token
         * in place.
         */
        private HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
            HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
            Matcher token = Pattern.compile("name=\"_csrf\"[^>]*value=\"([^\"]+)\"").matcher(response.body());
            if (token.find())
                csrf = token.group(1);
            return response;
        }
    }
}
