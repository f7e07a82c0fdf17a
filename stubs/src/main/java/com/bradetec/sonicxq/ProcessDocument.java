// Stand-in for the ESB's XML binding of a process (ESB/Processes/<name>.xml): root attribute
// name, optional entry_ref, xq:itinerary/xq:step with type and endpoint_ref.
package com.bradetec.sonicxq;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

public class ProcessDocument {
    @XmlRootElement(name = "process", namespace = ServiceDocument.XQ)
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Process {
        @XmlAttribute
        private String name;
        @XmlAttribute(name = "entry_ref")
        private String entryRef;
        @XmlElementWrapper(name = "itinerary", namespace = ServiceDocument.XQ)
        @XmlElement(name = "step", namespace = ServiceDocument.XQ)
        private List<Step> steps = new ArrayList<Step>();

        public String getName() {
            return name;
        }

        public String getEntryRef() {
            return entryRef;
        }

        public List<Step> getSteps() {
            return steps;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Step {
        @XmlAttribute
        private String type;
        @XmlAttribute(name = "endpoint_ref")
        private String endpointRef;

        public String getType() {
            return type;
        }

        public String getEndpointRef() {
            return endpointRef;
        }
    }
}
