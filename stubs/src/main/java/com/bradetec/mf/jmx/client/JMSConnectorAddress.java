// Stand-in for the ESB domain's JMX connector address: the connection settings.
package com.bradetec.mf.jmx.client;

import java.util.Hashtable;

public class JMSConnectorAddress {
    private final Hashtable<String, String> env;

    public JMSConnectorAddress(Hashtable<String, String> env) {
        this.env = env;
    }

    public String getURL() {
        return env.get("ConnectionURLs");
    }
}
