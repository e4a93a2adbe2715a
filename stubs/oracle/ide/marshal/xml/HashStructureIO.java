// Stand-in for the IDE's API: keeps a HashStructure in an XML file.
package oracle.ide.marshal.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.ListStructure;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Writes a string value as {@code <value n="key" v="text"/>} and a list as
 * {@code <list n="key"><value v="text"/>...</list>}, under a root element of the given name and namespace.
 */
public final class HashStructureIO {

    private final String namespaceURI;
    private final String rootName;

    public HashStructureIO(String namespaceURI, String rootName) {
        this.namespaceURI = namespaceURI;
        this.rootName = rootName;
    }

    public void save(URL url, HashStructure hs) throws IOException {
        try {
            Document doc = newBuilder().newDocument();
            Element root = doc.createElementNS(namespaceURI, rootName);
            doc.appendChild(root);
            for (String key : hs.keys()) {
                ListStructure list = hs.getListStructure(key);
                if (list == null) {
                    child(root, "value", "n", key).setAttribute("v", hs.getString(key));
                } else {
                    Element e = child(root, "list", "n", key);
                    for (Iterator<Object> it = list.iterator(); it.hasNext();) {
                        child(e, "value", "v", String.valueOf(it.next()));
                    }
                }
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(new File(url.toURI())));
        } catch (TransformerException | URISyntaxException e) {
            throw new IOException(e);
        }
    }

    public HashStructure load(URL url) throws IOException {
        HashStructure hs = HashStructure.newInstance();
        try (InputStream in = url.openStream()) {
            Element root = newBuilder().parse(in).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) {
                    continue;
                }
                Element e = (Element) n;
                if ("value".equals(e.getLocalName())) {
                    hs.putString(e.getAttribute("n"), e.getAttribute("v"));
                    continue;
                }
                ListStructure list = hs.getOrCreateListStructure(e.getAttribute("n"));
                for (Node item = e.getFirstChild(); item != null; item = item.getNextSibling()) {
                    if (item instanceof Element) {
                        list.add(((Element) item).getAttribute("v"));
                    }
                }
            }
        } catch (SAXException e) {
            throw new IOException(e);
        }
        return hs;
    }

    private Element child(Element parent, String name, String attribute, String value) {
        Element e = parent.getOwnerDocument().createElementNS(namespaceURI, name);
        e.setAttribute(attribute, value);
        parent.appendChild(e);
        return e;
    }

    private static DocumentBuilder newBuilder() throws IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            return factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
    }
}
