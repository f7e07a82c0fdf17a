// Stand-in for the ESB utilities: imports processes into a domain.
package com.progress.sonic.utilities.esb.admin;

import com.bradetec.esb.mgmtapi.ESBAPI;

import java.io.File;

public class ProcessAdmin {
    private final ESBAPI api;

    public ProcessAdmin(ESBAPI api) {
        this.api = api;
    }

    public void importProcess(File process, boolean overwrite) throws Exception {
        api.importFile("Processes", process, overwrite);
    }
}
