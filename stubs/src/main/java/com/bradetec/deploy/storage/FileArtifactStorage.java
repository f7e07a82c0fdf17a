// Stand-in for the ESB deployment library: artifacts kept as files in the xar layout under a
// root folder (ESB/<Folder>/<name>.xml, SonicFS/<path>).
package com.bradetec.deploy.storage;

import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.IArtifactNotificationListener;
import com.bradetec.deploy.IArtifactStorage;
import com.bradetec.deploy.artifact.ArtifactFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileArtifactStorage implements IArtifactStorage {
    private File root;

    public void setRoot(String root) {
        this.root = new File(root);
    }

    /** The stand-in reports nothing to its listeners. */
    public void addNotificationListener(IArtifactNotificationListener listener) {
    }

    private File fileOf(IArtifact artifact) {
        return new File(root, artifact.getArchivePath());
    }

    public List<IArtifact> getArtifacts(IArtifact folder) {
        List<IArtifact> result = new ArrayList<IArtifact>();
        if (folder == null) {
            collect(new File(root, "ESB"), "/ESB/", result);
            collect(new File(root, "SonicFS"), "/SonicFS/", result);
        } else {
            collect(fileOf(folder), folder.getArchivePath(), result);
        }
        return result;
    }

    private void collect(File file, String archivePath, List<IArtifact> result) {
        File[] children = file.listFiles();
        if (children == null) {
            if (file.isFile()) {
                IArtifact artifact = ArtifactFactory.fromArchivePath(archivePath);
                if (artifact != null) {
                    result.add(artifact);
                }
            }
            return;
        }
        String prefix = archivePath.endsWith("/") ? archivePath : archivePath + "/";
        for (File child : children) {
            collect(child, prefix + child.getName(), result);
        }
    }

    public byte[] getContentsAsBytes(IArtifact artifact) throws IOException {
        return Files.readAllBytes(fileOf(artifact).toPath());
    }

    public String getContentsAsString(IArtifact artifact) throws IOException {
        return new String(getContentsAsBytes(artifact), StandardCharsets.UTF_8);
    }

    public void setContents(IArtifact artifact, byte[] contents) throws IOException {
        File file = fileOf(artifact);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), contents);
    }

    public void clear() throws IOException {
        for (IArtifact artifact : getArtifacts(null)) {
            Files.delete(fileOf(artifact).toPath());
        }
    }
}
