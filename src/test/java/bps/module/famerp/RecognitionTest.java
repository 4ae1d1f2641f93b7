package bps.module.famerp;

import static bps.module.famerp.Host.png;
import static bps.module.famerp.Host.waitForStatus;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bps.module.famerp.model.Document;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

class RecognitionTest {

    /** Uploads the scans, waits until the timer's OCR made the document RECOGNIZED, and opens its PDF from the list's link. */
    private static PDDocument recognize(byte[]... scans) throws Exception {
        Host.Session admin = new Host.Session("admin");
        long id = admin.newDocument(scans);
        waitForStatus(id, Document.Status.RECOGNIZED);
        assertTrue(admin.get("/famerp/document/list").body().contains("/famerp/document/C" + id + ".pdf"));
        PDDocument pdf = PDDocument.load(admin.bytes("/famerp/document/C" + id + ".pdf").body());
        assertTrue(new PDFTextStripper().getText(pdf).replaceAll("\\s", "").contains("C" + id), "counter label");
        return pdf;
    }

    @Test
    void importedScansBecomeASearchablePdf() throws Exception {
        try (PDDocument pdf = recognize(png("Rechnung Hamburg"), png("Lieferschein Berlin"))) {
            assertEquals(2, pdf.getNumberOfPages());
            String text = new PDFTextStripper().getText(pdf);
            for (String word : new String[] { "Rechnung", "Hamburg", "Lieferschein", "Berlin" })
                assertTrue(text.contains(word), word + " in " + text);
        }
    }

    @Test
    void aScanThatIsNoImageYieldsNoPage() throws Exception {
        try (PDDocument pdf = recognize("no image".getBytes(), png("Hamburg"))) {
            assertEquals(1, pdf.getNumberOfPages());
        }
    }
}
