// Stand-in for the ESB deployment library: an ESB artifact, /<Folder>/<name>, kept in a xar as
// /ESB/<Folder>/<name>.xml. The constants are the folders that getArtifacts(type) lists.
package com.bradetec.deploy.artifact;

import com.bradetec.deploy.IArtifact;

public class ESBArtifact implements IArtifact {
    public static final ESBArtifact PROCESS = new ESBArtifact("Processes", "");
    public static final ESBArtifact SERVICE = new ESBArtifact("Services", "");
    public static final ESBArtifact SERVICE_TYPE = new ESBArtifact("ServiceTypes", "");
    public static final ESBArtifact ENDPOINT = new ESBArtifact("Endpoints", "");

    private final String folder;
    private final String name;

    public ESBArtifact(ESBArtifact type, String name) {
        this(type.folder, name);
    }

    ESBArtifact(String folder, String name) {
        this.folder = folder;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return "/" + folder + "/" + name;
    }

    public String getRootDirectory() {
        return folder;
    }

    public String getArchivePath() {
        return "/ESB/" + folder + "/" + (name.isEmpty() ? "" : name + ".xml");
    }

    public String getDisplayType() {
        return folder;
    }

    @Override
    public String toString() {
        return getPath();
    }
}
