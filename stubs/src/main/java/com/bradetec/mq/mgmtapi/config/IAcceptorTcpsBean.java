// Stand-in for the ESB domain's management API: a TCP acceptor of a broker.
package com.bradetec.mq.mgmtapi.config;

public interface IAcceptorTcpsBean {
    void setAcceptorUrl(String url);
}
