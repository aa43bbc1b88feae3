/*
 * Turns a plist XML stream into DOM nodes and then into list rows. getArrays reads the whole
 * stream into a string and parses it. It then collects every array element in document order and
 * stamps each one with an ID attribute equal to its position. putDictsInListView turns the dict
 * children of one such array into maps holding a title, a link and the ID of a nested array. A
 * caller finds that nested array again by using the ID as an index into the same getArrays list.
 */
package com.valdetec.electronicmedicine;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PLISTParser {

    // THE attributes
    static final String VAL_LINK = "image";
    static final String VAL_INIT = "Rows";

    static final String VAL_KIDS = "Children";
    /**
     * Public and not final, so a caller can change which key counts as the title; it must be set
     * before putDictsInListView runs, because that call both matches keys and names the map entry
     * with it.
     */
    public String VAL_TITLE = "Title";
    /**
     * Used both as the attribute name stamped on arrays and as the map key for the nested array's
     * index.
     */
    static final String VAL_IDENT = "ID";

    // PLIST ELEMENTS
    static final String ELE_ROOT = "plist";
    static final String ELE_DICT = "dict";
    static final String ELE_KEY = "key";
    static final String ELE_STR = "string";
    static final String ELE_ARRAY = "array";

    /**
     * Stream InputStream and and get StringBuffer
     * 
     * @param InputStream
     *            is
     * @return StringBuffer data
     */
    public StringBuffer prepareStringBuffer(InputStream is) {
        // Lines are appended without their line breaks, so a value that spans several lines comes
        // out joined into one line.
        StringBuffer data = new StringBuffer(1024);
        String inputLine;
        try {
            // InputStreamReader uses the platform default charset here.
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            while ((inputLine = in.readLine()) != null) {
                data.append(inputLine);
            }
            in.close();
        } catch (IOException e) {
            // On a read error the method still returns whatever was read up to that point.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns Document DOM element from plist xml string
     * 
     * @param String
     *            xml
     * @return org.w3c.dom.Doc
     */
    public Document getDomElement(String xml) {
        // Stays null when configuration, parsing or reading fails, and that null is what the
        // caller receives.
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // external entities resolve to nothing
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Returning an empty source means a DOCTYPE's external DTD is read as empty
                    // input, so parsing never fetches it.
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
        }
        return doc;
    }

    /**
     * return NodeList of array from
     * 
     * @param InputStream
     * @return NodeList nlArrays
     */
    public NodeList getArrays(InputStream is) {
        String xml = prepareStringBuffer(is).toString();
        Document doc = getDomElement(xml);
        // getElementsByTagName lists arrays at every depth in document order. The outermost array
        // is item 0 and nested arrays follow in the order they open.
        NodeList nlArrays = doc.getElementsByTagName(ELE_ARRAY);
        addIdentifierToArrays(nlArrays);
        return nlArrays;
    }

    /**
     * Adds identifiers to NodeList of plist arrays
     * 
     * @param NodeList
     * @return void
     */
    public void addIdentifierToArrays(NodeList nlArrays) {
        for (int u = 0; u < nlArrays.getLength(); u++) {
            Node nodeArray = nlArrays.item(u);
            if (nodeArray.getNodeType() == Node.ELEMENT_NODE) {
                Element elementArray = (Element) nodeArray;
                // The index goes into the DOM as a string. For example, the third array in
                // document order gets ID="2", and putDictsInListView later copies that value into
                // each row.
                elementArray.setAttribute(VAL_IDENT, u + "");
            }
        }
    }

    /**
     * Adds array node element data to Hashmap in ListView
     * 
     * @param NodeList NodeList of the PLIST root array
     * @param ArrayList<HashMap<String, String>> listItems
     * @return void
     */
    public void putDictsInListView(NodeList nlDicts, ArrayList<HashMap<String, String>> listItems) {

        for (int i = 0; i < nlDicts.getLength(); i++) {
            Node nodeDictionary = nlDicts.item(i);
            // The element check skips the whitespace text nodes that sit between dicts.
            if (nodeDictionary.getNodeType() == Node.ELEMENT_NODE) {
                Element elementDictionary = (Element) nodeDictionary;
                NodeList nlSiblings = elementDictionary.getChildNodes();
                // Remembers which recognised key came last, so the next string or array element is
                // stored as that key's value. An unrecognised key leaves the previous choice in
                // place.
                String strKeyNodeValue = "";
                // put default variables
                String strStringNodeTitleText = "";
                String strStringNodeLinkText = "";
                String strStringNodeArrayID = "";
                for (int n = 0; n < nlSiblings.getLength(); n++) {
                    Node nodeSibling = nlSiblings.item(n);
                    if (nodeSibling.getNodeType() == Node.ELEMENT_NODE) {
                        String strSiblingNodeName = nodeSibling.getNodeName();
                        if (strSiblingNodeName.equals(ELE_KEY)) {
                            String strSiblingNodeText = nodeSibling.getTextContent();
                            if (strSiblingNodeText.equals(VAL_TITLE)) {
                                strKeyNodeValue = VAL_TITLE;
                            } else if (strSiblingNodeText.equals(VAL_LINK)) {
                                strKeyNodeValue = VAL_LINK;
                            } else if (strSiblingNodeText.equals(VAL_KIDS)) {
                                strKeyNodeValue = VAL_KIDS;
                            }
                        } else if (strSiblingNodeName.equals(ELE_STR)) {
                            // This is an identity comparison. It holds because strKeyNodeValue is
                            // only ever given these same field references, never a copy read from
                            // the XML.
                            if (strKeyNodeValue == VAL_TITLE) {
                                strStringNodeTitleText = nodeSibling.getTextContent();
                            } else if (strKeyNodeValue == VAL_LINK) {
                                strStringNodeLinkText = nodeSibling.getTextContent();
                            }
                        } else if (strSiblingNodeName.equals(ELE_ARRAY)) {
                            Element elementSibling = (Element) nodeSibling;
                            // Any array child of the dict supplies the ID, whichever key came
                            // before it. If there are several, the last one wins.
                            strStringNodeArrayID = elementSibling.getAttribute(VAL_IDENT);
                        }
                    }
                }
                // Each dict always yields one map with all three keys, even when every value is
                // empty.
                HashMap<String, String> map = new HashMap<String, String>();

                // adding key/value to map
                map.put(VAL_IDENT, strStringNodeArrayID);
                map.put(VAL_TITLE, strStringNodeTitleText);
                map.put(VAL_LINK, strStringNodeLinkText);
                listItems.add(map);
            }
        }
    }
}
