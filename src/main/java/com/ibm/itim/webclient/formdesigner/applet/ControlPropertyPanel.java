/*
 * Shows and edits the properties of the selected form control in a two-tab panel. The format tab
 * is a two-column table of property labels and editable values, and the constraint tab holds the
 * shared constraint panel. getInstance creates one panel lazily; setProperties records the
 * selected control, and the set... methods write values into fixed rows of the format table. Edits
 * flow the other way: listeners on each row's property wrapper read the edited text, check box or
 * combo box and write the value into the shared control field, and skip the write when no control
 * is selected. Renderers and editors are chosen per cell from the wrapped component's class, and
 * rows whose getter the control's form content lacks cannot be edited.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.common.formModel.FormContent;
import com.ibm.itim.common.formModel.Select;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;

/**
 * The control property panel shows the properties of the selected control that
 * can be edited. It has a format tab that edits the properties of the control
 * and a constraint tab that edits the constraints on the control.
 */

public class ControlPropertyPanel extends JPanel implements ChangeListener
{
	/**
	 * Holds the one panel returned by getInstance. It is created on first request and cleared by
	 * destroy, so the next request builds a new panel and runs init again.
	 */
	private static ControlPropertyPanel instance = null;

	// format rows
    private static final int NAME_ROW = 0;
    /**
     * Row indices into the format table, from NAME_ROW 0 through HIDEONMODIFY_ROW 10. Each must
     * equal the position of its property in the rows array built in init, because setValue and the
     * isXDisabled checks address cells only by these numbers.
     */
    private static final int DATATYPE_ROW = 1;
    private static final int LABEL_ROW = 2;
    private static final int SIZE_ROW = 3;
    private static final int ROWS_ROW = 4;
    private static final int COLS_ROW = 5;
    private static final int WIDTH_ROW = 6;
    private static final int HEIGHT_ROW = 7;
    private static final int READONLY_ROW = 8;
    private static final int DIRECTION_ROW = 9;

    // format row
    private static final int TAB_ROW = 0;
    /**
     * Hidden-on-modify is the eleventh and last row, index 10, after the direction row at 9.
     */
    private static final int HIDEONMODIFY_ROW = 10;

    /**
     * Tab titles and row labels are read through MessageLibrary once, when the field initializers
     * run while the panel is constructed. They serve as tab titles and as the column-0 text of
     * each row.
     */
    private String FORMAT = MessageLibrary.getLabelText("FORMAT");
    private String CONSTRAINT = MessageLibrary.getLabelText("CONSTRAINT");

    private String NAME = MessageLibrary.getLabelText("NAME");
    private String DATA_TYPE = MessageLibrary.getLabelText("DATA_TYPE");
    private String LABEL = MessageLibrary.getLabelText("LABEL");
    private String SIZE = MessageLibrary.getLabelText("SIZE");
    private String COLS = MessageLibrary.getLabelText("COLS");
    private String ROWS = MessageLibrary.getLabelText("ROWS");
    private String WIDTH = MessageLibrary.getLabelText("WIDTH");
    private String HEIGHT = MessageLibrary.getLabelText("HEIGHT");
    private String READONLY_ON_MODIFY = MessageLibrary.getLabelText("READONLY_ON_MODIFY");
    /**
     * Messages shown by the width and height document listeners when the typed text is not an
     * integer.
     */
    private String WIDTH_NOT_INTEGER = MessageLibrary.getLabelText("WIDTH_NOT_INTEGER");
    private String HEIGHT_NOT_INTEGER = MessageLibrary.getLabelText("HEIGHT_NOT_INTEGER");

    private String DIRECTION = MessageLibrary.getLabelText("DIRECTION");
    private String HIDDEN_ON_MODIFY = MessageLibrary.getLabelText("HIDDEN_ON_MODIFY");

    /**
     * Strings for check box states. Boolean parsing in setValue treats only true, in any letter
     * case, as selected.
     */
    private String TRUE = "true";
    private String FALSE = "false";

    // selected control
    private Control control;

    // tabbedPane
    private JTabbedPane tabbedPane = new JTabbedPane();

    // format table
    private JTable formatTable = new JTable(0, 2);

    /**
     * Captures the model of the placeholder table created just above. init replaces formatTable,
     * so it must read this field again from the new table.
     */
    private DefaultTableModel formatTableModel = (DefaultTableModel) formatTable.getModel();

    private ControlProperty controlProperties = null;

    // listeners
    private EditLabelActionListener editLabelListener = new EditLabelActionListener();
    /**
     * All listener objects are created by field initializers, which run before the constructor
     * body calls init, so they already exist when init attaches them. Each listener serves the
     * panel's single set of rows.
     */
    private EditSizeActionListener editSizeListener = new EditSizeActionListener();
    private EditRowsActionListener editRowsListener = new EditRowsActionListener();
    private EditColsActionListener editColsListener = new EditColsActionListener();
    private EditWidthActionListener editWidthListener = new EditWidthActionListener();
    private EditHeightActionListener editHeightListener = new EditHeightActionListener();
    private EditReadOnlyActionListener editReadOnlyListener = new EditReadOnlyActionListener();
    private EditHiddenOnModifyActionListener editHiddenOnModifyActionListener = new EditHiddenOnModifyActionListener();
    private EditDirectionItemListener editDirectionListener = new EditDirectionItemListener();

    /**
     * Document listeners react to every change of a text field's content, so values reach the
     * control as the user types, not only when the field fires an action event.
     */
    private EditLabelDocumentListener editLabelDocListener = new EditLabelDocumentListener();
    private EditSizeDocumentListener editSizeDocListener = new EditSizeDocumentListener();
    private EditRowsDocumentListener editRowsDocListener = new EditRowsDocumentListener();
    private EditColsDocumentListener editColsDocListener = new EditColsDocumentListener();
    private EditWidthDocumentListener editWidthDocListener = new EditWidthDocumentListener();
    private EditHeightDocumentListener editHeightDocListener = new EditHeightDocumentListener();

    /**
     * Constructor for ControlPropertyPanel.
     */
    private ControlPropertyPanel()
    {
        // The constructor is private, so callers obtain the panel through getInstance, which
        // builds the whole panel here via init.
        init();
    }

    /**
     * Creates the panel on the first call and returns that same object on later calls until
     * destroy clears it.
     */
    public static ControlPropertyPanel getInstance()
    {
        if (instance == null)
            instance = new ControlPropertyPanel();
        return instance;
    }

    /**
     * Builds a two-column table whose cells can hold component wrappers. notModifiableRows is the
     * number of leading rows that refuse editing; init passes 2, which locks the name and data
     * type rows. The overridden lookups resolve the class of the component inside each cell, so
     * components reach the JComponent renderer and editor registered at the end of this method.
     */
    public JTable createTable(final int notModifiableRows)
    {
        JTable table =
            new JTable(0, 2)
            {
                public TableCellRenderer getCellRenderer(int row, int column)
                {
                    TableColumn tableColumn = getColumnModel().getColumn(column);
                    TableCellRenderer renderer = tableColumn.getCellRenderer();
                    // A renderer set on the column takes priority. Otherwise one is chosen from
                    // the class of the cell's value.
                    if (renderer == null)
                    {
                        Object o = null;
                        JComponent component = null;
                        Class c = getColumnClass(column);
                        // DefaultTableModel reports Object for every column, so the value decides.
                        // A PropertyType cell uses its component's class, such as JTextField, and
                        // getDefaultRenderer walks up the superclasses until it finds the renderer
                        // registered for JComponent. A plain String label keeps its own class and
                        // falls back to the standard renderer for Object.
                        if (c.equals(Object.class))
                        {
                            o = getValueAt(row, column);
                            if (o != null && o instanceof PropertyType)
                            {
                                component = ((PropertyType) o).getComponent();
                                c = component.getClass();
                            }
                            else if (o != null)
                            {
                                c = getValueAt(row, column).getClass();
                            }
                        }
                        renderer = getDefaultRenderer(c);
                    }
                    return renderer;
                }

                public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
                {
                    Object value = getValueAt(row, column);
                    boolean isSelected = isCellSelected(row, column);
                    // Append the focused state, if necessary.
                    boolean rowIsAnchor = (selectionModel.getAnchorSelectionIndex() == row);
                    boolean colIsAnchor = (columnModel.getSelectionModel().getAnchorSelectionIndex() == column);
                    // The cell counts as focused only when it is the anchor of both the row and
                    // column selections and the table itself owns keyboard focus.
                    boolean hasFocus = (rowIsAnchor && colIsAnchor) && isFocusOwner();
                    Component rendComp = renderer.getTableCellRendererComponent(this, value, isSelected, hasFocus, row, column);
                    // The rendered component takes the table's orientation, so a right-to-left
                    // table also lays out its cell components right to left.
                    rendComp.setComponentOrientation(getComponentOrientation());
                    return rendComp;
                }

                // Returns null, which keeps JTable from starting an edit, for the label column,
                // for the first notModifiableRows rows, and for any size, rows, cols, width or
                // height row the control's content cannot supply. Other cells get the default
                // editor for the cell component's class, so text fields, check boxes and combo
                // boxes resolve to the editor registered for JComponent. The column's own editor
                // is not consulted.
                public TableCellEditor getCellEditor(int row, int column)
                {
                    TableColumn tableColumn = getColumnModel().getColumn(column);
                    TableCellEditor editor = null;

                    if (editor == null)
                    {
                        Object o = null;
                        Class c = getColumnClass(column);
                        if (c.equals(Object.class))
                        {
                            // As in the renderer lookup, a PropertyType value is replaced by its
                            // component's class so the class hierarchy search reaches the
                            // JComponent editor.
                            o = getValueAt(row, column);
                            if (o != null && o instanceof PropertyType)
                            {
                                c = ((PropertyType) o).getComponent().getClass();
                            }
                            else
                                c = o.getClass();
                        }
                        // Example with notModifiableRows 2: row 1, data type, is locked by the
                        // count. Row 3, size, is locked only when isSizeDisabled finds no getSize
                        // on the form content. Row 8, read only, always gets an editor. Each
                        // isXDisabled check answers false for rows other than its own, so in this
                        // chain only the check for the row being asked about can lock it.
                        if ((column == 0) || (notModifiableRows > row) || isSizeDisabled(row) || isRowsDisabled(row) || isColsDisabled(row) || isWidthDisabled(row)
                            || isHeightDisabled(row))
                            editor = null;
                        else
                            editor = getDefaultEditor(c);
                    }

                    return editor;
                }

                // Builds the editor component for the cell. If that component has no next-focus
                // target yet, it is pointed back at the table, so focus leaves the editor into the
                // table. Orientation is copied as in prepareRenderer.
                public Component prepareEditor(TableCellEditor editor, int row, int column)
                {

                    Object value = getValueAt(row, column);
                    boolean isSelected = isCellSelected(row, column);
                    Component comp = editor.getTableCellEditorComponent(this, value, isSelected, row, column);
                    if (comp instanceof JComponent)
                    {
                        JComponent jComp = (JComponent) comp;
                        if (jComp.getNextFocusableComponent() == null)
                        {
                            jComp.setNextFocusableComponent(this);
                        }
                    }
                    comp.setComponentOrientation(getComponentOrientation());
                    return comp;
                }
            };

        // Registers the component-aware renderer and editor under JComponent; the lookups above
        // reach them through each wrapped component's class hierarchy.
        table.setDefaultRenderer(JComponent.class, new JComponentCellRenderer());
        table.setDefaultEditor(JComponent.class, new JComponentCellEditor());
        // With auto resize off, the columns keep their preferred widths, and the scroll pane in
        // init shows a horizontal scrollbar when they exceed the view.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setRowHeight(18);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setOpaque(false);
        return table;
    }

    public void init()
    {
        // Replaces the placeholder table with the component-aware one. The argument 2 locks rows 0
        // and 1, name and data type, against editing.
        formatTable = createTable(2);
        formatTable.setOpaque(false);
        // Re-reads the model from the new table; until now the field referred to the placeholder's
        // model, which is no longer shown.
        formatTableModel = (DefaultTableModel) formatTable.getModel();
        Object[] booleanStrings = { TRUE, FALSE };
		// Direction choices are localized labels. Index 0, the inherit entry, is the combo box's
		// initial selection.
		Object[] directionStrings = { MessageLibrary.getLabelText("DIRECTION_INHERIT"), MessageLibrary.getLabelText("DIRECTION_LTR"), MessageLibrary.getLabelText("DIRECTION_RTL")};

        // Each row's value cell holds a PropertyType wrapper. All text rows start empty and both
        // check boxes start unchecked.
        PropertyTypeText nameProperty = new PropertyTypeText("");
        PropertyTypeText datatypeProperty = new PropertyTypeText("");
        PropertyTypeText labelProperty = new PropertyTypeText("");
        PropertyTypeText sizeProperty = new PropertyTypeText("");
        PropertyTypeText rowsProperty = new PropertyTypeText("");
        PropertyTypeText colsProperty = new PropertyTypeText("");
        PropertyTypeText widthProperty = new PropertyTypeText("");
        PropertyTypeText heightProperty = new PropertyTypeText("");
		PropertyTypeCombobox directionProperty = new PropertyTypeCombobox((String) directionStrings[0],directionStrings);
        PropertyTypeCheckBox readOnlyProperty = new PropertyTypeCheckBox(false);
        PropertyTypeCheckBox hiddenOnModifyProperty = new PropertyTypeCheckBox(false);

        // This row order fixes the meaning of the row constants: 0 name, 1 data type, 2 label, 3
        // size, 4 rows, 5 cols, 6 width, 7 height, 8 read only, 9 direction, 10 hidden on modify.
        // Inserting or moving a row requires renumbering those constants.
        Object[][] objRow1 =
        { {NAME, nameProperty}, {DATA_TYPE, datatypeProperty}, 
        		{LABEL, labelProperty}, 
        		{SIZE, sizeProperty}, 
        		{ROWS, rowsProperty}, 
        		{COLS, colsProperty}, 
        		{WIDTH, widthProperty}, 
        		{HEIGHT, heightProperty}, 
        		{READONLY_ON_MODIFY, readOnlyProperty}, 
        		{DIRECTION, directionProperty}, 
        		{HIDDEN_ON_MODIFY, hiddenOnModifyProperty}
        };

        // Both header texts are blank; the two entries give the model exactly two columns.
        String[] header = { " ", " " };
        formatTableModel.setDataVector(objRow1, header);

        // set table headers
        JButton headerButton = new JButton();
        // One button object is the header value of both columns and is drawn through the component
        // renderer, so both headers show the same colored bar. Its width hint of 100 matches the
        // column widths set below.
        headerButton.setBackground(ComponentLibrary.HEADER_COLOR);
        headerButton.setPreferredSize(new Dimension(100, 10));
        formatTable.getColumnModel().getColumn(0).setHeaderRenderer(new JComponentCellRenderer());
        formatTable.getColumnModel().getColumn(1).setHeaderRenderer(new JComponentCellRenderer());
        formatTable.getColumnModel().getColumn(0).setHeaderValue(headerButton);
        formatTable.getColumnModel().getColumn(1).setHeaderValue(headerButton);
        formatTable.getColumnModel().getColumn(0).setPreferredWidth(100);
        formatTable.getColumnModel().getColumn(1).setPreferredWidth(100);

        // add listeners
        labelProperty.addActionListener(editLabelListener);
        // Name and data type get no listeners, since they cannot be edited. Every editable row
        // gets an action or item listener, and the free-text rows also get a document listener.
        // The action listeners cast the event source to JTextField or JCheckBox, so the wrappers
        // must raise events from those components.
        sizeProperty.addActionListener(editSizeListener);
        rowsProperty.addActionListener(editRowsListener);
        colsProperty.addActionListener(editColsListener);
        widthProperty.addActionListener(editWidthListener);
        heightProperty.addActionListener(editHeightListener);
        readOnlyProperty.addActionListener(editReadOnlyListener);
        hiddenOnModifyProperty.addActionListener(editHiddenOnModifyActionListener);
        directionProperty.addItemListener(editDirectionListener);

        labelProperty.addDocumentListener(editLabelDocListener);
        sizeProperty.addDocumentListener(editSizeDocListener);
        rowsProperty.addDocumentListener(editRowsDocListener);
        colsProperty.addDocumentListener(editColsDocListener);
        widthProperty.addDocumentListener(editWidthDocListener);
        heightProperty.addDocumentListener(editHeightDocListener);

        // The viewport background paints the area below the last row in the page color.
        JScrollPane sp1 = new JScrollPane(formatTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sp1.getViewport().setBackground(ComponentLibrary.PAGE_COLOR);
        sp1.setOpaque(false);

        tabbedPane.add(FORMAT, sp1);
        // The constraint tab reuses the shared constraint panel instance. A Swing component has
        // only one parent, so building a second property panel after destroy moves that panel into
        // the new tabbed pane.
        tabbedPane.add(CONSTRAINT, ConstraintEditingPanel.getInstance());
        // Tab switches are reported to stateChanged, which checks the session timeout.
        tabbedPane.addChangeListener(this);
        tabbedPane.setOpaque(false);

        // The tabbed pane fills the whole panel; 200 by 200 is only a size hint for the enclosing
        // layout.
        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
        setBackground(ComponentLibrary.PAGE_COLOR);
        setPreferredSize(new Dimension(200, 200));
    }

    /**
      * Reset control property panel to empty
      */
    public void emptyPanel()
    {
        // Clears the value column: text wrappers get an empty string and check box wrappers the
        // string false. The direction combo box is neither, so it keeps its current choice.
        Object value;
        for (int i = 0; i < formatTable.getRowCount(); i++)
        {
            value = formatTable.getValueAt(i, 1);
            if (value instanceof PropertyTypeText)
                ((PropertyTypeText) value).setValue("");
            else if (value instanceof PropertyTypeCheckBox)
                ((PropertyTypeCheckBox) value).setValue("false");
        }
        // updateUI resets this panel's UI delegate, which revalidates and repaints it so the
        // cleared values show.
        updateUI();
    }

    /**
     * Set control property panel with control
     *
     * @param control  control
     */
    public void setProperties(Control control)
    {

        // The control is stored first, so the edit listeners, which all read this field, write to
        // the newly selected control from now on. For null, emptyPanel runs while the field is
        // already null, so any listener set off by the clearing skips its write. Only the name row
        // is filled here; the other rows are filled through the separate setters. Any exception is
        // printed, and the field stays assigned.
        try
        {
            this.control = control;
            if (control != null)
            {
                setName(control.getName());
                updateUI();
            }
            else
                emptyPanel();
        }
        catch (Exception e)
        {
            System.out.println("err " + e.toString());
        }
    }

    /**
     * Set a given value to a specified row of a table.
     *
     * @param table  table
     * @param row  row
     * @param val  value
     */
    private void setValue(JTable table, int row, String val)
    {
        // Writes val into column 1 of the row according to the cell's type. A PropertyType wrapper
        // is tested first, so the bare component branches apply only to cells holding the
        // component itself. Cells of any other type are left unchanged. For a check box, true in
        // any letter case selects it, and every other string, null included, clears it.
        Object value = table.getValueAt(row, 1);
        if (value instanceof PropertyType)
            ((PropertyType) value).setValue(val);
        else if (value instanceof JTextField)
            ((JTextField) value).setText(val);
        else if (value instanceof JComboBox)
            ((JComboBox) value).setSelectedItem(val);
        else if (value instanceof JCheckBox)
            ((JCheckBox) value).setSelected(new Boolean(val).booleanValue());
    }

    /**
     * For cells holding a bare component, reads column 1 back as text: the field content, the
     * selected combo item, or a check box state spelled true or false.
     */
    private String getValue(JTable table, int row)
    {
        Object value = table.getValueAt(row, 1);
        if (value instanceof PropertyType)
            ((PropertyType) value).getValue();
        else if (value instanceof JTextField)
            return ((JTextField) value).getText();
        else if (value instanceof JComboBox)
            return (String) ((JComboBox)value).getSelectedItem();
        else if (value instanceof JCheckBox)
            return new Boolean(((JCheckBox) value).isSelected()).toString();
        return (String) value;
    }

    /**
     * Set name value to the format tab of control property panel.
     *
     * @param name  name value
     */
    public void setName(String name)
    {
        setValue(formatTable, NAME_ROW, name);
    }

    /**
     * Set data type label to the format tab of control property panel.
     *
     * @param label  data type label
     */
    public void setDataTypeLabel(String label)
    {
        // The data type row cannot be edited in the table, so it shows only what callers pass
        // here.
        setValue(formatTable, DATATYPE_ROW, label);
    }

    /**
     * Set label value to the format tab of control property panel.
     *
     * @param label  label value
     */
    public void setLabelValue(String label)
    {
        setValue(formatTable, LABEL_ROW, label);
    }

    /**
     * Set size value to the format tab of control property panel.
     *
     * @param size  size value
     */
    public void setSizeValue(String size)
    {
        setValue(formatTable, SIZE_ROW, size);
    }

    /**
     * Set rows value to the format tab of control property panel.
     *
     * @param rows  rows value
     */
    public void setRowsValue(String rows)
    {
        setValue(formatTable, ROWS_ROW, rows);
    }

    /**
     * Set cols value to the format tab of control property panel.
     *
     * @param cols  cols value
     */
    public void setColsValue(String cols)
    {
        setValue(formatTable, COLS_ROW, cols);
    }
    /**
     * Set width to the format tab of control property panel.
     *
     * @param width  width value
     */
    public void setWidth(String width)
    {
        setValue(formatTable, WIDTH_ROW, width);
    }
    /**
     * Set height to the format tab of control property panel.
     *
     * @param height  height value
     */
    public void setHeight(String height)
    {
        setValue(formatTable, HEIGHT_ROW, height);
    }
    /**
     * Set readOnly to the format tab of control property panel.
     *
     * @param readOnly  readOnly value
     */
    public void setReadOnlyOnModify(boolean readOnly)
    {
        // Converts the flag to the string true or false before handing it to the row's check box
        // wrapper.
        setValue(formatTable, READONLY_ROW, new Boolean(readOnly).toString());
    }
    /**
     * Set hideOnModify value to the format tab of control property panel.
     *
     * @param hideOnModify  hideOnModify value
     */
    public void setHiddenOnModify(boolean hideOnModify)
    {
        // Uses row 10, whereas the read-only setter above uses row 8.
        setValue(formatTable, HIDEONMODIFY_ROW, new Boolean(hideOnModify).toString());
    }
    /**
     * Set direction value to the format tab of control property panel.
     *
     * @param direction  direction value
     */
    public void setDirection(String direction)
    {
        setValue(formatTable, DIRECTION_ROW, direction);
    }
    /**
     * Checks if SIZE row of format tab is disabled for the selected control,
     * i.e. if its form content has no getSize method.
     *
     * @param row  property row
     * @return <code>true</code> if size row is disabled,
     * otherwise, <code>false</code>
     */
    public boolean isSizeDisabled(int row)
    {
        // Returns true only when asked about the size row, a control is selected, and its form
        // content's class has no public getSize. getMethod also searches superclasses, so an
        // inherited getter counts. Any other row, or no control, gives false. Example: row 3 with
        // a content class lacking getSize returns true, so getCellEditor withholds an editor.
        try
        {
            if (row == SIZE_ROW && control != null)
            {
                Class c = control.getFormElement().getFormContent().getClass();
                c.getMethod("getSize", null);
            }
        }
        catch (NoSuchMethodException nme)
        {
            return true;
        }
        return false;
    }
    /**
     * Checks if Rows row of format tab is disabled for the selected control,
     * i.e. if its form content declares no getRows method.
     *
     * @param row  property row
     * @return <code>true</code> if rows row is disabled,
     * otherwise, <code>false</code>
     */
    public boolean isRowsDisabled(int row)
    {
        // Unlike the size check, getDeclaredMethod looks only at methods declared by the content's
        // own class. A getRows inherited from a superclass does not count, and the row is then
        // reported disabled. Other rows, or a null control, give false.
        try
        {
            if (row == ROWS_ROW && control != null)
            {
                Class c = control.getFormElement().getFormContent().getClass();
                c.getDeclaredMethod("getRows", null);
            }
        }
        catch (NoSuchMethodException nme)
        {
            return true;
        }
        return false;
    }
    /**
     * Checks if Cols row of format tab is disabled for the selected control,
     * i.e. if its form content declares no getCols method.
     *
     * @param row  property row
     * @return <code>true</code> if cols row is disabled,
     * otherwise, <code>false</code>
     */
    public boolean isColsDisabled(int row)
    {
        // Same rule as the rows check, for row 5: getCols must be declared directly on the
        // content's class.
        try
        {
            if (row == COLS_ROW && control != null)
            {
                Class c = control.getFormElement().getFormContent().getClass();
                c.getDeclaredMethod("getCols", null);
            }
        }
        catch (NoSuchMethodException nme)
        {
            return true;
        }
        return false;
    }
    /**
     * Checks if Width row of format tab is disabled for the selected control,
     * i.e. if its form content declares no getWidth method.
     *
     * @param row  property row
     * @return <code>true</code> if width row is disabled,
     * otherwise, <code>false</code>
     */
    public boolean isWidthDisabled(int row)
    {
        // Same rule for row 6 and getWidth; a width getter that is only inherited leaves the row
        // disabled.
        try
        {
            if (row == WIDTH_ROW && control != null)
            {
                Class c = control.getFormElement().getFormContent().getClass();
                c.getDeclaredMethod("getWidth", null);
            }
        }
        catch (NoSuchMethodException nme)
        {
            return true;
        }
        return false;
    }
    /**
     * Checks if Height row of format tab is disabled for the selected control,
     * i.e. if its form content declares no getHeight method.
     *
     * @param row  property row
     * @return <code>true</code> if height row is disabled,
     * otherwise, <code>false</code>
     */
    public boolean isHeightDisabled(int row)
    {
        // Same rule for row 7 and getHeight.
        try
        {
            if (row == HEIGHT_ROW && control != null)
            {
                Class c = control.getFormElement().getFormContent().getClass();
                c.getDeclaredMethod("getHeight", null);
            }
        }
        catch (NoSuchMethodException nme)
        {
            return true;
        }
        return false;
    }
	
	/** delete the empty row of selectOptions(selectOptions:" ").
	*/
	public void deleteEmptyRowInSelect()
	{
		// Requires a selected control, because the control is dereferenced without a check. For
		// select content with an options map, removes the entry keyed by a single space and passes
		// the map back through setOptions. Other content, or a null map, is left alone.
		FormContent fc = control.getFormElement().getFormContent();
		if(fc instanceof Select)
		{	
			Select sele = (Select) fc;
			if(sele.getOptionsMap()!=null)
			{
				Map maps = sele.getOptionsMap();
				maps.remove(" ");
				sele.setOptions(maps);
			}
		}	
	}
	
    /////////////////////////////////////////////////////////////////
    //                    Implement Listeners                      //
    /////////////////////////////////////////////////////////////////


	// check the session time-out when the selected tab changes.
	public void stateChanged(ChangeEvent e)
	{
		// Only events from this panel's tabbed pane count, so each tab switch asks the parent
		// applet, reached through the designer panel, to check the session timeout.
		Object src = e.getSource();
		
		if (src == tabbedPane)
		{			
			FormDesignerPanel formDesignerPanel = FormDesignerPanel.getInstance();
			formDesignerPanel.getParentApplet().checkSessionTimeout();
			
		}	
	}


    /**
     * EditLabelActionListener is for editing LABEL
     */
    public class EditLabelActionListener implements ActionListener
    {
        public EditLabelActionListener()
        {
            super();
        }

        /**
         * On an action event from the label field, the whole text goes to the edit panel as the
         * selected control's label. Unlike the label document listener, no right-to-left mark is
         * added here.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (control != null)
            {
                String value = ((JTextField) e.getSource()).getText();
                EditPanel.getInstance().setSelectedLabel(value);
            }
        }
    }

    /**
     * EditSizeActionListener is for editing SIZE
     */
    public class EditSizeActionListener implements ActionListener
    {
        public EditSizeActionListener()
        {
            super();
        }

        /**
         * Writes the size only when the text is empty or parses as an int, such as 12 or -3. Text
         * like 12a or 3.5 is ignored silently, while the size document listener reports it.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (control != null)
            {
                String value = ((JTextField) e.getSource()).getText();
                if (value.equals("") || isInteger(value))
                    control.setSize(value);
            }
        }
    }
    /**
     * EditRowsActionListener is for editing ROWS
     */
    public class EditRowsActionListener implements ActionListener
    {
        public EditRowsActionListener()
        {
            super();
        }

        /**
         * Same rule as the size listener: empty or integer text becomes the control's rows, and
         * anything else is dropped.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (control != null)
            {
                String value = ((JTextField) e.getSource()).getText();
                if (value.equals("") || isInteger(value))
                    control.setRows(value);
            }
        }
    }
    /**
     * EditColsActionListener is for editing COLS
     */
    public class EditColsActionListener implements ActionListener
    {
        public EditColsActionListener()
        {
            super();
        }

        /**
         * Same rule, writing the control's cols.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (control != null)
            {
                String value = ((JTextField) e.getSource()).getText();
                if (value.equals("") || isInteger(value))
                    control.setCols(value);
            }
        }
    }
    /**
     * EditWidthActionListener is for editing WIDTH
     */
    public class EditWidthActionListener implements ActionListener
    {
        public EditWidthActionListener()
        {
            super();
        }

        /**
         * Same rule, writing the control's width.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (control != null)
            {
                String value = ((JTextField) e.getSource()).getText();
                if (value.equals("") || isInteger(value))
                    control.setWidth(value);
            }
        }
    }
    /**
     * EditHeightActionListener is for editing HEIGHT
     */
    public class EditHeightActionListener implements ActionListener
    {
        public EditHeightActionListener()
        {
            super();
        }

        /**
         * Same rule, writing the control's height.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (control != null)
            {
                String value = ((JTextField) e.getSource()).getText();
                if (value.equals("") || isInteger(value))
                    control.setHeight(value);
            }
        }
    }

    /**
     * EditReadOnlyActionListener is for editing READONLY
     */
    public class EditReadOnlyActionListener implements ActionListener
    {
        public EditReadOnlyActionListener()
        {
            super();
        }

        /**
         * Reads the check box's new state from the event source and stores it as the control's
         * read-only-on-modify flag.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (control != null)
            {
                boolean value = ((JCheckBox) e.getSource()).isSelected();
                control.setReadOnlyOnModify(value);
            }
        }
    }
    /**
     * EditDirectionItemListener is for editing DIRECTION
     */
    public class EditDirectionItemListener implements ItemListener
        {
            public EditDirectionItemListener()
            {
                super();
            }

            /**
             * A JComboBox selection change raises two item events, one for the deselected item and
             * one for the selected item. Both read the current selection, so setDirection and the
             * select cleanup each run twice with the same value.
             */
            public void itemStateChanged(ItemEvent e)
            {
                if (control != null)
                {
					String value = (String)((JComboBox)e.getSource()).getSelectedItem();
					// After the direction is stored, the blank option keyed by a single space is
					// dropped from select controls.
					control.setDirection(value);
					// delete the empty row of selectOptions.
					deleteEmptyRowInSelect();
                }
            }
        }
    /**
     * EditHiddenOnModifyActionListener is for editing HIDDENONMODIFY
     */
    public class EditHiddenOnModifyActionListener implements ActionListener
    {
        public EditHiddenOnModifyActionListener()
        {
            super();
        }

        /**
         * Reads the check box's new state and stores it as the control's hidden-on-modify flag.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (control != null)
            {
                boolean value = ((JCheckBox) e.getSource()).isSelected();
                control.setHiddenOnModify(value);
            }
        }
    }

    /**
     * EditLabelDocumentListener is for editing LABEL
     */
    public class EditLabelDocumentListener implements DocumentListener
    {
        /**
         * All three document notifications, attribute changes included, lead to the same full
         * reread of the text.
         */
        public void changedUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }
        public void insertUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }
        public void removeUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }

        /**
         * Reads the whole document, not just the changed part, and sends it to the edit panel as
         * the selected control's label. When the designer is not left to right, the Unicode
         * right-to-left mark U+200F is prefixed, which marks the text as right-to-left for
         * bidirectional display; the text field itself does not get the mark. A
         * BadLocationException only prints a line and leaves the label as it was.
         */
        private void printIt(DocumentEvent documentEvent)
        {
            try
            {
                if (control != null)
                {
                    String value =
                    documentEvent.getDocument().getText(
                            0,
                            documentEvent.getDocument().getLength());
					if(!FormDesignerPanel.isLeftToRight())
					{
						EditPanel.getInstance().setSelectedLabel("\u200F" + value);
					}
					else
					{
                    EditPanel.getInstance().setSelectedLabel(value);
                }
            }
            }
            catch (BadLocationException ble)
            {
                System.out.println("Contents: unknown");
            }
        }
    }

    /**
     * EditSizeDocumentListener is for editing SIZE
     */
    public class EditSizeDocumentListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }
        public void insertUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }
        public void removeUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }

        /**
         * Validates on each keystroke. Nonempty text that does not parse as an int shows a message
         * and leaves the control's size as before; empty or integer text is written at once.
         * Typing 1 then 2 writes 1 and then 12. Typing 1 then x writes 1 and then shows the
         * message, leaving the size at 1.
         */
        private void printIt(DocumentEvent documentEvent)
        {
            try
            {

                if (control != null)
                {
                    String value =
                    documentEvent.getDocument().getText(
                            0,
                            documentEvent.getDocument().getLength());

					if (value != null && !value.equals("") && !isInteger(value))
					{
						FormDesignerPanel.getInstance().showMessage("Size is not integer");
					}
					else
					{
						// An empty field passes the test and is written as an empty size, so
						// clearing the field clears the control's size.
						control.setSize(value);
					}             
                }
            }
            catch (BadLocationException ble)
            {
                System.out.println("Contents: unknown");
            }
        }
    }
    /**
     * EditRowsDocumentListener is for editing ROWS
     */
    public class EditRowsDocumentListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }
        public void insertUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }
        public void removeUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }

        /**
         * Same per-keystroke rule as the size listener, applied to the control's rows.
         */
        private void printIt(DocumentEvent documentEvent)
        {
            try
            {

                if (control != null)
                {
                    String value =
                    documentEvent.getDocument().getText(
                            0,
                            documentEvent.getDocument().getLength());
					if (value != null && !value.equals("") && !isInteger(value))
					{
						FormDesignerPanel.getInstance().showMessage("Rows is not integer");
					}
					else
					{
					control.setRows(value);
				}
            }
            }
            catch (BadLocationException ble)
            {
                System.out.println("Contents: unknown");
            }
        }
    }
    /**
     * EditColsDocumentListener is for editing COLS
     */
    public class EditColsDocumentListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }
        public void insertUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }
        public void removeUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }

        /**
         * Same per-keystroke rule, applied to the control's cols.
         */
        private void printIt(DocumentEvent documentEvent)
        {
            try
            {

                if (control != null)
                {
                    String value =
                    documentEvent.getDocument().getText(
                            0,
                            documentEvent.getDocument().getLength());
					if (value != null && !value.equals("") && !isInteger(value))
					{
						FormDesignerPanel.getInstance().showMessage("Cols is not integer");
					}
					else
					{
					control.setCols(value);
				}
            }
            }
            catch (BadLocationException ble)
            {
                System.out.println("Contents: unknown");
            }
        }
    }
    /**
     * EditWidthDocumentListener is for editing WIDTH
     */
    public class EditWidthDocumentListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }
        public void insertUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }
        public void removeUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }

        /**
         * Same per-keystroke rule for width; the message is the localized width text read from
         * MessageLibrary.
         */
        private void printIt(DocumentEvent documentEvent)
        {
            try
            {

                if (control != null)
                {
                    String value =
                    documentEvent.getDocument().getText(
                            0,
                            documentEvent.getDocument().getLength());
					if (value != null && !value.equals("") && !isInteger(value))
					{
						FormDesignerPanel.getInstance().showMessage(WIDTH_NOT_INTEGER);
					}
					else
					{
						control.setWidth(value);
					}	
                }
            }
            catch (BadLocationException ble)
            {
                System.out.println("Contents: unknown");
            }
        }
    }
    /**
     * EditHeightDocumentListener is for editing HEIGHT
     */
    public class EditHeightDocumentListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }
        public void insertUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }
        public void removeUpdate(DocumentEvent documentEvent)
        {
            printIt(documentEvent);
        }

        /**
         * Same per-keystroke rule for height, using the localized height message.
         */
        private void printIt(DocumentEvent documentEvent)
        {
            try
            {

                if (control != null)
                {
                    String value =
                    documentEvent.getDocument().getText(
                            0,
                            documentEvent.getDocument().getLength());

					if (value != null && !value.equals("") && !isInteger(value))
					{
						FormDesignerPanel.getInstance().showMessage(HEIGHT_NOT_INTEGER);
					}
					else
					{
					control.setHeight(value);
                }
            }
            }
            catch (BadLocationException ble)
            {
                System.out.println("Contents: unknown");
            }
        }
    }

    public class TableCellEditorListener implements CellEditorListener
    {

        public TableCellEditorListener()
        {
            super();
        }

        public void editingCanceled(ChangeEvent e)
        {

        }

        public void editingStopped(ChangeEvent e)
        {
            tabbedPane.getSelectedIndex();
        }
    }
	
	// validate integer
	public  boolean isInteger(String input)
	{
		// Integer.parseInt decides. An optional minus sign followed by digits within int range
		// counts, so -5 and 0 are integers. 3.0, 1e3, text with spaces, the empty string, null and
		// 3000000000, which is beyond int range, are not. Callers test for the empty string
		// separately because an empty value is allowed.
		try
	    {
		    Integer.parseInt(input);
		    return true;
	    }
	    catch( NumberFormatException e)
	    {
		    return false;
	    }
	}
	
	/**
	 * Clears the shared instance so the next getInstance call builds and initializes a new panel.
	 * The old panel and its listeners stay in any container they were already added to.
	 */
	public static void destroy()
	{
		instance = null;
	}
	

}
