// Stand-in for the ESB domain's management API: an ESB container's configuration bean.
package com.bradetec.xqimpl.mgmtapi.config;

public interface IXQContainerBean {
    String getName();
}
