/*
 * Turns an XML policy document into INI-style text: an [Info] section from the root's attributes,
 * an [Algorithm] header with elementName=name lines, a [Client] section of element text, and one
 * [Resource] section per resource element. Children are picked by fixed positions, on the
 * assumption that whitespace text nodes sit between elements, so the odd indexes 1, 3, 5 and 7 are
 * the elements. Any parser, configuration or structure failure returns null.
 */
package com.sg.welleza.common.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Xml2Ini {
  public static String getIni(String xmlString) {
    String name = null;
    String value = null;
    String iniTempl = null;
    StringBuffer sb = new StringBuffer();

    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // setFeature throws ParserConfigurationException when the parser lacks a feature, which
      // leads to the null return below.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();

      StringReader reader = new StringReader(xmlString);
      InputSource inputSource = new InputSource(reader);
      Document doc = builder.parse(inputSource);
      reader.close();

      NodeList nodes = doc.getChildNodes();
      // The document must start directly with the root element, because a leading comment or
      // processing instruction would be item(0) instead.
      Node rootNode = nodes.item(0); // root node

      // Info
      sb.append("[Info]\n");
      Xml2Ini.printNodeAttribute(sb, rootNode);

      Node node = null;
      NodeList nodeList = null;
      node = rootNode.getChildNodes().item(1);
      sb.append("[Algorithm]\n");

      // Each element under the fourth child writes its own name, then the name attribute of its
      // first element child. For example, a child <Sign><Alg name="x"/></Sign> gives Sign=x.
      node = rootNode.getChildNodes().item(3);
      nodeList = node.getChildNodes();
      for (int i = 1; i < nodeList.getLength(); i += 2) {
        node = nodeList.item(i);
        sb.append(new StringBuffer(String.valueOf(node.getNodeName())).append("=").toString());
        node = node.getChildNodes().item(1);
        sb.append(new StringBuffer(String.valueOf(Xml2Ini.printNodeAttribute(node, "name"))).append("\n").toString());
      }

      // Client
      sb.append("[Client]\n");
      node = rootNode.getChildNodes().item(5);
      for (int i = 1; i < node.getChildNodes().getLength(); i += 2) {
        name = node.getChildNodes().item(i).getNodeName();
        // Reads the element's first child as its text, so <Id>abc</Id> gives Id=abc. An element
        // with no children makes item(0) null, and the call throws.
        value = node.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
        sb.append(new StringBuffer(String.valueOf(name)).append("=").append(value).append("\n").toString());
      }

      // Resource
      node = rootNode.getChildNodes().item(7);
      nodeList = node.getChildNodes();
      int resCount = 1;
      int pageCount = 1;
      int patternCount = 1;
      // Each resource element opens a new [Resource] header. Action children contribute all of
      // their attributes, and other children contribute their text.
      for (int i = 1; i < nodeList.getLength(); i += 2) {
        sb.append("[Resource]\n");
        node = nodeList.item(i);
        for (int j = 1; j < node.getChildNodes().getLength(); j += 2) {
          if (node.getChildNodes().item(j).getNodeName().equals("Action")) {
            Xml2Ini.printNodeAttribute(sb, node.getChildNodes().item(j));
          } else {
            // Without a type attribute this is null and name.equals throws, so getIni returns
            // null. A type other than pattern or page writes its text with no key.
            name = Xml2Ini.printNodeAttribute(node.getChildNodes().item(j), "type");
            if (name.equals("pattern")) {
              sb.append(new StringBuffer(String.valueOf(name)).append("=").toString());
              patternCount++;
            } else if (name.equals("page")) {
              sb.append(new StringBuffer(String.valueOf(name)).append("=").toString());
              pageCount++;
            }

            // text node value
            if (node.getChildNodes().item(j).getChildNodes().item(0).getNodeType() == Node.TEXT_NODE) {
              value = node.getChildNodes().item(j).getChildNodes().item(0).getNodeValue();
              sb.append(new StringBuffer(String.valueOf(value)).append("\n").toString());
            }
          }
        }
        patternCount = 1;
        pageCount = 1;
        resCount++;
      }
    } catch (ParserConfigurationException pce) {
      System.out.println("The underlying parser does not support the requested features.");
      sb.setLength(0);
      return null;
    } catch (FactoryConfigurationError fce) {
      System.out.println("Error occurred obtaining Document Builder Factory.");
      sb.setLength(0);
      return null;
    } catch (Exception ex) {
      ex.printStackTrace();
      sb.setLength(0);
      return null;
    }

    // The text is copied out before the buffer is cleared, so the returned string is unaffected.
    iniTempl = sb.toString();
    sb.setLength(0);
    return iniTempl;
  }

  public static void main(String[] args) {
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader("./src/com/sg/ews/common/util/policy.xml"));
      String tmp = null;
      StringBuffer sb = new StringBuffer();
      while ((tmp = br.readLine()) != null) {
        // Re-adds the newline that readLine strips, which keeps the whitespace text nodes between
        // elements that the fixed odd indexes in getIni rely on.
        sb.append(new StringBuffer(String.valueOf(tmp)).append("\n").toString());
      }

      System.out.println(Xml2Ini.getIni(sb.toString()));
    } catch (Exception e) {
      System.out.println(e);
    } finally {
      try {
        if (br != null)
          br.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Appends every attribute of the node as name="value" lines.
   */
  private static void printNodeAttribute(StringBuffer sb, Node node) {
    // getAttributes returns null for nodes that are not elements, so the node passed in must be an
    // element.
    NamedNodeMap attributes = node.getAttributes();

    for (int i = 0; i < attributes.getLength(); i++) {
      Node current = attributes.item(i);
      sb.append(new StringBuffer(String.valueOf(current.getNodeName())).append("=\"").append(current.getNodeValue()).append("\"\n").toString());
    }
  }

  /**
   * Returns the value of the named attribute, or null if absent.
   */
  private static String printNodeAttribute(Node node, String keyword) {
    String keywordValue = null;
    NamedNodeMap attributes = node.getAttributes();

    // The first attribute whose name matches wins, and the loop stops there.
    for (int i = 0; i < attributes.getLength(); i++) {
      Node current = attributes.item(i);
      if (current.getNodeName().equals(keyword)) {
        keywordValue = current.getNodeValue();
        break;
      }
    }

    return keywordValue;
  }
}
