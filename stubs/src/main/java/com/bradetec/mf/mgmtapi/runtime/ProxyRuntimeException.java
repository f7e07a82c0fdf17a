// Stand-in for the ESB domain's management API: a failure of a runtime proxy call.
package com.bradetec.mf.mgmtapi.runtime;

public class ProxyRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ProxyRuntimeException(String message, Throwable target) {
        super(message, target);
    }

    public Throwable getTargetException() {
        return getCause();
    }
}
