// Stand-in for the ESB domain's broker runtime proxy; the broker is not rebuilt.
package com.bradetec.mq.mgmtapi.runtime;

import com.bradetec.mf.jmx.client.JMSConnectorClient;

import javax.management.ObjectName;

public class MQProxyFactory {
    public static IBrokerProxy createBrokerProxy(JMSConnectorClient connector, ObjectName name) {
        return new IBrokerProxy() {
        };
    }
}
