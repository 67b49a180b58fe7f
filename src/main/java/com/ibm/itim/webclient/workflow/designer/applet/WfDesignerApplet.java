/*
 * Hosts the workflow designer applet. init copies the page parameters into the shared AppletUtil
 * state, builds an info panel, a row of buttons and a split pane that holds the node palette and
 * the process definition canvas, and then starts a SwingWorker whose run() loads the definition.
 * Loading takes one of three paths: a new entitlement workflow, an opened entitlement workflow, or
 * an operation workflow fetched by tenant, operation and entity. Each path that succeeds stores
 * the definition through processDefLoaded, mirrors it into the canvas document through the tool
 * and re-lays out the view. The four buttons go through actionPerformed to save, re-layout, exit
 * or the properties dialog, and the tool's modified flag tells exit whether unsaved changes remain
 * after a save attempt.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.dom.wrappers.ParserException;
import com.ibm.itim.util.ui.CustomJLabel;
import com.ibm.itim.util.ui.CustomStringButton;
import com.ibm.itim.util.ui.SwingWorker;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.util.SessionExtenderApplet;
import com.ibm.itim.webclient.workflow.designer.ErrorObject;
import com.ibm.itim.webclient.workflow.designer.template.EntitlementWfTemplate;
import com.ibm.itim.workflow.definition.InvalidDefinitionFormat;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinitionParser;
import com.ibm.log.Level;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

/**
 * run() is not started on its own Thread; init calls it from inside the SwingWorker's construct().
 */
public class WfDesignerApplet extends SessionExtenderApplet implements Runnable, ActionListener{
	
	// Information panel (north of the main panel)
	private   InfoPanel m_infoPanel;
	
	// west side: palette containing nodes
	private NodesPalette m_palette;
	
	// center: canvas displaying the process definition
	private ProcessDefView m_view;
	
	// the currently loaded process definition
	private static ProcessDefinition m_pd;
	
	// center (right side) view panel. Use only by defer init from getViewPanel() 
	private JPanel m_viewPanel;
	
	// buttons: save, re-layout, exit and properties
	private JButton m_saveButton, m_reLayoutButton, m_exitButton, m_propsButton;
	
	/**
	 * Created on first use by getCommunicator. As an applet it is the shared
	 * WfDesignerCommunicator instance; otherwise it is a separate WfDesignerCommunicatorForApp.
	 */
	private WfDesignerCommunicator m_communicator;
	
	// Tool manipulating the components
	private WfDesignerTool m_tool;
	
	// DN of the custom process info object
	private String m_customProcessInfoDN;
	
	// Properties dialog  
	private WfPropertiesDialog m_wfPropsDialog;
	
	/**
	 * Built in addComponents with its two sides already placed in reading order for the locale.
	 * init then forces this pane alone back to left-to-right, so that order is not mirrored a
	 * second time.
	 */
	public JSplitPane m_splitPane; 
	
	
	/**
	 * The order of these steps matters. AppletUtil must hold the locale and workflow type before
	 * any component is built, because the info panel and button labels read them. The info panel
	 * must exist before setWfandTargetName fills it. The properties button must exist before the
	 * background load reaches processDefLoaded.
	 */
	public void init() {
		// Set session user from param
		super.init(getParameter("WebLogicSession"));
		
		AppletUtil.resetI18NMessage();
		
		initParams();
		
		UIUtil.setLookAndFeelToSystem();
		
		AppletUtil.println("Build Version: " + getBuildVersionNumber());		
			
		initComponents();
		
		addComponents();
		
		setWfandTargetName();
		
		// load the workflow definition in the background
		SwingWorker worker = new SwingWorker() {
			// The definition loads off the calling thread so that init can return and the applet
			// can become visible; reLayout later waits for that visibility.
			public Object construct() {
				
				run();
				
				return null;
			}
		};
		worker.start();	
		
		// Applies the locale's orientation to the whole component tree, including the split pane,
		// and the next line resets the split pane afterwards.
		getRootPane().applyComponentOrientation(ComponentOrientation.getOrientation(AppletUtil.getLocale()));
		
		m_splitPane.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		
		getRelayoutButton().requestFocus();
		


	} 	
	
	
	/**
	 * Every later lookup of locale, session, tenant and workflow type goes through AppletUtil, so
	 * this runs first. A missing locale parameter, a missing wfType, or a missing session
	 * parameter when running as an applet throws a RuntimeException and stops init here.
	 */
	private void initParams() {
		// Retrieve the locale from applet's parameter and then,
		// set it to AppletUtil
		Locale locale = getLocaleFromParam();
		AppletUtil.setLocale(locale);
		
		// Set the locale to the applet itself as well,
		// so that JComponent automatically get the right locale.
		// (Important to set the correct ComponentOrientation).
		this.setLocale(locale);
		
		// store codebase, because AppletUtil sometimes makes use of it.
		AppletUtil.setCodeBase(getCodeBase());
			
		AppletUtil.setWfAppletContext(getAppletContext());
			
		// set WebLogicSession ID so that we can communicate with
		// the web server as the same session user.
		AppletUtil.setSessionID(getSessionIDFromParam());
		
		// storing tenantDN temporarily
		AppletUtil.setTenantDN(getTenantDN());
			
		// storing Worfklow Type (operationWf or entitlementWf) temporarily
		AppletUtil.setWfType( getWfType() );
		
		// store the reference to this applet to AppletUtil 
		AppletUtil.setApplet(this);
	}
	
	
	private void setWfandTargetName () {
		
		// setting workflow name
		m_infoPanel.setWorkflowNameLabel( getWorkflowName() );
		
		String targetName = "";
		
		// For an operation workflow the target is the entity type, followed by " - " and the
		// entity name when one is given (SystemUser with entity Payroll shows "Account -
		// Payroll"). For an entitlement workflow it is the service type, or a localized label when
		// that parameter is absent, empty or the text null.
		if ( AppletUtil.isOperationWf() ) {
			targetName = getEntityTypeName();
			String entityName = getEntityName();
			targetName += (entityName==null) ? "":( " - " + entityName );
		} else {
			targetName = getServiceType();
			
			// for entitlement workflow
			if ( targetName==null ) {
				targetName = AppletUtil.getI18NLabel("notDefinedServiceType");
			}
		}
		
		// setting service type (or entity type of operation wf) name
		m_infoPanel.setServiceTypeLabel( targetName );
		
	}
	
	
	private void initComponents() {
		//create components on the applet
		m_infoPanel = new InfoPanel(this);
	
		// Init palette before view because tool needs palette created
		getPalette().init();
		
		// Initialize the actual canvas
		getView().initialize(this);
		// The view panel uses BorderLayout, so the canvas fills all of it.
		getViewPanel().add( getView(), BorderLayout.CENTER );
	}
	
	
	/**
	 * Lays out the content pane with a GridBag of three rows, each spanning two columns: the info
	 * panel in row 0, the buttons in row 1 and the split pane in row 2. The same constraints
	 * object is reused, so each change below carries over to the rows added after it.
	 */
	private void addComponents() {
		// apply etched border to the main panel
		JPanel contentPane = new JPanel();
		contentPane.setBorder( BorderFactory.createEtchedBorder() );
		
		setContentPane(contentPane);
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		contentPane.setLayout(gbl);
		
		// info: workflow name, service type
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 5);
		
		// Horizontal weight 1 lets the top two rows stretch with the applet width.
		gbc.weightx = 1;
		UIUtil.add(m_infoPanel, contentPane, gbl, gbc, 0, 0, 2, 1);
		
		// buttons below the info panel
		UIUtil.add(getButtonsPanel(), contentPane, gbl, gbc, 0, 1, 2, 1);		
			
		// palette : center left
		// canvas : center right
		gbc.weightx = 0;
		// Only the split pane row gets vertical weight, so it takes all extra height.
		gbc.weighty = 1;
		UIUtil.setInsets(gbc.insets, 5, 5, 5, 5);

		// Puts the palette on the leading side: on the left for left-to-right locales and on the
		// right otherwise.
		if ( ComponentOrientation.getOrientation(AppletUtil.getLocale()) == ComponentOrientation.LEFT_TO_RIGHT ) {
			m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getPalette(), getViewPanel());
		} else {
			m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, getViewPanel(), getPalette());			
		}		
		m_splitPane.setOneTouchExpandable(true);
		
		// set the minimum sizes of the promary and secondary components.
		Dimension minimumSize = new Dimension(100, 50);
		// Both sides get a 100x50 minimum size, so dragging the divider cannot squeeze either side
		// below that.
		getPalette().setMinimumSize( minimumSize );
		getViewPanel().setMinimumSize(minimumSize);
		
		UIUtil.add(m_splitPane, contentPane, gbl,gbc, 0, 2, 2, 1);
		
	} 
	
	
	/**
	 * Calls the static reset methods of AppletUtil's i18n messages and of the communicator, then
	 * asks for garbage collection; destroy performs the same three steps.
	 */
	public void stop() {

		AppletUtil.resetI18NMessage();
		WfDesignerCommunicator.resetCommunicator();
		System.gc();
	}
	
	
	public void destroy() {

		AppletUtil.resetI18NMessage();
		WfDesignerCommunicator.resetCommunicator();
		System.gc();
	}
	
	
	public void run() {
		// give chance to the viewer to update the view 
		// so that the node is listed under the Canvas
		AppletUtil.sleep(1000);
		
		// Initialize drag drop handlers.
		// Here because we must run this after the canvas is visible. 
		getPalette().initializeDragDropHandling();
		// Drag and drop is set up only after a one-second pause that lets the canvas become
		// visible.
		getView().initializeDragDropHandling();
		// Set workflow def NOT modified because it may be deemed so 
		// by filling default values in nodes during loading. 
		getDoc().setModified(false);
		
		
		// load workflow definition
		if ( AppletUtil.isApplet()) {
			
			// As an applet, an entitlement workflow needs the state parameter. "new" in any case
			// builds a fresh definition and "open" fetches the stored one; any other value, or a
			// missing one, throws. Operation workflows always load from the server.
			if ( AppletUtil.isEntitlementWf() ) {
				String state = getParameter ("state");
				
				if ( state==null ) {
					throw new RuntimeException ("Missing Applet Param: state");
				}
				
				if ( state.equalsIgnoreCase ("new") ) {
					newProcessDef();
				} else if ( state.equalsIgnoreCase ("open") ) {
					openProcessDef();
				} else {
					throw new RuntimeException ("Invalid Applet Param Val for \"state\": "+ state);
				}
				
			} else {
				loadOperationWf();
			}
			
		} else {
			// Outside an applet the definition is always opened, and getCustomProcessInfoDN
			// returns null there.
			openProcessDef();
		}
	}
	
	
	/**
	 * Palette, view, tool and communicator are all created lazily, so every caller shares one
	 * instance of each.
	 */
	NodesPalette getPalette() {
		if (m_palette==null) m_palette = new NodesPalette(this);
		return m_palette;
	}
	
	
	ProcessDefView getView() {
		if (m_view==null) m_view = new ProcessDefView();
		return m_view;
	}
	
	
	/**
	 * The document belongs to the view; the tool copies the ProcessDefinition into it.
	 */
	ProcessDefDoc getDoc() {
		return getView().getDoc();
	}
	
	
	/**
	 * Stores the definition in the static field, where getPD can reach it without an instance, and
	 * also in AppletUtil. It then enables the properties button, which stays disabled until a
	 * definition exists.
	 */
	void processDefLoaded(ProcessDefinition pd) {
		m_pd = pd;
		AppletUtil.setPD(m_pd);
		
		m_propsButton.setEnabled(true);
	}
	
	
	static ProcessDefinition getPD() {
		return m_pd;
	}
	
	
	WfDesignerCommunicator getCommunicator() {
		if (m_communicator==null) {
			m_communicator = AppletUtil.isApplet()?
									WfDesignerCommunicator.getInstance (): 
										new WfDesignerCommunicatorForApp();
		}
		return m_communicator;
	}
	
	
	/**
	 * The tool holds the modified flag that save and exit consult.
	 */
	WfDesignerTool getTool() {
		if (m_tool==null) m_tool = new WfDesignerTool(this);
		return m_tool;
	}
	
	
	// get center (right) panel
	private JPanel getViewPanel() {
		if (m_viewPanel==null) {
			m_viewPanel = new JPanel();
			m_viewPanel.setLayout( new BorderLayout() );
		}
		return m_viewPanel;
	}
	
	
	/**
	 * Builds an empty definition named after the processDefID parameter, with ID and
	 * classification set to "EP". It registers the definition through processDefLoaded before the
	 * two EntitlementWfTemplate calls add to it, and only then mirrors it onto the canvas.
	 */
	private void newProcessDef() {
		getTool().setWfDefModified(false);
		
		m_pd = ProcessDefinition.create( getWorkflowName() );
		m_pd.setName( getWorkflowName() );
		m_pd.setID("EP");
  		m_pd.setClassification("EP");
		 
		processDefLoaded(m_pd);
		EntitlementWfTemplate.generateApprovedRejected(m_pd);
		EntitlementWfTemplate.generateCustomProcessParameters(m_pd);
		
		getTool().reflectProcessDefToProcessDefDoc(m_pd, getDoc());
		reLayout();
	}
	
	
	/**
	 * The communicator answers with either the XML text or an ErrorObject. For an ErrorObject, the
	 * error dialog appears only if the session timeout check does not handle it, and the method
	 * returns before the canvas is touched. A parse exception is printed to the console, and the
	 * method then continues on to the canvas and re-layout steps.
	 */
	private void openProcessDef() {
		getTool().setWfDefModified(false);
		try {
			String customProcessInfoDN = getCustomProcessInfoDN();
			Object xmlString = getCommunicator().getXMLString(customProcessInfoDN);
			if ( xmlString instanceof ErrorObject) {
	    		if ( !AppletUtil.checkSessionTimedOut (this, (ErrorObject)xmlString)) {
					UIUtil.showErrorMsgDialog(this, ((ErrorObject)xmlString).getErrorMsg(), AppletUtil.getLocale() );
	    		}
	    		return;
	        }    				    
			m_pd = ProcessDefinitionParser.parse((String)xmlString);
			processDefLoaded(m_pd);
			
			// Only the custom process parameters template is applied to an opened definition.
			EntitlementWfTemplate.generateCustomProcessParameters(m_pd);
			
		} catch (InvalidDefinitionFormat e) {
			e.printStackTrace();
		} catch (ParserException e) {
			e.printStackTrace();
		}
		getTool().reflectProcessDefToProcessDefDoc(m_pd, getDoc());
		reLayout();
	}
	
	
	private void loadOperationWf() {
		getTool().setWfDefModified(false);
		String tenantDN = getTenantDN();
		String operationName = getWorkflowName();
		String entityTypeName = getEntityTypeName();
		String entityName = getEntityName();
		
		try {
			String xmlString = getCommunicator().getOperationXML (tenantDN, 
																operationName, 
																entityTypeName, 
																entityName);
			
			if (traceLogger.isLoggable( Level.DEBUG_MAX ))
   				traceLogger.text( Level.DEBUG_MAX, this, "loadOperationWf()", "The xmlString = " + xmlString);	
				
   			// The server answers with the literal text null when nothing is stored for this
   			// operation. A new definition with ID "CP" and classification "SO" is then created in
   			// its place.
   			if ( xmlString.equals("null") ) {
   				m_pd = ProcessDefinition.create( getWorkflowName() );
				m_pd.setName( getWorkflowName() );
				m_pd.setID("CP");
				m_pd.setClassification("SO");
								
   			} else {
   			   	m_pd = ProcessDefinitionParser.parse(xmlString);
   			}   			   
			
			processDefLoaded(m_pd);
			
			getTool().reflectProcessDefToProcessDefDoc(m_pd, getDoc());
			reLayout();

		} catch (WfAppletException e) {
            
            AppletUtil.takeCareWfAppletException(this, e);
            
		} catch (ParserException e) {
			e.printStackTrace();
		
		} catch (InvalidDefinitionFormat e) {
			e.printStackTrace();
		} 
	}
	
	
	// repaint (and re-layout) the canvas
	private void reLayout() {
		// do this after displayed
		while (!isVisible()) {
			// Polls every 20 ms until the applet is visible, because run() can get here before the
			// applet is shown. It then lays out the view twice, with a 50 ms pause before each
			// pass.
			AppletUtil.sleep(20);
		}
		AppletUtil.sleep(50);
		getView().reLayout();
		AppletUtil.sleep(50);
		getView().reLayout();
	}
	
	
	// show property dialog
	private void showProperties() {
		// The dialog is built once, choosing its class from wfType: "operationWf" or
		// "entitlementWf", with any other value throwing. Every call reloads it from the current
		// definition and reapplies the locale orientation before showing it.
		if (m_wfPropsDialog==null) {
			String wfType = getWfType();
			if ( wfType.equals("operationWf")) {
				m_wfPropsDialog = new WfPropertiesDialogOp(this);
			} else if ( wfType.equals("entitlementWf")) {
				m_wfPropsDialog = new WfPropertiesDialogEn(this);
			} else {
					throw new RuntimeException("Invalid wf type");
			}
		} 
		
		m_wfPropsDialog.setProperties(getPD());
		m_wfPropsDialog.
			applyComponentOrientation(
				ComponentOrientation.getOrientation( AppletUtil.getLocale() ) );		
		m_wfPropsDialog.showThisDialog();
	}
	

	private void save() {
		// Invalid nodes or links block the save; exit() relies on the modified flag staying set to
		// tell whether this returned early.
		if(!getDoc().checkValidity()) {

			// set message parameters 
	    	String[] nodeTokens = { "\n      ",
	    							"\n      " };
	    	String[] linkTokens = { "\n      " };

	    	// The message joins three localized texts; the token arrays fill the parameters of the
	    	// invalid-node and invalid-link messages with a line break and indentation.
	    	UIUtil.showErrorMsgDialog( 
	    			this,
	    			AppletUtil.getI18NErrorMessage("takeCareInvalidNodes") + "\n"
	    				+ AppletUtil.getI18NErrorMessage("invalidNode",nodeTokens) + "\n"
	    				+ AppletUtil.getI18NErrorMessage("invalidLink",linkTokens), 
	    			AppletUtil.getLocale() 
	    			);
			return;
		}
		
		// The XML is produced against a code base: the applet's own when running as an applet, and
		// a fixed URL otherwise.
		String codeBase = null;
		if ( AppletUtil.isApplet() ) {
			codeBase = getCodeBase().toString();
		} else {
			codeBase = "http://203.0.113.84:7001/applets/workflow/";
		}
		
		String xmlString = null;
		
		try {
			xmlString = getPD().toXML(codeBase);
			
			if (traceLogger.isLoggable( Level.DEBUG_MAX ))
   				traceLogger.text( Level.DEBUG_MAX, this, "save()", "The xmlString = " + xmlString);
			
		} catch (InvalidDefinitionFormat e) {
			// When serialization fails nothing is sent and the modified flag stays set.
			e.printStackTrace();
			return;
		}
		
		Object customProcessInfoDN = null;
		boolean isNewOperation = false;
		String profileTimeout = "";
		String wfName = getWorkflowName();
		
		try {
			String tenantDN = getTenantDN();
			String entityTypeName = getEntityTypeName();
			String entityName = getEntityName();
			
			// Operation workflows are saved by tenant, name and entity. isNewOperation is asked
			// before saveOperation, so its answer reflects the state before this save.
			if ( AppletUtil.isOperationWf() ) {			
				isNewOperation = getCommunicator().isNewOperation ( tenantDN,
			 							                            wfName,
			 							                            entityTypeName,
			 							                            entityName );
				
				profileTimeout = getCommunicator().getProfileCacheTimeout();
				customProcessInfoDN =  getCommunicator().saveOperation (tenantDN,
																 		wfName,
																		xmlString,
																		entityTypeName,
																		entityName);
			} else {
				// Entitlement workflows are saved against the custom process info DN, which is
				// null when the page gave none or gave the text null.
				customProcessInfoDN = getCommunicator().
										save ( getCustomProcessInfoDN(),
											   xmlString,
											   wfName,
											   getServiceType() );
			}		
		} catch (WfAppletException e) {
			AppletUtil.takeCareWfAppletException(this, e);
			return;
        }		
		
		// A null DN from either save path counts as a failed save, and the modified flag stays
		// set.
		if(customProcessInfoDN == null) {
			UIUtil.showErrorMsgDialog(this, "Error: Not saved", AppletUtil.getLocale() );
			return;
		}
		
		// inform save finished
		// wf name need to be flipped for RTL languages
		String msg = AppletUtil.getI18NMessage("workflowSaved") + "\n    ";
		// U+200F is the Unicode right-to-left mark; the name gets it only when the locale reads
		// right to left.
		msg += (ComponentOrientation.getOrientation(AppletUtil.getLocale())==ComponentOrientation.RIGHT_TO_LEFT) ?
								"\u200f" + wfName: wfName;
		
		// The timeout note is added only for a newly created operation whose timeout is non-empty.
		// For a timeout of 10 it appends a line made of the profileCacheTimeoutMsg text, then 10,
		// then the minutes label.
		if ( isNewOperation &&
			 profileTimeout!=null && !profileTimeout.equals("") ) {
			msg += "\n" + AppletUtil.getI18NMessage("profileCacheTimeoutMsg") + 
				   " " + profileTimeout + " " + AppletUtil.getI18NMessage("minutes");
		} 
				
		UIUtil.showMsgDialog(this, msg, AppletUtil.getLocale() );		
		
		// The flag is cleared only here, after success. Storing the returned DN makes the next
		// entitlement save target the same object instead of reading the page parameter again.
		getTool().setWfDefModified(false);
		setCustomProcessInfoDN((String)customProcessInfoDN);	
	}
	
	
	/**
	 * Asks about saving only when the tool reports changes. Yes saves and leaves only if the save
	 * cleared the flag; No leaves without saving; Cancel stays. Leaving means showing the list
	 * page when running as an applet, and ending the JVM otherwise.
	 */
	private void exit() {
		if (AppletUtil.isApplet()) {
			if (isWfDefModified() ) {
				int confirmVal = showSaveConfirmDialog();
				if ( confirmVal== JOptionPane.YES_OPTION ) {
				    save();
				    // if save failed, don't show the workflow list page
				    if ( !isWfDefModified() ) {
						showWfList();
						}
		       } else if (confirmVal== JOptionPane.NO_OPTION ) {
		           showWfList();
		       } else {
		           // do nothing for Cancel
		       }
			} else {
				showWfList();
			}
		} else {
			if ( isWfDefModified()){
				int confirmVal = showSaveConfirmDialog();
				if ( confirmVal== JOptionPane.YES_OPTION ) {
		        	// Outside a browser the program exits once the save succeeded.
		        	save();
		        	if ( !isWfDefModified() ) {
		            	System.exit(0);
		        	}
		       } else if (confirmVal== JOptionPane.NO_OPTION ) {
	            	System.exit(0);
	       		} else {
	            	// do nothing for Cancel
				}
			} else {
				System.exit(0);
			}
		}	        
	}
	
	
	/**
	 * UIManager.put changes the global Swing defaults, so these localized Yes, No and Cancel texts
	 * also apply to any option pane shown later.
	 */
	private int showSaveConfirmDialog() {
		// set yes/no/cancel message for Swing dialog
    	UIManager.put("OptionPane.yesButtonText", 
    					AppletUtil.getI18NLabel("YES"));
    	UIManager.put( "OptionPane.noButtonText", 
    			AppletUtil.getI18NLabel("NO"));
    	UIManager.put( "OptionPane.cancelButtonText", 
    			AppletUtil.getI18NLabel("CANCEL"));
    	
    	return UIUtil.showYesNoCancelConfirmMsgDialog(
    			this,
				AppletUtil.getI18NMessage("wantToSaveTheChanges"),
				AppletUtil.getI18NLabel("title.confirmMsg"),
				AppletUtil.getLocale() );
	};
	
	
	/**
	 * Entitlement workflows return to workflow_list and operation workflows return to
	 * operations.jsp, both through AppletUtil.showDocument.
	 */
	private void showWfList() {
		String wfListPage = "workflow_list";  // for entitlement workflow list page
		if ( AppletUtil.isOperationWf() ) {
			wfListPage = "operations.jsp";
		}
		  
		AppletUtil.showDocument(wfListPage);		
	}
	
	
	private boolean isWfDefModified() {
		return getTool().isWfDefModified();
	}	
	
	
	/**
	 * Outside an applet the fixed name SamplePD is used.
	 */
	private String getWorkflowName() {				
		if (AppletUtil.isApplet()) {			
			return getParameter("processDefID");
		} else {
			return "SamplePD";
		}
	}	
	
	
	private String getBuildVersionNumber() {
		return getParameter("buildVersion");
	}	
	
	
	// getting service type
	String getServiceType() {
		String serviceType = null;
		if (AppletUtil.isApplet()) {			
			serviceType = getParameter("serviceType");
			if ( serviceType!=null && 
				 ( serviceType.equalsIgnoreCase("null") ||
				   serviceType.equalsIgnoreCase("") ) ) {
					serviceType = null;
			}
		} else {
			serviceType = "NT Service";
		}		
		
		return serviceType;
	}
	
	
	//to return the DN of the Custom Process Info
	String getCustomProcessInfoDN() {
		// As an applet, the value is read from the page only while the field is null, so a DN
		// stored after a save takes precedence. The text null in any case counts as no DN. Outside
		// an applet the field is set to null on every call.
		if (AppletUtil.isApplet()) { 	
			if (m_customProcessInfoDN==null) {
				m_customProcessInfoDN= getParameter("customProcessInfoDN");
				if (m_customProcessInfoDN!=null && 
					m_customProcessInfoDN.equalsIgnoreCase("null")) {
					m_customProcessInfoDN=null;
				}
			}
		} else {
			m_customProcessInfoDN=null;
		}
		return m_customProcessInfoDN;
	}	
	
	
	private void setCustomProcessInfoDN(String customProcessInfoDN) {
		m_customProcessInfoDN = customProcessInfoDN;	
	}
	
	
	/**
	 * Splits on underscores: "fr" gives Locale("fr", "") and "en_US" gives Locale("en", "US"). Any
	 * tokens after the second are ignored, and an empty string makes nextToken throw.
	 */
	private Locale getLocaleFromParam() {
		String localeString = getParameter("locale");
		if ( localeString==null ) {
			throw new RuntimeException("Locale is not set from Aplet param tag");
		}
		
		StringTokenizer st = new StringTokenizer(localeString, "_");
	  	int numOfTokens = st.countTokens();
	  	
	  	if( numOfTokens == 1) {
	  		return new Locale( st.nextToken(), "" );
	  	}
	  	// language and country
	  	return new Locale ( st.nextToken(), st.nextToken() );
	}
	
	
	/**
	 * Outside an applet there is no session ID, and null is stored.
	 */
	private String getSessionIDFromParam() {
		if ( AppletUtil.isApplet() ) {
			String sessionID = getParameter("WebLogicSession");
			if ( sessionID==null ) {
				throw new RuntimeException("WebLogicSession is not set from Aplet param tag");
			}
			
			return sessionID;
		} else {
			return null;
		}
	}
	
	
	/**
	 * The value is returned as given, with null when the parameter is absent.
	 */
	String getTenantDN() {
        String tenantDN = getParameter("tenantDN");
        return tenantDN;
    }
	
	
	/**
	 * A missing wfType throws, so showProperties and initParams can rely on a non-null value.
	 */
	String getWfType() {
		String wfType = getParameter("wfType");
		if (wfType==null) {
			throw new RuntimeException("wfType is not set");
		}		
		return wfType;
	}	
	
	
	String getEntityTypeName() {
		String entityTypeName = getParameter("entityTypeName"); 
		if (entityTypeName==null) {
			throw new RuntimeException("entityTypeName is not set"); 			
		}
		// A SystemUser entity type is shown and sent to the server as Account; other values pass
		// through unchanged.
		entityTypeName = ( entityTypeName.equals("SystemUser") ) ? "Account" : entityTypeName; 
		return entityTypeName;
	}	
	
	
	String getEntityName() {
		String entityName = getParameter("entityName");
		// An absent or empty entity name becomes null, which setWfandTargetName uses to drop the "
		// - name" suffix.
		return entityName==null || entityName.equals("") ? null : entityName;
	}		
	
	
	// return true if the operation is system defined
	boolean isSystemDefinedOp() {
		// Entitlement workflows are never system defined. For operations the server is asked, and
		// on a WfAppletException the shared handler runs and the method returns false.
		if ( AppletUtil.isEntitlementWf() )	return false;
		
		String tenantDN = getTenantDN();
		String entityTypeName = getEntityTypeName();
		String entityName = getEntityName();
		String opName = getWorkflowName();
		
		Boolean isSystemDefinedOp=null;
		
		try {
			isSystemDefinedOp = 
				WfDesignerCommunicator.getInstance().
					isSystemDefinedOp (tenantDN,opName,entityTypeName,entityName);
		} catch (WfAppletException e) {
			AppletUtil.takeCareWfAppletException(this, e);
			return false;	
        }
		
		return isSystemDefinedOp.equals(Boolean.TRUE)?true:false;		
	}
	
	
	// return true, if the operation is global
	boolean isGlobalOp() {
		// Entitlement workflows are never global; an operation is global when its mapped entity
		// type is exactly Global.
		if ( AppletUtil.isEntitlementWf() )	return false;
		
		String entityTypeName = getEntityTypeName();
		return (entityTypeName!=null)? entityTypeName.equals("Global") : false;
	}
	
		
	// save button
	private JButton getSaveButton() {
		// Each button getter creates its button once, so actionPerformed can compare event sources
		// by identity.
		if (m_saveButton==null) {
			
			m_saveButton = new CustomStringButton (AppletUtil.getI18NLabel("save"),
									                AppletUtil.SMALL_BUTTON_MARGIN, 
									                AppletUtil.BUTTON_COLOR);
			m_saveButton.setToolTipText(AppletUtil.getI18NLabel("saveToolTip"));
			m_saveButton.addActionListener(this);
		}
		return m_saveButton;
	}

	
	// properties button
	private JButton getPropsButton() {
		if (m_propsButton==null) {
			
			m_propsButton = new CustomStringButton ( AppletUtil.getI18NLabel("properties"),
											          AppletUtil.SMALL_BUTTON_MARGIN,
											          AppletUtil.BUTTON_COLOR);
			m_propsButton.setToolTipText(AppletUtil.getI18NLabel("propertiesToolTip"));
			m_propsButton.addActionListener(this);
			// The button starts disabled and processDefLoaded enables it.
			m_propsButton.setEnabled(false);
		}
		return m_propsButton;
	}

    
	// relayout button
	private JButton getRelayoutButton() {
		if (m_reLayoutButton==null) {
			
			m_reLayoutButton = new CustomStringButton (AppletUtil.getI18NLabel("reLayout"),
			                                     	    AppletUtil.SMALL_BUTTON_MARGIN,
			                                     	    AppletUtil.BUTTON_COLOR);
			m_reLayoutButton.setToolTipText(AppletUtil.getI18NLabel("updateToolTip"));
			m_reLayoutButton.addActionListener(this);
		}
		return m_reLayoutButton;
	}
	
	
	// close button
	private JButton getExitButton() {
		if (m_exitButton==null) {
			
			m_exitButton = new CustomStringButton (AppletUtil.getI18NLabel("exit"),
								                    AppletUtil.SMALL_BUTTON_MARGIN,
								                    AppletUtil.BUTTON_COLOR);
			m_exitButton.setToolTipText(AppletUtil.getI18NLabel("exitToolTip"));
			m_exitButton.addActionListener(this);
		}
		return m_exitButton;
	}
	
	
	private JPanel getButtonsPanel() {
		
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);
		
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);
		// Weight 1 on the first column with a trailing anchor pushes the whole row of buttons
		// toward the trailing edge.
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.weightx = 1;
		UIUtil.add(getPropsButton(), panel, gbl, gbc, 0, 0, 1, 1);
		
		gbc.weightx = 0;
		UIUtil.add(getSaveButton(), panel, gbl, gbc, 1, 0, 1, 1);
		UIUtil.add(getRelayoutButton(), panel, gbl, gbc, 2, 0, 1, 1);
		// The last button gets no trailing inset.
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
		UIUtil.add(getExitButton(), panel, gbl, gbc, 3, 0, 1, 1);
		
		return panel;
	}
	
	void setEnableSaveButton(boolean enable) {
		getSaveButton().setEnabled(enable);
	}
	

	/**
	 * Checks the session timeout before any button action. The source is matched against the four
	 * lazily created buttons, and an unknown source throws.
	 */
	public void actionPerformed(ActionEvent e) {
		
		// chek if the session has been timed out
		checkSessionTimeout();
        
        Object src = e.getSource();
        
        if ( src==getSaveButton() ) {
        	save();
        } else if (src == getRelayoutButton()) {
			// This button lays out the view once, with none of the waiting that reLayout() adds.
			getView().reLayout();   	       			       
        } else if ( src==getExitButton() ) {
        	exit();
        } else if ( src==getPropsButton() ) {
        	showProperties();
        } else {
        	throw new RuntimeException("ActionEvent from the invalid button");
        }		
	}
	
	
	// --------------------------------------------------------------------
	
	// Information panel showing name of the wf and service type
	private static class InfoPanel extends JPanel {
		
		private JLabel m_workflowNameLabel;
		private JLabel m_serviceTypeLabel;
		private final WfDesignerApplet owner;
		
		/**
		 * Operation workflows use the operation title with the operationName and target caption
		 * keys; entitlement workflows use the default keys. The rows are a title across both
		 * columns, then the name caption and value, then the target caption and value.
		 */
		private InfoPanel(WfDesignerApplet owner) {
			
			super();
			this.owner = owner;
			String titleKey = "wfAppletTitle";
			String wfNameKey = "wfName";
			String targetKey = "serviceType";
			
			if ( AppletUtil.isOperationWf() ) {
				titleKey = "wfAppletTitleOperation";
				wfNameKey = "operationName";
				targetKey = "target";
			}
			
			Color labelBackground = AppletUtil.BRIGHT_GREY;
				
			m_workflowNameLabel = new CustomJLabel("", labelBackground);
			m_serviceTypeLabel = new CustomJLabel("", labelBackground);
			
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			setLayout(gbl);
			
			gbc.fill=GridBagConstraints.HORIZONTAL;
			gbc.weightx=1;
			gbc.weighty=0;
			UIUtil.setInsets(gbc.insets, 0, 0, 7, 0);
			
			JLabel label = new CustomJLabel(
									AppletUtil.getI18NLabel(titleKey)
									,AppletUtil.IVORY
									,null
									,16);
			UIUtil.add(label, this, gbl, gbc, 0, 0, 2, 1);
			

			gbc.weightx=0;
			label = new CustomJLabel( 
					AppletUtil.getI18NLabel(wfNameKey),
					labelBackground);
			UIUtil.setInsets(gbc.insets, 0, 0, 2, 7);
			UIUtil.add(label, this, gbl, gbc, 0, 1, 1, 1);
			
			UIUtil.setInsets(gbc.insets, 0, 0, 2, 0);
			UIUtil.add(m_workflowNameLabel, this, gbl, gbc, 1, 1, 1, 1);
			
			label = new CustomJLabel( 
					AppletUtil.getI18NLabel(targetKey),
					labelBackground
					);
			UIUtil.setInsets(gbc.insets, 0, 0, 2, 7);
			UIUtil.add(label, this, gbl, gbc, 0, 2, 1, 1);
			
			UIUtil.setInsets(gbc.insets, 0, 0, 2, 0);
			UIUtil.add(m_serviceTypeLabel, this, gbl, gbc, 1, 2, 1, 1);
		}

		void setWorkflowNameLabel ( String label ) {
			// In right-to-left locales the right-to-left mark is prepended, as save does for its
			// message.
			if ( ComponentOrientation.getOrientation(AppletUtil.getLocale()) == ComponentOrientation.RIGHT_TO_LEFT ) {
				m_workflowNameLabel.setText("\u200f" + label );
			} else {
				m_workflowNameLabel.setText( label );	
			}
		}
		
		String getWorkflowNameLabel() {
			return m_workflowNameLabel.getText();
		}
		
		void setServiceTypeLabel ( String label ) {						
			// Null is shown as an empty label.
			if (label==null) label = "";
			m_serviceTypeLabel.setText( label );
		}
		
		String getServiceTypeLabel() {
			return m_serviceTypeLabel.getText();			
		}
	}
	
	
// --------------------------------------------------------------------	
// for testing
    public static void main(String[] args) {

    	// Test entry that puts the applet in an 800x600 frame whose close button exits the JVM. It
    	// initializes the palette and calls start() directly, without calling init.
    	UIUtil.setLookAndFeelToSystem();
    	
    	JFrame f = new JFrame();
    	Container contentPane = f.getContentPane();
    	
    	WfDesignerApplet applet = new WfDesignerApplet();
    	
    	contentPane.setLayout( new BorderLayout() );
    	contentPane.add( applet, BorderLayout.CENTER );

    	f.setSize( 800, 600 );
    	f.setVisible (true);
		f.addWindowListener ( new WindowAdapter() {
			public void windowClosing (WindowEvent e ) {
				System.exit (0);
			}
		} );   	    	
		

		applet.getPalette().init();
		applet.start();
    }	
}
