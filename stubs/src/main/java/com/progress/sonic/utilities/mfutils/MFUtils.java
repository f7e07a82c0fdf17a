// Stand-in for the ESB utilities' connection to a domain (see com.bradetec.mf.DomainFolder).
// It connects on first use; a missing domain or another domain name fails with a MgmtException.
package com.progress.sonic.utilities.mfutils;

import com.bradetec.deploy.storage.DSArtifactStorage;
import com.bradetec.esb.mgmtapi.ESBAPIFactory;
import com.bradetec.ma.mgmtapi.config.MgmtException;
import com.bradetec.mf.DomainFolder;
import com.progress.sonic.utilities.esb.admin.ESBAdmin;

public class MFUtils {
    private final String domain;
    private final String url;
    private final String user;
    private final String password;

    public MFUtils(String domain, String url, String user, String password) {
        this.domain = domain;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public static boolean pingDomain(String url, int timeout) {
        return DomainFolder.exists(url);
    }

    public DSArtifactStorage getDSArtifactStorage() throws MgmtException {
        return new DSArtifactStorage(DomainFolder.open(domain, url));
    }

    public ESBAdmin getESBAdmin() {
        try {
            return new ESBAdmin(ESBAPIFactory.createESBAPIFactory().createAPI(domain, url, user, password));
        } catch (MgmtException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Every change is written when it is made, so there is nothing to release. */
    public void cleanup() {
    }
}
