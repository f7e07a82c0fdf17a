// Stand-in for the ESB deployment library: makes the traverser of an artifact.
package com.bradetec.deploy.traversal;

import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.IArtifactTraverser;

public class TraverserFactory {
    public static IArtifactTraverser createTraverser(IArtifact artifact) {
        return new AbstractTraverser(artifact) {
        };
    }
}
