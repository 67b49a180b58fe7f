/*
 * Serves the main menu on its own: for each request it builds a MainMenu, takes its XML and passes
 * it to BaseServlet.toHtml with the menu.xsl stylesheet.
 */
package com.ibm.itim.webclient.home;

import com.ibm.itim.webclient.util.BaseServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The main menu servlet.
 *
 */
public class MainMenuServlet extends BaseServlet
{
	private static final String MAIN_MENU="main_menu";	
	
    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        MainMenu mm = new MainMenu(getServletConfig().getServletContext(),req);
        String mainMenu = mm.getMenu();
       
       
        super.toHtml(mainMenu, null, "menu.xsl", req, res);
            
            
    }
}
