// Stand-in for the ESB utilities: reads the artifacts of a xar (a zip in the xar layout), of a
// storage, or of a domain's Directory Service.
package com.progress.sonic.utilities.esb.admin;

import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.IArtifactStorage;
import com.bradetec.deploy.storage.FileArtifactStorage;
import com.progress.sonic.utilities.mfutils.MFUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class XarAnalyzer {
    private final IArtifactStorage storage;

    public XarAnalyzer(IArtifactStorage storage) {
        this.storage = storage;
    }

    public XarAnalyzer(MFUtils utils) throws Exception {
        this(utils.getDSArtifactStorage());
    }

    public XarAnalyzer(String fileName) {
        this(new File(fileName));
    }

    public XarAnalyzer(File xar) {
        this(unpack(xar));
    }

    private static IArtifactStorage unpack(File xar) {
        FileArtifactStorage result = new FileArtifactStorage();
        try {
            File dir = Files.createTempDirectory("xar").toFile();
            try (InputStream in = new FileInputStream(xar); ZipInputStream zip = new ZipInputStream(in)) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                    File target = new File(dir, entry.getName());
                    if (!entry.isDirectory()) {
                        target.getParentFile().mkdirs();
                        Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            result.setRoot(dir.getAbsolutePath());
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read xar " + xar, e);
        }
        return result;
    }

    public IArtifactStorage getStorage() {
        return storage;
    }

    public List<IArtifact> getAllArtifacts() {
        return getArtifacts(null);
    }

    public List<IArtifact> getArtifacts(IArtifact type) {
        try {
            return storage.getArtifacts(type);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] getContent(IArtifact artifact) throws Exception {
        return storage.getContentsAsBytes(artifact);
    }
}
