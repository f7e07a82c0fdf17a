// Stand-in for the ESB deployment library: the Directory Service of a domain, whose ESB
// artifacts lie in the domain folder in the xar layout (see com.bradetec.mf.DomainFolder).
package com.bradetec.deploy.storage;

import java.io.File;

public class DSArtifactStorage extends FileArtifactStorage {
    public DSArtifactStorage(File domainFolder) {
        setRoot(domainFolder.getAbsolutePath());
    }
}
