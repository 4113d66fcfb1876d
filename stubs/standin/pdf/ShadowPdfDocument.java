package standin.pdf;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * STAND-IN for the platform's native PDF writer (Skia's PDF backend behind
 * {@link PdfDocument}), which the host, Robolectric, lacks: there PdfDocument's native calls do
 * nothing and return 0, and PdfDocument takes a native handle of 0 for a closed document, so its
 * first startPage throws "document is closed!". A Robolectric shadow, registered for the host in
 * robolectric.properties: the document is open until closed, each page gets a canvas over a
 * bitmap of the page's size that keeps the texts drawn on it (so it works in both of
 * Robolectric's graphics modes), and writeTo writes a PDF file with one page per finished page and
 * each drawn text at its place and size. The text is
 * written as UTF-16 in a standard font (the stand-in has no font for Persian), so a viewer shows
 * its Persian letters as boxes. The app's code (PdfDocument, its pages and canvas) runs unchanged.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject private PdfDocument document;
    private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
    private final List<PageCanvas> canvases = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeClose(long document) {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        PageCanvas canvas = new PageCanvas(Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(),
                Bitmap.Config.ARGB_8888));
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                from(Canvas.class, canvas), from(PdfDocument.PageInfo.class, pageInfo));
        ReflectionHelpers.setField(document, "mCurrentPage", page);
        pageInfos.add(pageInfo);
        canvases.add(canvas);
        return page;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        int pages = this.document.getPages().size();
        List<byte[]> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(3 + 2 * i).append(" 0 R ");
        objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(ascii("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>"));
        for (int i = 0; i < pages; i++) {
            PdfDocument.PageInfo info = pageInfos.get(i);
            objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth() + " "
                    + info.getPageHeight() + "] /Resources << /Font << /F1 << /Type /Font /Subtype /Type1"
                    + " /BaseFont /Helvetica >> >> >> /Contents " + (4 + 2 * i) + " 0 R >>"));
            byte[] content = ascii(pageText(canvases.get(i), info.getPageHeight()));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(ascii("<< /Length " + content.length + " >>\nstream\n"));
            stream.write(content);
            stream.write(ascii("\nendstream"));
            objects.add(stream.toByteArray());
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write(ascii("%PDF-1.4\n"));
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.size());
            pdf.write(ascii((i + 1) + " 0 obj\n"));
            pdf.write(objects.get(i));
            pdf.write(ascii("\nendobj\n"));
        }
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) tail.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        pdf.write(ascii(tail.toString()));
        out.write(pdf.toByteArray());
    }

    /** The page's drawn texts as PDF text operators; right- and centre-aligned text is placed by an estimate. */
    private static String pageText(PageCanvas canvas, int pageHeight) {
        StringBuilder ops = new StringBuilder();
        for (DrawnText text : canvas.texts) {
            float size = text.paint.getTextSize();
            float width = size * 0.5f * text.text.length();
            float x = text.paint.getTextAlign() == Paint.Align.RIGHT ? text.x - width
                    : text.paint.getTextAlign() == Paint.Align.CENTER ? text.x - width / 2 : text.x;
            StringBuilder hex = new StringBuilder();
            for (byte b : text.text.getBytes(StandardCharsets.UTF_16BE)) hex.append(String.format("%02X", b & 0xFF));
            ops.append(String.format(Locale.US, "BT /F1 %.1f Tf %.1f %.1f Td <%s> Tj ET\n",
                    size, Math.max(0f, x), pageHeight - text.y, hex));
        }
        return ops.toString();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** A drawn text with its place and a copy of its paint. */
    private static final class DrawnText {
        final String text;
        final float x, y;
        final Paint paint;

        DrawnText(String text, float x, float y, Paint paint) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.paint = new Paint(paint);
        }
    }

    /** A page's canvas: draws on its bitmap and keeps each drawn text. */
    private static final class PageCanvas extends Canvas {
        final List<DrawnText> texts = new ArrayList<>();

        PageCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            texts.add(new DrawnText(text.substring(start, end), x, y, paint));
            super.drawText(text, start, end, x, y, paint);
        }
    }
}
