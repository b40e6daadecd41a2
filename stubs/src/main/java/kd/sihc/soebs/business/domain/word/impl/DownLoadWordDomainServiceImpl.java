// Stand-in for the sibling app's Word template filler (stubs/ replaces the sibling app), over Apache POI: puts a
// parameter's value in place of its key in the body paragraphs.
package kd.sihc.soebs.business.domain.word.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

import kd.sdk.sihc.soebs.common.WordDownParam;

public class DownLoadWordDomainServiceImpl {

    /** Text and flags: the value's text (empty for null) in place of every occurrence of the key. */
    public void handWord(XWPFDocument document, WordDownParam param) {
        String value = param.getValue() == null ? "" : String.valueOf(param.getValue());
        for (XWPFParagraph paragraph : document.getParagraphs()) {
            replace(paragraph, param.getKey(), value);
        }
    }

    /** Pictures: the image whose base64 text is the value, in place of the key (nothing for no value). */
    public void handlePicture(XWPFDocument document, WordDownParam param) {
        String image = param.getValue() == null ? "" : String.valueOf(param.getValue());
        for (XWPFParagraph paragraph : document.getParagraphs()) {
            if (replace(paragraph, param.getKey(), "") && !image.isEmpty()) {
                byte[] bytes = Base64.getDecoder().decode(image.substring(image.indexOf(',') + 1));
                try {
                    paragraph.createRun().addPicture(new ByteArrayInputStream(bytes), Document.PICTURE_TYPE_PNG,
                            "picture.png", Units.toEMU(120), Units.toEMU(120));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } catch (InvalidFormatException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
    }

    /**
     * Replaces the key in the paragraph's text. The text runs become one run (the first, keeping its style), so
     * that a key split over runs is found and markers stay beside the value; runs holding drawings stay.
     */
    private static boolean replace(XWPFParagraph paragraph, String key, String value) {
        if (key == null || !paragraph.getText().contains(key)) {
            return false;
        }
        List<XWPFRun> textRuns = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        for (XWPFRun run : paragraph.getRuns()) {
            if (run.getCTR().sizeOfDrawingArray() == 0 && run.getEmbeddedPictures().isEmpty()) {
                textRuns.add(run);
                text.append(run.text());
            }
        }
        if (text.indexOf(key) < 0) {
            return false;
        }
        XWPFRun first = textRuns.get(0);
        for (int i = textRuns.size() - 1; i > 0; i--) {
            paragraph.removeRun(paragraph.getRuns().indexOf(textRuns.get(i)));
        }
        while (first.getCTR().sizeOfTArray() > 0) {
            first.getCTR().removeT(0);
        }
        first.setText(text.toString().replace(key, value), 0);
        return true;
    }
}
