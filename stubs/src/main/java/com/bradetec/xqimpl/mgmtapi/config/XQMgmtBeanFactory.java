// Stand-in for the ESB domain's configuration bean factory with ESB containers: an ESB
// container bean stands for an ESB container (ESB/Containers/<name>.xml) of the domain folder.
package com.bradetec.xqimpl.mgmtapi.config;

import com.bradetec.ma.mgmtapi.config.MgmtException;
import com.bradetec.mq.mgmtapi.config.MQMgmtBeanFactory;

import java.io.File;

public class XQMgmtBeanFactory extends MQMgmtBeanFactory {
    public IXQContainerBean getXQContainerBean(String path) throws MgmtException {
        final String name = path.substring(path.lastIndexOf('/') + 1);
        if (!new File(folder, "ESB/Containers/" + name + ".xml").isFile()) {
            throw new MgmtException("No ESB container at " + path);
        }
        return new IXQContainerBean() {
            public String getName() {
                return name;
            }
        };
    }
}
