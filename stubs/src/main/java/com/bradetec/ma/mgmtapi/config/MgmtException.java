// Stand-in for the ESB domain's management API: a failure of the management API.
package com.bradetec.ma.mgmtapi.config;

public class MgmtException extends Exception {
    private static final long serialVersionUID = 1L;

    public MgmtException(String message) {
        super(message);
    }
}
