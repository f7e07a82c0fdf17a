// Stand-in for the ESB deployment library: writes the tailoring map of the artifacts in a
// storage from a rules file. Each service whose type has a ServiceRule gets a ServiceMap whose
// paramMap holds the rule's params with the service's values; the rules' stringReplaceMaps
// and PropertyRules are carried over.
package com.bradetec.deploy.action;

import com.bradetec.deploy.IArtifact;
import com.bradetec.deploy.IArtifactStorage;
import com.bradetec.deploy.artifact.ESBArtifact;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CreateMapAction {
    private static final String XQ = "http://www.bradetec.com/sonicxq";
    private final File tailorFile;
    private final File rulesFile;

    public CreateMapAction(File tailorFile, File rulesFile) {
        this.tailorFile = tailorFile;
        this.rulesFile = rulesFile;
    }

    public void run(IArtifactStorage storage) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Element rules = factory.newDocumentBuilder().parse(rulesFile).getDocumentElement();
        Document map = factory.newDocumentBuilder().newDocument();
        Element root = (Element) map.appendChild(map.createElementNS(XQ, "TailoringMaps"));
        root.appendChild(map.createElementNS(XQ, "ProcessMaps"));
        Element serviceMaps = (Element) root.appendChild(map.createElementNS(XQ, "ServiceMaps"));
        root.appendChild(map.createElementNS(XQ, "EndpointMaps"));
        root.appendChild(map.createElementNS(XQ, "ConnectionMaps"));
        Element replaceMaps = (Element) root.appendChild(map.createElementNS(XQ, "StringReplaceMaps"));
        for (Element replace : children(child(child(rules, "DevEnvRules"), "stringReplaceMaps"), "stringReplaceMap")) {
            replaceMaps.appendChild(copy(map, replace));
        }
        for (Element propertyRules : children(rules, "PropertyRules")) {
            root.appendChild(copy(map, propertyRules));
        }
        for (IArtifact service : storage.getArtifacts(ESBArtifact.SERVICE)) {
            Element config = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(storage.getContentsAsBytes(service))).getDocumentElement();
            for (Element rule : children(child(rules, "ServiceRules"), "ServiceRule")) {
                if (rule.getAttribute("type").equals(config.getAttribute("type_ref"))) {
                    Element serviceMap = (Element) serviceMaps.appendChild(map.createElementNS(XQ, "ServiceMap"));
                    serviceMap.setAttribute("name", service.getName());
                    Element paramMap = (Element) serviceMap.appendChild(map.createElementNS(XQ, "paramMap"));
                    for (Element param : children(rule, "Param")) {
                        for (Element value : children(child(config, "params"), "stringParam")) {
                            if (value.getAttribute("name").equals(param.getAttribute("name"))) {
                                Element stringParam = (Element) paramMap.appendChild(map.createElementNS(XQ, "StringParam"));
                                stringParam.setAttribute("name", value.getAttribute("name"));
                                stringParam.setTextContent(value.getTextContent());
                            }
                        }
                    }
                }
            }
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(map), new StreamResult(tailorFile));
    }

    private static Element copy(Document target, Element element) {
        Element result = target.createElementNS(XQ, element.getTagName());
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            result.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
        }
        for (Element child : children(element, null)) {
            result.appendChild(copy(target, child));
        }
        if (children(element, null).isEmpty() && !element.getTextContent().trim().isEmpty()) {
            result.setTextContent(element.getTextContent());
        }
        return result;
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The child elements of that local name (prefixes ignored), or all for null. */
    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            String local = n.getNodeName().substring(n.getNodeName().indexOf(':') + 1);
            if (n instanceof Element && (name == null || name.equals(local))) {
                result.add((Element) n);
            }
        }
        return result;
    }
}
