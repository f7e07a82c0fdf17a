// Stand-in for the ESB domain's management API: a broker's configuration bean.
package com.bradetec.mq.mgmtapi.config;

public interface IBrokerBean {
    String getBrokerName();

    IAcceptorsBean getAcceptorsBean();
}
