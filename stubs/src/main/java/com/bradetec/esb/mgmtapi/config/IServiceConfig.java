// Stand-in for the ESB domain's management API: a service configuration.
package com.bradetec.esb.mgmtapi.config;

public interface IServiceConfig {
    void addToContainer(IContainerConfig container, int listeners) throws Exception;
}
