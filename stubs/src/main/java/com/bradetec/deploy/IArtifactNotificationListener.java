// Stand-in for the ESB deployment library: a listener that a storage is given.
package com.bradetec.deploy;

public interface IArtifactNotificationListener {
}
