package com.ibm.itim.webclient.report.aci;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.organization.aci.ACIConstants;
import com.ibm.itim.webclient.report.ReportSubmenuServlet;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UserAuthHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** 
* <p>
* This servlet generates the Report ACI delete confirmation page
* This servlet controls the following flow: ACI list => Delete ACI Listing
* </p>
* <b>Role in the Report ACI flow</b>
* <p>
* 	This servlet extracts the ACIs selected for delete in the original request, stores them
* 	in the session and displays the delete list. The delete itself is submitted to the
* 	report ACI control servlet.
* </p>
* <b> Summary of Elemental Actions </b>
* <p>
* <ul>
* <li>Extracts request parameter from the original request</li>
* </ul>
* </p>
*
**/
 		
public class  ReportACIDeleteServlet extends BaseServlet implements ACIConstants
{
    /**
     * This button posts the confirmed delete to the control servlet with operation del_aci.
     */
    private static final String delURL= 
		"javascript:submitInACI(document.forms['body'],'report_aci_control','del_aci')";
	
	// the list of AccessRights
	public static final String ACI_DELETE_LIST="aciDelList";
	// Resource Bundle Labels
	private static final String ACI_DELETE_CUE = "aciDeleteListCue";
	private static final String ACI_DELETE_PATH = "aciDeletePath";
	private static final String DELETE_ALT = "deleteAlt";
	private static final String DELETE_IMAGE = "buttondelete";
	private static final String LISTHEADER = "listheader";
	private static final String ANCHOR = "anchor";
	
	// Service method body. Renders the delete page for system administrators
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		
		if (req.getSession(false) == null) {
			forwardToLogonWhenSessionTimedOut(req, res);
			return;
		}
		
		UserAuthHelper.getUserAuthInfo(req);
		boolean isSysAdmin = ReportSubmenuServlet.isSysAdmin(req);
		
		if (isSysAdmin) {
            String content=createACIDeleteScreen(req);
		    toHtml(content, req, res);
		}
	}

	private String createACIDeleteScreen(HttpServletRequest req) throws ServletException, IOException {
		
		Locale locale=getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage messages = new I18NMessage(locale, "Messages");
		// Cancel leads back to the report ACI list.
		setAbortURL(req,"report_aci_list");
		
		// set local variables
		HttpSession session=req.getSession(false);
        StringBuffer sb = new StringBuffer("");

		// write string parameters
		Tag page = new Tag("page");
		sb.append(page.open());
            Tag head = new Tag("head");
            sb.append(head.open());
				String pathText = labels.getMessage("report");
				Tag pathInfo = new Tag("pathInfo");
				pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
				sb.append(pathInfo.open());
				Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
				sb.append( path.toString() );
				String delPath=labels.getMessage(ACI_DELETE_PATH);
				Tag pathFinal = new Tag("finalPath", delPath);
				sb.append( pathFinal.toString() );
				sb.append( pathInfo.close() );
			sb.append( head.close() );
			Tag body = new Tag("body");
			body.addAttribute("name", "body");
			sb.append(body.open() );
				Tag cue = new Tag("cue", messages.getMessage(ACI_DELETE_CUE));
				sb.append( cue.toString() );
	
				sb.append( HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "REPORT_ACI_DELETE_CONFIRM"));			
				
				Tag list = new Tag("list");
				list.addAttribute("dataCols", "1");
				sb.append(list.open() );
					Tag header = new Tag("listHeader", LISTHEADER);
					sb.append(header.open());
						Tag delButton=new Tag("button");
						sb.append(delButton.open());
							Tag urldel = new Tag("url", delURL);
							sb.append(urldel.toString());
							String delAltText = labels.getMessage(DELETE_ALT);
							Tag delAlt = new Tag("alt", delAltText);
							sb.append(delAlt.toString());
							Tag delImage = new Tag("image", DELETE_IMAGE);
							sb.append(delImage.toString());
						sb.append(delButton.close());
						String nameLabel= labels.getMessage("name");
						Tag colHeader2 = new Tag("colHeader", nameLabel);
						colHeader2.addAttribute("anchor", ANCHOR);
						sb.append(colHeader2.toString());
					sb.append(header.close());
					Tag listBody = new Tag("listBody");
					sb.append(listBody.open());
					//iterate through aciList selecting the deleted ACIs
					// put them into the aciDelList 
					String[] aciIndexes = req.getParameterValues("aciCB");
					Vector aciList=(Vector)session.getAttribute("aciList");
					Vector aciDelList=new Vector();
					if (aciIndexes!=null) {
						for (int i=0;i<aciIndexes.length;i++) {
							AccessRight ar=(AccessRight)
							  aciList.elementAt(Integer.parseInt(aciIndexes[i]));
							aciDelList.add(ar);
						}
					}
					// aciDelList is never null, so the session list is always replaced, and
					// becomes empty when nothing was checked.
					if (aciDelList != null )
					session.setAttribute("aciDelList",aciDelList);
					if (aciDelList!=null) {
						Iterator iV=aciDelList.iterator();
						while (iV.hasNext()) {
							Tag row = new Tag("row");
							sb.append( row.open() );
								Tag column1 = new Tag("data");
								sb.append( column1.open() );
								Tag anchorTag = new Tag("a");
								// Names are escaped only for display; the delete list keeps the
								// real names.
								sb.append(anchorTag.open()
								+TextUtility.escapeSpecialCharacters(((AccessRight)iV.next()).getName())
								+anchorTag.close());
								sb.append( column1.close() );							
							sb.append( row.close() );
						}
					}
					sb.append(listBody.close());
				sb.append(list.close());
			sb.append(body.close());
		sb.append(page.close());
		return sb.toString();
	}
}
