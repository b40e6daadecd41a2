// Stand-in for the sibling app's Word paragraph helpers (stubs/ replaces the sibling app), over Apache POI.
package kd.sihc.soebs.business.domain.word.impl;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

import kd.sdk.sihc.soebs.common.WordDownParam;

public class DownLoadWordHelper {

    private DownLoadWordHelper() {
    }

    /** The font family, size (0 when not known) and bold of the paragraph's first run with text. */
    public static WordDownParam getStyleParam(XWPFParagraph paragraph) {
        WordDownParam style = new WordDownParam();
        for (XWPFRun run : paragraph.getRuns()) {
            String text = run.text();
            if (text != null && !text.trim().isEmpty()) {
                style.setFontFamily(run.getFontFamily());
                style.setFontSize(Math.max(run.getFontSize(), 0));
                style.setBold(run.isBold());
                break;
            }
        }
        return style;
    }

    public static void removeAllRuns(XWPFParagraph paragraph) {
        for (int i = paragraph.getRuns().size() - 1; i >= 0; i--) {
            paragraph.removeRun(i);
        }
    }

    public static void setStyle(WordDownParam style, XWPFRun run) {
        if (style.getFontFamily() != null && !style.getFontFamily().isEmpty()) {
            run.setFontFamily(style.getFontFamily());
        }
        if (style.getFontSize() > 0) {
            run.setFontSize(style.getFontSize());
        }
        run.setBold(style.isBold());
    }
}
