// Stand-in for the ESB domain's management API: reads processes.
package com.bradetec.esb.mgmtapi.config;

public interface IProcessConfigAPI {
    IProcessConfig getProcess(String name) throws Exception;
}
