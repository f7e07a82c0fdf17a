// Stand-in for the ESB domain's management API: reads service configurations.
package com.bradetec.esb.mgmtapi.config;

public interface IServiceConfigAPI {
    IServiceConfig getServiceConfig(String name) throws Exception;
}
