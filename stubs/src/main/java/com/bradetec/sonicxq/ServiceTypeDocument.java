// Stand-in for the ESB's XML binding of a service type (ESB/ServiceTypes/<name>.xml):
// xq:serviceType with attribute name and xq:validParams/xq:init/xq:stringParam[@name].
package com.bradetec.sonicxq;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

public class ServiceTypeDocument {
    @XmlRootElement(name = "serviceType", namespace = ServiceDocument.XQ)
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ServiceType {
        @XmlAttribute
        private String name;
        @XmlElement(name = "validParams", namespace = ServiceDocument.XQ)
        private ValidParams validParams = new ValidParams();

        public String getName() {
            return name;
        }

        public List<ServiceDocument.StringParam> getInitParams() {
            return validParams.init;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    static class ValidParams {
        @XmlElementWrapper(name = "init", namespace = ServiceDocument.XQ)
        @XmlElement(name = "stringParam", namespace = ServiceDocument.XQ)
        List<ServiceDocument.StringParam> init = new ArrayList<ServiceDocument.StringParam>();
    }
}
