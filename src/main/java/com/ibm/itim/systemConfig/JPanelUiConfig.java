/*
 * Builds a Swing panel for three user interface settings in the ui.properties section: a customer
 * logo image, the logo's link and a page size. Labels sit in one column and text fields in the
 * next, one per row. setUiDefaultData copies the stored values into the fields, and getUiData
 * writes the trimmed field text back to the same keys. validateEntries checks only the page size,
 * and typing in any field flags the configuration as modified through SystemConfig.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

//----------------------------------------------------------------------
public class JPanelUiConfig extends JPanel {
	private JFrame		frame;
	private JTextField	jTextFieldCustomerLogo			= new JTextField();
	private JTextField	jTextFieldLinkLogo				= new JTextField();
	private JTextField jTextFieldPageSize = new JTextField();

	/**
	 * A single listener is attached to all three fields and identifies the one being edited by the
	 * event source.
	 */
	private SymKey		lSymKey				= new SymKey();

	//----------------------------------------------------------------------
	public JPanelUiConfig(
			 JFrame	frameIn)
	{
		frame			= frameIn;


		//----------------------------------------------------------------
		// View Display Data Configuration
		//----------------------------------------------------------------
		JLabel jLabelCustomerLogo = new JLabel(Config.getLabel("SystemConfigUiCustomerLogo")+":",JLabel.RIGHT);
		JLabel jLabelLinkLogo = new JLabel(Config.getLabel("SystemConfigUiLinkCustomerLogo")+":",JLabel.RIGHT);
		JLabel jLabelPageSize = new JLabel(Config.getLabel("SystemConfigUiPageSize")+":",JLabel.RIGHT);

		GridBagLayout			gbl	= new GridBagLayout();
		GridBagConstraints	gbc	= new GridBagConstraints();

		this.setLayout(gbl);

		//----------------------------------------------------------------
		// Display labels
		//----------------------------------------------------------------
		gbc.anchor	= GridBagConstraints.WEST;
		gbc.fill	= GridBagConstraints.BOTH;

		UIUtil.setInsets(gbc.insets, 5, 5, 0, 0);
		// Labels occupy rows 0 to 2 of column 0. Unlike the mail panel, there are no heading rows,
		// so each field uses the same row number as its label.
		UIUtil.add(jLabelCustomerLogo, this, gbl, gbc, 0, 0, 1, 1);
		UIUtil.add(jLabelLinkLogo, this, gbl, gbc, 0, 1, 1, 1);
		UIUtil.add(jLabelPageSize, this, gbl, gbc, 0, 2, 1, 1);

		//----------------------------------------------------------------
		// Display text boxes
		//----------------------------------------------------------------
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 5);
		// Giving only the field column horizontal weight lets the fields stretch while the labels
		// keep their preferred width.
		gbc.weightx	= 1.0;
		UIUtil.add(jTextFieldCustomerLogo, this, gbl, gbc, 1, 0, 1, 1);
		UIUtil.add(jTextFieldLinkLogo, this, gbl, gbc, 1, 1, 1, 1);
		UIUtil.add(jTextFieldPageSize, this, gbl, gbc, 1, 2, 1, 1);

		jTextFieldCustomerLogo.addKeyListener(lSymKey);
		jTextFieldLinkLogo.addKeyListener(lSymKey);
		jTextFieldPageSize.addKeyListener(lSymKey);
	}

	//----------------------------------------------------------------------
	// Marks the configuration as modified when a field is edited
	//----------------------------------------------------------------------
	class SymKey implements KeyListener {
		public void keyPressed(KeyEvent e) {}
		public void keyReleased(KeyEvent e) {}
		/**
		 * Every typed character in one of the three fields sets the shared modified flag, whether
		 * or not the text actually changes.
		 */
		public void keyTyped(KeyEvent event)
		{
			Object	object	= event.getSource();

			if	((object == jTextFieldCustomerLogo) ||
			 (object == jTextFieldLinkLogo) || 
			 (object == jTextFieldPageSize))
			{
			      SystemConfig.setPropertyModified(true);
			}
		} // public void keyTyped(KeyEvent event)
	}

	//----------------------------------------------------------------------
	public boolean validateEntries(SystemConfigProperty propertiesData, JTabbedPane JTabbedPaneSystem, int iTabIndex) {
		boolean	bRet	= true;

		// bRet is still true here, so the page size check always runs. The two logo fields are
		// never validated, and the page size check is called with arguments that differ from those
		// the mail panel uses.
		if (bRet)
		{
			bRet	= propertiesData.validateEntry(JTabbedPaneSystem, iTabIndex, true, Config.getLabel("SystemConfigUiPageSize"), jTextFieldPageSize, 1,-1);
			
		}
		
		return(bRet);
	}

	//----------------------------------------------------------------------
	// From UI to Data Object
	//----------------------------------------------------------------------
	public void getUiData(
			 SystemConfigProperty propertiesData)
	{
		String strProperty=null;


		// Trimming means a field holding only blanks is stored as an empty string.
		strProperty = jTextFieldCustomerLogo.getText().trim();
		propertiesData.setProperty("ui.properties","enrole.ui.customerLogo.image", strProperty);

		strProperty = jTextFieldLinkLogo.getText().trim();
		propertiesData.setProperty("ui.properties","enrole.ui.customerLogo.url", strProperty);
	
		strProperty = jTextFieldPageSize.getText().trim();
		propertiesData.setProperty("ui.properties","enrole.ui.pageSize", strProperty);
		


	}

	//----------------------------------------------------------------------
	// From Data Object to UI
	//----------------------------------------------------------------------
	public void setUiDefaultData(
			 SystemConfigProperty propertiesData)
	{
		String strProperty = null;


		// Values are placed in the fields as stored, without trimming, so surrounding blanks
		// appear until getUiData trims them.
		strProperty = propertiesData.getProperty("ui.properties","enrole.ui.customerLogo.image");
		jTextFieldCustomerLogo.setText(strProperty);

		strProperty = propertiesData.getProperty("ui.properties","enrole.ui.customerLogo.url");
		jTextFieldLinkLogo.setText(strProperty);

		strProperty = propertiesData.getProperty("ui.properties","enrole.ui.pageSize");
		jTextFieldPageSize.setText(strProperty);
	}

	//----------------------------------------------------------------------
	public void disableUi()
	{
		// Disabling stops further edits but keeps the current text, which getUiData would still
		// write back.
		jTextFieldCustomerLogo.setEnabled(false);
		jTextFieldLinkLogo.setEnabled(false);
		jTextFieldPageSize.setEnabled(false);
	}

}	//class JPanelUiConfig extends JPanel
