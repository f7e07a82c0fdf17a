// Stand-in for the ESB domain's management API: the runtime proxy of a container's agent.
package com.bradetec.mf.mgmtapi.runtime;

public interface IAgentProxy {
    void shutdown();
}
