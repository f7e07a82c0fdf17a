// Stand-in for the ESB domain's management API: reads and writes ESB containers.
package com.bradetec.esb.mgmtapi.config;

public interface IContainerConfigAPI {
    IContainerConfig getESBContainer(String name) throws Exception;

    IContainerConfig createESBContainer(String name) throws Exception;

    void saveESBContainer(IContainerConfig container) throws Exception;
}
