// Stand-in for the ESB domain's management API: opens an ESBAPI on a domain folder.
package com.bradetec.esb.mgmtapi;

import com.bradetec.ma.mgmtapi.config.MgmtException;
import com.bradetec.mf.DomainFolder;

public class ESBAPIFactory {
    public static ESBAPIFactory createESBAPIFactory() {
        return new ESBAPIFactory();
    }

    public ESBAPI createAPI(String domain, String url, String user, String password) throws MgmtException {
        return new ESBAPI(DomainFolder.open(domain, url));
    }
}
