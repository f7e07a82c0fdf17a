// Stand-in for the ESB domain's management API: a failure of the configuration service.
package com.bradetec.mx.config;

public class ConfigServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigServiceException(String message) {
        super(message);
    }
}
