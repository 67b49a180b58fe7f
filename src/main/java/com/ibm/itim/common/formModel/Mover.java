package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Mover class represents the Mover Box GUI widget.
 * 
 */
public class Mover extends MultiValued implements WidgetConstants, IFilter
{
    /**
     * The data for the first (source) box, as a Map.
     */
    Map sourceItems;
    
    /**
     * The first (source) box.
     */
    Select sourceBox;

    /**
     * The target box.
     */
    Select targetBox = new Select();

    /**
     * Size of the source select box.
     */
    String sBoxSize;

    /**
     * Size of the target select box.
     */
    String tBoxSize;

    /**
     * Style name for the source box.
     */
    String sStyle;

    /**
     * Style name for the target box.
     */
    String tStyle;
    
    /**
     * Search filter for this widget.
     */
    String filter;
    
    /**
     * The search base for this widget.
     */
    String base;
    
    /**
     * The attribute this widget operates on.
     */
    String attribute;
    
    /**
     * The attribute used for the data source.
     */
    String sourceAttribute;
    
    /**
     * Friendly name for the source box.
     */
    String sourceLabel;
    
    /**
     * Friendly name for the target box.
     */
    String targetLabel;
    
    /**
     * width of the source box
     */
    String sourceWidth;
    
    /**
     * width of the target box
     */
    String targetWidth;
    
    /**
     * Style name for the main box containing source and target boxes.
     */
    private String crStyle;
    
    /**
     * Whether or not this mover can have an adjustable width.
     */
    private boolean adjustableWidth = false;
    
    /**
     * Whether or not this mover's data comes from a search.
     */
    private boolean isFilterBased = false;
    
    /**
     * Whether or not to populate from a search on start,
     */
    private boolean prepopulate = false;

    /**
     * Create a new instance of Mover.
     */
    public Mover()
    {
        setSourceItems(new HashMap());
        setValues(new HashMap());
    }

    /**
     * Create a new instance of Mover.
     * 
     * @param name the name for this mover
     */
    public Mover(String name)
    {
        this.name = name;
        setSourceItems(new HashMap());
        setValues(new HashMap());
    }

    /**
     * Constructor.
     * 
     * @param name The name for this mover.
     * @param sourceItems The source items (see setSourceItems()).
     */
    public Mover(String name, Map sourceItems)
    {
        this(name, sourceItems, new HashMap());
    }

    /**
     * Constructor.
     * 
     * @param name The name for this mover.
     * @param sourceItems The source items (see setSourceItems()).
     * @param values The predefined values in the target box in this mover (see setValues()).
     */
    public Mover(String name, Map sourceItems, Map values)
    {
        this(name, null, sourceItems, values);
    }

    /**
     * Constructor.
     * 
     * @param name The name for this mover,
     * @param size The size for this mover (see setSize()).
     * @param sourceItems The source items (see setSourceItems()).
     * @param values The predefined values in the target box in this mover (see setValues()).
     */
    public Mover(String name, String size, Map sourceItems, Map values)
    {
        // The size must be set before the boxes are rebuilt, since setSourceItems and setValues
        // read getSize() when they create each Select.
        this(name);
        setSize(size);
        setSourceItems(sourceItems);
        setValues(values);
    }

    /**
     * Constructor.
     * 
     * @param name The name of this mover.
     * @param size The size of the widget (see setSize()).
     * @param adjustableWidth if this is an adjustable width mover
     * @param sourceItems The source items (see setSourceItems()).
     * @param values The preloaded values in the target box (see setValues()).
     */
    public Mover(String name, String size, boolean adjustableWidth, Map sourceItems, Map values)
    {
        // adjustableWidth is assigned before setSourceItems and setValues so that both boxes are
        // built with the adjustable-width Select constructor. Moving it later would leave the
        // fixed-style boxes.
        this(name);
        setSize(size);
        this.adjustableWidth = adjustableWidth;
        setSourceItems(sourceItems);
        setValues(values);
    }

    /**
     * Constructor.
     * 
     * @param name The name of this mover.
     * @param size The size of the widget (see setSize()).
     * @param style The style for this widget (see setStyle()).
     * @param sourceItems The source items (see setSourceItems()).
     * @param values The preloaded values in the target box (see setValues()).
     */
    public Mover(String name, String size, String style, Map sourceItems, Map values)
    {
        // The style is set before the boxes are rebuilt so that they pick up this style and not
        // the "moverBox" default.
        this(name);
        setSize(size);
        setStyle(style);
        setSourceItems(sourceItems);
        setValues(values);
    }
    
    /**
     * Reads the template. A sourceBox/select child rebuilds the source box from the template's own
     * options. A dataSource child records the filter, base and attribute, plus the prepopulate
     * flag; setFilter also marks the mover as filter based.
     */
    public void load(Node node)
    {
        NodeList nodeList = node.getChildNodes();
        
        for(int i = 0; i < nodeList.getLength(); i++)
        {
            Node n = nodeList.item(i);
            
            if("sourceBox".equalsIgnoreCase(n.getNodeName()))
            {
                NodeList children = n.getChildNodes();
                for(int p = 0; p < children.getLength(); p++)
                {
                    Node child = children.item(p);
                    if("select".equalsIgnoreCase(child.getNodeName()))
                    {
                        // The size has to be parsed before the Select below is built, because that
                        // Select reads getSize().
                        parseSizeFromTemplate(child);
                        // create the source box
                        String sourceBoxName = FieldName.prefix("sourceBox", getName());
                        String dblClick = new StringBuffer().append("moveOnDblClick('").append(getName()).append("')").toString();
                        sourceBox = new Select(sourceBoxName, getSize(), getStyle(), true, dblClick);
                        
                        // populate the select box
                        sourceBox.load(child);
                        // The source map is taken from the loaded box, so template options replace
                        // any items set earlier.
                        sourceItems = sourceBox.getOptionsMap();
                    }
                }
            }
            else if("dataSource".equalsIgnoreCase(n.getNodeName()))
            {
                NodeList children = n.getChildNodes();
                for(int q = 0; q < children.getLength(); q++)
                {
                    Node child = children.item(q);
                    
                    if("filter".equalsIgnoreCase(child.getNodeName()))
                    {
                        setFilter(XMLUtil.getTextValue(child));
                    }
                    if("base".equalsIgnoreCase(child.getNodeName()))
                    {
                        setBase(XMLUtil.getTextValue(child));
                    }
                    if("attribute".equalsIgnoreCase(child.getNodeName()))
                    {
                        setAttribute(XMLUtil.getTextValue(child));
                    }
                    if("prepopulate".equalsIgnoreCase(child.getNodeName()))
                    {
                        setPrePopulate(XMLUtil.getTextValue(child));
                    }
                }
            }
        }
    }
    
    public void parseSizeFromTemplate(Node node)
    {
        NamedNodeMap attributes = node.getAttributes();
        Node sizeNode = attributes.getNamedItem("size");
        if(sizeNode != null)
        {
            setSize(sizeNode.getNodeValue());
        }        
    }
    
    public boolean isFilterBased()
    {
        return isFilterBased;
    }
    
    public void setIsFilterBased(boolean setting)
    {
        isFilterBased = setting;
    }

    /**
     * Set the size of the select boxes, in items.
     * 
     * @param size The size, as a string (this is for backwards compatibility).
     */
    public void setSize(String size)
    {
        // One size applies to both boxes; getSize reads only the target size.
        tBoxSize = size;
        sBoxSize = size;
    }

    /**
     * Get the size of the select boxes, in items.
     * 
     * @return The size, as a string (this is for backwards compatibility).
     */
    public String getSize()
    {
        // When no size is set, the default is 7 rows.
        if(tBoxSize == null)
        {
            return "7";
        }

        return tBoxSize;
    }
    
    /**
     * Set the width of the source box.
     * 
     * @param width
     */
    public void setSourceWidth(String width)
    {
        sourceWidth = width;
    }
    
    /**
     * Get the width of the source box.
     * 
     * @return
     */
    public String getSourceWidth()
    {
        return sourceWidth;
    }
    
    /**
     * Set the target box width.
     * 
     * @param width
     */
    public void setTargetWidth(String width)
    {
        targetWidth = width;
    }
    
    /**
     * Get the target box width, as a String.
     * 
     * @return The target box width.
     */
    public String getTargetWidth()
    {
        return targetWidth;
    }

    /**
     * Set the style of the select boxes, as a name for a CSS style.
     * 
     * @param style The style name.
     */
    public void setStyle(String style)
    {
        sStyle = style;
        tStyle = style;
    }

    /**
     * Get the style of the select boxes, as a name for a CSS style.
     * 
     * @return The style name.
     */
    public String getStyle()
    {
        if(sStyle == null)
        {
            return "moverBox";
        }

        return sStyle;
    }
    
    /**
     * Sets the search filter, and marks the mover as filter based.
     * 
     * @param filter
     */
    public void setFilter(String filter)
    {
        this.filter = filter;
        isFilterBased = true;
    }
    
    public String getFilter()
    {
        return filter;
    }
    
    /**
     * Set the name of the source attribute this mover operates on,
     * either the prefixeded or non-prefixed name.
     * 
     * @param attribute The attribute.
     */
    public void setAttribute(String attribute)
    {
        this.attribute = attribute;
    }
    
    public String getAttribute()
    {
        return attribute;
    }
    
    /**
     * Set the attribute to use for the data source when filters are used.
     * 
     * @param sourceAttribute
     */
    public void setSourceAttribute(String sourceAttribute)
    {
        this.sourceAttribute = sourceAttribute;
    }
    
    /**
     * Get the attribute used to query for data when filter based.
     * 
     * @return
     */
    public String getSourceAttribute()
    {
        return sourceAttribute;
    }
    
    /**
     * Set the base to use based, as an object type, for example, "erbpperson".
     * 
     * @param base The base.
     */
    public void setBase(String base)
    {
        this.base = base;
    }
    
    public String getBase()
    {
        return base;
    }
    
    /**
     * Sets from a string whether or not to prepopulate this mover.
     * 
     * @param prepopulate "true" or "false".
     */
    public void setPrePopulate(String prepopulate)
    {
        boolean result = false;
        // Only the exact lowercase "true" turns prepopulate on. A null argument throws a
        // NullPointerException.
        if(prepopulate.equals("true"))
        {
            result = true;
        }
        setPrePopulate(result);
    }
    
    /**
     * Set whether or not to use a filtered search to prepopulate this mover's source box based on the user's context.
     * 
     * @param prepopulate
     */
    public void setPrePopulate(boolean prepopulate)
    {
        this.prepopulate = prepopulate;
    }
    
    /**
     * Whether or not to prepopulate this mover's source box based on the user's context.
     * 
     * @return
     */
    public boolean prepopulate()
    {
        return prepopulate;
    }
    
    /**
     * Set the label for the source box (this is a friendly name, not the name).
     * 
     * @param label The label.
     */
    public void setSourceLabel(String label)
    {
       sourceLabel = label;
    }
    
    public String getSourceLabel()
    {
        return sourceLabel;
    }
    
    /**
     * Set the label for the target box (this is a friendly name, not the name).
     * 
     * @param label The label.
     */
    public void setTargetLabel(String label)
    {
       targetLabel = label;
    }
    
    public String getTargetLabel()
    {
        return targetLabel;
    }

    /**
     * Set the data for populating the source items in this mover.
     * 
     * @param sourceItems A Map of the source items: (item,label).
     */
    public void setSourceItems(Map sourceItems)
    {
        this.sourceItems = sourceItems;
        
        // create the source box
        String sourceBoxName = FieldName.prefix("sourceBox", getName());
        String dblClick = new StringBuffer().append("moveOnDblClick('").append(getName()).append("')").toString();
        
        if (adjustableWidth)
        {
            sourceBox = new Select(sourceBoxName, getSize(), true, true, dblClick);
        }
        else
        {
            sourceBox = new Select(sourceBoxName, getSize(), getStyle(), true, dblClick);
        }
        
        // populate the select box
        sourceBox.loadOptions(sourceItems);
    }

    /**
     * Get the items in the source items for this mover.
     * 
     * @return A Map that contains the items.
     */
    public Map getSourceItems()
    {
        return sourceItems;
    }

    /**
     * Set the initial values in the target box.
     * 
     * @param values The values.
     */
    public void setValues(Map values)
    {
        // The target box is rebuilt from the values map in the same way as setSourceItems, so it
        // reflects the size and style current at call time.
        super.setValues(values);
        
        // target values have been preloaded
        
        String dblClick = new StringBuffer().append("removeOnDblClick('").append(getName()).append("')").toString();
        String targetBoxName = FieldName.prefix("multiple", getName());
        
        if (adjustableWidth)
        {
            targetBox = new Select(targetBoxName, getSize(), true, true, dblClick);
        }
        else
        {
            targetBox = new Select(targetBoxName, getSize(), getStyle(), true, dblClick);
        }
        
        // populate the select box
        targetBox.loadOptions(values);
    }

    /**
     * Move selected items from the source items box to the target items box.
     */
    public void moveSelections()
    {
        // Items chosen in the target take their labels from the source map and are then removed
        // from the source map. This keeps an item from being listed in both boxes. The source map
        // is changed in place, so the caller's map given to setSourceItems changes too.
        Map sourceBoxValues  = getValues();
        
        if(sourceItems != null)
        {
            Set keySet = sourceItems.keySet();
            Iterator it = keySet.iterator();
            while(it.hasNext())
            {
                String value = (String) it.next();
                String label = (String) sourceItems.get(value);
                // Each target key gets the label from the source, replacing any label it had. Keys
                // absent from the source keep their own label.
                if(sourceBoxValues.containsKey(value))
                {
                    sourceBoxValues.put(value, label);
                }
            }
            
            if(sourceBoxValues != null)
            {
                keySet = sourceBoxValues.keySet();
                it = keySet.iterator();
                while(it.hasNext())
                {
                    String value = (String) it.next();
                    // Keys are removed through the map, not the iterator, while a different set is
                    // being walked; that set is the target's, so no concurrent change arises.
                    if(sourceItems.containsKey(value))
                    {
                        sourceItems.remove(value);
                    }
                }
            }
        }

        // Rebuilding the target box here makes it show the updated labels.
        setValues(sourceBoxValues);
    }

    /**
     * Get the name of the mover.
     * 
     * @return The name, as a string, prefixed if it was not already; empty if no name is set.
     */
    // base implementation
    public String getName()
    {
        // An unprefixed name is prefixed on every read; the stored field itself stays unprefixed.
        if(name != null)
        {
            if(FieldName.isPrefixed(name))
            {
                return name;
            }
            else
            {
                return FieldName.prefix(name);
            }
        }

        return "";
    }
    
    /**
     * Generates the html for the source box
     * @return the source box as a string
     */
    public String sourceBoxToString()
    {
        StringBuffer buff = new StringBuffer();
        if(sourceBox != null)
        {
            Tag sourceBoxTag = new Tag("sourceBox");
            if(sourceLabel != null && sourceLabel.trim().length() > 0)
            {
                sourceBoxTag.addAttribute("sourceLabel", sourceLabel);
            }
            if(sourceWidth != null && sourceWidth.trim().length() > 0)
            {
                sourceBox.setWidth(sourceWidth);
            }
            buff.append(sourceBoxTag.open());
            // The options are reloaded from sourceItems at render time, so removals made by
            // moveSelections show up.
            sourceBox.setOptions(sourceItems, true);
            buff.append(sourceBox.toString());
            buff.append(sourceBoxTag.close());
        }
        
        return buff.toString();
    }
    
    /**
     * Generates the html for the target box
     * @return the target box as a string
     */
    public String targetBoxToString()
    {
        StringBuffer buff = new StringBuffer();
        Tag targetBoxTag = new Tag("targetBox");
        if(targetLabel != null && targetLabel.trim().length() > 0)
        {
            targetBoxTag.addAttribute("targetLabel", targetLabel);
        }
        // targetBox is used here before the null check below; setValues always assigns it, so it
        // is non-null after construction.
        if(targetWidth != null && targetWidth.trim().length() > 0)
        {
            targetBox.setWidth(targetWidth);
        }
        buff.append(targetBoxTag.open());
        if(targetBox != null)
        {
            targetBox.setOptions(getValues(), true);
            buff.append(targetBox.toString());
        }   
        buff.append(targetBoxTag.close());
        
        return buff.toString();
    }
    
    /**
     * Create default buttons to add with html controls
     * @return html controls as a string
     */
    public String getButtons()
    {
        StringBuffer buff = new StringBuffer();
        Tag moverButtons = new Tag("moverButtons");
        buff.append(moverButtons.open());
        Button button = new ComboButton(getName(), "move");
        buff.append(button.toString());
        button = new ComboButton(getName(), "moveAll");
        buff.append(button.toString());
        buff.append(moverButtons.close());
        buff.append(moverButtons.open());
        button = new ComboButton(getName(), ComboButton.REMOVE);
        buff.append(button.toString());
        button = new ComboButton(getName(), "removeAll");
        buff.append(button.toString());
        buff.append(moverButtons.close());
        
        return buff.toString();        
    }

    /**
     * Print the template format of this widget. This is rather terse. The
     * bulk of the work is in Select instance we use for the source items.
     * 
     * @return The data as a string.
     */
    public String templateToString()
    {
        StringBuffer buff = new StringBuffer();
        Tag moverTag = new Tag("mover");
        buff.append(moverTag.open());
        // The template holds either the literal source options or the data-source search, never
        // both. Literal options take priority, and with neither nothing is written inside the
        // mover tag.
        Map customItems = sourceBox.getOptionsMap();
        if((customItems != null && customItems.size() > 0))
        {
            buff.append(sourceBoxToString());
        }
        else if(isFilterBased())
        {
            Tag dataSource = new Tag("dataSource");
            buff.append(dataSource.open());
            Tag filterTag = new Tag("filter");
            buff.append(filterTag.open());
            if(filter != null)
            {
                // The filter text is escaped because it can contain XML-special characters; base
                // and attribute are written unescaped.
                buff.append(TextUtility.escapeSpecialCharacters(filter));
            }
            buff.append(filterTag.close() + "\n");
            Tag baseTag = new Tag("base");
            buff.append(baseTag.open());
            if(base != null)
            {
                buff.append(base);
            }
            buff.append(baseTag.close() + "\n");
            Tag attributeTag = new Tag("attribute");
            buff.append(attributeTag.open());
            if(attribute != null)
            {
                buff.append(attribute);
            }
            buff.append(attributeTag.close() + "\n");
            if(prepopulate)
            {
                Tag prepopulateTag = new Tag("prepopulate");
                buff.append(prepopulateTag.open());
                buff.append("true");
                buff.append(prepopulateTag.close() + "\n");
            }
            buff.append(dataSource.close());
        }
        buff.append(moverTag.close());

        return buff.toString();
    }
    
    /**
     * Render the widget in the XML format defined for this class.
     * 
     * @return The XML, as a String.
     */
    public String toString()
    {
        if(isTemplate)
        {
            return templateToString();
        }
        if(isReadOnly())
        {
            // Read-only mode skips moveSelections, so the source map is left unchanged.
            return getInnerTable(getType());
        }
        else
        {
            return toXML();
        }        
    }
    
    /**
     * Generates the HTML for this form object.
     * @return the XML as a string
     */
    private String toXML()
    {
        // The selections must move before either box is written, so that the source box leaves out
        // the chosen items and the target shows their labels. Each render modifies sourceItems.
        moveSelections();
        StringBuffer buff = new StringBuffer();
        Tag moverTag = new Tag("mover");
        buff.append(moverTag.open());
        buff.append(sourceBoxToString());
        buff.append(targetBoxToString());
        buff.append(getButtons());
        buff.append(moverTag.close());
        
        return buff.toString();
    }
}
