/*
 * Holds an ad hoc report query as report columns, table names and a filter string, filled either
 * through the setters or by walking a DOM tree that has Columns, Tables and Filter elements. The
 * Node constructor calls traverse, which hands each Columns subtree to setColumns(Node) and each
 * Tables subtree to setTables(Node); those append to the shared m_columns and m_tables vectors.
 * getXML writes the same three elements back out, building the Columns part from each
 * ReportColumn's own XML. toString joins the same state into a SQL select statement, with an order
 * by clause built from the columns' sort settings.
 */
package com.ibm.itim.adhocreport;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class Query implements Serializable
{
    /**
     * Elements are ReportColumn objects; toString and getColumnsXML cast every element to that
     * type.
     */
    private Vector m_columns = new Vector();

    /**
     * Elements are table names as plain strings, cast to String wherever they are read.
     */
    private Vector m_tables = new Vector();

    /**
     * Only the no-argument constructor starts this as an empty string; the Node constructor leaves
     * it null unless a Filter element is found, and toString handles both cases by omitting the
     * where clause.
     */
    private String m_filter;

    private final static String CLASS_NAME = "com.ibm.itim.adhocReport.Query";

    private final static PDLogger traceLogger =
        JLogUtil.getTraceLogger(Query.class);

    public Query()
    {
        m_filter = new String();
    }

    /**
     * All three arguments are checked before any field is assigned, so one null argument leaves
     * the query unchanged; the vectors are stored by reference, so the caller's later changes show
     * through.
     */
    public void setAll(Vector columns, Vector tables, String filter)
        throws InvalidQueryException
    {
        if (columns == null || tables == null || filter == null)
        {
            InvalidQueryException e = new InvalidQueryException();
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "setAll",
                e,
                e.getMessage());
            throw e;
        }
        m_columns = columns;
        m_tables = tables;
        m_filter = filter;
    }

    public Query(Node node) throws InvalidReportColumnException
    {
        traverse(node);
    }

    /**
     * Walks the whole subtree depth first and keeps descending after a match. This does not add
     * columns or tables twice, because Column and Table elements match none of the names tested
     * here. Names are compared without regard to case.
     */
    private void traverse(Node node) throws InvalidReportColumnException
    {
        Node textNode = null;

        int type = node.getNodeType();
        if (type == Node.ELEMENT_NODE)
        {
            if (node.getNodeName().equalsIgnoreCase("Columns"))
            {
                setColumns(node);
            }
            else if (node.getNodeName().equalsIgnoreCase("Tables"))
            {
                setTables(node);
            }
            else if (node.getNodeName().equalsIgnoreCase("Filter"))
            {

                // Only the first child is read: if it is not a text or CDATA node its value is
                // null and the filter becomes "", and text split across several children keeps
                // only the first piece.
                textNode = node.getFirstChild();
                if (textNode != null && textNode.getNodeValue() != null)
                    m_filter = textNode.getNodeValue();
                else
                    m_filter = "";
            }
        }
        NodeList children = node.getChildNodes();
        if (children != null)
        {
            for (int i = 0; i < children.getLength(); ++i)
            {
                traverse(children.item(i));
            }
        }
    }

    /**
     * Turns every Column element in the subtree into a ReportColumn and appends it to m_columns,
     * so calling this twice adds the columns again. The id and Width attributes and the text of
     * the Header and Source children must be present; a missing one gives a NullPointerException,
     * and non-numeric numbers give a NumberFormatException. Sort is optional and needs both Order
     * and Type attributes.
     */
    public void setColumns(Node node) throws InvalidReportColumnException
    {
        Node textNode = null;

        int type = node.getNodeType();
        if (type == Node.ELEMENT_NODE)
        {
            if (node.getNodeName().equalsIgnoreCase("Column"))
            {
                ReportColumn column = new ReportColumn();
                NamedNodeMap nodeMap = node.getAttributes();
                column.setId(new Integer(
                    nodeMap.getNamedItem("id").getNodeValue()));
                column.setWidth(new Integer(
                    nodeMap.getNamedItem("Width").getNodeValue()));
                NodeList columnChildNodes = node.getChildNodes();
                for (int i = 0; i < columnChildNodes.getLength(); i++)
                {
                    Node columnChildNode = columnChildNodes.item(i);

                    if (columnChildNode.getNodeName().equalsIgnoreCase("Header"))
                    {
                        textNode = columnChildNode.getFirstChild();
                        column.setName(textNode.getNodeValue());
                    }
                    else if (columnChildNode.getNodeName().equalsIgnoreCase(
                        "Source"))
                    {
                        textNode = columnChildNode.getFirstChild();
                        column.setSource(textNode.getNodeValue());
                    }
                    else if (columnChildNode.getNodeName().equalsIgnoreCase(
                        "Sort"))
                    {
                        // nodeMap is reused here for the Sort element's attributes; the Column's
                        // own attributes have already been read above.
                        nodeMap = columnChildNode.getAttributes();
                        column.setSortOrder(new Integer(
                            nodeMap.getNamedItem("Order").getNodeValue()));
                        column.setSortType(
                            nodeMap.getNamedItem("Type").getNodeValue());
                    }
                }
                m_columns.add(column);
            }
        }
        // Recursion continues below a matched Column as well, so a Column element nested inside
        // another Column would also be added.
        NodeList children = node.getChildNodes();
        if (children != null)
        {
            for (int i = 0; i < children.getLength(); ++i)
            {
                setColumns(children.item(i));
            }
        }
    }

    /**
     * Appends the first child's value of each Table element to m_tables; a Table with no children
     * throws a NullPointerException.
     */
    public void setTables(Node node)
    {
        Node textNode = null;

        int type = node.getNodeType();
        if (type == Node.ELEMENT_NODE)
        {
            if (node.getNodeName().equalsIgnoreCase("Table"))
            {
                textNode = node.getFirstChild();
                m_tables.add(textNode.getNodeValue());
            }
        }
        NodeList children = node.getChildNodes();
        if (children != null)
        {
            for (int i = 0; i < children.getLength(); ++i)
            {
                setTables(children.item(i));
            }
        }
    }

    /**
     * Builds a new Document on every call, in the same Query/Columns/Tables/Filter layout that
     * traverse reads.
     */
    public Node getXML() throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document = null;
        Text textNode = null;
        Attr attrNode = null;

        DocumentBuilder builder = factory.newDocumentBuilder();
        document = builder.newDocument();

        Element query = document.createElement("Query");

        // append Columns
        Element columns =
            (Element)document.importNode(
                getColumnsXML().getDocumentElement(),
                true);

        // append Tables
        Element tables =
            (Element)document.importNode(
                getTablesXML().getDocumentElement(),
                true);

        Element filter = document.createElement("Filter");
        // A CDATA section keeps filter characters such as < and & as literal text when the
        // document is serialized.
        textNode = document.createCDATASection(m_filter);
        filter.appendChild(textNode);

        query.appendChild(columns);
        query.appendChild(tables);
        query.appendChild(filter);

        document.appendChild(query);
        return document;

    }

    /**
     * Builds a separate Document with one imported element per ReportColumn, in the current order
     * of m_columns, under a Columns root.
     */
    public Document getColumnsXML() throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document = null;
        Text textNode = null;
        Attr attrNode = null;

        DocumentBuilder builder = factory.newDocumentBuilder();
        document = builder.newDocument();

        Element columns = document.createElement("Columns");
        for (Iterator itr = m_columns.iterator(); itr.hasNext();)
        {
            ReportColumn reportColumn = (ReportColumn)itr.next();
            Element column =
                (Element)document.importNode(
                    reportColumn.getXML().getDocumentElement(),
                    true);
            columns.appendChild(column);
        }
        document.appendChild(columns);

        return document;
    }

    /**
     * Builds a separate Document holding a Tables root with one Table element per table name, as
     * text, in vector order.
     */
    public Document getTablesXML() throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document document = null;
        Text textNode = null;
        Attr attrNode = null;

        DocumentBuilder builder = factory.newDocumentBuilder();
        document = builder.newDocument();

        Element tables = document.createElement("Tables");
        for (Iterator itr = m_tables.iterator(); itr.hasNext();)
        {

            Element table = document.createElement("Table");
            textNode = document.createTextNode((String)itr.next());
            table.appendChild(textNode);

            tables.appendChild(table);
        }

        document.appendChild(tables);
        return document;

    }

    /**
     * Builds "select <sources> from <tables> [where <filter>] [order by ...]". A column takes part
     * in the order by only when its sort order is above zero. The TreeMap sorts those columns by
     * that number, and a duplicate number keeps only the last column. Example: a (order 2, ASC), b
     * (order 0), c (order 1, DESC), table t, filter x=1 gives "select a, b, c from t where x=1
     * order by c DESC, a ASC".
     */
    public String toString()
    {
        String queryString = new String();

        queryString = "select ";

        String sortString = new String();
        TreeMap sortMap = new TreeMap();

        for (Iterator itr = m_columns.iterator(); itr.hasNext();)
        {
            ReportColumn column = (ReportColumn)itr.next();
            queryString = queryString + column.getSource() + ", ";
            if (column.getSortOrder() > 0)
            {
                sortString = column.getSource() + " " + column.getSortType();
                sortMap.put(
                    new Integer(column.getSortOrder()),
                    new String(sortString));
            }
        }

        // Strips the trailing ", " added in the loop; with no columns lastIndexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException. The same holds for the tables below.
        queryString =
            queryString.substring(0, queryString.lastIndexOf(", "));
        queryString += " from ";

        for (Iterator itr = m_tables.iterator(); itr.hasNext();)
        {
            String table = (String)itr.next();
            queryString = queryString + table + ", ";
        }

        queryString =
            queryString.substring(0, queryString.lastIndexOf(", "));

        if (m_filter != null && m_filter.length() > 0)
        {
            queryString += " where ";
            queryString += m_filter;
        }

        if (sortMap.size() >= 1)
        {
            queryString += " order by ";

            for (Iterator itr = sortMap.values().iterator(); itr.hasNext();)
            {
                queryString += itr.next() + ", ";
            }
            queryString =
                queryString.substring(0, queryString.lastIndexOf(", "));
        }

        return queryString;
    }

    /**
     * Sorts the stored vector in place by its elements' natural ordering, so this getter also
     * changes the column order later used by toString and getColumnsXML.
     */
    public Vector getColumns()
    {
        if (m_columns != null)
        {
            Collections.sort(m_columns);
            return m_columns;
        }
        else
        {
            return m_columns;
        }
    }

    public void setColumns(Vector columns) throws InvalidQueryException
    {
        if (columns == null)
        {
            InvalidQueryException e = new InvalidQueryException();
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "setColumns",
                e,
                e.getMessage());
            throw e;
        }
        m_columns = columns;
    }

    public String getFilter()
    {
        return m_filter;
    }

    public void setFilter(String filter) throws InvalidQueryException
    {
        if (filter == null)
        {
            InvalidQueryException e = new InvalidQueryException();
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "setFilter",
                e,
                e.getMessage());
            throw e;
        }
        m_filter = filter;
    }

    public Vector getTables()
    {
        return m_tables;
    }

    public void setTables(Vector tables) throws InvalidQueryException
    {
        if (tables == null)
        {
            InvalidQueryException e = new InvalidQueryException();
            traceLogger.exception(
                Level.DEBUG_MIN,
                CLASS_NAME,
                "setTables",
                e,
                e.getMessage());
            throw e;
        }
        m_tables = tables;
    }
}
