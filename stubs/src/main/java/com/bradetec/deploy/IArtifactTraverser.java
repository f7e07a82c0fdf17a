// Stand-in for the ESB deployment library: walks an artifact and what it depends on.
package com.bradetec.deploy;

public interface IArtifactTraverser {
}
