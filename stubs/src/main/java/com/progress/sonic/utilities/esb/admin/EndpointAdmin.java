// Stand-in for the ESB utilities: creates endpoints in a domain.
package com.progress.sonic.utilities.esb.admin;

import com.bradetec.esb.mgmtapi.ESBAPI;
import com.bradetec.esb.mgmtapi.config.ArtifactConfig;
import com.bradetec.esb.mgmtapi.config.IEndpointConfig;

import org.w3c.dom.Element;

public class EndpointAdmin {
    private final ESBAPI api;

    public EndpointAdmin(ESBAPI api) {
        this.api = api;
    }

    public boolean isEndpointExisting(String name) throws Exception {
        return api.read("Endpoints", name) != null;
    }

    /** Creates a topic endpoint of that destination; an existing endpoint is kept. */
    public IEndpointConfig createTopicEndpoint(String name) throws Exception {
        Element root = ArtifactConfig.element("endpoint", name);
        ArtifactConfig.param(root, "destination").setTextContent(name);
        ArtifactConfig.param(root, "type").setTextContent("TOPIC");
        return api.write("Endpoints", name, ArtifactConfig.serialize(root), false);
    }
}
