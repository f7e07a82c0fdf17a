// Stand-in for the ESB deployment library: makes artifacts from a type ("SonicFS" or an ESB
// folder such as "Processes") and a path, or from an archive path.
package com.bradetec.deploy.artifact;

import com.bradetec.deploy.IArtifact;

public class ArtifactFactory {
    public static IArtifact createArtifact(String type, String path) {
        if ("SonicFS".equals(type)) {
            return new SonicFSArtifact(path);
        }
        return new ESBArtifact(type, path);
    }

    /** Reads /ESB/<Folder>/<name>.xml, /ESB/<Folder>/ or /SonicFS/<path>; null for anything else. */
    public static IArtifact fromArchivePath(String archivePath) {
        String p = archivePath.replace('\\', '/');
        p = p.startsWith("/") ? p.substring(1) : p;
        if (p.startsWith("SonicFS/")) {
            return new SonicFSArtifact(p.substring("SonicFS/".length()));
        }
        String[] parts = p.split("/", 3);
        if (parts.length < 2 || !"ESB".equals(parts[0]) || parts[1].isEmpty()) {
            return null;
        }
        String name = parts.length < 3 ? "" : parts[2];
        if (name.contains("/") || !(name.isEmpty() || name.endsWith(".xml"))) {
            return null;
        }
        return new ESBArtifact(parts[1], name.isEmpty() ? "" : name.substring(0, name.length() - 4));
    }

    /** Whether the artifact is the given one, or lies in it when that is a folder. */
    public static boolean isUnder(IArtifact artifact, IArtifact folder) {
        String a = artifact.getArchivePath();
        String f = folder.getArchivePath();
        return a.equals(f) || (f.endsWith("/") && a.startsWith(f));
    }
}
