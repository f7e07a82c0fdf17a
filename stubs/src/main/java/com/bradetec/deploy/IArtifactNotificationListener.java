// Stand-in for the ESB deployment library: told of what a storage does.
package com.bradetec.deploy;

public interface IArtifactNotificationListener {
    void artifactChanged(IArtifact artifact);
}
