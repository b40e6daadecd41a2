// Stand-in for the sibling app's Word template parameter (stubs/ replaces the sibling app): a placeholder key,
// its type ("1" text, "11" flag, "12" radar chart, "2" picture, "3" visibility, "4" loop block), its value, the
// rows of a loop block, and a font style.
package kd.sdk.sihc.soebs.common;

import java.io.Serializable;
import java.util.List;

public class WordDownParam implements Serializable {

    private String key;
    private String type;
    private Object value;
    private List<WordDownParam> wordDownParams;
    private String fontFamily;
    private int fontSize;
    private boolean bold;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public List<WordDownParam> getWordDownParams() {
        return wordDownParams;
    }

    public void setWordDownParams(List<WordDownParam> wordDownParams) {
        this.wordDownParams = wordDownParams;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }
}
