// Stand-in for the ESB deployment library: a place that holds artifacts in the xar layout.
package com.bradetec.deploy;

import java.util.List;

public interface IArtifactStorage {
    /** Lists the artifacts under a folder artifact, or every artifact for null. */
    List<IArtifact> getArtifacts(IArtifact folder) throws Exception;

    byte[] getContentsAsBytes(IArtifact artifact) throws Exception;

    String getContentsAsString(IArtifact artifact) throws Exception;

    void setContents(IArtifact artifact, byte[] contents) throws Exception;

    void clear() throws Exception;
}
