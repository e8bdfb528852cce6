package com.landaria.echatsdk.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Builds the user-info XML that is encrypted into metaData: one element per map entry, text
 * escaped, e.g. {uid=7, name=A&B} under "xml" gives {@code <xml><uid>7</uid><name>A&amp;B</name></xml>}.
 * A nested map becomes nested elements, a list repeats its element, a null value is left out.
 */
public class XMLUtils {

    public static String map2xml(Map<String, Object> map, String rootName) {
        StringBuilder sb = new StringBuilder();
        appendElement(sb, rootName, map);
        return sb.toString();
    }

    /**
     * A model object as XML under "xml": its fields (by their JSON names) become the elements.
     */
    public static String convertModelToXml(Object model) {
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(gson.toJson(model), new TypeToken<Map<String, Object>>() {
        }.getType());
        return map2xml(map, "xml");
    }

    /**
     * Re-indents XML with two spaces per level, without an XML declaration.
     */
    public static String formatXml(String xml) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString().trim();
    }

    private static void appendElement(StringBuilder sb, String name, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                appendElement(sb, name, item);
            }
            return;
        }
        sb.append('<').append(name).append('>');
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                appendElement(sb, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            // Gson reads every JSON number as Double; whole ones are written without ".0".
            sb.append(((Double) value).longValue());
        } else {
            escape(sb, String.valueOf(value));
        }
        sb.append("</").append(name).append('>');
    }

    private static void escape(StringBuilder sb, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
            }
        }
    }
}
