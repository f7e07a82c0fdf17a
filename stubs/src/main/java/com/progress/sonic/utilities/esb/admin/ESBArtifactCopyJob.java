// Stand-in for the ESB utilities: copies the roots of the export properties, less their
// ignores, from one storage to another. A root missing from the source fails the copy when
// failOnError is set and is skipped otherwise.
package com.progress.sonic.utilities.esb.admin;

import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.IArtifactStorage;
import com.bradetec.deploy.artifact.ArtifactFactory;
import com.bradetec.deploy.tools.common.ExportPropertiesArtifact;

import java.util.List;

public class ESBArtifactCopyJob {
    private final IArtifactStorage source;
    private final IArtifactStorage destination;
    private final ExportPropertiesArtifact properties;
    private final boolean failOnError;
    private boolean cleanBeforeCopy;

    public ESBArtifactCopyJob(IArtifactStorage source, IArtifactStorage destination,
            ExportPropertiesArtifact properties, boolean failOnError) {
        this.source = source;
        this.destination = destination;
        this.properties = properties;
        this.failOnError = failOnError;
    }

    public void setCleanBeforeCopy(boolean cleanBeforeCopy) {
        this.cleanBeforeCopy = cleanBeforeCopy;
    }

    public void copy() throws Exception {
        if (cleanBeforeCopy) {
            destination.clear();
        }
        List<IArtifact> artifacts = source.getArtifacts(null);
        for (IArtifact root : properties.getRootList()) {
            boolean found = false;
            for (IArtifact artifact : artifacts) {
                found |= ArtifactFactory.isUnder(artifact, root);
            }
            if (!found && failOnError) {
                throw new Exception("Artifact not found: " + root.getPath());
            }
        }
        for (IArtifact artifact : artifacts) {
            if (properties.isIncluded(artifact)) {
                destination.setContents(artifact, source.getContentsAsBytes(artifact));
            }
        }
    }
}
