// Stand-in for the ESB domain's management API: the runtime proxy of a broker.
package com.bradetec.mq.mgmtapi.runtime;

public interface IBrokerProxy {
}
