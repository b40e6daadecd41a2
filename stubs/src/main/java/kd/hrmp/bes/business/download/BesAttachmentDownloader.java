// Stand-in for the sibling app's attachment packer (stubs/ replaces the sibling app).
package kd.hrmp.bes.business.download;

import java.util.List;
import java.util.Map;

public class BesAttachmentDownloader {

    public String download(Map<String, List<Map<String, Object>>> attachments, String packageName) {
        throw new UnsupportedOperationException("BesAttachmentDownloader.download");
    }
}
