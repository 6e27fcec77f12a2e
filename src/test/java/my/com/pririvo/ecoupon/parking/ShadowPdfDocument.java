/*
 * Replaces PdfDocument's native methods so that documents can be built and written under
 * Robolectric. startPage adds a StringBuilder to contents and hands out a page whose canvas draws
 * on a bitmap and also turns each drawText call into a PDF text operator in that builder.
 * nativeWriteTo pairs contents with the real document's pages by index, so this depends on
 * getPages listing pages in the order startPage made them. It then writes a catalog, a page tree,
 * one Helvetica font, a page object and a content stream for each page, and a cross-reference
 * table of byte offsets.
 */
package my.com.pririvo.ecoupon.parking;

import static org.robolectric.util.reflector.Reflector.reflector;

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

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Constructor;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's PDF renderer behind android.graphics.pdf.PdfDocument (Skia's PDF back
 * end, native, which Robolectric lacks): each page is drawn on a canvas over a bitmap, which draws
 * in both graphics modes (LEGACY and NATIVE) and keeps the text drawn, and writeTo writes a PDF 1.4
 * file with the text drawn on each page, where it was drawn.
 * Registered for every test in robolectric.properties.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * The shadowed document, used to list its pages and to set its current page.
     */
    @RealObject
    private PdfDocument real;

    /** Each page's content stream: the text drawn on it. */
    private final List<StringBuilder> contents = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        // Nothing here reads this handle; the other native methods take it back and ignore it.
        return 1;
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        StringBuilder content = new StringBuilder();
        contents.add(content);
        int height = pageInfo.getPageHeight();
        Bitmap bitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), height, Bitmap.Config.ARGB_8888);
        PdfDocument.Page page = reflector(PageReflector.class).newPage(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                super.drawText(text, x, y, paint);
                // PDF measures y upward from the bottom, while the canvas measures it downward
                // from the top, so y becomes height minus y (height 842, y 100 gives 742).
                // Brackets and backslashes get a backslash in front so they stay literal inside
                // the PDF string.
                content.append(String.format("BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n", paint.getTextSize(), x,
                        height - y, text.replaceAll("([()\\\\])", "\\\\$1")));
            }
        }, pageInfo);
        // Sets the real document's mCurrentPage field to the page made here, since this method
        // replaces the real startPage.
        reflector(DocumentReflector.class, real).setCurrentPage(page);
        return page;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeClose(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<PdfDocument.PageInfo> pages = real.getPages();
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        // Reserves object 2 for the page tree, which can be written only once every page's number
        // is known; object numbers are list index plus one.
        objects.add(null);
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages.size(); i++) {
            int height = pages.get(i).getPageHeight();
            StringBuilder content = contents.get(i);
            // Before the add, the page takes number size+1 and its content stream takes size+2: on
            // the first page, size is 3, so they are 4 and 5.
            kids.append(objects.size() + 1).append(" 0 R ");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pages.get(i).getPageWidth() + " " + height
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (objects.size() + 2) + " 0 R >>");
            // Length counts characters, which equals the byte count because write encodes one byte
            // for each character.
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            // Records where each object starts, because the cross-reference table lists these
            // offsets in object order.
            offsets.add(pdf.size());
            write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = pdf.size();
        // Entry 0 is the free-list head that PDF requires, so the table has one entry more than
        // there are objects.
        write(pdf, "xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is a ten-digit offset, generation 0 and "n", which makes the 20-byte line
            // the format expects.
            write(pdf, String.format("%010d 00000 n \n", offset));
        }
        write(pdf, "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private static void write(ByteArrayOutputStream pdf, String text) {
        // ISO-8859-1 gives exactly one byte per character, so pdf.size() offsets match the text
        // written.
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        pdf.write(bytes, 0, bytes.length);
    }

    @ForType(PdfDocument.class)
    interface DocumentReflector {
        @Accessor("mCurrentPage")
        void setCurrentPage(PdfDocument.Page page);
    }

    @ForType(PdfDocument.Page.class)
    interface PageReflector {
        @Constructor
        PdfDocument.Page newPage(Canvas canvas, PdfDocument.PageInfo pageInfo);
    }
}
