/*
 * Test harness that opens the designer's dialogs and node property panels in plain Swing windows
 * outside the applet. It sets the system look and feel, shows an empty frame that owns a
 * relationship-data detail dialog, then opens one frame per node property panel, each panel built
 * with a null argument. Every property frame takes its position from getNextLocation, whose static
 * counter grows on each call, so the windows cascade diagonally.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.Point;

import javax.swing.JFrame;

class TestUI {

	/**
	 * Method main
	 *
	 * @param    args                the arguments
	 *
	 */
	public static void main( String[] args ) {

		// Set before any component is created, so every frame and panel below uses the system look
		// and feel.
		UIUtil.setLookAndFeelToSystem();


		JFrame f2 = new JFrame();
        f2.setBounds(100,100,200,200);
        f2.setVisible(true);
        
        // The dialog takes f2 as its owner, so f2 is built and shown first.
        RelDataDetailDialog dial = new RelDataDetailDialog(f2);
        dial.showThisDialog();
        
        
		JFrame f = new JFrame( "Approval Node Properties" );

		f.getContentPane().add( new PropsPanelNodeApproval( null ) );
		f.setLocation( getNextLocation() );
		f.pack();
		f.setVisible( true );

		// Reusing f only drops the reference; the earlier frame stays open on screen.
		f = new JFrame( "RFI Node Properties" );
		f.getContentPane().add( new PropsPanelNodeRFI( null ) );
		f.pack();
		f.setLocation( getNextLocation() );
		f.setVisible( true );

		f = new JFrame( "SubProcess Node Properties" );
		f.getContentPane().add( new PropsPanelNodeSubFlow( null ) );
		f.pack();
		f.setLocation( getNextLocation() );
		f.setVisible( true );

		f = new JFrame( "Loop Node Properties" );
		f.getContentPane().add( new PropsPanelNodeLoop( null ) );
		f.pack();
		f.setLocation( getNextLocation() );
		f.setVisible( true );

		f = new JFrame( "Work Order Node Properties" );
		f.getContentPane().add( new PropsPanelNodeWorkOrder( null ) );
		f.pack();
		f.setLocation( getNextLocation() );
		f.setVisible( true );

		f = new JFrame( "Extension Node Properties" );
		f.getContentPane().add( new PropsPanelNodeExtension( null ) );
		f.pack();
		f.setLocation( getNextLocation() );
		f.setVisible( true );

		f = new JFrame( "Script Node Properties" );
		f.getContentPane().add( new PropsPanelNodeJavascript( null ) );
		f.pack();
		f.setLocation( getNextLocation() );
		f.setVisible( true );

		f = new JFrame( "Operation Node Properties" );
		f.getContentPane().add( new PropsPanelNodeOperation( null ) );
		f.pack();
		f.setLocation( getNextLocation() );
		f.setVisible( true );

	}    // main (String[])

	// shift each window forward so they don't overlap
	private static int counter = 0;

	/**
	 * Each call moves 50 pixels further along both axes: the first call returns (50,50), and the
	 * eighth, for the last property frame, returns (400,400).
	 */
	private static Point getNextLocation() {
		counter++;

		return new Point( counter*50, counter*50 );
	}
}
