// Stand-in for the ESB domain's configuration beans (a container, a broker and its acceptors),
// each a properties file of the domain folder (see DomainFolder).
package com.bradetec.mf;

import com.bradetec.mf.mgmtapi.config.IContainerBean;
import com.bradetec.mq.mgmtapi.config.IAcceptorTcpsBean;
import com.bradetec.mq.mgmtapi.config.IAcceptorsBean;
import com.bradetec.mq.mgmtapi.config.IBrokerBean;
import com.bradetec.xqimpl.mgmtapi.config.IXQContainerBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ConfigBean implements IContainerBean, IContainerBean.IComponentsType, IContainerBean.IConnectionType,
        IBrokerBean, IAcceptorsBean, IAcceptorsBean.IAcceptorMapType {
    private final File file;
    private final Properties props;

    public ConfigBean(File file, Properties props) {
        this.file = file;
        this.props = props;
    }

    public void store() throws IOException {
        DomainFolder.store(file, props);
    }

    public IComponentsType getComponents() {
        return this;
    }

    public IStartupParams createEntry() {
        final Properties entry = new Properties();
        return new IStartupParams() {
            public void setConfigRef(Object config) {
                entry.setProperty("configRef", ((IXQContainerBean) config).getName());
            }

            public void setAutoStart(boolean autoStart) {
                entry.setProperty("autoStart", String.valueOf(autoStart));
            }

            @Override
            public String toString() {
                return entry.getProperty("configRef") + "," + entry.getProperty("autoStart");
            }
        };
    }

    public void addEntry(String name, IStartupParams params) {
        props.setProperty("component." + name, params.toString());
    }

    public IConnectionType getConnection() {
        return this;
    }

    public void setConnectionURLs(String urls) {
        props.setProperty("connectionURLs", urls);
    }

    public String getBrokerName() {
        return props.getProperty("brokerName");
    }

    public IAcceptorsBean getAcceptorsBean() {
        return this;
    }

    public IAcceptorMapType getAcceptors() {
        return this;
    }

    public List getKeyNames() {
        List<String> names = new ArrayList<String>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("acceptor.")) {
                names.add(key.substring("acceptor.".length(), key.lastIndexOf('.')));
            }
        }
        return names;
    }

    public Object getItem(final String name) {
        return new IAcceptorTcpsBean() {
            public void setAcceptorUrl(String url) {
                props.setProperty("acceptor." + name + ".url", url);
            }
        };
    }
}
