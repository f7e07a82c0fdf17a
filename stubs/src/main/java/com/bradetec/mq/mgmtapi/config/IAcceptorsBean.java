// Stand-in for the ESB domain's management API: a broker's acceptors.
package com.bradetec.mq.mgmtapi.config;

import java.util.List;

public interface IAcceptorsBean {
    IAcceptorMapType getAcceptors();

    interface IAcceptorMapType {
        List getKeyNames();

        Object getItem(String name);
    }
}
