// Stand-in for the ESB utilities: the administration entry point of a domain.
package com.progress.sonic.utilities.esb.admin;

import com.bradetec.esb.mgmtapi.ESBAPI;

public class ESBAdmin {
    private final ESBAPI api;

    public ESBAdmin(ESBAPI api) {
        this.api = api;
    }

    public ESBAPI getEsbApi() {
        return api;
    }
}
