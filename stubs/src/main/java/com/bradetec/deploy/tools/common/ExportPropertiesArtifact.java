// Stand-in for the ESB deployment tools: which artifacts an export takes (roots) and leaves
// out (ignores). init reads a properties file whose "roots" and "ignores" list archive paths
// (/ESB/<Folder>/<name>.xml, /ESB/<Folder>/, /SonicFS/<path>) separated by commas.
package com.bradetec.deploy.tools.common;

import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.artifact.ArtifactFactory;
import com.bradetec.deploy.artifact.SonicFSArtifact;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class ExportPropertiesArtifact {
    private final List<IArtifact> roots = new ArrayList<IArtifact>();
    private final List<IArtifact> ignores = new ArrayList<IArtifact>();

    public static IArtifact[] getDefaultIgnore() {
        return new IArtifact[] {ArtifactFactory.createArtifact("Connections", "http_defaultConnection"),
                ArtifactFactory.createArtifact("Connections", "jms_defaultConnection"), new SonicFSArtifact("System/")};
    }

    public void init(File file) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        roots.addAll(parse(props.getProperty("roots", "")));
        ignores.addAll(parse(props.getProperty("ignores", "")));
    }

    private static List<IArtifact> parse(String list) throws IOException {
        List<IArtifact> result = new ArrayList<IArtifact>();
        for (String path : list.split(",")) {
            if (!path.trim().isEmpty()) {
                IArtifact artifact = ArtifactFactory.fromArchivePath(path.trim());
                if (artifact == null) {
                    throw new IOException("Not an artifact path: " + path);
                }
                result.add(artifact);
            }
        }
        return result;
    }

    public void addRoot(IArtifact... artifacts) {
        roots.addAll(Arrays.asList(artifacts));
    }

    public void addIgnore(IArtifact... artifacts) {
        ignores.addAll(Arrays.asList(artifacts));
    }

    public IArtifact[] getRootList() {
        return roots.toArray(new IArtifact[0]);
    }

    public IArtifact[] getIgnoreList() {
        return ignores.toArray(new IArtifact[0]);
    }

    public void clearIgnoreList() {
        ignores.clear();
    }

    /** Whether an export takes the artifact: it lies under a root (any, without roots) and no ignore. */
    public boolean isIncluded(IArtifact artifact) {
        boolean rooted = roots.isEmpty();
        for (IArtifact root : roots) {
            rooted |= ArtifactFactory.isUnder(artifact, root);
        }
        for (IArtifact ignore : ignores) {
            rooted &= !ArtifactFactory.isUnder(artifact, ignore);
        }
        return rooted;
    }
}
