package com.ibm.itim.webclient.organization.aci;

import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * PathMaker class for the ACI interface.
 */
public class ACIPathMaker implements ACIConstants {

    /**
     * Builds the path from the UI context path base and the selected
     * business unit, or the selected organization if no business unit is set.
     */
    public static String getPath(HttpServletRequest req) {
        // The business unit name takes precedence, and the organization name is used when it is
        // blank. If navigation fails, org stays "".
        String org = "";
        try {
            org = NavigationHelper.getSelectedBusinessUnitName(req);
            if (org == null || org.trim().equals("")) {
                org = NavigationHelper.getSelectedOrganizationName(req);
            }
        } catch (NavigationException ne) {
            // just use blank string.
        }
        return Path.getPath(getLabels(req), UIContext.getPathBase(req), org);
    }

    /**
     * Retrieves the final path label for the given key, prefixed by the add
     * or modify path when the main action is known.
     */
    public static String getFinalPath(HttpServletRequest req,
            String finalPathKey) {
        String finalPath = "";
        try {
            // The list path key returns its plain label with no prefix, and no session lookup
            // happens.
            if (finalPathKey.equals("aciListPath")) {
                return getLabels(req).getString(finalPathKey);
            }
            // A missing session or missing "mainAction" throws here and is handled by the catch
            // below, which gives the generic label.
            String action = (String) req.getSession(false).getAttribute(
                    "mainAction");
            if (action.equals("aci_add")) {
                finalPath = getLabels(req).getString("aciAddPath");
            } else {
                if (action.equals("aci_mod")) { 
                    finalPath = getLabels(req).getString("aciModPath");
                }
            }

            // For add or modify the label is joined under that action's path. For example,
            // "aciAddPath" followed by the key's label.
            if (!finalPath.equals("")) {
                Locale locale = LocaleUtil.getLocale(req);
                finalPath = Path.getPath(locale, finalPath, getLabels(req)
                        .getString(finalPathKey));
            } else {
                // Do not know what action was taken. - provide generic path
                finalPath = getLabels(req).getString(finalPathKey);
            }
        } catch (Exception e) {
            // If the label lookup also fails, for example because the bundle or key is missing,
            // the method returns "".
            try {
                // Do not know what action was taken. - provide generic path
                finalPath = getLabels(req).getString(finalPathKey);
            } catch (Exception ex) {
                // For some reason there is no labels established yet... 
            }
        }
        return finalPath;
    }

    /**
     * Return the ResourceBundle for the current request.
     */
    private static ResourceBundle getLabels(HttpServletRequest req) {
        // The "Labels" bundle is loaded for the request locale on each call.
        ResourceBundle labels = ResourceBundle.getBundle("Labels",
                LocaleUtil.getLocale(req));
        return labels;
    }

}
