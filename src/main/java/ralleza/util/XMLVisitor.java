/*
 * DOM helpers: parse a stream into a namespace-aware Document, list the direct element children of
 * a node, and return the first element an XPath expression selects.
 */
package ralleza.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLVisitor {

    public static Document parse(InputStream in, boolean validating) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(validating);
        // 不处理DOCTYPE，外部实体无从引入
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // Because of the feature set above, input that contains any DOCTYPE makes parse throw.
        return factory.newDocumentBuilder().parse(in);
    }

    public static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        // Only direct children are listed, in document order. Text, comment and
        // processing-instruction nodes are skipped.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /**
     * 返回XPath选中的第一个元素，没有则返回null
     */
    public static Element findByXPath(Element parent, String xpath) {
        try {
            // A new XPath is built on each call, and the expression is evaluated with parent as
            // the context node. If the first selected node is not an element, such as an attribute
            // or text node, the result is null and later matches are not examined.
            Node n = (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, parent, XPathConstants.NODE);
            return n instanceof Element ? (Element) n : null;
        } catch (XPathExpressionException e) {
            // Bad XPath syntax becomes an unchecked exception whose message is the expression
            // itself.
            throw new IllegalArgumentException(xpath, e);
        }
    }
}
