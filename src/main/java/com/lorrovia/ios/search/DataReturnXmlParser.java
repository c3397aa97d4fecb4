/*
 * Turns the XML reply of a data service call into TableDataRecord objects and the keys the next
 * page starts at. A caller builds the parser with the requested field names, calls parse with the
 * reply, then reads getRecordsList and getNextPageLink. Each RECORD becomes a record: its COL
 * values take the requested names by position, and its key data is built from its RECKEY values.
 * The NEXTCALL directly under DME supplies the paging keys, and every key is URL-decoded as
 * ISO-8859-1.
 */
package com.lorrovia.ios.search;

import com.lorrovia.ios.search.deploy.TableDataRecord;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the XML a data service (DME) call returns: one TableDataRecord per RECORD, whose columns
 * are named by the requested fields in their order and whose key data is the record's keys joined
 * by ';', and the starting keys of the next page from NEXTCALL.
 */
public class DataReturnXmlParser
{
    /**
     * ISO-8859-1 is a charset every Java runtime must support, so the catch in decode is not
     * expected to run.
     */
    private static final String KEY_ENCODING = "ISO-8859-1";

    /**
     * Names in the order the service returns its COL elements; the n-th COL of a record gets the
     * n-th name.
     */
    private final List<String> m_requestedFields;
    /**
     * Records accumulate over every parse call, and getRecordsList hands out this list itself.
     */
    private final List<TableDataRecord> m_records = new ArrayList<TableDataRecord>();
    /**
     * Stays null until a top-level NEXTCALL carrying BEGIN or SK keys is read.
     */
    private String m_nextPageLink;

    public DataReturnXmlParser(List<String> requestedFields)
    {
        m_requestedFields = requestedFields;
    }

    public void parse(String xml)
    {
        Document doc;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // External entities are turned off so the reply cannot make the parser fetch other
            // resources.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException("Parser cannot be created.", e);
        }
        catch (SAXException e)
        {
            throw new IllegalArgumentException("Invalid data service reply.", e);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Invalid data service reply.", e);
        }

        // getElementsByTagName searches the whole tree in document order, so RECORD elements at
        // any depth become records.
        NodeList records = doc.getElementsByTagName("RECORD");
        for (int i = 0; i < records.getLength(); i++)
            m_records.add(toRecord((Element) records.item(i)));

        NodeList next = doc.getElementsByTagName("NEXTCALL");
        // When several NEXTCALL elements sit under DME, the last one wins; a reply with none
        // leaves the link as it was.
        for (int i = 0; i < next.getLength(); i++)
        {
            // Only the top level NEXTCALL pages the records; the others page related records.
            if ("DME".equals(next.item(i).getParentNode().getNodeName()))
                m_nextPageLink = startingKeys(next.item(i).getTextContent().trim());
        }
    }

    public List<TableDataRecord> getRecordsList()
    {
        return m_records;
    }

    /**
     * @return the keys the next page starts at, '='-separated, or null on the last page.
     */
    public String getNextPageLink()
    {
        return m_nextPageLink;
    }

    private TableDataRecord toRecord(Element record)
    {
        TableDataRecord result = new TableDataRecord();
        List<String> keys = new ArrayList<String>();
        // Counts the COL elements already paired with a field; COL elements beyond the requested
        // fields are dropped, and missing ones leave the later fields unset.
        int column = 0;
        for (Node child = record.getFirstChild(); child != null; child = child.getNextSibling())
        {
            // A lone RECKEY holds all the keys '='-delimited and is split; inside RECKEYS each
            // RECKEY is one whole key and is only decoded.
            if ("RECKEY".equals(child.getNodeName()))
                keys.addAll(splitKey(child.getTextContent().trim()));
            else if ("RECKEYS".equals(child.getNodeName()))
            {
                NodeList recKeys = ((Element) child).getElementsByTagName("RECKEY");
                for (int i = 0; i < recKeys.getLength(); i++)
                    keys.add(decode(recKeys.item(i).getTextContent().trim()));
            }
            else if ("COLS".equals(child.getNodeName()))
            {
                for (Node col = child.getFirstChild(); col != null; col = col.getNextSibling())
                {
                    if ("COL".equals(col.getNodeName()) && column < m_requestedFields.size())
                        result.addFieldValue(m_requestedFields.get(column++), columnValue((Element) col));
                }
            }
        }
        // Keys reach createDocumentID in the order the children were read; a record without keys
        // passes an empty array.
        result.addKeyData(SearchUtils.createDocumentID(keys.toArray(new String[keys.size()])));
        return result;
    }

    private static String columnValue(Element col)
    {
        // OCC elements hold repeated values, joined with single spaces: OCC a and OCC b give "a
        // b".
        NodeList occurs = col.getElementsByTagName("OCC");
        if (occurs.getLength() == 0)
            return col.getTextContent().trim();
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < occurs.getLength(); i++)
        {
            if (i > 0)
                value.append(' ');
            value.append(occurs.item(i).getTextContent().trim());
        }
        return value.toString();
    }

    /** A delimited key, "=v1=v2", gives [v1, v2]. */
    private static List<String> splitKey(String recKey)
    {
        List<String> keys = new ArrayList<String>();
        // split keeps inner empty parts but drops trailing ones, so "=a==b" gives ["", a, "", b]
        // and "=a=" gives ["", a].
        String[] parts = recKey.split("=");
        for (int i = recKey.startsWith("=") ? 1 : 0; i < parts.length; i++)
            keys.add(decode(parts[i]));
        return keys;
    }

    /** The BEGIN keys of a paging call, or its SK1..SKn keys, '='-separated. */
    private static String startingKeys(String call)
    {
        List<String> keys = new ArrayList<String>();
        for (String param : call.split("&"))
        {
            // substring keeps the '=' after BEGIN so that splitKey strips it: BEGIN=a=b yields
            // "=a=b", then [a, b]. Keys follow parameter order, not SK numbering.
            if (param.startsWith("BEGIN="))
                keys.addAll(splitKey(param.substring("BEGIN".length())));
            else if (param.matches("SK\\d+=.*"))
                keys.add(decode(param.substring(param.indexOf('=') + 1)));
        }
        // A call with no BEGIN or SK parameter marks the last page.
        if (keys.isEmpty())
            return null;
        // Example: FILE=X&SK1=A&SK2=B%20C gives A and "B C", joined as "A=B C".
        StringBuilder joined = new StringBuilder();
        for (String key : keys)
        {
            if (joined.length() > 0)
                joined.append('=');
            joined.append(key);
        }
        return joined.toString();
    }

    private static String decode(String value)
    {
        try
        {
            // URLDecoder turns + into a space and %xx into a character; a malformed escape raises
            // IllegalArgumentException.
            return URLDecoder.decode(value, KEY_ENCODING);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
