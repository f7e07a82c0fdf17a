// Stand-in for the ESB domain's management API: an endpoint's configuration.
package com.bradetec.esb.mgmtapi.config;

public interface IEndpointConfig {
    String getName();
}
