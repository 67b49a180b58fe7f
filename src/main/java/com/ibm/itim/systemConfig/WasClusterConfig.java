/*
 * Launches a standalone Swing window that holds one JPanelWasClusterConfig panel, with its title
 * and message labels looked up through getLabel inherited from Config. Closing the window, or
 * failing to build the panel, ends the JVM.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class WasClusterConfig extends Config
{

    private static JFrame frame;

    private static JPanelWasClusterConfig jpanelWasClusterConfig;

    final private static String CLUSTER_CONFIG_TITLE = "clusterConfigTitle";

    final private static String MESSAGE_TITLE = "MESSAGE_TITLE";

    /**
     * Method main.
     * @param args String[]
     */
    public static void main(String[] args)
    {
        frame = new JFrame(getLabel(CLUSTER_CONFIG_TITLE));
        Container contentPane = frame.getContentPane();
        contentPane.setLayout(new BorderLayout(5,5));

        try
        {
            // The frame is handed to the panel. If the constructor throws, the error is shown and
            // the process exits before any window appears.
            jpanelWasClusterConfig = new JPanelWasClusterConfig(frame);
            contentPane.add(jpanelWasClusterConfig, BorderLayout.CENTER);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, e, getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }

        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        frame.pack();
        int preferredHeight = frame.getPreferredSize().height;
        // Width is fixed at 570, while the height keeps what pack computed from the panel's
        // preferred size.
        frame.setSize(570, preferredHeight);
        frame.setLocation(UIUtil.getCenterPointOnScreen(frame));
        frame.setVisible(true);

    }


}
