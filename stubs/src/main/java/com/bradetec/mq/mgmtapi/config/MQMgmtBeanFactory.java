// Stand-in for the ESB domain's configuration bean factory: reads the beans of a domain folder
// (see com.bradetec.mf.DomainFolder); the beans it handed out are written on commit.
package com.bradetec.mq.mgmtapi.config;

import com.bradetec.ma.mgmtapi.config.MgmtException;
import com.bradetec.mf.ConfigBean;
import com.bradetec.mf.DomainFolder;
import com.bradetec.mf.mgmtapi.config.IContainerBean;
import com.bradetec.mx.config.ConfigServiceException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MQMgmtBeanFactory {
    private String domain;
    protected File folder;
    private final List<ConfigBean> beans = new ArrayList<ConfigBean>();

    public void connect(String domain, String url, String user, String password) throws MgmtException {
        this.folder = DomainFolder.open(domain, url);
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public List getFolderNames(String path) {
        return names(path, true);
    }

    public List getBrokerBeanNames() {
        return names("/Brokers", false);
    }

    public List getContainerBeanNames() {
        return names("/Containers", false);
    }

    private List<String> names(String path, boolean folders) {
        List<String> result = new ArrayList<String>();
        File[] files = new File(folder, "MF" + path).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory() == folders) {
                result.add((path.endsWith("/") ? path : path + "/") + f.getName().replaceFirst("\\.properties$", ""));
            }
        }
        return result;
    }

    protected ConfigBean bean(String path) throws MgmtException {
        File file = DomainFolder.bean(folder, path);
        if (!file.isFile()) {
            throw new MgmtException("No configuration at " + path);
        }
        ConfigBean bean = new ConfigBean(file, DomainFolder.load(file));
        beans.add(bean);
        return bean;
    }

    public IBrokerBean getBrokerBean(String path) throws MgmtException {
        return bean(path);
    }

    public IContainerBean getContainerBean(String path) throws MgmtException {
        return bean(path);
    }

    public void saveContainerBean(IContainerBean bean) throws MgmtException {
    }

    public void commit() throws MgmtException {
        try {
            for (ConfigBean bean : beans) {
                bean.store();
            }
        } catch (IOException e) {
            throw new MgmtException(e.getMessage());
        }
    }

    public void flush() throws ConfigServiceException {
    }

    public void disconnect() {
        beans.clear();
    }
}
