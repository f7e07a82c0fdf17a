// Stand-in for the ESB's XML binding of a service configuration (ESB/Services/<name>.xml):
// root attribute name and type_ref, xq:entry_ref, xq:params/xq:stringParam[@name].
package com.bradetec.sonicxq;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

public class ServiceDocument {
    static final String XQ = "http://www.bradetec.com/sonicxq";

    @XmlRootElement(name = "service", namespace = XQ)
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Service {
        @XmlAttribute
        private String name;
        @XmlAttribute(name = "type_ref")
        private String typeRef;
        @XmlElement(name = "entry_ref", namespace = XQ)
        private String entryRef;
        @XmlElementWrapper(name = "params", namespace = XQ)
        @XmlElement(name = "stringParam", namespace = XQ)
        private List<StringParam> params = new ArrayList<StringParam>();

        public String getName() {
            return name;
        }

        public String getTypeRef() {
            return typeRef;
        }

        public String getEntryRef() {
            return entryRef;
        }

        public List<StringParam> getParams() {
            return params;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class StringParam {
        @XmlAttribute
        private String name;
        @XmlValue
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
