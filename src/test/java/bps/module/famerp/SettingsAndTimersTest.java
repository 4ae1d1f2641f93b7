/*
 * Drives the running host over HTTP, as the admin and user accounts, to check the FAM ERP settings
 * page and two timer-driven jobs: uploading archived documents to an SFTP server and deleting
 * documents older than the kept days. Requests go through Host.Session. bean() reaches Spring
 * beans to read settings, back-date documents or start a job at once. waitForStatus and waitFor
 * poll until background work reaches the expected state. Settings are stored in the host and
 * shared between tests, so the first two tests blank them again when they end.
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
import static org.junit.jupiter.api.Assertions.assertTrue;

import bps.core.repository.CommonRepository;
import bps.module.famerp.component.ScanRemoveTimer;
import bps.module.famerp.model.Document;
import bps.module.famerp.model.Settings;
import bps.module.famerp.service.SFTPService;
import bps.module.famerp.service.SettingsService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

class SettingsAndTimersTest {

    /** Saves the settings page; "remove" ticks the remove-old-documents box. */
    private static void save(Host.Session admin, String url, String password, String remove, String keepDays) throws Exception {
        // Map.of is immutable, so it is copied into a LinkedHashMap to allow the optional put
        // below. The _removeOldScans entry is Spring's checkbox marker: when removeOldScans is
        // absent, as with remove null, the box binds as unticked, that is false.
        Map<String, String> form = new LinkedHashMap<>(Map.of("ftpURL", url, "ftpLogin", "famerp", "ftpPassword", password, "ftpFolder", "in",
                "scanEmergencyNotificationEmail", "scans@example.org", "_removeOldScans", "on", "scanKeepDays", keepDays, "save", ""));
        if (remove != null)
            form.put("removeOldScans", remove);
        admin.get("/famerp/settings");
        assertEquals(302, admin.post("/famerp/settings", form).statusCode());
    }

    private static long agedDocument(Host.Session admin) throws Exception {
        long id = admin.newDocument();
        waitForStatus(id, Document.Status.RECOGNIZED);
        // Back-dates the creation date by three days (3 × 86,400,000 ms) inside a transaction. The
        // entity found there is managed, so the changed date is written on commit without an
        // explicit save.
        new TransactionTemplate(bean(PlatformTransactionManager.class)).executeWithoutResult(
                t -> bean(EntityManager.class).find(Document.class, id).setCreationDate(new Date(System.currentTimeMillis() - 3 * 86400000L)));
        return id;
    }

    @Test
    void settingsAreSavedAndABlankPasswordKeepsTheStoredOne() throws Exception {
        Host.Session admin = new Host.Session("admin");
        save(admin, "sftp.example.org", "secret", null, "30");
        // The blank password here must not overwrite the stored one: the check below still expects
        // secret, while the URL, removal flag and kept days take the new values.
        save(admin, "sftp2.example.org", "", "true", "7");
        Settings settings = bean(SettingsService.class).getSettings();
        assertEquals(List.of("sftp2.example.org", "famerp", "secret", "in", "scans@example.org"), List.of(settings.getFtpURL(),
                settings.getFtpLogin(), settings.getFtpPassword(), settings.getFtpFolder(), settings.getScanEmergencyNotificationEmail()));
        assertEquals(Boolean.TRUE, settings.getRemoveOldScans());
        assertEquals(7L, settings.getScanKeepDays());
        String page = admin.get("/famerp/settings").body();
        // The page may show the saved URL but must never echo the password.
        assertTrue(page.contains("value=\"sftp2.example.org\"") && !page.contains("secret"));
        // The user account lacks the admin right, so the settings page is forbidden to it.
        assertEquals(403, new Host.Session("user").get("/famerp/settings").statusCode());
        // Blanks the FTP URL and switches removal off again, so later tests start without an
        // upload target.
        save(admin, "", "", null, "");
    }

    @Test
    void archivedDocumentsAreUploadedToTheSftpServer(@TempDir Path root) throws Exception {
        // The folder matches the ftpFolder value that save always posts, so uploads land here.
        Files.createDirectory(root.resolve("in"));
        SshServer server = SshServer.setUpDefaultServer();
        // The saved URL is plain localhost with no port, so the server takes the standard SSH port
        // 22.
        server.setPort(22);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Accepts only the login that save always sends, together with the password saved below;
        // the later save with wrong is refused here.
        server.setPasswordAuthenticator((user, password, session) -> "famerp".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // Maps the SFTP root onto the temporary directory, so for a document with id 5 the remote
        // path in/C5.pdf becomes root/in/C5.pdf.
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();
        Host.Session admin = new Host.Session("admin");
        try {
            long id = admin.newDocument(png("Hamburg"));
            waitForStatus(id, Document.Status.RECOGNIZED);
            // Settings are saved after recognition and before archiving, so the upload has a
            // target once the document is archived.
            save(admin, "localhost", "secret", null, "");
            admin.get("/famerp/document/to_archive/" + id);
            waitForStatus(id, Document.Status.UPLOADED);
            // The uploaded PDF must equal, byte for byte, what the host serves for the same
            // document; both are named C plus the id.
            assertArrayEquals(admin.bytes("/famerp/document/C" + id + ".pdf").body(), Files.readAllBytes(root.resolve("in/C" + id + ".pdf")));
            assertTrue(Files.readString(root.resolve("in/C" + id + ".xml")).contains("<field id=\"Counter\" type=\"String\">C" + id + "</field>"));

            save(admin, "localhost", "wrong", null, "");
            long refused = admin.newDocument();
            waitForStatus(refused, Document.Status.RECOGNIZED);
            admin.get("/famerp/document/to_archive/" + refused);
            // Runs the upload job at once instead of waiting for the timer. With the refused login
            // the document stays ARCHIVED and nothing is written.
            bean(SFTPService.class).process();
            assertEquals(Document.Status.ARCHIVED, status(refused));
            assertFalse(Files.exists(root.resolve("in/C" + refused + ".pdf")));
        } finally {
            // Runs even when an assertion fails, so blank settings are restored and the server is
            // stopped before other tests run.
            save(admin, "", "", null, "");
            server.stop(true);
        }
    }

    @Test
    void oldDocumentsAreRemovedOnlyWhenSwitchedOn() throws Exception {
        Host.Session admin = new Host.Session("admin");
        CommonRepository repository = bean(CommonRepository.class);
        // Three days old, so it is past a one-day keep period; the recent document made next is
        // not.
        long old = agedDocument(admin);
        long recent = admin.newDocument(png("Neu"));
        save(admin, "", "", "true", "1");
        // Relies on the platform timer to run the removal; waitFor polls until the old document is
        // gone or the limit of 30 runs out.
        Host.waitFor(() -> repository.get(Document.class, old) == null, 30);
        assertNotNull(repository.get(Document.class, recent));

        // Leaving remove null unticks the box through the checkbox marker, which switches removal
        // off.
        save(admin, "", "", null, "1");
        long kept = agedDocument(admin);
        // Calls onTimer directly, skipping the isTime check, so the removal job runs now. With
        // removal off, the aged document must survive.
        bean(ScanRemoveTimer.class).onTimer(System.currentTimeMillis());
        assertNotNull(repository.get(Document.class, kept));
    }
}
