// Stand-in for the ESB domain's management API: an ESB container's configuration.
package com.bradetec.esb.mgmtapi.config;

public interface IContainerConfig {
    String getName();
}
