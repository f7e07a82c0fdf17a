// Stand-in for the ESB domain's management API: the ESB configuration of a domain folder,
// kept as ESB artifacts in its Directory Service (ESB/<Folder>/<name>.xml).
package com.bradetec.esb.mgmtapi;

import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.artifact.ArtifactFactory;
import com.bradetec.deploy.storage.DSArtifactStorage;
import com.bradetec.esb.mgmtapi.config.ArtifactConfig;
import com.bradetec.esb.mgmtapi.config.IConnectionConfig;
import com.bradetec.esb.mgmtapi.config.IContainerConfig;
import com.bradetec.esb.mgmtapi.config.IContainerConfigAPI;
import com.bradetec.esb.mgmtapi.config.IEndpointConfigAPI;
import com.bradetec.esb.mgmtapi.config.IProcessConfigAPI;
import com.bradetec.esb.mgmtapi.config.IServiceConfigAPI;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class ESBAPI implements IContainerConfigAPI, IEndpointConfigAPI, IServiceConfigAPI, IProcessConfigAPI {
    private final DSArtifactStorage storage;

    ESBAPI(File domainFolder) {
        storage = new DSArtifactStorage(domainFolder);
    }

    public IContainerConfigAPI getContainerConfigAPI() {
        return this;
    }

    public IEndpointConfigAPI getEndpointConfigAPI() {
        return this;
    }

    public IServiceConfigAPI getServiceConfigAPI() {
        return this;
    }

    public IProcessConfigAPI getProcessConfigAPI() {
        return this;
    }

    public void dispose() {
    }

    /** The artifact in that folder, or null when the domain does not hold it. */
    public ArtifactConfig read(String folder, String name) throws Exception {
        return ArtifactConfig.read(storage, ArtifactFactory.createArtifact(folder, name));
    }

    /** Writes an artifact, unless it exists and overwrite is off; returns what the domain holds. */
    public ArtifactConfig write(String folder, String name, byte[] xml, boolean overwrite) throws Exception {
        if (overwrite || read(folder, name) == null) {
            storage.setContents(ArtifactFactory.createArtifact(folder, name), xml);
        }
        return read(folder, name);
    }

    /** Imports an artifact file, named by its root's name attribute. */
    public ArtifactConfig importFile(String folder, File file, boolean overwrite) throws Exception {
        byte[] xml = Files.readAllBytes(file.toPath());
        return write(folder, ArtifactConfig.parse(xml).getAttribute("name"), xml, overwrite);
    }

    public DSArtifactStorage getStorage() {
        return storage;
    }

    public IContainerConfig getESBContainer(String name) throws Exception {
        return read("Containers", name);
    }

    public IContainerConfig createESBContainer(String name) throws Exception {
        return ArtifactConfig.create(storage, "Containers", name, "container");
    }

    public void saveESBContainer(IContainerConfig container) throws Exception {
        ((ArtifactConfig) container).save();
    }

    public String[] listConnections() throws Exception {
        List<IArtifact> connections = storage.getArtifacts(ArtifactFactory.createArtifact("Connections", ""));
        String[] names = new String[connections.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = connections.get(i).getName();
        }
        return names;
    }

    public IConnectionConfig getConnectionConfig(String name) throws Exception {
        return read("Connections", name);
    }

    public void saveConnection(IConnectionConfig connection) throws Exception {
        ((ArtifactConfig) connection).save();
    }

    public ArtifactConfig getServiceConfig(String name) throws Exception {
        return read("Services", name);
    }

    public ArtifactConfig getProcess(String name) throws Exception {
        return read("Processes", name);
    }
}
