package com.sec.android.app.safetyassurance;

import android.util.secutil.Log;

import com.sec.android.app.safetyassurance.reflector.SystemPropertiesReflector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the device's carrier customization XML file. A value is named by its dotted element path
 * below the root, e.g. "GeneralInfo.CountryISO".
 */
public class SafetyAssuranceCscParser {
    private static final String TAG = "SafetyAssuranceCscParser";
    private static final String CUSTOMER_PATH = "/system/csc/customer.xml";

    private Document mDocument;

    public SafetyAssuranceCscParser(String path) {
        File file = new File(path);
        if (!file.exists()) {
            Log.w(TAG, "no customization file " + path);
            return;
        }
        try {
            mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            Log.e(TAG, "cannot parse " + path, e);
        }
    }

    public static String getCustomerPath() {
        return CUSTOMER_PATH;
    }

    public static String getSalesCode() {
        return SystemPropertiesReflector.get("ro.csc.sales_code");
    }

    /**
     * Returns the text of the nested element, or null when it is absent or there is no file.
     */
    public String get(String path) {
        if (mDocument == null || path == null) {
            return null;
        }
        Element node = mDocument.getDocumentElement();
        for (String name : path.split("\\.")) {
            node = child(node, name);
            if (node == null) {
                return null;
            }
        }
        return node.getTextContent().trim();
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }
}
