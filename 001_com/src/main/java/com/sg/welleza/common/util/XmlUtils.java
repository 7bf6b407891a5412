package com.sg.welleza.common.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM 요소 탐색 유틸리티.
 */
public class XmlUtils {

  /**
   * The first child element with the tag name, or null.
   */
  public static Element getFirstChildElement(Element parent, String tagName) {
    List children = getChildElements(parent, tagName);
    return children.isEmpty() ? null : (Element) children.get(0);
  }

  /**
   * The direct child elements with the tag name, in document order; empty for a null parent.
   */
  public static List getChildElements(Element parent, String tagName) {
    List children = new ArrayList();
    if (parent == null) {
      return children;
    }
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(tagName)) {
        children.add(n);
      }
    }
    return children;
  }

  /**
   * The trimmed text of the first child element with the tag name, or null.
   */
  public static String getChildElementValue(Element parent, String tagName) {
    Element child = getFirstChildElement(parent, tagName);
    return child == null ? null : getNodeValue(child);
  }

  /**
   * The element's trimmed text content.
   */
  public static String getNodeValue(Element element) {
    return element.getTextContent().trim();
  }
}
