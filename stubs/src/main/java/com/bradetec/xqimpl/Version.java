// Stand-in for the ESB runtime's version information.
package com.bradetec.xqimpl;

public class Version {
    public static String getMajorMinorVersion() {
        return "8.0";
    }
}
