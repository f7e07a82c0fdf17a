// Stand-in for the ESB domain's management API: a connection's configuration.
package com.bradetec.esb.mgmtapi.config;

public interface IConnectionConfig {
    String getConnectionType();

    Object getAdapter(String type);
}
