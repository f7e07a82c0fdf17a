// Stand-in for the ESB domain's management API: a process configuration.
package com.bradetec.esb.mgmtapi.config;

public interface IProcessConfig {
    IEndpointConfig getEntryEndpointConfig();

    void addToContainer(IContainerConfig container, int listeners) throws Exception;
}
