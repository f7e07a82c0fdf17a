// Stand-in for the ESB domain's runtime proxies; the domain's runtime is not rebuilt, so they
// only check that the connector is connected.
package com.bradetec.mf.mgmtapi.runtime;

import com.bradetec.mf.jmx.client.JMSConnectorClient;

import javax.management.ObjectName;

public class MFProxyFactory {
    public static IAgentProxy createAgentProxy(final JMSConnectorClient connector, ObjectName name) {
        return new IAgentProxy() {
            public void shutdown() {
                if (!connector.isConnected()) {
                    throw new ProxyRuntimeException("Not connected", new IllegalStateException());
                }
            }
        };
    }

    public static IDirectoryServiceProxy createDirectoryServiceProxy(JMSConnectorClient connector, ObjectName name) {
        return new IDirectoryServiceProxy() {
        };
    }
}
