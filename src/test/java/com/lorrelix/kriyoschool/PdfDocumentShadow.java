/*
 * Backs PdfDocument in Robolectric tests. startPage opens a plain Canvas page, and finishPage
 * turns that page's recorded text draws into PDF text operators. writeTo assembles every finished
 * page into a minimal PDF 1.4 file and also keeps its bytes in lastWritten. Pages must be finished
 * before writeTo, since only finished pages are kept in the two parallel lists.
 */
package com.lorrelix.kriyoschool;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the native PDF backend of android.graphics.pdf.PdfDocument, which Robolectric lacks
 * (use with {@code @Config(shadows = PdfDocumentShadow.class)}, legacy graphics). Each page is a plain Canvas;
 * finishing a page keeps the text drawn on it with its place and size; writeTo writes a PDF 1.4 of pages of
 * the given sizes with those texts in Helvetica. Pictures and lines are left out.
 */
@Implements(PdfDocument.class)
public class PdfDocumentShadow {
    /** The last PDF written, for the test to read. */
    public static byte[] lastWritten;

    /**
     * The real PdfDocument, whose private mCurrentPage is set and cleared by reflection.
     */
    @RealObject
    private PdfDocument real;
    /**
     * Parallel lists with one entry per finished page, in finish order; index i of each belongs to
     * the same page.
     */
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<String> contents = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        // Any nonzero handle serves; no native document exists, so closing has nothing to free.
        return 1;
    }

    @Implementation
    protected void nativeClose(long document) {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // The Page is built by reflection around a new plain Canvas. Setting mCurrentPage marks a
        // page as open for PdfDocument's own checks.
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas()), ClassParameter.from(PdfDocument.PageInfo.class, info));
        ReflectionHelpers.setField(real, "mCurrentPage", page);
        return page;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // Needs legacy graphics: only ShadowLegacyCanvas records the text drawn on it.
        ShadowLegacyCanvas canvas = Shadow.extract(page.getCanvas());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent e = canvas.getDrawnTextEvent(i);
            // Backslashes are escaped first, so the ones added for parentheses are not doubled:
            // "a(b)" becomes "a\(b\)".
            String s = e.text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            // PDF's origin is at the bottom left, so y is flipped: on an 842-high page, y 100
            // becomes 742. Locale.US keeps the decimal point.
            text.append(String.format(java.util.Locale.US, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n",
                    e.paint.getTextSize(), e.x, page.getInfo().getPageHeight() - e.y, s));
        }
        infos.add(page.getInfo());
        contents.add(text.toString());
        // mCurrentPage is cleared before the page is finished, so a new page can start.
        ReflectionHelpers.setField(real, "mCurrentPage", null);
        ReflectionHelpers.callInstanceMethod(page, "finish");
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int n = infos.size();
        StringBuilder kids = new StringBuilder();
        // Objects are numbered 1 catalog, 2 pages, 3 font, then page i at 4+2i and its contents at
        // 5+2i; two pages give "4 0 R 6 0 R".
        for (int i = 0; i < n; i++) kids.append(4 + 2 * i).append(" 0 R ");
        put(pdf, "%PDF-1.4\n");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        object(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < n; i++) {
            PdfDocument.PageInfo info = infos.get(i);
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth() + " "
                    + info.getPageHeight() + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            // The length counts ISO-8859-1 bytes, the same encoding put writes.
            byte[] stream = contents.get(i).getBytes(StandardCharsets.ISO_8859_1);
            object(pdf, offsets, "<< /Length " + stream.length + " >>\nstream\n" + contents.get(i) + "endstream");
        }
        // startxref holds the byte offset where the xref table begins.
        int xref = pdf.size();
        // Entry 0 is the required free entry, so Size is the number of objects plus one.
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        // Each offset is the byte position of its object's header, padded to ten digits.
        for (int o : offsets) table.append(String.format("%010d 00000 n \n", o));
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        put(pdf, table.toString());
        lastWritten = pdf.toByteArray();
        out.write(lastWritten);
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
        // The object number is the list size after the add, so numbering follows write order.
        offsets.add(pdf.size());
        put(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void put(ByteArrayOutputStream pdf, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        pdf.write(b, 0, b.length);
    }
}
