/*
 * Renders one form widget as HTML for a popup request. service checks for a live session, reads
 * the form template string from the session, parses it with WidgetHelper and hands the DOM to
 * parseAndRender. parseAndRender finds the form element whose name equals the fieldname request
 * parameter, fills its content from request parameters and localized labels, marks it read-only
 * when required, and transforms its XML through widget.xsl. The stylesheet is compiled once into
 * the templates field during init, so init must run before any request, and each render draws a
 * fresh transformer from it.
 */
package com.ibm.itim.webclient.formviewer.widget;

import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.FormContent;
import com.ibm.itim.common.formModel.FormElement;
import com.ibm.itim.common.formModel.LoginHours;
import com.ibm.itim.common.formModel.UMask;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.formviewer.FormServletBase;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.StyleSheetLocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class WidgetControlServlet extends FormServletBase {

	/**
	 * Built once in init; each request renders with its own transformer created from templates,
	 * so parameters set for one widget do not reach another request.
	 */
	public Transformer xsltProcessor = null;
	/**
	 * Compiled form of widget.xsl, set by getXSLTProcessor; it stays null if loading failed, and
	 * newXSLTProcessor depends on it.
	 */
	private Templates templates = null;
	public static final String WIDGET_SERVLET_ERROR = "WIDGET_SERVLET_ERROR";

	/**
	 * Runs once before requests are served; besides returning a transformer, the call fills
	 * templates, which every later render needs.
	 */
	public void init() {
		xsltProcessor = getXSLTProcessor();
	}

	public void service(HttpServletRequest request, HttpServletResponse response) {

		// Passing false means no session is created, so a missing or expired session yields null
		// rather than an empty session without a form template.
		HttpSession session = request.getSession(false);
		if (session == null){
			//
			//	If true, the session is invalid
			 try {
				sendTo(request, response, "popUpSessionTimedOut.jsp");
			} catch (Exception e) {
				SystemLog.getInstance().logError(this, e.getMessage(), e);
			}
		} else {
			// the session is valid
			try {
				// The template is form XML stored in the session; when it is absent the response
				// body is only the WIDGET_SERVLET_ERROR token.
				String formTemplate = (String) getObjectFromHttpSession("formTemplate", request);
				if (formTemplate != null){
					Document document = WidgetHelper.createDOMDocument(formTemplate);
					parseAndRender(request, response, document);
				} else {
					response.getWriter().print(WIDGET_SERVLET_ERROR);
				}
			} catch (Exception e) {
				// Failures are only logged, so the client may receive an empty or partial
				// response.
				SystemLog.getInstance().logError(this, e.getMessage(), e);
			}
		}
	}

	/**
	 * This method forwards request and response from this servlet
	 * to another servlet or JSP in the same servlet context.
	 * Target URI can be another servlet URI or JSP URI.
	 * @param 	req -> HttpServletRequest of this servlet
	 * @param 	rsp -> HttpServletResponse of this servlet
	 * @param 	servletURI -> path of the target, relative to the context root
	 */
	public void sendTo (HttpServletRequest req, HttpServletResponse rsp, String servletURI) throws ServletException, IOException{
	    ServletConfig sc = this.getServletConfig();
	    ServletContext ctx = sc.getServletContext();
	    // The leading slash makes the target relative to the context root; forward needs a
	    // response that has not yet been committed.
	    RequestDispatcher requestDispatcher = ctx.getRequestDispatcher("/" + servletURI);
	    requestDispatcher.forward(req, rsp);
	}

	private void printRequest (HttpServletRequest req){
		// Writes the query string and then each parameter name with its first value to the error
		// log.
		SystemLog.getInstance().logError(this, "req.queryStr=" +  req.getQueryString());
		Enumeration e = req.getParameterNames();
		while (e.hasMoreElements()){
			String  name = (String) e.nextElement();
			SystemLog.getInstance().logError(this, "req." + name + "=" + req.getParameter(name));
		}
	}

	public void parseAndRender(HttpServletRequest request,
                                HttpServletResponse response,
                                Document document) {

        String inputTree = null;
        Transformer transformer = null;
        // Only the element matching the fieldname parameter is rendered; when fieldname is null or
        // no name matches, inputTree stays null and nothing is written to the response.
        List formElements = WidgetHelper.getFormElementsFromPage(document);
        String fieldname = request.getParameter("fieldname");

        for (Iterator it = formElements.iterator(); it.hasNext();) {

			FormElement fe = (FormElement) it.next();
			String name = fe.getName();

			if ( !isSelectedWidget(fieldname, name) ) {
				continue;
            }

            Map props = getWidgetProperties( request );
			FormContent fc = WidgetHelper.getRenderableWidget(props, fe, getLocale(request));

			// The widget is rendered read-only when it is read-only on modify during a
			// modify operation, or when the user only has read permission on the field.
			if ( (operationIsModify(request) && fc.isReadOnlyOnModify()) || isReadOnly(request, fc.getName()))   {
				fc.setReadOnly(true);
			}

            // widgetType is only set for LoginHours and UMask; for other content types the
            // stylesheet uses its default value.
            transformer = setXSLParameters(request, fc, newXSLTProcessor());

            // Set before toString so the serialized element reflects it; the XML is built with the
            // request locale.
            fe.setIsVisible(true);
            inputTree = fe.toString(getLocale(request));
            // The loop stops at the first match, so a later element with the same name is ignored.
            break;
        } // end for

		if (inputTree != null) {
		    toHtml(inputTree,response, transformer);
        }

	}

	public boolean isReadOnly(HttpServletRequest request, String fieldName) {
		// A field is read-only when the attribute permission in the session is "r".

		boolean result = false;
		try {
			// Any exception here, such as no permission map in the session, is treated as not
			// read-only.
			Map attrRights = getAttributePermissionsFromSession(request);
			// Permissions are keyed by the bare attribute name, so the prefix is stripped first;
			// only the exact value "r" counts, so for example "rw" stays writable.
			fieldName =  FieldName.unPrefix(fieldName);
			String permission = (String)attrRights.get(fieldName);
			if ( permission!=null && permission.equals("r"))
				result = true;
			return result;
		} catch (Exception e){
			return false;
		}

	}

	public Map getWidgetProperties (HttpServletRequest request) {

		Locale locale = getLocale(request);

		// CustomLabels is copied into a mutable map because WidgetHelper later adds entries to it,
		// while Messages is passed on as the bundle itself.
		ResourceBundle labels = ResourceBundle.getBundle("CustomLabels", locale);
		Map localizedLabels = getLabelsMap (labels);

		labels = ResourceBundle.getBundle("Messages", locale);

		Map props = new HashMap();
		// Missing request parameters are stored as null; getRenderableWidget then keeps the
		// element's existing value.
		props.put ("fieldvalue", request.getParameter("fieldvalue"));
		props.put ("interval", request.getParameter("interval"));
		props.put ("CustomLabels", localizedLabels);
		props.put ("Messages", labels);
		return props;
	}

	/**
	 * The parameter shadows the field of the same name, so the transformer passed in, not the
	 * field, does the work.
	 */
	public void toHtml(String inputTree, HttpServletResponse response, Transformer xsltProcessor) {

	    try {
	        // The content type is set before getWriter so that the writer encodes in UTF-8.
	        response.setContentType("text/html; charset=UTF-8");
	        Source xSource = new StreamSource(new StringReader(inputTree));
	        StreamResult streamResult= new StreamResult(response.getWriter());
	        xsltProcessor.transform(xSource,streamResult);
	    } catch (Exception e) {
			SystemLog.getInstance().logError(this, e.getMessage(), e);
        }
    }

	public boolean isSelectedWidget(String fieldname, String name) {
		// Exact, case-sensitive match; a null on either side never selects.
		return (fieldname!=null && name!=null && name.equals(fieldname));
	}


	public Transformer setXSLParameters ( HttpServletRequest request,
		                                  FormContent fc,
		                                  Transformer xsltProcessor) {

		// Locale comes from LocaleUtil here, while the rest of the servlet uses getLocale from the
		// base class.
		Locale locale = LocaleUtil.getLocale(request);
		I18NMessage labels = new I18NMessage(locale, "Labels"); // to get UI labels from Labels_xx_XX.properties

		xsltProcessor.setParameter("title", labels.getMessage("frameTitle"));
		xsltProcessor.setParameter("locale", locale.toString());
		if (fc instanceof LoginHours) {
			xsltProcessor.setParameter("widgetType","loginHours");
		}  else if (fc instanceof UMask) {
			xsltProcessor.setParameter("widgetType","uMask");
		}
		return xsltProcessor;
	}

	public Transformer getXSLTProcessor() {

		try {
		    // Templates can be reused across threads while a Transformer cannot, which is why the
		    // compiled templates are kept for per-request transformers.
		    TransformerFactory processorFactory = TransformerFactory.newInstance();
		    ServletConfig servlet_config= this.getServletConfig();
		    ServletContext servletCtx = servlet_config.getServletContext();
		    String xslFileUri = StyleSheetLocator.getStyleSheetURI("widget.xsl");
		    // The stylesheet path is resolved through the servlet context, so the file must exist
		    // inside the web application.
		    URL xslURL = servletCtx.getResource(xslFileUri);
		    InputStream iStream = xslURL.openStream();
		    templates= processorFactory.newTemplates(new  StreamSource(iStream));
		    xsltProcessor= templates.newTransformer();
        } catch (Exception e) {
               // On any failure both fields keep their previous values, null on first load, and
               // the error is only logged.
               SystemLog.getInstance().logError(this, e.getMessage(), e);
        }

		return xsltProcessor;
	}

	private Transformer newXSLTProcessor() {
		try {
			// Each call yields a new transformer with no parameters set; null is returned when
			// creation fails.
			return templates.newTransformer();
		} catch (Exception e) {
			SystemLog.getInstance().logError(this, e.getMessage(), e);
			return null;
		}
	}

	public Map getLabelsMap (ResourceBundle labels) {
		Map localizedFieldLabels = new HashMap();

		//
		// get field labels
		//
		Enumeration e = labels.getKeys();
		// Every key of the bundle, including keys inherited from parent bundles, is copied with
		// its string value.
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			String value = labels.getString(key);
			localizedFieldLabels.put(key, value);
		}
        return localizedFieldLabels;
	}

}
