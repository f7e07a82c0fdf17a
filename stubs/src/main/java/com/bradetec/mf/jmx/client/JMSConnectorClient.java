// Stand-in for the ESB domain's JMX connector: it connects when a domain folder answers at the
// address (see com.bradetec.mf.DomainFolder); the domain's runtime is not rebuilt.
package com.bradetec.mf.jmx.client;

import com.bradetec.mf.DomainFolder;

import java.io.IOException;

public class JMSConnectorClient {
    private boolean connected;

    public void connect(JMSConnectorAddress address, long timeout) throws IOException {
        if (!DomainFolder.exists(address.getURL())) {
            throw new IOException("No domain answers at " + address.getURL());
        }
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
