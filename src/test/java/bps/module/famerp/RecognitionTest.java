/*
 * Tests that the timer-driven recognition turns uploaded PNG scans into a PDF/A-1B file with a
 * text layer. Words drawn into the images must be extractable as text, each image scan must give
 * one page and a non-image scan none. The document's counter label C<id> must appear in the text.
 * One test also calls RecognitionService.generatePDF directly on scans that were never saved.
 */
package bps.module.famerp;

import static bps.module.famerp.Host.bean;
import static bps.module.famerp.Host.png;
import static bps.module.famerp.Host.waitForStatus;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.famerp.model.Document;
import bps.module.famerp.model.Scan;
import bps.module.famerp.service.RecognitionService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.preflight.PreflightDocument;
import org.apache.pdfbox.preflight.parser.PreflightParser;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class RecognitionTest {

    /** Uploads the scans, waits until the timer's OCR made the document RECOGNIZED, and opens its PDF from the list's link. */
    private static PDDocument recognize(byte[]... scans) throws Exception {
        Host.Session admin = new Host.Session("admin");
        long id = admin.newDocument(scans);
        waitForStatus(id, Document.Status.RECOGNIZED);
        assertTrue(admin.get("/famerp/document/list").body().contains("/famerp/document/C" + id + ".pdf"));
        // The preflight parser reads from a file, so the download goes to a temporary file that is
        // deleted when the JVM exits.
        File file = File.createTempFile("famerp", ".pdf");
        file.deleteOnExit();
        Files.write(file.toPath(), admin.bytes("/famerp/document/C" + id + ".pdf").body());
        PreflightParser parser = new PreflightParser(file);
        parser.parse();
        try (PreflightDocument preflight = parser.getPreflightDocument()) {
            preflight.validate();
            // Each error is turned into its code and details, so a failure lists every PDF/A
            // problem found rather than just a count.
            assertEquals(List.of(), preflight.getResult().getErrorsList().stream().map(e -> e.getErrorCode() + " " + e.getDetails()).collect(Collectors.toList()), "PDF/A-1B");
        }
        // Returned open; callers close it with try-with-resources.
        PDDocument pdf = PDDocument.load(file);
        // Whitespace is stripped, so the label still matches if the extracted text splits it with
        // spaces or line breaks.
        assertTrue(new PDFTextStripper().getText(pdf).replaceAll("\\s", "").contains("C" + id), "counter label");
        return pdf;
    }

    @Test
    void importedScansBecomeASearchablePdf() throws Exception {
        try (PDDocument pdf = recognize(png("Rechnung Hamburg"), png("Lieferschein Berlin"))) {
            // One page per image scan, and every drawn word must be found in the extracted text.
            assertEquals(2, pdf.getNumberOfPages());
            String text = new PDFTextStripper().getText(pdf);
            for (String word : new String[] { "Rechnung", "Hamburg", "Lieferschein", "Berlin" })
                assertTrue(text.contains(word), word + " in " + text);
        }
    }

    @Test
    void aScanThatIsNoImageYieldsNoPage() throws Exception {
        // The first scan holds text bytes, not an image, so it is skipped and only the second scan
        // yields a page.
        try (PDDocument pdf = recognize("no image".getBytes(), png("Hamburg"))) {
            assertEquals(1, pdf.getNumberOfPages());
        }
    }

    @Test
    void scansWithoutIdsAreEachRecognized() throws Exception {
        // Starts the host, so the RecognitionService bean is available.
        Host.url("/");
        // The document and its scans have no ids and are never persisted; only the content bytes
        // of each file are set.
        Document document = new Document();
        document.setScans(new ArrayList<>());
        for (String text : new String[] { "Hamburg", "Berlin" }) {
            BPSFileContent content = new BPSFileContent();
            content.setBytes(png(text));
            Scan scan = new Scan();
            scan.setFile(new BPSFile());
            scan.getFile().setContent(content);
            document.getScans().add(scan);
        }
        // assertTimeoutPreemptively runs the call in another thread and aborts it after 60 s, so a
        // hanging recognition fails the test instead of blocking the run.
        BPSFile file = assertTimeoutPreemptively(Duration.ofSeconds(60), () -> bean(RecognitionService.class).generatePDF(document));
        try (PDDocument pdf = PDDocument.load(file.getBytes())) {
            assertEquals(2, pdf.getNumberOfPages());
        }
    }
}
