// Stand-in for the ESB deployment library: an artifact of a domain or a xar. Paths are
// /<Folder>/<name> for ESB artifacts and /<path> for SonicFS ones; the archive path is the
// entry in a xar (/ESB/<Folder>/<name>.xml, /SonicFS/<path>). A folder ends with "/".
package com.bradetec.deploy;

public interface IArtifact {
    String getName();

    String getPath();

    String getRootDirectory();

    String getArchivePath();

    String getDisplayType();
}
