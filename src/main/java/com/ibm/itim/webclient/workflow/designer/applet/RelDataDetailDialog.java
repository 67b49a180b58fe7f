/*
 * Swing dialog that adds, edits or shows one workflow relevant-data definition: an id, a
 * description, a context radio choice, a data type, and a detail that depends on the type (entity,
 * list element type or default string). setRelData fills the form from a definition, or clears it
 * for a new one, and sets the title and read-only mode. OK either builds a new definition through
 * createRelData or changes the loaded one through updateRelData; the owning RelDataInterface is
 * asked about id uniqueness and about which contexts are already taken. Choosing a type fires
 * itemStateChanged, which goes to dataSyntaxSelected; that method enables the detail controls and
 * swaps the element-type row and the default-value row in the layout. After the dialog closes, the
 * caller reads getRelData, which is null after Cancel.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.dataservices.model.ObjectProfileCategoryConstant;
import com.ibm.itim.util.ui.CustomJDialog;
import com.ibm.itim.util.ui.CustomJTextField;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/*
 * NOTE: This dialog is a utility for the RelDataInterface.
 */
class RelDataDetailDialog
    extends CustomJDialog
    implements ActionListener, ItemListener
{
  // ************ DECLARATION *************
  private ContextRBPanel m_contextRBPanel;

  /**
   * Shows the i18n labels of the supported data syntaxes and maps a selected label back to its
   * syntax name.
   */
  private TypeListCB     m_typeListCB;
  private EntityListCB   m_entityListCB;
  /**
   * Element type of a "List" definition; it uses the same syntax list as m_typeListCB.
   */
  private TypeListCB     m_elementTypeListCB;

  private JLabel         m_typeListLabel;
  private JLabel         m_entityListLabel;
  private JLabel         m_elementTypeLabel;
  /**
   * The element-type row and the default-value row share grid row 6, and only one of them is in
   * the content pane at a time.
   */
  private JLabel         m_defaultStrValLabel;

  private JTextField     m_idTF;
  private JTextField     m_descriptionTF;
  private JTextField     m_defaultStrValTF;

  private JButton        m_okButton;
  private JButton        m_cancelButton;

  /**
   * Owner that answers uniqueness and context-occupancy questions; it stays null when the Frame
   * constructor is used.
   */
  private RelDataInterface m_relDataInterface;

  /**
   * Null in add mode; in modify mode it is the edited definition; after OK it is the result, and
   * after Cancel it is null.
   */
  private RelevantDataDefinition m_relData;
  /**
   * Cached map from syntax name to i18n label, filled lazily by getSupportedDataSyntaxNames.
   */
  private Hashtable m_dataSyntaxNamesHT;

  // in some cases, user can add the rel data on a readonly panel 
  // we don't want them to add anything (just can cancel), otherwise it's
  // confusing when they can add new rel data (on the dialog) but the new data stays on the dialog
  private boolean   m_forReadOnly;

  // ************ CONSTRUCTOR *************
  RelDataDetailDialog (RelDataInterface wfPropsDialog)
  {
    // Modal dialog owned by the interface, which must therefore also be a JDialog.
    super( (JDialog)wfPropsDialog, true );
    m_relDataInterface = wfPropsDialog;
    // Components must exist before listeners are attached and before they are laid out, so these
    // three calls keep this order.
    initComponents();
    addListeners();
    addComponents();
    applyComponentOrientation(ComponentOrientation.getOrientation(AppletUtil.getLocale()));

    // to hide or show the component accordingly
    dataSyntaxSelected();
  }

  /**
   * Non-modal variant used by the self-test; it has no RelDataInterface, so OK cannot validate ids
   * or contexts here.
   */
  RelDataDetailDialog(Frame parent)
  {
    super( parent, false );
    initComponents();
    addListeners();
    addComponents();
  }

  // ************ Operation *************
  public void disableTypeComboboxes()
  {
    m_typeListCB.setEnabled(false);
    m_entityListCB.setEnabled(false);
    m_elementTypeListCB.setEnabled(false);
  }

  /**
   * The three branches cover every case, so the initial key is always replaced: null gives "add",
   * editable gives "mod", and read-only gives "readOnly".
   */
  private void updateTitle (RelevantDataDefinition relData, boolean readOnly)
  {
    String titleKey = "title.relDataDetail";
    if (relData == null)
    {
      titleKey = "title.relDataDetail.add";
    }
    else if (!readOnly)
    {
      titleKey = "title.relDataDetail.mod";
    }
    else
    {
      titleKey = "title.relDataDetail.readOnly";
    }
    setTitle( AppletUtil.getI18NLabel( titleKey ));
  }

  void setRelData( RelevantDataDefinition relData, boolean readOnly)
  {
    m_forReadOnly = readOnly;
    updateTitle(relData, readOnly);
    m_relData = relData;
    // Add mode: reset the form, then select the first type and sync the detail controls with it.
    if (m_relData == null)
    {
      m_idTF.setText("");
      m_descriptionTF.setText("");
      m_defaultStrValTF.setText("");

      m_typeListCB.setEnabled(true);
      m_typeListCB.setSelectedIndex(0);
      // setSelectedIndex fires an item event only when the selection actually changes, so this
      // explicit call keeps the detail rows in step when index 0 was already selected.
      dataSyntaxSelected();
      return;
    }

    String id = m_relData.getId();
    // A stored id may carry a leading right-to-left mark; trim removes it because the mark is a
    // control character at or below space.
    m_idTF.setText( id == null ? "" : id.trim() );

    String description = m_relData.getDescription();
    m_descriptionTF.setText( description == null ? "" : description );

    // Throws a RuntimeException if the stored context is not null, Subject, Requestee or Both.
    m_contextRBPanel.setContext( m_relData.getContext() );

    String type = m_relData.getType();
    m_typeListCB.setType( type );
    m_typeListCB.setEnabled(true);
    // The type must be selected and synced first, because that step fills the entity list that the
    // next branch selects from.
    dataSyntaxSelected();
    if (isItAnEntityType(type))
    {
      //this is an Entity Data
      m_entityListCB.setSelectedItem( m_relData.getEntity() );
    }
    else if (type.equalsIgnoreCase( "List" ) )
    {
      // this is an Element List Data
      m_elementTypeListCB.setType( m_relData.getCollectionType() );
    }
    else if (type.equalsIgnoreCase( "String" ) )
    {
      // this is a string data
      m_relData.getDefaultValue();
      m_defaultStrValTF.setText( m_relData == null ? "" : m_relData.getDefaultValue() );
    }
  }

  /**
   * Validation order: empty id, then the reserved "Entity" id, then uniqueness, then
   * JavaScript-variable syntax; the first failure is thrown and the dialog stays open. For
   * example, "Entity" fails with reservedId before uniqueness is checked.
   */
  private RelevantDataDefinition createRelData()
      throws WfAppletException
  {
    // Starts from an empty definition; each field below is filled from the form.
    RelevantDataDefinition relData = RelevantDataDefinition.create( null, null, null, null, null, null, null, null);

    String id = m_idTF.getText().trim();
    if(id.equals(""))
    {
      throw new WfAppletException( "missingId" );
    }

    if (id.equals("Entity"))
    {
      throw new WfAppletException("reservedId");
    }
    
    // The id is checked both bare and with a right-to-left mark prefix, because right-to-left
    // locales store ids with that prefix.
    if (!m_relDataInterface.isUniqueRelDataId(id) || !m_relDataInterface.isUniqueRelDataId("\u200f" + id))
    {
      throw new WfAppletException( "useUniqueId" );
    }

    if (!AppletUtil.isJavaScriptVariable(id))
    {
      throw new WfAppletException("invalidId");
    }

    // RTL fix: 
    // If the alignment is R2L we prefix the ID string
    // with a right-to-left mark.
    if (ComponentOrientation.getOrientation(AppletUtil.getLocale()) ==
        ComponentOrientation.LEFT_TO_RIGHT)
    {
      // Left-to-right locales store the id as typed; every other orientation stores it with the
      // U+200F right-to-left mark in front.
      relData.setId( id );
    }
    else
    {
      relData.setId( "\u200f" + id );
    }

    String description = m_descriptionTF.getText().trim();
    // An empty description or default value is stored as null, not as an empty string.
    relData.setDescription( description.equals( "" ) ? null : description );

    String context = m_contextRBPanel.getContext();
    // Throws if the chosen context would clash with one that already exists.
    checkContext( context );
    relData.setContext( context );

    String type = m_typeListCB.getType();
    relData.setType( type );

    // Only the detail field that matches the type is set; the others stay null on the new
    // definition.
    if (isItAnEntityType(type))
    {
      //this is an Entity Data
      relData.setEntity( (String)m_entityListCB.getSelectedItem() );
    }
    else if (type.equalsIgnoreCase( "List"))
    {
      // this is an Element List Data
      relData.setCollectionType( m_elementTypeListCB.getType() );
    }
    else if (type.equalsIgnoreCase( "String"))
    {
      // this is a string data
      String defaultVal = m_defaultStrValTF.getText().trim();
      relData.setDefaultValue( defaultVal.equals( "" ) ? null : defaultVal );
    }

    return relData;
  }

  /**
   * Edits m_relData in place with the same checks as createRelData, except that the reserved id
   * gives its own error and uniqueness is tested only when the id changed.
   */
  private void updateRelData()
      throws WfAppletException
  {
    String prevId = m_relData.getId();
    String newId = m_idTF.getText().trim();
    if(newId.equals(""))
    {
      throw new WfAppletException( "missingId" );
    }
    if (newId.equals("Entity"))
    {
      throw new WfAppletException("entityRelDataCanNotBeModified");
    }
    // Keeping the same id must not fail as a duplicate of itself, so the uniqueness test is
    // skipped when the id is unchanged.
    if (!prevId.equals( newId ) && !m_relDataInterface.isUniqueRelDataId(newId))
    {
      throw new WfAppletException( "useUniqueId" );
    }

    if (!AppletUtil.isJavaScriptVariable(newId))
    {
      throw new WfAppletException("invalidId");
    }

    // In modify mode the id is stored exactly as typed, with no right-to-left prefix added.
    m_relData.setId( newId );

    String description = m_descriptionTF.getText().trim();
    m_relData.setDescription( description.equals( "" ) ? null : description );

    String prevContext = m_relData.getContext();
    String newContext = m_contextRBPanel.getContext();
    // Check the context only if there was no previous context or it has changed
    if ((prevContext == null) || (!prevContext.equals( newContext)))
    {
      checkContext( newContext );
    }
    m_relData.setContext( newContext );

    // a loaded type that the list does not offer is kept
    String type = (m_typeListCB.getType() != null) ? m_typeListCB.getType() : m_relData.getType();
    m_relData.setType( type );

    if (isItAnEntityType(type))
    {
      //this is an Entity Data
      m_relData.setEntity( (String)m_entityListCB.getSelectedItem() );
    }
    else if (type.equalsIgnoreCase( "List"))
    {
      // this is an Element List Data
      m_relData.setCollectionType( m_elementTypeListCB.getType() );
    }
    else if (type.equalsIgnoreCase( "String"))
    {
      // this is a string data
      String defaultVal = m_defaultStrValTF.getText().trim();
      m_relData.setDefaultValue( defaultVal.equals( "" ) ? null : defaultVal );
    }
  }

  /**
   * Each context may be held by at most one definition, and "Both" excludes the other two: Subject
   * fails if Subject or Both exists, Requestee fails if Requestee or Both exists, and Both fails
   * if any of the three exists. For example, with a Subject definition already present, choosing
   * Both gives subjectRelDataAlreadyExists.
   */
  private void checkContext( String context )
      throws WfAppletException
  {
    // no context selected: nothing to check
    if (context == null)
    {
      return;
    }

    if (context.equalsIgnoreCase("Subject"))
    {
      if (m_relDataInterface.isSubjectRelDataAdded())
      {
        throw new WfAppletException("subjectRelDataAlreadyExists");
      }
      else if (m_relDataInterface.isBothRelDataAdded())
      {
        throw new WfAppletException("bothRelDataAlreadyExists");
      }
    }
    if (context.equalsIgnoreCase("Requestee"))
    {
      if (m_relDataInterface.isRequesteeRelDataAdded())
      {
        throw new WfAppletException("requesteeRelDataAlreadyExists");
      }
      else if (m_relDataInterface.isBothRelDataAdded())
      {
        throw new WfAppletException("bothRelDataAlreadyExists");
      }
    }

    if (context.equalsIgnoreCase("Both"))
    {
      if (m_relDataInterface.isBothRelDataAdded())
      {
        throw new WfAppletException("bothRelDataAlreadyExists");
      }
      else if (m_relDataInterface.isSubjectRelDataAdded())
      {
        throw new WfAppletException("subjectRelDataAlreadyExists");
      }
      else if (m_relDataInterface.isRequesteeRelDataAdded())
      {
        throw new WfAppletException("requesteeRelDataAlreadyExists");
      }
    }
  }

  /**
   * Read after the dialog closes: the new or updated definition after a successful OK, or null
   * after Cancel or after OK in read-only mode.
   */
  RelevantDataDefinition getRelData()
  {
    return m_relData;
  }

  // ************ Util *************
  private void initComponents()
  {
    // basic info
    m_idTF              = new JTextField(20);
    m_descriptionTF     = new JTextField(20);
    // Sub-panels receive this dialog so their constructors can read the cached syntax names.
    m_contextRBPanel    = new ContextRBPanel(this);

    // more detail
    m_typeListCB        = new TypeListCB(this);
    m_entityListCB      = new EntityListCB(this);
    m_elementTypeListCB = new TypeListCB(this);
    m_defaultStrValTF   = new CustomJTextField(20);
    
    setComboRenderer(m_typeListCB);
    setComboRenderer(m_entityListCB);
    setComboRenderer(m_elementTypeListCB);
    
    m_entityListLabel   = new JLabel( AppletUtil.getI18NLabel( "entity") );
    
    m_elementTypeLabel  = new JLabel( AppletUtil.getI18NLabel( "elementType") );
    m_defaultStrValLabel= new JLabel( AppletUtil.getI18NLabel( "defaultValue") );


    // Both lists start disabled; dataSyntaxSelected enables the one the current type needs.
    setEnableEntityList(false);
    setEnableElementTypeList(false);

    m_okButton = new JButton (AppletUtil.getI18NLabel( "ok" ) );
    m_cancelButton = new JButton (AppletUtil.getI18NLabel( "cancel" ) );
  }

  /*
	 * Set a renderer that switches the combo box item font to an IME-capable font.
	 */
  public void setComboRenderer (JComboBox combobox) {
	
	// The anonymous renderer is created once per combo box, and the font test runs each time a
	// cell is rendered.
	combobox.setRenderer (new DefaultListCellRenderer () {
		public Component getListCellRendererComponent
			(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JComponent component = (JComponent) super.getListCellRendererComponent
				(list, value, index, isSelected, cellHasFocus);
			Font font = component.getFont ();
			String fontName = font.getName ();
			// We check against all known IME Language's font names
			if ((fontName.equals (AppletUtil.getI18NLabel ("imefont.japanese"))) || 
				(fontName.equals (AppletUtil.getI18NLabel ("imefont.korean"))) ||
				(fontName.equals (AppletUtil.getI18NLabel ("imefont.traditional_chinese"))) ||
				(fontName.equals (AppletUtil.getI18NLabel ("imefont.simplified_chinese")))) {
			    // Not Need to do anything if the OS Locale matches with the combo locale
			} else {
			    // When the rendered font is none of the IME fonts and the locale is ja, ko, zh or
			    // zh_CN, the general IME font replaces it with the same style and size.
			    String Locale = AppletUtil.getLocale().toString ();
			    // Check the locale, it need not be one of the IME OS Locale
			    if (Locale.equals ("ja") || Locale.equals ("ko") || Locale.equals ("zh") || Locale.equals ("zh_CN"))
				component.setFont (new Font (AppletUtil.getI18NLabel ("imefont.general"), font.getStyle (), font.getSize ()));
			}
			return (component);
		}
	});
  }
    
  private void addListeners()
  {
    // Only the type combo is watched; the entity and element-type selections are read when OK is
    // pressed.
    m_typeListCB.addItemListener( this );

    m_okButton.addActionListener( this );
    m_cancelButton.addActionListener( this );
  }

  /**
   * Returns the cached map once loaded. If the load fails, an error dialog is shown and null is
   * returned, and the cache stays empty so the next call tries again.
   */
  private Hashtable getSupportedDataSyntaxNames()
  {
    if (m_dataSyntaxNamesHT != null )
    {
      return m_dataSyntaxNamesHT;
    }

    try
    {
      m_dataSyntaxNamesHT = WfDesignerCommunicator.getInstance().getSupportedDataSyntaxNames();
    }
    catch( WfAppletException e)
    {
      UIUtil.showErrorMsgDialog( this, e.getErrorKey(), AppletUtil.getLocale() );
    }

    return m_dataSyntaxNamesHT;
  }

  private void setEnableEntityList( boolean enable )
  {
    m_entityListLabel.setEnabled( enable );
    m_entityListCB.setEnabled( enable );
  }

  private void setEnableElementTypeList( boolean enable )
  {
    m_elementTypeLabel.setEnabled( enable );
    m_elementTypeListCB.setEnabled( enable );
  }

  private void setEnableDefaultStrValue( boolean enable )
  {
    m_defaultStrValLabel.setEnabled( enable );
    // The default-value field is made read-only instead of disabled, so its text stays visible.
    m_defaultStrValTF.setEditable( enable );
  }

  /**
   * Lays out grid rows 0 to 4 for id, description, context, type and entity; row 5 is skipped;
   * element type goes in row 6, the separator in row 7 and the buttons in row 8.
   */
  private void addComponents()
  {
    GridBagLayout     gbl = new GridBagLayout();
    GridBagConstraints    gbc = new GridBagConstraints();

    Container c = getContentPane();
    c.setLayout(gbl);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill   = GridBagConstraints.BOTH;
    // Each UIUtil.add call that finishes a row uses row++, which moves the next call down one row.
    int row = 0;

    // basic info.
    // row 1: id
    gbc.weightx = 0;
    gbc.weighty = 0;
    UIUtil.setInsets( gbc.insets, 5, 5, 5, 5);
    // The leading "* " marks the id as the one required field, which createRelData and
    // updateRelData enforce.
    JLabel label = new JLabel( new StringBuffer().append("* ").append( AppletUtil.getI18NLabel( "id") ).toString() );
    UIUtil.add( label, c, gbl, gbc, 0, row, 1, 1);

    gbc.weightx = 1;
    UIUtil.setInsets( gbc.insets, 5, 0, 5, 5);
    UIUtil.add( m_idTF, c, gbl, gbc, 1, row++, 1, 1);

    // row 2: description
    gbc.weightx = 0;
    UIUtil.setInsets( gbc.insets, 0, 5, 5, 5);
    label = new JLabel( new StringBuffer().append( AppletUtil.getI18NLabel( "description") ).append("").toString() );
    UIUtil.add( label, c, gbl, gbc, 0, row, 1, 1);

    gbc.weightx = 1;
    UIUtil.setInsets( gbc.insets, 0, 0, 5, 5);
    UIUtil.add( m_descriptionTF, c, gbl, gbc, 1, row++, 1, 1);

    // row 3: context
    gbc.weightx = 0;
    label = new JLabel( AppletUtil.getI18NLabel( "context") );
    UIUtil.setInsets( gbc.insets, 0, 5, 5, 5);
    UIUtil.add( label, c, gbl, gbc, 0, row, 1, 1);

    gbc.weightx = 1;
    UIUtil.setInsets( gbc.insets, 0, 0, 5, 5);
    UIUtil.add( m_contextRBPanel, c, gbl, gbc, 1, row++, 1, 1);

    // row 4: type
    gbc.weightx = 0;
    UIUtil.setInsets( gbc.insets, 0, 5, 5, 5);
    label = new JLabel( AppletUtil.getI18NLabel( "type") );
    UIUtil.add( label, c, gbl, gbc, 0, row, 1, 1);

    gbc.weightx = 1;
    UIUtil.setInsets( gbc.insets, 0, 0, 5, 5);
    UIUtil.add( m_typeListCB, c, gbl, gbc, 1, row++, 1, 1);

    // row 5: entity : content changes depends on type selected
    gbc.weightx = 0;
    UIUtil.setInsets( gbc.insets, 0, 5, 5, 5);
    UIUtil.add( m_entityListLabel, c, gbl, gbc, 0, row, 1, 1);

    gbc.weightx = 1;
    UIUtil.setInsets( gbc.insets, 0, 0, 5, 5);
    UIUtil.add( m_entityListCB, c, gbl, gbc, 1, row++, 1, 1);

    // row 6: element type : content changes depends on type selected
    row++;
    gbc.weightx = 0;
    gbc.weighty = 0;
    UIUtil.setInsets( gbc.insets, 0, 5, 5, 5);
    UIUtil.add( m_elementTypeLabel, c, gbl, gbc, 0, row, 1, 1);

    gbc.weightx = 1;
    UIUtil.setInsets( gbc.insets, 0, 0, 5, 5);
    UIUtil.add( m_elementTypeListCB, c, gbl, gbc, 1, row++, 1, 1);

    // row 7: horizontal separator
    gbc.weightx = 1;
    UIUtil.setInsets( gbc.insets, 0, 5, 5, 5);
    // The separator and the button panel have width 2, so they stretch across the label and field
    // columns.
    UIUtil.add( new JSeparator(JSeparator.HORIZONTAL),
                c, gbl, gbc, 0, row++, 2, 1);

    // Bottom: ok and cancel
    gbc.weightx = 1;
    UIUtil.setInsets( gbc.insets, 0, 5, 5, 5);
    UIUtil.add( createButtonsPanel(),
                c, gbl, gbc, 0, row++, 2, 1);
  }

  private JPanel createButtonsPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout( new FlowLayout( FlowLayout.CENTER, 5, 0 ) );
    panel.add( m_okButton);
    panel.add( m_cancelButton );

    return panel;
  }

/*
  logical close
*/
  public void closeThisDialog()
  {
    // Only hides the dialog, so m_relData stays readable afterwards through getRelData.
    setVisible(false);
  }

  /**
   * Read-only mode turns OK into Cancel, so nothing typed on a read-only panel comes back to the
   * caller.
   */
  private void doOk()
  {
    if (m_forReadOnly)
    {
      // ignore OK
      doCancel();
      return;
    }
    try
    {
      if (m_relData == null)
      {
        RelevantDataDefinition relData = createRelData();
        m_relData = relData;
      }
      else
      {
        updateRelData();
      }
    }
    catch ( WfAppletException e)
    {
      // On a validation error the message is shown and the dialog stays open, so the user can
      // correct the input.
      AppletUtil.takeCareWfAppletException( this, e );
      return;
    }

    closeThisDialog();
  }

  private void doCancel()
  {
    // A null result tells the caller that nothing was added or changed.
    m_relData = null;
    closeThisDialog();
  }

  public Point getPreferredLocation()
  {
    // Centers on the owner window when there is one, otherwise on the screen.
    return getOwner() == null ? UIUtil.getCenterPointOnScreen(this)
        : UIUtil.getCenterPointOnComponent(this, getOwner());
  }
  
  // ************ Inner Class ****************
  private static class ContextRBPanel
      extends JPanel
  {
    /**
     * Four mutually exclusive choices; "not applicable" stands for a null context.
     */
    private JRadioButton m_notApplicableRB;
    private JRadioButton m_subjectRB;
    private JRadioButton m_requesteeRB;
    private JRadioButton m_bothRB;
    private final RelDataDetailDialog dialog;

    private ContextRBPanel(RelDataDetailDialog dialog)
    {
      this.dialog = dialog;
      m_notApplicableRB = new JRadioButton( AppletUtil.getI18NLabel( "contextType.notApplicable" ) );
      m_subjectRB       = new JRadioButton( AppletUtil.getI18NLabel( "contextType.subject" ) );
      m_requesteeRB     = new JRadioButton( AppletUtil.getI18NLabel( "contextType.requestee" ) );
      m_bothRB          = new JRadioButton( AppletUtil.getI18NLabel( "contextType.both" ) );

      ButtonGroup bg = new ButtonGroup();
      bg.add( m_notApplicableRB );
      bg.add( m_subjectRB );
      bg.add( m_requesteeRB );
      bg.add( m_bothRB );

      // Starting with one button selected means getContext always has a selected button to report.
      m_notApplicableRB.setSelected( true );

      setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
      add(m_notApplicableRB);
      add(m_subjectRB);
      add(m_requesteeRB);
      add(m_bothRB);
    }

    private void setContext( String context )
    {
      if (context == null)
      {
        m_notApplicableRB.setSelected( true );
      }
      else if (context.equalsIgnoreCase( "Subject" ))
      {
        m_subjectRB.setSelected( true );
      }
      else if (context.equalsIgnoreCase( "Requestee" ))
      {
        m_requesteeRB.setSelected( true );
      }
      else if (context.equalsIgnoreCase( "Both" ))
      {
        m_bothRB.setSelected( true );
      }
      else
      {
        // Any context string outside the three known values is rejected here; it is not mapped to
        // "not applicable".
        throw new RuntimeException( new StringBuffer().append( "Invalid rel data context: ").append(context).toString() );
      }
    }

    /**
     * Returns the canonical spelling, so values read case-insensitively from setContext come back
     * as "Subject", "Requestee" or "Both".
     */
    private String getContext()
    {
      if (m_notApplicableRB.isSelected())
      {
        return null;
      }
      else if (m_subjectRB.isSelected())
      {
        return "Subject";
      }
      else if (m_requesteeRB.isSelected())
      {
        return "Requestee";
      }
      else if (m_bothRB.isSelected())
      {
        return "Both";
      }

      throw new RuntimeException("Context is not set yet");
    }

    /**
     * JPanel.setEnabled does not cascade to child components, so each radio button is enabled or
     * disabled here as well.
     */
    public void setEnabled( boolean enable )
    {
      super.setEnabled( enable );
      m_notApplicableRB.setEnabled( enable );
      m_subjectRB.setEnabled( enable );
      m_requesteeRB.setEnabled( enable );
      m_bothRB.setEnabled( enable );
    }
  } // end of ContextPanel

  /**
   * Items are the i18n labels, sorted alphabetically; the map keys, the syntax names, are what
   * definitions store.
   */
  private static class TypeListCB
      extends JComboBox
  {
    private final RelDataDetailDialog dialog;

    private TypeListCB(RelDataDetailDialog dialog)
    {
      this.dialog = dialog;
      // Keys are syntax names and values are labels; only the values are shown.
      Hashtable dataSyntaxNames = dialog.getSupportedDataSyntaxNames();
      // sort the i18n labels alphabetically
      Collection i18nLabels = dataSyntaxNames.values();
      ArrayList i18nLabelsList = new ArrayList( i18nLabels );
      Collections.sort( i18nLabelsList );

      Iterator i = i18nLabelsList.iterator();
      // populate the type list cb
      while (i.hasNext())
      {
        String i18nLabel = (String)i.next();
        addItem( i18nLabel );
      }
      // A heavyweight popup can draw over heavyweight AWT components, and at most four rows are
      // shown before scrolling.
      setLightWeightPopupEnabled( false );
      setMaximumRowCount( 4);
    }

    /**
     * A null type leaves the current selection unchanged.
     */
    private void setType( String type )
    {
      if (type == null )
      {
        return;
      }

      Hashtable dataSyntaxNames = dialog.getSupportedDataSyntaxNames();
      String label = (String) dataSyntaxNames.get( type );
      setSelectedItem( label );
    }

    /**
     * Reverse lookup by linear scan of the map; it returns null when nothing is selected or the
     * label matches no entry. With two identical labels, the key the Hashtable iterator yields
     * first wins.
     */
    private String getType()
    {
      String label = (String)getSelectedItem();

      Hashtable dataSyntaxNames = dialog.getSupportedDataSyntaxNames();
      Set nameSet = dataSyntaxNames.keySet();
      Iterator i = nameSet.iterator();
      while (i.hasNext())
      {
        String name = (String)i.next();
        String i18nLabel = (String)dataSyntaxNames.get( name );
        if (i18nLabel.equals( label ))
        {
          return name;
        }
      }

      return null;
    }
  } // end of TypeListCB

  /**
   * Starts empty; populateEntity fills it each time an entity type is chosen.
   */
  private static class EntityListCB
      extends JComboBox
  {
    private final RelDataDetailDialog dialog;

    private EntityListCB(RelDataDetailDialog dialog)
    {
      this.dialog = dialog;
      setLightWeightPopupEnabled( false);
      setMaximumRowCount( 4);
     }
  } // end of EntityListCB

  // ************** self testing **************
  public static void main( String args[])
  {
    UIUtil.setLookAndFeelToSystem();
    JFrame f = new JFrame();
    f.setBounds( 200, 200, 200, 200);
    f.setVisible (true);
    RelDataDetailDialog dialog = new RelDataDetailDialog( f );
    dialog.showThisDialog();
  }

  // ************ implements EventListener *************
  public void actionPerformed(ActionEvent e)
  {
    Object src = e.getSource();
    if (src == m_okButton)
    {
      doOk();
    }
    else if (src == m_cancelButton)
    {
      doCancel();
    }
    else
    {
      // Only the OK and Cancel buttons are registered, so any other source means a wiring mistake.
      throw new RuntimeException( new StringBuffer().append( "ActionEvent from the invalid src: ").append( src ).toString() );
    }
  }

  public void itemStateChanged(ItemEvent e)
  {
    // A combo box fires a DESELECTED event for the old item and a SELECTED event for the new one,
    // so handling only SELECTED runs the sync once per change.
    if (e.getStateChange() != ItemEvent.SELECTED)
    {
      return;
    }

    Object src = e.getSource();
    if (src == m_typeListCB)
    {
      dataSyntaxSelected();
    }
    else
    {
      throw new RuntimeException( new StringBuffer().append( "ItemEvent from invalid src: ").append( src ).toString() );
    }
  }

  /**
   * Maps the selected type to its detail state: entity types enable the entity list, "String"
   * enables the default value, "List" enables the element type, and any other type disables all
   * three.
   */
  private void dataSyntaxSelected()
  {
    String dataType = m_typeListCB.getType();
    if (isItAnEntityType(dataType))
    {
      doEntityTypeSelected(dataType);
    }
    // string data
    else if ("String".equalsIgnoreCase( dataType ) )
    {
      doStringTypeSelected();
    }
    else if ("List".equalsIgnoreCase( dataType ) )
    {
      // list of elements
      doListTypeSelected();
    }
    else
    {
      // other types: disable all detail fields
      setEnableEntityList(false);
      setEnableElementTypeList(false);
      setEnableDefaultStrValue(false);
    }
  }
  
  /**
   * The entityType argument is not used; populateEntity reads the type from the combo box again.
   */
  private void doEntityTypeSelected(String entityType)
  {
    setEnableEntityList(true);
    setEnableElementTypeList(false);
    setEnableDefaultStrValue(false);
    
    // populate entity combo box
    populateEntity();
  }

  private void populateEntity()
  {
    // The type is checked again here, so a non-entity type still gets a list that holds only the
    // blank item.
    String dataType = m_typeListCB.getType();
    if (isItAnEntityType(dataType))
    {
      String tenantDN = AppletUtil.getTenantDN();
      Collection entityNames = new ArrayList(0);
      try
      {
        entityNames = WfDesignerCommunicator.getInstance().getEntityNamesByEntityType(tenantDN, dataType);
      }
      catch( WfAppletException e)
      {
        // On a fetch error the message is shown and the entity list keeps its previous items.
        UIUtil.showErrorMsgDialog( this, e.getErrorKey(), AppletUtil.getLocale() );
        return;
      }
      m_entityListCB.removeAllItems();
      //allow user to unselect and have no entity defined
      m_entityListCB.addItem( "" );
      Iterator i = entityNames.iterator();
      // populate the entity list cb
      while (i.hasNext())
      {
        m_entityListCB.addItem( i.next() );
      }
    }
    else
    {
      m_entityListCB.removeAllItems();
      m_entityListCB.addItem("");
    }
  }
  
  /**
   * Case-insensitive match against the life-cycle-managed categories. A null syntax returns false
   * because equalsIgnoreCase(null) is false.
   */
  private boolean isItAnEntityType(String syntax)
  {
    String[] supportedEntityTypes = ObjectProfileCategoryConstant.CATEGORIES_FOR_LIFE_CYCLE_MGT;
    for (int i=0; i<supportedEntityTypes.length; i++)
    {
      if (supportedEntityTypes[i].equalsIgnoreCase(syntax))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Takes the element-type row out of grid row 6 if it is there, then puts the default-value row
   * into that slot.
   */
  private void doStringTypeSelected()
  {
    Container contentPane = getContentPane();
    if (isComponentAdded( contentPane, m_elementTypeListCB ))
    {
      // remove element list type
      contentPane.remove (m_elementTypeLabel);
      contentPane.remove( m_elementTypeListCB);
    }

    setEnableEntityList(false);
    setEnableElementTypeList(false);
    setEnableDefaultStrValue(true);

    // Add string data constraint panel
    if (isComponentAdded( contentPane, m_defaultStrValTF ))
    {
      // already added it
      return;
    }

    GridBagLayout     gbl = (GridBagLayout) contentPane.getLayout();
    GridBagConstraints    gbc = new GridBagConstraints();

    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill   = GridBagConstraints.BOTH;

    // The same row that addComponents gives to the element-type row; the two rows swap in this
    // slot.
    int row = 6;

    // Text input field for Default value
    gbc.weightx = 0;
    gbc.weighty = 0;
    UIUtil.setInsets( gbc.insets, 0, 5, 5, 5);
    UIUtil.add( m_defaultStrValLabel, contentPane, gbl, gbc, 0, row, 1, 1);

    gbc.weightx = 1;
    UIUtil.setInsets( gbc.insets, 0, 0, 5, 5);
    UIUtil.add( m_defaultStrValTF, contentPane, gbl, gbc, 1, row++, 1, 1);

    // Revalidating and repainting makes the changed content pane lay out again and show the new
    // row.
    m_defaultStrValLabel.revalidate();
    m_defaultStrValTF.revalidate();
    repaint();
  }
  
  /**
   * The mirror of doStringTypeSelected: takes the default-value row out and puts the element-type
   * row back into grid row 6.
   */
  private void doListTypeSelected()
  {
    Container contentPane = getContentPane();
    if (isComponentAdded( contentPane, m_defaultStrValTF ))
    {
      // remove string data constraint
      contentPane.remove (m_defaultStrValLabel);
      contentPane.remove( m_defaultStrValTF );
    }

    setEnableEntityList(false);
    setEnableElementTypeList(true);
    setEnableDefaultStrValue(false);

    // Add element type list
    if (isComponentAdded( contentPane, m_elementTypeListCB ))
    {
      // already added it
      return;
    }

    GridBagLayout     gbl = (GridBagLayout) contentPane.getLayout();
    GridBagConstraints    gbc = new GridBagConstraints();

    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill   = GridBagConstraints.BOTH;

    int row = 6;

    // Combo box for the element type
    gbc.weightx = 0;
    gbc.weighty = 0;
    UIUtil.setInsets( gbc.insets, 0, 5, 5, 5);
    UIUtil.add( m_elementTypeLabel, contentPane, gbl, gbc, 0, row, 1, 1);

    gbc.weightx = 1;
    UIUtil.setInsets( gbc.insets, 0, 0, 5, 5);
    UIUtil.add( m_elementTypeListCB, contentPane, gbl, gbc, 1, row++, 1, 2);


    m_elementTypeLabel.revalidate();
    m_elementTypeListCB.revalidate();
    repaint();
  }
  
  /**
   * Compares by identity and looks only at direct children of the container, which is enough for
   * the content pane's flat layout.
   */
  private boolean isComponentAdded(Container container, Component c)
  {
    Component components[] = container.getComponents();
    for (int i=0; i<components.length; i++)
    {
      if (components[i] == c)
      {
        return true;
      }
    }

    return false;
  }

}
