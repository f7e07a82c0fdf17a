// Stand-in for the ESB deployment library: a file or folder of the domain's file system,
// /<path>, kept in a xar as /SonicFS/<path>.
package com.bradetec.deploy.artifact;

import com.bradetec.deploy.IArtifact;

public class SonicFSArtifact implements IArtifact {
    private final String path;

    public SonicFSArtifact(String path) {
        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    public String getName() {
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return "/" + path;
    }

    public String getRootDirectory() {
        return path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
    }

    public String getArchivePath() {
        return "/SonicFS/" + path;
    }

    public String getDisplayType() {
        return "SonicFS";
    }

    @Override
    public String toString() {
        return getArchivePath();
    }
}
