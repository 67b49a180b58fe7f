/*
 * Decides where the install image lives before the install continues. install first tries the
 * installer's launch directory. If the platform's install file is not there, it shows a modal
 * dialog asking for a folder, and cancelling aborts the whole install. The nested dialog works
 * through its owner: it reads the owner's button labels, writes the owner's currPath, sets
 * WAS_IMAGE_DIR through the owner's installer handle, and calls the owner's isWasFileExist and
 * quitInstaller. So install must load the strings and the handle before any dialog is built.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CheckWasFolder extends CustomCodeActionBase 	
{
	/**
	 * Display strings read from installer resource keys in install; the dialog takes its button
	 * labels and action commands from OK, CANCEL and BROWSE when it is built, so these must be
	 * loaded first.
	 */
	String title = "";
	String label = "";
	String label2 = "";
	String OK = "";
	String CANCEL = "";
	String BROWSE = "";
	String installerDir = "";
	String fileNotFound = "";

	/**
	 * Installer handle kept from install so that the dialog's OK handler can set WAS_IMAGE_DIR and
	 * quitInstaller can abort; it is null until install runs.
	 */
	InstallerProxy ipp;
	/**
	 * showAndWait works through this field rather than through its own instance, so it must be
	 * assigned before showAndWait is called.
	 */
	MountPointDialog dialog;
	MountPointDialog dialog2;
	/**
	 * Folder last accepted from the text field by OK. It ends with a separator unless it is empty,
	 * and on Windows its backslashes are doubled before the image check.
	 */
	String currPath = "";
	String fs = File.separator;
	
  public CheckWasFolder()
  {
  } // constructor

  public void install(InstallerProxy ip) throws InstallException
  {
	super.install(ip);
	ipp = ip;
    title  = ip.getValue("_ia.CheckWasFolder.title");
    label  = ip.getValue("_ia.CheckWasFolder.label");
    label2  = ip.getValue("_ia.CheckWasFolder.label2");
    OK = ip.getValue("_ia.CheckWasFolder.ok");
    CANCEL = ip.getValue("_ia.CheckWasFolder.cancel");
    BROWSE = ip.getValue("_ia.CheckWasFolder.browse");
	fileNotFound = ip.getValue("_ia.CheckWasFolder.fileNotFound");
    
    // The launch directory is checked first; the user is asked only when that check fails.
    installerDir= (String) ip.getVariable("INSTALLER_LAUNCH_DIR");
	System.out.println ("----- install lauhch directory is --> " + installerDir);

	if ( isWasFileExist(installerDir) == false)
	{
		System.out.println ("----- in CheckWasFolder.install -- WAS folder does not exist.");

		System.out.println ("----- before show() ");
		// Built only after the strings above are loaded, because the constructor copies the button
		// labels from them.
		dialog = new MountPointDialog(this, title, label);
        dialog.setModal( true );
        // The dialog is modal, so this blocks until OK hides it with a validated folder or the
        // window is closed; the result is non-null only after a valid OK, and null aborts the
        // install.
        String result = dialog.showAndWait();
		System.out.println ("----- after show().  The result is --> " + result);
		if (result == null)
		{
			quitInstaller();
			return;
		}
        
        // in modal, result isn't known until the dialog is closed.

                System.out.println ("----- Found WAS image is at "
                        + (String) ipp.getVariable( "WAS_IMAGE_DIR" ) );

	}
	else
	{
		// The launch directory passed the check, so it is stored as given, without the trailing
		// separator or escaping that a typed path receives.
		ip.setVariable("WAS_IMAGE_DIR", installerDir);

		System.out.println ("----- in CheckWasFolder.install -- WAS image is at " 
				+ (String) ip.getVariable("WAS_IMAGE_DIR"));
	}


  }


	/**
	 * Modal folder prompt owned by a CheckWasFolder; its result stays null unless OK finds a valid
	 * image.
	 */
	public static class MountPointDialog
		extends JDialog
		implements ActionListener
	{
		private JPanel dialogPanel;
		private JPanel buttonPanel;
		private JLabel text;
		private JTextField location;

		private JButton browse;
		private JButton ok;
		private JButton cancel;

        /**
         * Set only by a successful OK; getResult returns null after a close or a failed check.
         */
        private String result; /** return value */

        //
        // owner should know the dialog that is called
        //
		private final CheckWasFolder owner;

		//--------------------------------------------
	    // constructor
		//--------------------------------------------
		public MountPointDialog( CheckWasFolder owner )
		{
			super();
            this.owner = owner;

			dialogPanel = new JPanel();
			buttonPanel = new JPanel();

			location = new JTextField();

			// These labels are later reused as action commands; this constructor creates the
			// widgets but leaves their layout to the three-argument one.
			browse = new JButton( owner.BROWSE );
			ok = new JButton( owner.OK );
			cancel = new JButton( owner.CANCEL );

    		setBackground( SystemColor.control );


		}


		//--------------------------------------------
	    // constructor
		//--------------------------------------------
		public MountPointDialog( CheckWasFolder owner, String title, String label)
		{
            //
            // call another constructor to set
            // the dialog's operation variables
            //
            this( owner );

            //
            // set the dialog's attributes
            //
			setTitle (title);
			System.out.println("----- in MountPointDialog construct");
			System.out.println("----- title is " + title);
			System.out.println("----- lable is " + label);
			
			text = new JLabel(label);
			
			// getContentPane() is declared as returning a Container,
			// so the returned value is cast to JPanel
			dialogPanel = (JPanel)getContentPane();
			
        	// Grid rows: the prompt in row 0, the text field and Browse in row 1, and the button
        	// panel in row 2, spanning both columns and anchored to the right.
        	dialogPanel.setLayout( new GridBagLayout() );
        	buttonPanel.setLayout( new GridBagLayout() );

			// button panel
			buttonPanel.add(cancel);
			buttonPanel.add(ok);

			// dialog panel
        	dialogPanel.add(text, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10,10,10,10), 0, 0) );
        	dialogPanel.add(location, new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,10,0,0), 0, 0) );
        	dialogPanel.add(browse, new GridBagConstraints(1,1,1,1,1.0,1.0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,5,0,0), 0, 0) );

        	dialogPanel.add(buttonPanel, new GridBagConstraints(0,2,2,1,1.0,1.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,0,0,0), 0, 0));

			// listeners
        	pack();

            //
			// Each button uses its label as the action command, which
			// actionPerformed compares against to tell the buttons apart.
			//

        	browse.setActionCommand( owner.BROWSE );
			// actionPerformed tests BROWSE, then OK, then CANCEL, so if two labels are equal the
			// later button acts like the earlier one.
			browse.addActionListener (this);
        	cancel.setActionCommand( owner.CANCEL );
			cancel.addActionListener (this);
        	ok.setActionCommand( owner.OK );
			ok.addActionListener (this);

	        System.out.println("----- leaving MountPointDialog construct");        

		}


		//--------------------------------------------
	    // actionPerformed
		//--------------------------------------------
        public void actionPerformed ( final ActionEvent e )
        {
        
	        System.out.println("----- in actionPerformed");
			final Object source = e.getSource();

			if ( owner.BROWSE.equals( e.getActionCommand() ) )
			{

				final JFileChooser chooser = new JFileChooser ();		// Creates a file system data model.
				// Only folders can be picked; an approved choice replaces the field's text, and
				// cancelling the chooser leaves it unchanged.
				chooser.setFileSelectionMode ( JFileChooser.DIRECTORIES_ONLY );
				final int choice = chooser.showOpenDialog (this);	// Asks the parent Component for place.

				String resultStr = "";
				if (	choice == JFileChooser.APPROVE_OPTION
				&&	chooser.getSelectedFile() != null )
				{
					location.setText( chooser.getSelectedFile().getPath() );
				}
			}
			
			else if ( owner.OK.equals( e.getActionCommand() ) )
			{
				owner.currPath = location.getText();

				System.out.println ("----- last index of fs -> " + owner.currPath.lastIndexOf(owner.fs));
				System.out.println ("----- length of currPath -> " + owner.currPath.length());

				// Adds a trailing separator when one is missing. For example, "/mnt/cd" has its
				// last "/" at 4 and length-1 6, so it becomes "/mnt/cd/". An empty field gives -1
				// on both sides and stays empty.
				if (owner.currPath.lastIndexOf(owner.fs) != (owner.currPath.length()-1))
				{
					owner.currPath = owner.currPath + owner.fs;
				}

		        // On Windows each backslash is doubled, e.g. C:\img\ becomes C:\\img\\, and the
		        // existence check below runs on that escaped text.
		        if (System.getProperty("os.name").startsWith("Windows"))
		        {
					owner.currPath = owner.escapeBackslashes( owner.currPath );
				}
			
				System.out.println("----- current path is set as -> " + owner.currPath);
							
				if (owner.isWasFileExist(owner.currPath)==true)
				{
					// The variable is set only for a path that passed the check, and the same text
					// becomes the dialog's result.
					owner.ipp.setVariable("WAS_IMAGE_DIR", owner.currPath);
					result = owner.currPath;

					System.out.println ("----- Found WAS image is at " 
							+ (String) owner.ipp.getVariable( "WAS_IMAGE_DIR" ) );
							
					// Hiding the modal dialog releases show() inside showDialog, so showAndWait
					// returns this result.
					this.hide();
				}
				else
				{
					
					// On failure the dialog stays open and result stays null, so the user can
					// correct the path or cancel.
					InstallUtil.promptMessage ( this, owner.fileNotFound);
					System.out.print ( "----- Cannot locate the WAS image!!! \n");
					
				}
			}
			else if( owner.CANCEL.equals( e.getActionCommand() ) )
			{
				System.out.print ( "----- cancel is pressed \n");
				// Cancel aborts the whole install with code 1 instead of handing a null result
				// back to install.
				owner.quitInstaller();
			}
		}


		//--------------------------------------------
		// showAndWait
		//--------------------------------------------
        public String showAndWait ()
        {
            owner.dialog.showDialog();
            return owner.dialog.getResult();
        }


		//--------------------------------------------
		// showDialog
		//--------------------------------------------
        private void showDialog()
        {
            center(); 
            // For a modal dialog this call blocks until an action hides it.
            this.show();
        }


		//--------------------------------------------
		// getResult
		//--------------------------------------------
        public String getResult()
        {
            return result;
        }


		//--------------------------------------------
		// center
		//--------------------------------------------
        private void center ()
        {
                Toolkit tk= Toolkit.getDefaultToolkit();
                Dimension ss= tk.getScreenSize();
                // Centres the dialog on the screen; e.g. a 1024x768 screen and a 400x200 dialog
                // give location (312, 284).
                this.setLocation ((ss.width - this.getSize().width)/2,(ss.height - this.getSize().height)/2);
        }

/* dialogbox class ends */
		} // MountPointDialog
				
		public void quitInstaller() 
		{
				System.out.println("----- in quitInstaller ");        
				// Exit code 1 is passed to the installer's abort.
				ipp.abortInstallation( 1 );
		}

		public String escapeBackslashes(String path)
		{
			StringBuffer jarPath = new StringBuffer();

			// With returnDelims set to true, each backslash comes back as its own token and is
			// doubled, while the text between backslashes is copied unchanged; e.g. a\b becomes
			// a\\b. An empty path yields an empty string.
			StringTokenizer st = new StringTokenizer( path, "\\", true);

			while( st.hasMoreTokens() )
			{
				String token = st.nextToken();
				if( token.equals("\\") )
				{
					jarPath.append("\\\\");
				}
				else
				{
					jarPath.append(token);
				}
			}
															
			return jarPath.toString();
		} // escapeBackslashes()

		// return true if the path is a valid WAS image
		public boolean isWasFileExist (String path)
		{
			String testFile = "";
			int returnValue;
			boolean isWindows = false;
                                
			System.out.println("----- in isWasFileExist ");        
			System.out.println("----- user defined WAS path is --> " + path);        

			// getName gives the last path element; File drops a trailing separator, so
			// "/mnt/cd/aix/" yields "aix".
			File f = new File(path);
			String f_name = f.getName();

			System.out.println("----- the last section of the path name is --> " + f_name);        
			
			// Determine the name of the file to look for based on the operating system
			if ( System.getProperty("os.name").startsWith("Windows") )
			{
				// An os.version of exactly "5.2" selects the windows2003 folder; any other Windows
				// version uses nt, and both look for install.exe.
				if (System.getProperty("os.version").equals("5.2"))
				{
                    if (f_name.equals("windows2003"))
                    {
					    testFile = path + fs + "install.exe"; 
					}
					else
					{
					    testFile = path + fs + "windows2003" + fs + "install.exe";
					}
					System.out.println("----- this is Windows 2003");
				}
				else
				{
                    if (f_name.equals("nt"))
                    {
					    testFile = path + fs + "install.exe"; 
					}
					else
					{
					    testFile = path + fs + "nt" + fs + "install.exe";
					}

					System.out.println("----- this is Windows 2000");
				}
				isWindows = true;
			}
			else if ( System.getProperty("os.name").startsWith("AIX") )
			{
                if (f_name.equals("aix"))
                {
				    testFile = path + fs + "install"; 
				}
				else
				{
				    testFile = path + fs +  "aix" + fs + "install"; 
				}

			}
			else if ( System.getProperty("os.name").startsWith("SunOS") )
			{
                if (f_name.equals("sun"))
                {
				    testFile = path + fs + "install"; 
				}
				else
				{
				    testFile = path + fs + "sun" + fs + "install"; 
				}
			}
			else if ( System.getProperty("os.name").startsWith("HP") )
			{							
                if (f_name.equals("hpux"))
                {
				    testFile = path + fs + "install"; 
				}
				else
				{
				    testFile = path + fs + "hpux" + fs + "install"; 
				}
			}
			else if ( System.getProperty("os.name").startsWith("Linux") )
			{							
				// Only an os.arch of exactly "s390" selects linuxs390; every other Linux
				// architecture uses linuxi386.
				if (System.getProperty("os.arch").equals("s390"))
				{
                    if (f_name.equals("linuxs390"))
                    {
					    testFile = path + fs + "install"; 
					}
					else
					{
					    testFile = path + fs + "linuxs390" + fs + "install"; 
					}
					System.out.println("----- this is zLinux");
				}
				else
				{
                    if (f_name.equals("linuxi386"))
                    {
					    testFile = path + fs + "install"; 
					}
					else
					{
					    testFile = path + fs + "linuxi386" + fs + "install"; 
					}

					System.out.println("----- this is Linux Intel 386");
				}
			}

				// The check tests only that the path exists, not that it is a regular or runnable
				// file.
				File file = new File(testFile);
				
				if (file.exists())
					return true;
				else
					return false;
			
		} // isWasFileExist()

		/**
		 * Uninstall does nothing for this action.
		 */
		public void uninstall(UninstallerProxy uninstallerproxy)
		 throws InstallException
		 {
		 }

		 public String getInstallStatusMessage()
		 {
		  return "Check WAS folder";
		 }

		 public String getUninstallStatusMessage()
		 {
		  return "My Action";
		 }

		} // CheckWasFolder
