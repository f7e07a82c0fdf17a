// Stand-in for the ESB domain's management API: reads and writes endpoints and connections.
package com.bradetec.esb.mgmtapi.config;

public interface IEndpointConfigAPI {
    String[] listConnections() throws Exception;

    IConnectionConfig getConnectionConfig(String name) throws Exception;

    void saveConnection(IConnectionConfig connection) throws Exception;
}
