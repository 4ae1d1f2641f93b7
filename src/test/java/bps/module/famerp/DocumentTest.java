/*
 * End-to-end tests for the document pages, sent over HTTP to the embedded host through logged-in
 * admin and user sessions. They upload scans and wait for the background timer to move a document
 * to the next status. They then check the rendered pages, the served files and the stored
 * entities. All tests share one database, so each one creates its own documents and finds them by
 * id in page links rather than by counts.
 */
package bps.module.famerp;

import static bps.module.famerp.Host.bean;
import static bps.module.famerp.Host.png;
import static bps.module.famerp.Host.status;
import static bps.module.famerp.Host.waitForStatus;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bps.core.repository.CommonRepository;
import bps.module.famerp.model.Document;
import bps.module.famerp.model.Scan;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DocumentTest {
    private static final String BASE = "/famerp/document/";

    /**
     * Asks the repository for the document together with the path scans.file.content. The tests
     * then read scan positions, file bytes and file guids from the result.
     */
    private static Document withScans(long id) {
        return bean(CommonRepository.class).getStateful(Document.class, id, new String[] { "scans.file.content" });
    }

    @Test
    void uploadStoresOneDocumentWithItsScansInOrder() throws Exception {
        Host.Session admin = new Host.Session("admin");
        // The upload page must offer a file input named scans, which matches the scans list of
        // UploadForm.
        assertTrue(admin.get(BASE + "manual_upload").body().contains("name=\"scans\""));
        byte[] first = png("Erste");
        byte[] second = png("Zweite");
        long id = admin.newDocument(first, second);

        // A fresh upload starts as IMPORTED, before the timer has recognized it.
        assertEquals(Document.Status.IMPORTED, status(id));
        List<Scan> scans = withScans(id).getScans();
        // Pages are numbered from 0 in upload order, and the second stored file keeps the exact
        // bytes of the second upload.
        assertEquals(List.of(0, 1), scans.stream().map(Scan::getPos).collect(Collectors.toList()));
        assertArrayEquals(second, scans.get(1).getFile().getBytes());
        // The /scan endpoint serves the first page. Only the media type before any ';' parameter
        // is compared, so a charset suffix would not fail the check.
        HttpResponse<byte[]> scan = admin.bytes(BASE + id + "/scan");
        assertEquals("image/png", scan.headers().firstValue("Content-Type").get().split(";")[0]);
        assertArrayEquals(first, scan.body());
    }

    @Test
    void listFiltersByStatusUntilReset() throws Exception {
        Host.Session admin = new Host.Session("admin");
        long archived = admin.newDocument();
        long recognized = admin.newDocument();
        // Both documents must reach RECOGNIZED first, because archiving is tested on a recognized
        // document.
        waitForStatus(archived, Document.Status.RECOGNIZED);
        waitForStatus(recognized, Document.Status.RECOGNIZED);
        admin.get(BASE + "to_archive/" + archived);

        // The closing quote in "delete/<id>\"" stops a shorter id from matching inside a longer
        // one. Example: delete/12 alone would also be found inside delete/123.
        for (String list : List.of(admin.get(BASE + "list?status=ARCHIVED").body(), admin.get(BASE + "list").body())) {
            assertTrue(list.contains("delete/" + archived + "\""));
            assertFalse(list.contains("delete/" + recognized + "\""));
        }
        assertEquals(302, admin.get(BASE + "list?reset").statusCode());
        String all = admin.get(BASE + "list").body();
        // With no filter the list is newest first, and the recognized document was created after
        // the archived one, so its link must come earlier.
        assertTrue(all.indexOf("delete/" + recognized + "\"") < all.indexOf("delete/" + archived + "\""), "newest first");
        // A recognized document's PDF is linked as C<id>.pdf.
        assertTrue(admin.get(BASE + "list?status=RECOGNIZED").body().contains("C" + recognized + ".pdf"));
    }

    @Test
    void archivedDocumentIsShownInTheArchive() throws Exception {
        Host.Session admin = new Host.Session("admin");
        long id = admin.newDocument(png("Archiv"));
        waitForStatus(id, Document.Status.RECOGNIZED);
        assertTrue(admin.get(BASE + "to_archive/" + id).headers().firstValue("Location").get().endsWith(BASE + "archive/list"));
        assertEquals(Document.Status.ARCHIVED, status(id));

        Host.Session user = new Host.Session("user");
        assertTrue(user.get(BASE + "archive/list").body().contains(BASE + "archive/" + id + "\""));
        assertTrue(user.get(BASE + "archive/" + id).body().contains(BASE + "C" + id + ".pdf"));
        // Only the first five bytes are decoded, which is enough for the %PDF signature.
        assertTrue(new String(user.bytes(BASE + "C" + id + ".pdf").body(), 0, 5).startsWith("%PDF"));
    }

    @Test
    void deleteRemovesTheDocumentAndItsScans() throws Exception {
        Host.Session admin = new Host.Session("admin");
        long id = admin.newDocument(png("Weg"));
        waitForStatus(id, Document.Status.RECOGNIZED);
        String scan = withScans(id).getScans().get(0).getFile().getGuid();
        assertEquals(200, admin.bytes("/files/" + scan).statusCode());

        // The refused attempt by the user must leave the document in place.
        assertEquals(403, new Host.Session("user").get(BASE + "delete/" + id).statusCode());
        assertNotNull(bean(CommonRepository.class).get(Document.class, id));
        assertEquals(302, admin.get(BASE + "delete/" + id).statusCode());
        assertNull(bean(CommonRepository.class).get(Document.class, id));
        assertEquals(404, admin.bytes("/files/" + scan).statusCode());
        assertFalse(admin.get(BASE + "list").body().contains("delete/" + id + "\""));
    }

    @Test
    void errorPaths() throws Exception {
        HttpResponse<String> unknown = new Host.Session("admin").get(BASE + "archive/999999");
        assertEquals(400, unknown.statusCode());
        assertEquals("The document was not found.", unknown.body());

        Host.Session user = new Host.Session("user");
        long before = Host.lastDocumentId();
        assertEquals(403, user.upload(png("Nein")).statusCode());
        assertEquals(before, Host.lastDocumentId());
    }
}
