package com.ibm.itim.common.formModel;

import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Builds display paths like "Home > Users > Edit" and renders a stored path as an escaped path
 * element.
 */
public class Path {
    private String path;

    /**
     * Returns the path in the language direction of the given labels
     *
     * @param labels          labels determining the language direction
     * @param firstComponent  first component of composite path
     * @param secondComponent second component of composite path
     * @return path in given language direction
     */
    public static final String getPath(I18NMessage labels, String firstComponent, String secondComponent) {
        // Two- and three-component overloads wrap their arguments in an array and default to
        // spaced separators.
        return getPath(labels, false, new String[]{firstComponent, secondComponent});
    }

    /**
     * Returns the path in the language direction of the given locale
     *
     * @param locale          locale determining the language direction
     * @param firstComponent  first component of composite path
     * @param secondComponent second component of composite path
     * @return path in given language direction
     */
    public static final String getPath(Locale locale, String firstComponent, String secondComponent) {
        return getPath(locale, false, new String[]{firstComponent, secondComponent});
    }

    /**
     * Returns the path in the language direction of the given labels
     *
     * @param labels          labels determining the language direction
     * @param firstComponent  first component of composite path
     * @param secondComponent second component of composite path
     * @return path in given language direction
     */
    public static final String getPath(ResourceBundle labels, String firstComponent, String secondComponent) {
        return getPath(labels, false, new String[]{firstComponent, secondComponent});
    }

    public static final String getPath(I18NMessage labels, String firstComponent, String secondComponent,
            String thirdComponent) {
        return getPath(labels, false, new String[]{firstComponent, secondComponent, thirdComponent});
    }

    public static final String getPath(Locale locale, String firstComponent, String secondComponent,
            String thirdComponent) {
        return getPath(locale, false, new String[]{firstComponent, secondComponent, thirdComponent});
    }

    public static final String getPath(ResourceBundle labels, String firstComponent, String secondComponent,
            String thirdComponent) {
        return getPath(labels, false, new String[]{firstComponent, secondComponent, thirdComponent});
    }

    /**
     * Returns the path in the language direction of the given labels
     *
     * @param labels     labels determining the language direction
     * @param components is the array consisting of the components of the composite path
     * @return path in given language direction
     */
    public static final String getPath(I18NMessage labels, String[] components) {
        return getPath(labels, false, components);
    }

    /**
     * Returns the path in the language direction of the given locale
     *
     * @param locale     locale determining the language direction
     * @param components is the array consisting of the components of the composite path
     * @return path in given language direction
     */
    public static final String getPath(Locale locale, String[] components) {
        return getPath(locale, false, components);
    }

    /**
     * Returns the path in the language direction of the given labels
     *
     * @param labels     labels determining the language direction
     * @param components is the array consisting of the components of the composite path
     * @return path in given language direction
     */
    public static final String getPath(ResourceBundle labels, String[] components) {
        return getPath(labels, false, components);
    }

    /**
     * Returns the path in the language direction of the given labels
     *
     * @param labels          labels determining the language direction
     * @param compressed      whether to omit the spaces around the separators
     * @param firstComponent  first component of composite path
     * @param secondComponent second component of composite path
     * @return path in given language direction
     */
    public static final String getPath(I18NMessage labels,
                                       boolean compressed,
                                       String firstComponent,
                                       String secondComponent) {
        return getPath(labels, compressed, new String[]{firstComponent, secondComponent});
    }

    /**
     * Returns the path in the language direction of the given locale
     *
     * @param locale          locale determining the language direction
     * @param compressed      whether to omit the spaces around the separators
     * @param firstComponent  first component of composite path
     * @param secondComponent second component of composite path
     * @return path in given language direction
     */
    public static final String getPath(Locale locale,
                                       boolean compressed,
                                       String firstComponent,
                                       String secondComponent) {
        return getPath(locale, compressed, new String[]{firstComponent, secondComponent});
    }

    /**
     * Returns the path in the language direction of the given labels
     *
     * @param labels          labels determining the language direction
     * @param compressed      whether to omit the spaces around the separators
     * @param firstComponent  first component of composite path
     * @param secondComponent second component of composite path
     * @return path in given language direction
     */
    public static final String getPath(ResourceBundle labels,
                                       boolean compressed,
                                       String firstComponent,
                                       String secondComponent) {
        return getPath(labels, compressed, new String[]{firstComponent, secondComponent});
    }

    public static final String getPath(I18NMessage labels,
                                       boolean compressed,
                                       String firstComponent,
                                       String secondComponent,
                                       String thirdComponent) {
        return getPath(labels, compressed, new String[]{firstComponent, secondComponent, thirdComponent});
    }

    public static final String getPath(Locale locale,
                                       boolean compressed,
                                       String firstComponent,
                                       String secondComponent,
                                       String thirdComponent) {
        return getPath(locale, compressed, new String[]{firstComponent, secondComponent, thirdComponent});
    }

    public static final String getPath(ResourceBundle labels,
                                       boolean compressed,
                                       String firstComponent,
                                       String secondComponent,
                                       String thirdComponent) {
        return getPath(labels, compressed, new String[]{firstComponent, secondComponent, thirdComponent});
    }

    /**
     * Returns the path in the language direction of the given labels
     *
     * @param labels     labels determining the language direction
     * @param compressed whether to omit the spaces around the separators
     * @param components is the array consisting of the components of the composite path
     * @return path in given language direction
     */
    public static final String getPath(I18NMessage labels,
                                       boolean compressed,
                                       String[] components) {
        // The three overloads differ only in how the language direction is obtained; all share the
        // private builder.
        return getPath(I18NMessage.getLanguageDirection(labels), compressed, components);
    }

    /**
     * Returns the path in the language direction of the given locale
     *
     * @param locale     locale determining the language direction
     * @param compressed whether to omit the spaces around the separators
     * @param components is the array consisting of the components of the composite path
     * @return path in given language direction
     */
    public static final String getPath(Locale locale,
                                       boolean compressed,
                                       String[] components) {
        return getPath(I18NMessage.getLanguageDirection(locale), compressed, components);
    }

    /**
     * Returns the path in the language direction of the given labels
     *
     * @param labels     labels determining the language direction
     * @param compressed whether to omit the spaces around the separators
     * @param components is the array consisting of the components of the composite path
     * @return path in given language direction
     */
    public static final String getPath(ResourceBundle labels,
                                       boolean compressed,
                                       String[] components) {
        return getPath(I18NMessage.getLanguageDirection(labels), compressed, components);
    }

    // only the first component is used unless the direction is "ltr" or "rtl"
    private static final String getPath(String languageDirection,
                                        boolean compressed,
                                        String[] components) {
        StringBuffer path = new StringBuffer();
        path.append(components[0]);

        if (languageDirection.equals("ltr")) {
            for (int i = 1; i < components.length; i++) {
                path.append(compressed ? ">" : " > ");
                path.append(components[i]);
            }
        } else if (languageDirection.equals("rtl")) {
            for (int i = 1; i < components.length; i++) {
                path.append(compressed ? ">" : " > ");
                path.append(components[i]);
            }
        }

        // Escaping is applied after joining, so ">" separators are escaped along with the
        // components.
        return TextUtility.escapeSpecialCharacters(path.toString());
    }

    public Path(String newPath) {
        path = newPath;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();
        Tag pathTag = new Tag("path");
        // The stored path is escaped again here, so a value already returned by getPath is escaped
        // twice when wrapped in a Path.
        buff.append(pathTag.open() + TextUtility.escapeSpecialCharacters(path) + pathTag.close());
        return buff.toString();
    }
}
