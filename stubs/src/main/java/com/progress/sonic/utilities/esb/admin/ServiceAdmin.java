// Stand-in for the ESB utilities: imports service configurations and service types into a
// domain, and creates a service type's default configuration.
package com.progress.sonic.utilities.esb.admin;

import com.bradetec.deploy.artifact.SonicFSArtifact;
import com.bradetec.esb.mgmtapi.ESBAPI;
import com.bradetec.esb.mgmtapi.config.ArtifactConfig;
import com.bradetec.esb.mgmtapi.config.IEndpointConfig;

import java.io.File;
import java.nio.file.Files;

import org.w3c.dom.Element;

public class ServiceAdmin {
    private final ESBAPI api;

    public ServiceAdmin(ESBAPI api) {
        this.api = api;
    }

    public void importServiceConfig(File service, boolean overwrite) throws Exception {
        api.importFile("Services", service, overwrite);
    }

    public void importServiceType(File type, File properties, boolean overwrite) throws Exception {
        ArtifactConfig imported = api.importFile("ServiceTypes", type, overwrite);
        api.getStorage().setContents(new SonicFSArtifact("System/SonicESB/properties/servicetypes/" + imported.getName()
                + ".properties"), Files.readAllBytes(properties.toPath()));
    }

    public boolean isServiceConfigExisting(String name) throws Exception {
        return api.read("Services", name) != null;
    }

    public void createServiceTypeConfig(String name, String type, IEndpointConfig entry, boolean overwrite) throws Exception {
        Element root = ArtifactConfig.element("service", name);
        root.setAttribute("type_ref", type);
        ArtifactConfig.append(root, "entry_ref").setTextContent(entry.getName());
        ArtifactConfig.append(root, "params");
        api.write("Services", name, ArtifactConfig.serialize(root), overwrite);
    }
}
