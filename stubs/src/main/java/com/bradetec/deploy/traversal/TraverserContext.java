// Stand-in for the ESB deployment library: the state of a traversal of a storage, what it
// reached and what it could not read, less the ignored artifacts.
package com.bradetec.deploy.traversal;

import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.IArtifactStorage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TraverserContext {
    final IArtifactStorage storage;
    final IArtifact[] ignores;
    final Map<String, IArtifact> reached = new LinkedHashMap<String, IArtifact>();
    final List<IArtifact> errored = new ArrayList<IArtifact>();

    public TraverserContext(IArtifactStorage storage, IArtifact[] ignores) {
        this.storage = storage;
        this.ignores = ignores;
    }

    /** Xars inside the storage are not opened here either way. */
    public void setTraverseCompressed(boolean traverseCompressed) {
    }

    public IArtifact[] getErrored() {
        return errored.toArray(new IArtifact[0]);
    }

    public IArtifact[] completeTraversal() {
        return reached.values().toArray(new IArtifact[0]);
    }
}
