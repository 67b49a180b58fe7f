/*
 * Routes each identity policy request to a list page or an edit page by turning request parameters
 * into a numeric request type. service calls parseRequestType, which reads command, falls back to
 * operation and then to request_type, and yields 0 for a search or for any value that is missing
 * or not an integer. service then stores the number as the request attribute request_type and
 * passes the request to sendTo with a page name; type 0 goes to the list page without that
 * attribute.
 */
package com.ibm.itim.webclient.policy.identity;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet dispatcher to dispatch the requests to the appropriate
 * pages.
 */
public class IdentityPolicyServletDispatcher extends IdentityPolicyMainServlet
{
	private static final String CLASS_NAME = IdentityPolicyServletDispatcher.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger (CLASS_NAME);

	/**
	 * Dispatcher will forward the incoming requests to the appropriate target.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException
	{
		// For example, command=add with operation=5 yields 5, so request_type becomes "5" and the
		// request goes to id_policy_edit.
		int targetId = parseRequestType(req); 
		switch (targetId)
		{
		// Type 0 also stands for every parse failure, so a bad or absent parameter ends on the
		// list page.
		case 0:
			String target = "id_policy_list";
			sendTo(req, res, target);
			break;

		case 1:
			req.setAttribute("request_type", Integer.toString(1));
			sendTo(req, res, "id_policy_edit");
			break;

		case 2:
			req.setAttribute("request_type", Integer.toString(2));
			sendTo(req, res, "id_policy_edit");
			break;

		// Types 3 and 14 return to the list page, while 1, 2 and 4 to 12 open the edit page.
		case 3:
			req.setAttribute("request_type", Integer.toString(3));
			sendTo(req, res, "id_policy_list");
			break;

		case 4:
			req.setAttribute("request_type", Integer.toString(4));
			sendTo(req, res, "id_policy_edit");
			break;

		case 5:
			req.setAttribute("request_type", Integer.toString(5));
			sendTo(req, res, "id_policy_edit");
			break;

		case 6:
			req.setAttribute("request_type", Integer.toString(6));
			sendTo(req, res, "id_policy_edit");
			break;

		case 7:
			req.setAttribute("request_type", Integer.toString(7));
			sendTo(req, res, "id_policy_edit");
			break;

		case 8:
			req.setAttribute("request_type", Integer.toString(8));
			sendTo(req, res, "id_policy_edit");
			break;

		case 9:
			req.setAttribute("request_type", Integer.toString(9));
			sendTo(req, res, "id_policy_edit");
			break;

		case 10:
			req.setAttribute("request_type", Integer.toString(10));
			sendTo(req, res, "id_policy_edit");
			break;

		case 11:
			req.setAttribute("request_type", Integer.toString(11));
			sendTo(req, res, "id_policy_edit");
			break;

		case 12:
			req.setAttribute("request_type", Integer.toString(12));
			sendTo(req, res, "id_policy_edit");
			break;

		case 14:
			req.setAttribute("request_type", Integer.toString(14));
			sendTo(req, res, "id_policy_list");
			break;

		// Any other value, such as 13 or a negative number, forwards nothing.
		default:
			break;
		} // end switch
	}


	/**
	 * Parses the current request to obtain the type of request.
	 * Returns 0 when no valid request type is found.
	 */
	public int parseRequestType(HttpServletRequest req)
	{
		// Get the value of the request parameters...
		String requestType = new String();

		try
		{
			requestType = req.getParameter("command");

			// add and remove are not numeric codes, so they defer to the operation parameter, as
			// does an absent or empty command.
			if (requestType == null || requestType.equals("") ||
					(requestType.equals("add")) || requestType.equals("remove"))
			{
				requestType = req.getParameter("operation");
			}

			if (requestType == null || requestType.equals(""))
			{
				requestType = req.getParameter("request_type");
			}
			// runSearch is matched without regard to case and maps to the list page.
			if (requestType != null && requestType.equalsIgnoreCase("runSearch"))
			{

				return 0;

			}
			if (requestType != null && !requestType.equals(""))
			{
				// Convert to integer
				return Integer.parseInt(requestType);
			}
			// Reached only when requestType is null or empty; parseInt then throws
			// NumberFormatException, which the catch turns into 0.
			return Integer.parseInt(requestType);


		}
		catch (Exception e)
		{
			// Any exception, including a non-numeric value such as "edit", is written to both the
			// trace log and the exception log before falling back to 0.
			traceLogger.exception (Level.DEBUG_MIN, CLASS_NAME, "parseRequestType", e);
			StandardExceptionParameters.logException(CLASS_NAME, "parseRequestType", e);

			return 0;
		}
	}

} // end IdentityPolicyServletDispatcher
