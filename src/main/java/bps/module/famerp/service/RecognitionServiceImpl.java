/*
 * Turns a Document's scanned page images into a single searchable PDF/A-1B file. generatePDF
 * writes the PDF/A identification metadata and an sRGB output intent. It then runs one
 * ProcessScanThread per scan, at most five at a time. Each thread decodes its scan's bytes, stores
 * the image as the scan's background and stores the words Tesseract finds through the one-argument
 * recognizePage. Once every thread has been collected, each scan with a background becomes a page
 * holding a CCITT-encoded black-and-white copy of the image, invisible text over each word box
 * placed by addText, and a visible rotated label from addCounter.
 */
package bps.module.famerp.service;

import bps.core.application.ApplicationContextProvider;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.famerp.model.Document;
import bps.module.famerp.model.RecognizedWord;
import bps.module.famerp.model.Scan;

import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI1;
import net.sourceforge.tess4j.util.ImageIOHelper;

import org.apache.jempbox.xmp.XMPMetadata;
import org.apache.jempbox.xmp.pdfa.XMPSchemaPDFAId;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.encoding.Encoding;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.util.Matrix;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * This is a service to perform OCR recognition and generate searchable PDF file.
 */
@Service
public class RecognitionServiceImpl implements RecognitionService {

    /**
     * Shared with ProcessScanThread, which logs through this instance's logger when a scan fails.
     */
    Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Tesseract data directory, kept as instance state and shared by every thread that uses this
     * service. Each recognizePage call first tries to replace it with the servlet context's real
     * path, and keeps the current value if that lookup throws.
     */
    String datapath = "C:\\Projects\\BPS2\\modules\\DemoModule\\web\\WEB-INF\\lib";

    /**
     * Draws a visible label on page pageNum, counted from zero. The label is 25 units high and
     * filled black, in a content stream of its own. generatePDF passes the index of the page it
     * has just added and the text "C" followed by the document id.
     */
    private void addCounter(PDDocument doc, int pageNum, String text) throws Exception {
        PDPage page = doc.getPage(pageNum);

        // APPEND keeps the image and text layers already on the page. The final true compresses
        // this stream.
        PDPageContentStream contentStream = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true);

        try {
            contentStream.beginText();
            // PDF/A-1B needs the font of visible text embedded, so the label uses a TrueType font
            // that PDFBox ships and embeds as a subset.
            contentStream.setFont(PDType0Font.load(doc, PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")), 25);
            contentStream.setRenderingMode(RenderingMode.FILL);
            contentStream.setNonStrokingColor(Color.black);
            // Rotating by PI/2 about the point (150, half the box height) makes the label read
            // bottom to top near the left edge. For a page 3508 units high, the baseline starts at
            // x=150, y=1754.
            contentStream.setTextMatrix(Matrix.getRotateInstance(Math.PI / 2, 150, page.getBBox().getHeight() / 2));
            contentStream.showText(text);
            contentStream.endText();
            contentStream.saveGraphicsState();
        } finally {
            // Make sure that the content stream is closed:
            contentStream.close();
        }


    }

    /**
     * Adds positioned text to page.
     */
    private void addText(PDPageContentStream contentStream, String text, float ox, float oy, float w, float h, String fontName, int size) throws Exception {
        // Any exception is logged and swallowed, so one word that cannot be drawn does not stop
        // the words after it.
        try {
            PDFont f = PDType1Font.HELVETICA;
            // Encoding.contains is given the char's numeric value, so a character is kept only if
            // that value is a code the Helvetica encoding maps. Any other character becomes '?',
            // which keeps showText from failing on it. For example, 'A' (65) passes, while any
            // char above 255 can never be a code.
            Encoding e = ((PDType1Font) f).getEncoding();
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                if (e.contains(text.charAt(i)))
                    b.append(text.charAt(i));
                else
                    b.append("?");
            }
            text = b.toString();
            // An empty word becomes one space, which has a non-zero width, so the box can still be
            // scaled.
            if ("".equalsIgnoreCase(text))
                text = " ";
            // Glyph widths are in thousandths of the font size. A string 2000 units wide at size
            // 10 is 20 page units wide. The height of 'I' stands in for the text height, and abs
            // keeps it positive.
            float textW = f.getStringWidth(text) / 1000 * size;
            float textH = Math.abs(f.getHeight('I') / 1000 * size);
            Matrix m = Matrix.getTranslateInstance(ox, oy);

            // Skips zero or negative boxes, and text with no width or height, so the divisions
            // below never use zero. Because textW grows with size, the scale cancels size out. The
            // drawn string always spans exactly w by h, and a size of 0 skips the word.
            if (textH > 0.001 && textW > 0.001 && w > 0 && h > 0) {
                // Example: a box 120 wide and 30 high, with textW 60 and textH 15, gives scale
                // factors 2 and 2. (ox, oy) is the lower-left corner of the box in PDF
                // coordinates.
                m.scale(w / textW, h / textH);
                contentStream.beginText();
                contentStream.setTextMatrix(m);
                // NEITHER neither fills nor strokes the glyphs, so the text is invisible but still
                // selectable and searchable over the image.
                contentStream.setRenderingMode(RenderingMode.NEITHER);
                contentStream.setFont(f, size);
                contentStream.showText(text);
                contentStream.endText();
            }
        } catch (Exception e) {
            logger.error("", e);
        }
    }


    /**
     * Runs Tesseract over one image and returns each non-blank word with its bounding box and the
     * point size and font name that Tesseract reports. Coordinates are image pixels with the
     * origin at the top left. Each call creates and deletes its own engine handle, so the parallel
     * ProcessScanThreads never share one.
     */
    private List<RecognizedWord> recognizePage(BufferedImage image) throws Exception {
        List<RecognizedWord> result = new ArrayList<RecognizedWord>();
        ITessAPI.TessBaseAPI handle = null;

        try {
            long startTime = System.currentTimeMillis();

            // ImageIOHelper packs the pixels into a direct buffer. bytespl is the row length
            // rounded up to whole bytes. A 1-bit image 2481 pixels wide gives ceil(2481/8) = 311
            // bytes per line and bytespp 0. An 8-bit gray image 1000 wide gives 1000 and 1.
            ByteBuffer buf = ImageIOHelper.convertImageData(image);
            int bpp = image.getColorModel().getPixelSize();
            int bytespp = bpp / 8;
            int bytespl = (int) Math.ceil(image.getWidth() * bpp / 8.0);

            handle = TessAPI1.TessBaseAPICreate();
            startTime = System.currentTimeMillis() - startTime;

            // initialize data directory (usually path to tessdata directory)
            try {
                // The cast and the servlet context lookup fail when there is no web application
                // context. The empty catch then keeps the current datapath.
                datapath = ((AnnotationConfigWebApplicationContext) ApplicationContextProvider.getApplicationContext()).getServletContext().getRealPath("/WEB-INF/lib");
            } catch (Exception e) {

            }
            // Loads the "deu" traineddata from datapath for the legacy Tesseract engine.
            TessAPI1.TessBaseAPIInit2(handle, datapath, "deu", ITessAPI.TessOcrEngineMode.OEM_TESSERACT_ONLY);
            // Limits recognition to digits, Latin and German letters and the listed punctuation,
            // so Tesseract never outputs other characters.
            TessAPI1.TessBaseAPISetVariable(handle,
                    "tessedit_char_whitelist", "0123456789abcdefghijklmnopqrstuvw" +
                            "xyz\u00df\u00fc\u00e4\u00f6ABCDEFJHIGKLMNOPQRSTUVWXYZ\u00c4\u00dc\u00d6!@#$?" +
                            "%^&*()_[]{}/\\<>.,;");

            // PSM_AUTO finds blocks and lines by itself but does not detect orientation or script.
            TessAPI1.TessBaseAPISetPageSegMode(handle, ITessAPI.TessPageSegMode.PSM_AUTO);

            TessAPI1.TessBaseAPISetImage(handle, buf,
                    image.getWidth(), image.getHeight(), bytespp, bytespl);
            // Recognition must finish before an iterator is requested. The null monitor means no
            // progress reporting or cancellation.
            TessAPI1.TessBaseAPIRecognize(handle, null);

            ITessAPI.TessResultIterator ri = TessAPI1.TessBaseAPIGetIterator(handle);
            // The page iterator is taken from the result iterator and walks the same position.
            // Advancing pi in the loop condition therefore moves ri to the next word as well.
            ITessAPI.TessPageIterator pi = TessAPI1.TessResultIteratorGetPageIterator(ri);
            TessAPI1.TessPageIteratorBegin(pi);
            int recognizeLevel = ITessAPI.TessPageIteratorLevel.RIL_WORD;

                do {
                    // The native text is copied into a Java string before TessDeleteText frees it.
                    // A null pointer means this position has no word text and is skipped.
                    Pointer ptr = TessAPI1.TessResultIteratorGetUTF8Text(ri, recognizeLevel);
                    if (ptr != null) {
                        RecognizedWord rw = new RecognizedWord();
                        rw.setWord(ptr.getString(0, "UTF-8"));
                        TessAPI1.TessDeleteText(ptr);
                        if (!"".equals(rw.getWord().trim())) {
                            // One-int buffers receive the native out-parameters. Left and top are
                            // the upper-left pixel and right and bottom the lower-right, so bottom
                            // is greater than top.
                            IntBuffer leftB = IntBuffer.allocate(1);
                            IntBuffer topB = IntBuffer.allocate(1);
                            IntBuffer rightB = IntBuffer.allocate(1);
                            IntBuffer bottomB = IntBuffer.allocate(1);
                            TessAPI1.TessPageIteratorBoundingBox(pi, recognizeLevel, leftB, topB, rightB, bottomB);
                            rw.setLeft(leftB.get());
                            rw.setTop(topB.get());
                            rw.setRight(rightB.get());
                            rw.setBottom(bottomB.get());
                            IntBuffer boldB = IntBuffer.allocate(1);
                            IntBuffer italicB = IntBuffer.allocate(1);
                            IntBuffer underlinedB = IntBuffer.allocate(1);
                            IntBuffer monospaceB = IntBuffer.allocate(1);
                            IntBuffer serifB = IntBuffer.allocate(1);
                            IntBuffer smallcapsB = IntBuffer.allocate(1);
                            IntBuffer pointSizeB = IntBuffer.allocate(1);
                            IntBuffer fontIdB = IntBuffer.allocate(1);
                            // Only the point size and font name are kept. The style flags and font
                            // id are read but not stored.
                            String fontName = TessAPI1.TessResultIteratorWordFontAttributes(
                                    ri, boldB, italicB, underlinedB, monospaceB, serifB, smallcapsB, pointSizeB, fontIdB);
                            rw.setPointSize(pointSizeB.get());
                            rw.setFontName(fontName);
                            result.add(rw);
                        }

                    }
                } while (TessAPI1.TessPageIteratorNext(pi, recognizeLevel) == ITessAPI.TRUE);
                TessAPI1.TessResultIteratorDelete(ri);
        } catch (Exception e) {
            logger.error("Tess processing error", e);
            // Rethrown after logging. The handle is still deleted in finally, and
            // ProcessScanThread catches the exception.
            throw e;
        } finally {
            if (handle != null)
                // destruct
                TessAPI1.TessBaseAPIDelete(handle);
        }
        return result;
    }

    /**
     * Recognizes an image and adds invisible recognized text to the document page
     * that is already containing the image of the page.
     */
    private int recognizePage(BufferedImage image, PDDocument outDocument, PDPage outPage, int zoom) throws Exception {
        // Variant that draws straight into an existing page instead of returning words. Pixel
        // coordinates are divided by zoom to get page units. It returns the number of non-blank
        // words it drew.
        int numberOfRecognizedWords = 0;
        ITessAPI.TessBaseAPI handle = null;
        PDPageContentStream contentStream = null;
        try {
            long startTime = System.currentTimeMillis();

            ByteBuffer buf = ImageIOHelper.convertImageData(image);
            int bpp = image.getColorModel().getPixelSize();
            int bytespp = bpp / 8;
            int bytespl = (int) Math.ceil(image.getWidth() * bpp / 8.0);

            handle = TessAPI1.TessBaseAPICreate();
            startTime = System.currentTimeMillis() - startTime;
            // Logs, in whole seconds, the time spent converting the buffer and creating the
            // handle. Under one second shows as 0.
            logger.info("conversion to B&W took " + startTime / 1000 + " sec");


            // initialize data directory (usually path to tessdata directory)
            try {
                datapath = ((AnnotationConfigWebApplicationContext) ApplicationContextProvider.getApplicationContext()).getServletContext().getRealPath("/WEB-INF/lib");
            } catch (Exception e) {

            }
            TessAPI1.TessBaseAPIInit2(handle, datapath, "deu", ITessAPI.TessOcrEngineMode.OEM_TESSERACT_ONLY);
            TessAPI1.TessBaseAPISetVariable(handle,
                    "tessedit_char_whitelist", "0123456789abcdefghijklmnopqrstuvw" +
                            "xyz\u00df\u00fc\u00e4\u00f6ABCDEFJHIGKLMNOPQRSTUVWXYZ\u00c4\u00dc\u00d6!@#$?" +
                            "%^&*()_[]{}/\\<>.,;");

            TessAPI1.TessBaseAPISetPageSegMode(handle, ITessAPI.TessPageSegMode.PSM_AUTO);

            TessAPI1.TessBaseAPISetImage(handle, buf,
                    image.getWidth(), image.getHeight(), bytespp, bytespl);
            TessAPI1.TessBaseAPIRecognize(handle, null);

            ITessAPI.TessResultIterator ri = TessAPI1.TessBaseAPIGetIterator(handle);
            ITessAPI.TessPageIterator pi = TessAPI1.TessResultIteratorGetPageIterator(ri);
            TessAPI1.TessPageIteratorBegin(pi);
            // Opened only after recognition succeeded. The finally block closes it whenever it was
            // created, even if drawing a word throws.
            contentStream = new PDPageContentStream(outDocument, outPage,
                    PDPageContentStream.AppendMode.APPEND, false);
            int recognizeLevel = ITessAPI.TessPageIteratorLevel.RIL_WORD;

            do {
                Pointer ptr = TessAPI1.TessResultIteratorGetUTF8Text(ri, recognizeLevel);
                if (ptr != null) {
                    String word = ptr.getString(0, "UTF-8");
                    TessAPI1.TessDeleteText(ptr);
                    if (!"".equals(word.trim())) {
                        IntBuffer leftB = IntBuffer.allocate(1);
                        IntBuffer topB = IntBuffer.allocate(1);
                        IntBuffer rightB = IntBuffer.allocate(1);
                        IntBuffer bottomB = IntBuffer.allocate(1);
                        TessAPI1.TessPageIteratorBoundingBox(pi, recognizeLevel, leftB, topB, rightB, bottomB);
                        int left = leftB.get();
                        int top = topB.get();
                        int right = rightB.get();
                        int bottom = bottomB.get();
                        IntBuffer boldB = IntBuffer.allocate(1);
                        IntBuffer italicB = IntBuffer.allocate(1);
                        IntBuffer underlinedB = IntBuffer.allocate(1);
                        IntBuffer monospaceB = IntBuffer.allocate(1);
                        IntBuffer serifB = IntBuffer.allocate(1);
                        IntBuffer smallcapsB = IntBuffer.allocate(1);
                        IntBuffer pointSizeB = IntBuffer.allocate(1);
                        IntBuffer fontIdB = IntBuffer.allocate(1);
                        String fontName = TessAPI1.TessResultIteratorWordFontAttributes(
                                ri, boldB, italicB, underlinedB, monospaceB, serifB, smallcapsB, pointSizeB, fontIdB);
                        int pointSize = pointSizeB.get();
                        // Flips y to the PDF origin at the bottom. With zoom 2, bottom 1000 and a
                        // trim box 1754 high, y = 1754 - 500 = 1254. left / zoom is integer
                        // division, so a left of 301 becomes 150.
                        addText(contentStream, word, left / zoom,
                                (int) (outPage.getTrimBox().getHeight() - (float) bottom
                                        / zoom), (float) (right - left) / zoom,
                                (float) (bottom - top) / zoom, fontName, pointSize);
                        numberOfRecognizedWords++;
                    }

                }
            } while (TessAPI1.TessPageIteratorNext(pi, recognizeLevel) == ITessAPI.TRUE);
            TessAPI1.TessResultIteratorDelete(ri);
        } catch (Exception e) {
            logger.error("Tess processing error", e);
            throw e;
        } finally {
            if (contentStream != null) {
                contentStream.saveGraphicsState();
                contentStream.close();
            }
            if (handle != null)
                // destruct
                TessAPI1.TessBaseAPIDelete(handle);
        }
        return numberOfRecognizedWords;
    }

    /**
     * For each interior pixel of a one-byte-per-pixel, row-major image, sums its 3x3 neighbourhood
     * and divides by 255. In a pure 0/255 image this counts the white pixels among the nine, for
     * example 4 white neighbours gives 1020/255 = 4. The result is always 0 to 9, hence 10 bins.
     * Edge rows and columns are skipped, and images under 3x3 give an all-zero histogram.
     */
    private static int[] bwDensityHistogram(byte[] data, int w, int h) {

        int[] result = new int[10];
        for (int i = 1; i < h - 1; i++)
            for (int j = 1; j < w - 1; j++) {
                int dens = (data[(i - 1) * w + j - 1] & 0xff) + (data[(i - 1) * w + j] & 0xff) + (data[(i - 1) * w + j + 1] & 0xff) +
                        (data[i * w + j - 1] & 0xff) + (data[i * w + j] & 0xff) + (data[i * w + j + 1] & 0xff) +
                        (data[(i + 1) * w + j - 1] & 0xff) + (data[(i + 1) * w + j] & 0xff) + (data[(i + 1) * w + j + 1] & 0xff);
                dens = dens / 255;
                result[dens]++;
            }
        return result;
    }

    /**
     * Same walk as bwDensityHistogram, but each bin is the 3x3 mean brightness (sum / 9, 0 to
     * 255). For example, nine pixels of 100 fall into bin 100.
     */
    private static int[] densityHistogram(byte[] data, int w, int h) {

        int[] result = new int[256];
        for (int i = 1; i < h - 1; i++)
            for (int j = 1; j < w - 1; j++) {
                int dens = (data[(i - 1) * w + j - 1] & 0xff) + (data[(i - 1) * w + j] & 0xff) + (data[(i - 1) * w + j + 1] & 0xff) +
                        (data[i * w + j - 1] & 0xff) + (data[i * w + j] & 0xff) + (data[i * w + j + 1] & 0xff) +
                        (data[(i + 1) * w + j - 1] & 0xff) + (data[(i + 1) * w + j] & 0xff) + (data[(i + 1) * w + j + 1] & 0xff);
                dens = dens / 9;
                result[dens]++;
            }

        return result;
    }


    /**
     * Thresholds a single-component image in place using a border derived from its
     * brightness histogram, then returns either a B&W copy of the same size or a
     * grayscale copy shrunk by a factor of 2.
     */
    public static BufferedImage shrink(BufferedImage img, int numberOfRecognizedWords) {
        // Stays true unless a mostly white page had few recognized words. In that case the result
        // is a halved grayscale image instead of a full-size bilevel one.
        boolean bw = true;
        if (img.getColorModel().getColorSpace().getNumComponents() == 1) {// threshold only single-component images
            // This is the image's own backing array, so the threshold below changes img itself.
            // The image must be byte-backed, or the cast throws.
            byte[] buf = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
            long[] his = new long[256];
            for (int i = 0; i < buf.length; i++)
                his[buf[i] & 0xff]++;
            int border = -1;
            long blackColors = 0;
            long grayColors = 0;
            long whiteColors = 0;
            for (int i = 0; i < his.length; i++)
                if (i < 10)
                    blackColors += his[i];
                else if (i < 240)
                    grayColors += his[i];
                else
                    whiteColors += his[i];
            // Whole percentages, truncated, so the three classes can add up to less than 100.
            // Example: 1000 pixels with 850 at 240 or above gives white 85.
            blackColors = (blackColors * 100) / buf.length;
            grayColors = (grayColors * 100) / buf.length;
            whiteColors = (whiteColors * 100) / buf.length;
            System.out.println("b = " + blackColors + " g = " + grayColors + " w = " + whiteColors + " norw = " + numberOfRecognizedWords);
            // Choosing the border: white over 80 gives 200. White over 50 gives 90 when gray is
            // over 30, else 130. Otherwise gray over 70 gives 150, else 127. With white 85 and 20
            // words, the border is 200 and bw becomes false.
            if (whiteColors > 80) {
                if (numberOfRecognizedWords < 30)
                    bw = false;
                border = 200;
            } else if (whiteColors > 50)
                if (grayColors > 30)
                    border = 90;
                else
                    border = 130;
            else if (grayColors > 70)
                border = 150;
            else
                border = 127;

            // Pixels brighter than border become 255. The rest become 0 in bw mode and keep their
            // gray value otherwise.
            for (int i = 0; i < buf.length; i++)
                buf[i] = (buf[i] & 0xff) > border ? (byte) 255 : bw ? (byte) 0 : buf[i];
        }

        BufferedImage dst = null;
        // Images with more than one component skip thresholding, so bw stays true and they get a
        // bilevel copy of the same size.
        if (bw)
            dst = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        else
            dst = new BufferedImage(img.getWidth() / 2, img.getHeight() / 2, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = dst.createGraphics();

        g.drawImage(img, 0, 0, dst.getWidth(), dst.getHeight(), null);
        g.dispose();
        return dst;
    }

    /**
     * Converts a color or grayscale image to a grayscale image having smaller size (factor 2).
     */
    public static BufferedImage getShrinkedGrayscale(BufferedImage img) {
        // Width and height are halved with truncation. An image 1 pixel wide or high gives a zero
        // size, which the BufferedImage constructor rejects.
        BufferedImage dst = new BufferedImage(img.getWidth() / 2, img.getHeight() / 2, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = dst.createGraphics();
        g.drawImage(img, 0, 0, dst.getWidth(), dst.getHeight(), null);
        g.dispose();
        return dst;
    }

    /**
     * Drawing into TYPE_BYTE_BINARY lets Java2D map each pixel to the nearer of the two palette
     * colours. The result is the 1-bit image that CCITTFactory needs.
     */
    public static BufferedImage getBW(BufferedImage img) {
        BufferedImage dst = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = dst.createGraphics();
        g.drawImage(img, 0, 0, dst.getWidth(), dst.getHeight(), null);
        g.dispose();
        return dst;
    }

    /**
     * Reads and recognizes one scan on its own thread. Its results reach generatePDF only through
     * the Scan object's background and words.
     */
    public static class ProcessScanThread extends Thread {
        private Scan scan;
        /**
         * Set at construction, not at start(). generatePDF measures the 20-minute limit from this
         * value.
         */
        private long startTime;
        private RecognitionServiceImpl recognitionService;

        public Long getScanId() {
            return scan.getId();
        }

        public ProcessScanThread(Scan scan, RecognitionServiceImpl recognitionService) {
            this.scan = scan;
            this.recognitionService = recognitionService;
            startTime = System.currentTimeMillis();
        }

        public long getStartTime() {
            return startTime;
        }

        @Override
        public void run() {
            try {
                // ImageIO.read returns null for bytes it cannot decode. The scan then gets an
                // empty word list and no background, and generatePDF leaves it out of the PDF.
                InputStream in = new ByteArrayInputStream(scan.getFile().getContent().getBytes());
                BufferedImage bimg = ImageIO.read(in);
                in.close();
                if (bimg == null)
                    scan.setWords(new ArrayList<RecognizedWord>());
                else {
                    // The background is set before recognition. If recognizePage throws, the scan
                    // still gets a page, without a text layer, because words stay as they were.
                    scan.setBackground(bimg);
                    scan.setWords(recognitionService.recognizePage(bimg));
                }
            } catch (Exception e) {
                recognitionService.logger.error("Cannot recognize scan " + getScanId(), e);
            }
        }
    }

    /**
     * Builds the whole PDF in memory. Page order follows document.getScans(). Pages appear only
     * for scans whose image was decoded.
     */
    @Override
    public BPSFile generatePDF(Document document) throws Exception {
        // Create a new empty document
        PDDocument pdf = new PDDocument();
        PDDocumentCatalog cat = pdf.getDocumentCatalog();
        PDMetadata metadata = new PDMetadata(pdf);
        cat.setMetadata(metadata);

        XMPMetadata xmp = new XMPMetadata();
        XMPSchemaPDFAId pdfaid = new XMPSchemaPDFAId(xmp);
        xmp.addSchema(pdfaid);
        // Part 1 with conformance B is the pdfaid entry that marks the file as PDF/A-1b.
        pdfaid.setConformance("B");
        pdfaid.setPart(1);
        pdfaid.setAbout("");

        metadata.importXMPMetadata(xmp.asByteArray());


        InputStream colorProfile = this.getClass().getResourceAsStream("/pdfa/sRGB.icc");

        // The profile bytes are read in the constructor, so the stream can be closed right after.
        // The output intent gives PDF/A its reference colour space for device colours.
        PDOutputIntent oi = new PDOutputIntent(pdf, colorProfile);
        colorProfile.close();
        oi.setInfo("sRGB IEC61966-2.1");
        oi.setOutputCondition("sRGB IEC61966-2.1");
        oi.setOutputConditionIdentifier("sRGB IEC61966-2.1");
        oi.setRegistryName("http://www.color.org");
        cat.addOutputIntent(oi);

        long startTime = System.currentTimeMillis();
        logger.info("processing " + document.getScans().size() + " scans");
        logger.info("parallel recognition starts ");

        List<ProcessScanThread> threads = new ArrayList<ProcessScanThread>();
        Set<Scan> processingScans = new HashSet<Scan>();
        int numberOfRecognizedScans = 0;
        int totalNumberOfScans = document.getScans().size();

        // Polls every 100 ms. The loop ends when one thread per scan has been collected. Started
        // scans are tracked by the Scan object itself, so scans without an id or with the same id
        // are each started once.
        while (numberOfRecognizedScans < totalNumberOfScans) {

            // Collect finished threads; threads running longer than 20 minutes are interrupted
            for (int i = threads.size() - 1; i >= 0; i--) {
                // Walking backwards lets remove(i) drop an entry without shifting the ones not yet
                // visited.
                ProcessScanThread pct = threads.get(i);
                // A thread counts as finished once it is dead or older than 1000*60*20 = 1,200,000
                // ms. It is counted and dropped from the list whether or not the interrupt stops
                // it.
                if (!pct.isAlive() || System.currentTimeMillis() - pct.getStartTime() > 1000 * 60 * 20) {
                    numberOfRecognizedScans++;
                    System.out.println("scan " + pct.getScanId() + " processed alive=" + pct.isAlive());
                    logger.info("scan " + pct.getScanId() + " processed alive=" + pct.isAlive());
                    threads.remove(i);
                    if (pct.isAlive())
                        try {
                            pct.interrupt();
                        } catch (Exception e) {

                        }
                }
            }

            // Start new threads, at most 5 at a time
            for (Scan s : document.getScans()) {
                // The size check sits inside the loop, so one pass starts scans until five are
                // running. Example: with 7 scans, the first pass starts 5 and later passes start
                // the other 2 as slots free. The loop ends when the count reaches 7. With no
                // scans, the while loop never runs.
                if (!processingScans.contains(s) && threads.size() < 5
                        ) {
                    ProcessScanThread pst = new ProcessScanThread(s, this);
                    pst.start();
                    processingScans.add(s);
                    threads.add(pst);
                }
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {

            }
        }
        System.out.println("all scans of document " + document.getId() + " processed");
        logger.info("all scans of document " + document.getId() + " processed");


        for (Scan s : document.getScans()) {
            try {
                if (s.getBackground() == null) {
                    System.out.println("bimg = null with " + s.getFile().getContent().getBytes().length);
                    continue;
                }
                // Create a new blank page and add it to the document
                PDPage page = new PDPage(new PDRectangle(s.getBackground().getWidth(), s.getBackground().getHeight()));
                pdf.addPage(page);
                System.out.println("fn=" + s.getFile().getName());
                BufferedImage background = s.getBackground();
                PDImageXObject pdImageXObject = null;
                // A pixel size above 1 means the image is not yet bilevel. It is converted first,
                // because CCITT encoding only takes 1-bit images.
                if (background.getColorModel().getPixelSize() > 1)
                    pdImageXObject = CCITTFactory.createFromImage(pdf, getBW(background));
                else
                    pdImageXObject = CCITTFactory.createFromImage(pdf, background);

                // Create a new content stream for drawing the image into the page.
                // This is needed in order to draw an image into a page.
                PDPageContentStream contentStream = new PDPageContentStream(pdf, page, PDPageContentStream.AppendMode.APPEND, false);

                // Finally draw the image.
                contentStream.drawImage(pdImageXObject, 0, 0, s.getBackground().getWidth(), s.getBackground().getHeight());

                // Make sure that the content stream is closed:
                contentStream.close();

                logger.info("recognizePage");
                System.out.println("recognizePage");


                // A second append stream, written after the image stream, so the invisible text
                // layer follows the image in the page content.
                contentStream = new PDPageContentStream(pdf, page, PDPageContentStream.AppendMode.APPEND, false);
                try {
                    if (s.getWords() != null)
                        for (RecognizedWord rw : s.getWords())
                            addText(contentStream, rw.getWord(), rw.getLeft(), (int) (page.getTrimBox().getHeight() - rw.getBottom()),
                                    rw.getRight() - rw.getLeft(), rw.getBottom() - rw.getTop(), rw.getFontName(), rw.getPointSize());
                    System.out.println("adding counter " + document.getId());
                    logger.info("adding counter " + document.getId());
                    // The last page index is the page just added for this scan, so every page gets
                    // its own label.
                    addCounter(pdf, pdf.getNumberOfPages() - 1, "C" + document.getId());
                    contentStream.saveGraphicsState();
                } finally {
                    // Make sure that the content stream is closed:
                    contentStream.close();
                }
                System.out.println("adding counter added");
            } catch (Exception e) {
                logger.error("", e);
                e.printStackTrace();
            }
        }
        // Save the results and ensure that the document is properly closed:
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Saved to memory and wrapped as a BPSFile named "C" plus the document id plus ".pdf". Its
        // size is the byte length of the saved PDF.
        pdf.save(baos);
        pdf.close();
        logger.info("saving pdf");
        BPSFile file = new BPSFile();
        BPSFileContent content = new BPSFileContent();
        content.setBytes(baos.toByteArray());
        file.setContent(content);
        file.setName("C" + document.getId() + ".pdf");
        file.setMimeType("application/pdf");
        file.setSize(content.getBytes().length);
        // Elapsed time in whole seconds, counted from the start of recognition, not from metadata
        // setup.
        String processTime = "document " + document.getId() + " processed in " + (System.currentTimeMillis() - startTime) / 1000 + " sec";
        System.out.println(processTime);
        logger.info(processTime);
        return file;
    }


    /**
     * Builds a Scan from a file on disk with a random id. If the file cannot be opened, the
     * exception is swallowed and the content bytes are never set.
     */
    public static Scan createScan(String fileName) {
        BPSFile f = new BPSFile();
        BPSFileContent c = new BPSFileContent();
        Scan s = new Scan();
        f.setContent(c);
        f.setName(fileName);
        s.setFile(f);
        // The random id lies in 0..99999 and can collide; generatePDF does not rely on unique ids.
        s.setId((long) (Math.random() * 100000));
        try {
            FileInputStream fis = new FileInputStream(fileName);
            // The array is sized from the file length, cast to int, and filled by a single read
            // call.
            c.setBytes(new byte[(int) new File(fileName).length()]);
            fis.read(c.getBytes());
            fis.close();
        } catch (Exception e) {

        }
        return s;
    }


    /**
     * Manual run: builds a document of two file scans, generates the PDF, writes it to disk and
     * prints the elapsed milliseconds.
     */
    public static void main(String[] args) throws Exception {
        String path = "C:\\Projects\\BPS2\\modules\\DemoModule\\web\\WEB-INF\\native";
        // Adds the directory to JNA's search path for each named native library, before the first
        // TessAPI1 call loads them.
        NativeLibrary.addSearchPath("libtesseract305", path);
        NativeLibrary.addSearchPath("liblept174", path);
        NativeLibrary.addSearchPath("gsdll64", path);

        Document document = new Document();
        document.setScans(new ArrayList<>());
        long start = System.currentTimeMillis();

        document.getScans().add(createScan("C:\\Projects\\BPS2\\modules\\DemoModule\\scans\\test\\1.jpg"));
        document.getScans().add(createScan("C:\\Projects\\BPS2\\modules\\DemoModule\\scans\\test\\2.jpg"));

        RecognitionService rs = new RecognitionServiceImpl();
        BPSFile f = rs.generatePDF(document);
        FileOutputStream fos = new FileOutputStream("C:\\Projects\\BPS2\\modules\\DemoModule\\scans\\out3.pdf");
        fos.write(f.getBytes());
        fos.close();
        System.out.print(System.currentTimeMillis() - start);
    }


}
