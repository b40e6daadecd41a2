// Stand-in for the sibling app's attachment packer (stubs/ replaces the sibling app): packs the attachments'
// files into one zip named after the package, keeps it in the temporary file cache and gives its link.
package kd.hrmp.bes.business.download;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.standin.FileStore;

public class BesAttachmentDownloader {

    /** The link to the package, or an empty text when there is no attachment to pack. */
    public String download(Map<String, List<Map<String, Object>>> attachments, String packageName) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Set<String> names = new HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (List<Map<String, Object>> billAttachments : attachments.values()) {
                for (Map<String, Object> attachment : billAttachments) {
                    String name = String.valueOf(attachment.get("name"));
                    for (int n = 1; !names.add(name); n++) {
                        int dot = name.lastIndexOf('.');
                        name = dot < 0 ? name + "(" + n + ")" : name.substring(0, dot) + "(" + n + ")" + name.substring(dot);
                    }
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(FileStore.read(FileStore.pathOf(String.valueOf(attachment.get("url")))));
                    zip.closeEntry();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (names.isEmpty()) {
            return "";
        }
        return CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(packageName + ".zip", new ByteArrayInputStream(bytes.toByteArray()), 10000);
    }
}
