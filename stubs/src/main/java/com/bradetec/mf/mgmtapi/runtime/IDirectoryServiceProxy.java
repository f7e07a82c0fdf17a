// Stand-in for the ESB domain's management API: the runtime proxy of the Directory Service.
package com.bradetec.mf.mgmtapi.runtime;

public interface IDirectoryServiceProxy {
}
