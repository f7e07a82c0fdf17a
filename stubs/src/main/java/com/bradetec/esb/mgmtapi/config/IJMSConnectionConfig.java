// Stand-in for the ESB domain's management API: a JMS connection's settings.
package com.bradetec.esb.mgmtapi.config;

public interface IJMSConnectionConfig {
    void setBrokerURLs(String urls);
}
