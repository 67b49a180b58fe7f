package com.ibm.itim.common.formModel;

import com.ibm.itim.util.text.Tab;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the Login Hours GUI widget.
 * <br> 
 */
public class LoginHours extends WidgetImpl 
{
	/**
	 *  Name of widget
	 */
	private static String NAME = "loginHours";
	
	/**
	 * The list of week days.
	 */
	private List weekDays = new ArrayList();
	
	/**
	 *  This is where the labels are stored.
	 */
	private Map labels = new HashMap();
	
	/**
	 * The list of time intervals.
	 */
	private List timeIntervals = new ArrayList();
	
	/**
	 * The widget's orientation, which can be portrait or landscape mode.
	 */
	public String orientation = "portrait";
	
	/**
	 * The particular type of interval that is being used (for example, onehour or midhour).
	 */	
	public String interval = "onehour";
	
	/**
	 *  Constants for checked checkboxes.
	 */
	private static char ON = '1';
	
	/**
	 * Default constructor.
	 */
	public LoginHours() 
	{
	}
	
	/**
	 * Constructor that does not create labels.
	 * 
	 * @param unusedParameter Just indicates that this constructor does not create labels.
	 */
	public LoginHours(boolean unusedParameter) 
	{
	}

    //Load the items for the widget
	/**
	 * Load the items from the template.
	 * 
	 * @param node The node to be parsed.
	 */
	public void load(Node node) 
	{
		// Only direct children named orientation or interval are read, case-insensitively; any
		// other child is ignored. When a name repeats, the last one wins. The grid is rebuilt
		// afterwards, so both values must be set before load() runs.
		NodeList nodeList = node.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			Node n = nodeList.item(i);
			if("orientation".equalsIgnoreCase(n.getNodeName()))
			{
				setOrientation(XMLUtil.getTextValue(n));
			}
			if("interval".equalsIgnoreCase(n.getNodeName()))
			{
				setInterval(XMLUtil.getTextValue(n));
			}
		}
		load();
	}
	
	/**
	 * Loads the day labels and timeslots in the grid.
	 */
	public void load() 
	{
		// load the days to the internal days List
		weekDays = new ArrayList();
		// The index order of weekDays is also the column or row order of the grid, and so it fixes
		// which bit-string positions belong to which day. A missing label key adds null rather
		// than shifting the later days.
		weekDays.add(0, (String) labels.get("sun"));
		weekDays.add(1, (String) labels.get("mon"));
		weekDays.add(2, (String) labels.get("tue"));
		weekDays.add(3, (String) labels.get("wed"));
		weekDays.add(4, (String) labels.get("thu"));
		weekDays.add(5, (String) labels.get("fri"));
		weekDays.add(6, (String) labels.get("sat"));

		// make sure attributes are set
		checkAttributes();
		
		// load the time intervals to the internal timeIntervals List
		timeIntervals = new ArrayList();
		// index counts the time slots. On midhour each pass adds two entries, so index must
		// advance twice per hour: once inside the branch and once below.
		int index = 0;
		int i = 0;
		int j = 0;
		String i_ = "";
		String j_ = "";
		
		for(; i < 24; i++)
		{
			j = i + 1;
			i_ = j_ = "";
			
			// Zero-padding rule. When the end hour is below 10, both hours get a leading "0"; when
			// only the start hour is below 10, which happens only for hour 9, just the start gets
			// it. For example, i=9 gives "09:00 - 10:00" and i=23 gives "23:00 - 24:00".
			if (j < 10)
			{
				j_ = "0";
				i_ = "0";
			} 
			else if (i < 10)
			{
				i_ = "0";
			}
						
			if (interval.equals("midhour"))
			{
                // On midhour, the half-hour slot for hour i goes in first at index. The next add
                // puts the ":00 - :30" slot at the same index, which pushes the half-hour slot one
                // place later. For i=9 the order is "09:00 - 09:30" then "09:30 - 10:00", 48 slots
                // in all.
                timeIntervals.add(index, i_ + i + ":" + "30" + " - " + j_ + j + ":00");
			  
				// inserted before the half-hour slot added above
				timeIntervals.add(index++, i_ + i + ":00" + " - " + i_ + i + ":30");
			} 
			else if(interval.equals("onehour"))
			{
				// the new String is i_ + i + ":00 - " + j_ + j + ":00" (example: "09:00 - 10:00")
				timeIntervals.add(index, i_ + i + ":00" + " - " + j_ + j + ":00");
			}
			// An interval that is neither midhour nor onehour adds nothing, so timeIntervals stays
			// empty. Without this step midhour would overwrite its own order.
			index++;
		}
	}
	
	/**
	 * Gets the orientation of the login hours widget.
	 * 
	 * @return The orientation.
	 */
	public String getOrientation() 
	{
		return orientation;
	}

	/**
	 * Sets the orientation for the login hours widget.
	 * 
	 * @param orientation The orientation
	 */
	public void setOrientation(String orientation) 
	{
		this.orientation = orientation;
	}
	
	/**
	 * Gets the interval for the login hours widget.
	 * 
	 * @return The interval for the login hours.
	 */
	public String getInterval() 
	{
		return interval;
	}

	/**
	 * Sets the interval for the login hours widget.
	 * 
	 * @param interval The interval between login hours.
	 */
	public void setInterval(String interval) 
	{
		this.interval = interval;
	}

	/**
	 * Gets the bit string used to determine which checkboxes are checked.
	 * 
	 * @return The bit string.
	 */
	public String getValue() 
	{
		return value;
	}
	/**
	 * Sets the actual bit string used to determine which checkboxes are checked.
	 * 
	 * @param bitString String that represents checkboxes that should be checked.
	 */
	public void setValue(String bitString) 
	{
		value = bitString;
	}

	// base implementation
	public String getName() 
	{
		return name;
	}

	// base implementation
	public void setName(String name) 
	{
		this.name = name;
	}
	
	/**
	 * Set the labels and reload the grid items.
	 * 
	 * @param labels
	 */
	public void setLabels(Map labels)
	{
		this.labels = labels;
		load();
	}
	
	/**
	 * Print the template, which includes the interval and orientation.
	 * 
	 * @return The data as a string.
	 */
	public String templateToString() 
	{
		StringBuffer buff = new StringBuffer();
		Tag loginHours = new Tag(NAME);
		buff.append(loginHours.open());
				
		Tag intervalTag = new Tag("interval");
		buff.append(Tab.set(1) + intervalTag.open() + interval + intervalTag.close() + "\n");
		
		Tag orientationTag = new Tag("orientation");
		buff.append(Tab.set(1) + orientationTag.open() + orientation + orientationTag.close() + "\n");
		
		buff.append(loginHours.close());
		
		return buff.toString();
	}
	
	/** Generate the GUI for the login hours grid.
	 * 
	 * @return A string containing the XML definition for this widget.
	 */
	public String toString() 
	{
		// Template mode writes only the interval and orientation settings, not the grid.
		if(isTemplate)
		{
			return templateToString();
		}
		
		StringBuffer buff = new StringBuffer();
		Tag loginHours = new Tag("loginHours");
		loginHours.addAttribute("anchor", getPopupScript());
		
		buff.append(loginHours.open() + "\n");
		
		Tag cueTag = new Tag("cue");
		buff.append(cueTag.open() + cueString + cueTag.close() + "\n");
		
		Tag grid = new Tag("grid");
		
		buff.append(grid.open() + "\n");
		buff.append(getHeaders()); // column headers
		
		// create a row for each day (landscape) or each time interval (portrait)
		
		ListIterator it = null;
		String next = null;
		// Cells are numbered row by row. Each row advances the id by the number of cells in it, so
		// ids run 0..(days x slots - 1) with no gaps and index straight into the bit string. For
		// example, portrait onehour gives 24 rows of 7, ids 0..167.
		int gridItemID = 0;
		// This check ignores case, but getHeaders and getRow compare with equals. "Landscape" in
		// mixed case would therefore build rows here with headers and cell counts meant for
		// portrait. An orientation matching neither value gives no rows at all.
		if(orientation.equalsIgnoreCase("landscape"))
		{
			it = weekDays.listIterator();
			while(it.hasNext())
			{
				next = (String) it.next();
				buff.append(getRow(next, gridItemID));
				gridItemID += timeIntervals.size();
			}
		} 
		else if(orientation.equalsIgnoreCase("portrait"))
		{
			it = timeIntervals.listIterator();
			while(it.hasNext())
			{
				next = (String) it.next();
				buff.append(getRow(next, gridItemID));
				gridItemID += weekDays.size();
			}
		}
		
		buff.append(grid.close() + "\n");
		buff.append(getHiddenFields());
		buff.append(getButtons());
		
		buff.append(loginHours.close() + "\n");
		
		return buff.toString();
	}
	
	/**
	 * Builds the header row, either across the top or down the left side (depending
	 * on orientation).
	 * 
	 * @return The header row as a string.
	 */
	public String getHeaders() 
	{
		StringBuffer buff = new StringBuffer();
		ListIterator it = null;
		if (orientation.equals("landscape"))
		{
			it = timeIntervals.listIterator();
		} 
		else 
		{
			it = weekDays.listIterator();
		}
		
		Tag row = new Tag("row");
		// The header row opens with one empty corner cell so that the headers line up over the
		// checkbox columns. The non-breaking space keeps that cell from being empty.
		buff.append(Tab.set(1) + row.open() + "\n"); // open row
		Tag data = new Tag("data");
		Tag header = new Tag("header");
		// Add blank cell on top-left corner
		buff.append(Tab.set(2) + data.open() + header.open() 
							+ "&#xa0;" + header.close() + data.close() + "\n");
		// Add other headers
		while(it.hasNext()) 
		{
			String headerText = (String) it.next();
			buff.append(Tab.set(2) + data.open() + header.open() 
							+ headerText + header.close() + data.close() + "\n");
		}
		
		buff.append(Tab.set(1) + row.close() + "\n");
		return buff.toString();
	}
	
	/**
	 * Builds a row in the grid to place the time intervals in.
	 * 
	 * @param cellText
	 * @param gridItemID
	 * @return The row as a string.
	 */
	public String getRow(String cellText, int gridItemID) 
	{
		StringBuffer buff = new StringBuffer();
		Tag row = new Tag("row");
		buff.append(Tab.set(1) + row.open() + "\n");
		
		Tag data = new Tag("data");
		Tag label = new Tag("label");
		buff.append(Tab.set(2) + data.open() + label.open() + cellText 
						+ label.close() + data.close() + "\n");
		
		// When the orientation is neither landscape nor portrait, the row holds only its label
		// cell and no checkboxes.
		int cellCount = 0;
		if (orientation.equals("landscape"))
		{
			cellCount = timeIntervals.size();
		} 
		else if (orientation.equals("portrait"))
		{
			cellCount = weekDays.size();
		}
		
		for(int i = 0; i < cellCount; i++) 
		{
			Tag dataCell = new Tag("data");
			String itemID = stringValueOf(gridItemID);
			dataCell.addAttribute("id",itemID);
			buff.append(Tab.set(2) + dataCell.open());
			buff.append(getCheckBox(itemID));
			buff.append(data.close() + "\n");
			gridItemID++;
		}
		buff.append(Tab.set(1) + row.close() + "\n");
		return buff.toString();
	}
	
	/**
	 * Create the checkbox to add to the grid.
	 * 
	 * @param itemID The itemID.
	 * @return The checkbox as a string.
	 */
	public String getCheckBox(String itemID) 
	{
		StringBuffer buff = new StringBuffer();
		Tag checkbox = new Tag("input");
		checkbox.addAttribute("type","checkbox");
		checkbox.addAttribute("name",name);
		checkbox.addAttribute("onClick",getOnClickScript(itemID));;
		checkbox.addAttribute("value",itemID);
		checkbox.addAttribute("id",itemID);
		// dynamically mark the existing checked checkboxes
		if(isOn(value,itemID)) 
		{
			checkbox.addAttribute("checked", "true");
		}
		
		buff.append(checkbox.toString());
		return buff.toString();
	}
	
	/**
	 * Creates the hidden fields to keep track of stuff.
	 * 
	 * 
	 * @return The fields as a string.
	 */
	public String getHiddenFields() 
	{
		StringBuffer buff = new StringBuffer();
		String unPrefixedName = FieldName.unPrefix(name);
		
		// The value field carries the full, prefixed name, while the orientation and interval
		// fields use the unprefixed name with a suffix.
		Input input = new Input("hidden", name);
		if (value != null)
		{
			input.setValue(value);	
		}
		buff.append(input.toString());
		
		input = new Input("hidden", unPrefixedName + "." + "orientation");
		if (orientation != null)
		{
			input.setValue(orientation);	
		}
		buff.append(input.toString());
		
		input = new Input("hidden", unPrefixedName + "." + "interval");
		// This tests orientation, not interval, before writing the interval value.
		if (orientation != null)
		{
			input.setValue(interval);	
		}
		buff.append(input.toString());
		
		Tag hidden = new Tag("hidden");
		hidden.addAttribute("name", "readonly");
		if(isReadOnly())
		{
			hidden.addAttribute("value", "true");
		}
		else
		{
			hidden.addAttribute("value", "false");
		}
		buff.append(hidden.toString());
		
		hidden = new Tag("hidden");
		hidden.addAttribute("name", "fieldname");
		hidden.addAttribute("value", name);
		buff.append(hidden.toString());
		
		return buff.toString();
	}

	/**
	 * Builds the onClick script for a checkbox.
	 * 
	 * 
	 * @param parameter The parameter to give the Javascript function.
	 * @return The script as a string.
	 */
	public String getOnClickScript(String parameter) 
	{
		return "javascript:checkMe(" + parameter + ");";
	}
	
	/**
	 * Create the pop up script for this widget.
	 * 
	 * @return The script as a string.
	 */
	public String getPopupScript()
	{
		return "javascript:showWidget('" + FieldName.unPrefix(name) + "')";
	}
	
	/**
	 * Add the "Select All", "Clear All" and "Reset" buttons (unless read-only)
	 * and the "Done" button.
	 * 
	 * @return The buttons as a String.
	 */
	public String getButtons() 
	{
		StringBuffer buff = new StringBuffer();
		// Read-only widgets still get the Done button, which builds the bit string.
		if(!isReadOnly())
		{
			buff.append(getButton("javascript:selectAllElements('",
					name, "buttonselectall"));
			buff.append(getButton("javascript:clearGrid('",
					name, "buttonclearall"));
			buff.append(getButton("javascript:resetWidgetForm('",
					name, "buttonreset"));
		}
		buff.append(getButton("javascript:createBitString('",
				name, "buttondone"));
		return buff.toString();
	}

	/**
	 * Get a button to put in the widget to do stuff.
	 *
	 * @param script The script associated with the button.
	 * @param name The name of the button.
	 * @param image The button's image.
	 * @return The button as a string.
	 */
	// Creates a button given the buttons name (for javascript) and image
	public String getButton(String script, String name, String image) 
	{
		// The script argument ends in an opening quote, and this closes it around name, giving
		// e.g. "javascript:clearGrid('name')".
		Button button = new Button(script + name + "')","",image);
		return new StringBuffer(button.toString()).toString();
	}
	
	/**
	 * Sets default interval and orientation when they are missing.
	 */
	public void checkAttributes() 
	{
		// On a null value these defaults apply, midhour and portrait, which differ from the field
		// initialisers (interval starts as onehour).
		if (interval == null) interval = "midhour";
		if (orientation == null) orientation = "portrait";
	}
	
	/**
	 * Checks if the checkbox at the given index is ON.
	 * @param bitString Array of Boolean variables
	 * @param position Position in array of Boolean variable
	 * @return true if selected, false otherwise
	 */
	public static boolean isOn(String bitString, String position) 
	{
		// The stored value is wrapped: one leading character and two trailing ones are removed
		// before the bits are read. Position 0 is the char right after the first one.
		bitString = parseBinaryDigitsOnly(bitString);
		// position must be a decimal integer, otherwise a NumberFormatException is thrown.
		int index = (new Integer(position)).intValue();
		// '"' is a sentinel that is never ON, so a null or empty bit string means unchecked.
		char bit = '"';
		
		if(bitString != null && !bitString.equals(""))
		{
			try
			{
				// A position past the end of the string counts as unchecked rather than failing.
				bit = bitString.charAt(index);
			}
			catch(StringIndexOutOfBoundsException sioobe)
			{
				return false;	
			}
		}
		
		return bit == ON;
	}

	/**
	 * Strips the first character and the last two characters of the string
	 * and returns the rest. Returns the input unchanged if it is null or too short.
	 * @param bitString type String
	 * @return a String
	 */
	public static String parseBinaryDigitsOnly(String bitString)
	{
		String result = "";
		try
		{
			// For example, "x0101yz" gives "0101". A string of length 1 or 2 fails the second
			// substring and is returned whole, untrimmed; null is returned as null.
			result = bitString.substring(1,bitString.length());
			result = result.substring(0,result.length()-2);
			return result;
		}
		catch(StringIndexOutOfBoundsException sioobe)
		{
			return bitString;
		}
		catch(NullPointerException npe)
		{
			return bitString;
		}
	}

	/**
	 * Given an integer, return its string value.
	 * 
	 * @param value
	 * @return The string value.
	 */
	public static String stringValueOf(int value)
	{
		return Integer.toString(value);
	}
}
