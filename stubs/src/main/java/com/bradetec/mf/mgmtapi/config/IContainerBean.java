// Stand-in for the ESB domain's management API: a management container's configuration bean.
package com.bradetec.mf.mgmtapi.config;

public interface IContainerBean {
    IComponentsType getComponents();

    IConnectionType getConnection();

    interface IComponentsType {
        IStartupParams createEntry();

        void addEntry(String name, IStartupParams params);
    }

    interface IStartupParams {
        void setConfigRef(Object config);

        void setAutoStart(boolean autoStart);
    }

    interface IConnectionType {
        void setConnectionURLs(String urls);
    }
}
