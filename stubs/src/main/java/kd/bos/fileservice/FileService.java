// Stand-in for the platform's file service (stubs/ replaces the host platform).
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import kd.bos.standin.FileStore;

public class FileService {

    public InputStream getInputStream(String path) {
        return new ByteArrayInputStream(FileStore.read(FileStore.pathOf(path)));
    }
}
