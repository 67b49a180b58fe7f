/*
 * Builds markup text for a single element. A Tag holds an element name, a map of attribute names
 * to string values and an optional body value, and renders them as start, end or self-closing tag
 * strings. Callers either call toString to get the whole element at once, or call open, write
 * their own content, then call close. The open flag links these calls: close writes an end tag
 * only after a start tag has been produced, and otherwise writes the element as self-closing. The
 * long list of public string constants supplies element names, attribute names, literal values and
 * markup fragments for code that builds tags, and escapeText wraps text in a CDATA section.
 */
package com.ibm.itim.util.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Tag {
	//The characters used to create Tags
	private static final char LT = '<';
	private static final char GT = '>';
	private static final char SL = '/';
	private static final char SPACE = ' ';
	private static final char EQUALS = '=';
	private static final char DQUOTE = '\"';

	/**
	 * Each public constant is a plain string with no behaviour attached. Among them, Tag itself
	 * reads only CDATA_OPEN and CDATA_CLOSE, in escapeText.
	 */
	public static final String QUOTE = "\"";
	public static final String DAY = "day";
	public static final String MONTH = "month";
	public static final String YEAR = "year";
	public static final String TIME = "time";
	public static final String DATE_OPT_INPUT = "optDateInput";
	public static final String LABEL_LOOKUP_SYMBOL = "$";
	public static final String FORM_TREE = "formTree";
	public static final String DEFAULT_INPUT_SIZE = "50";
	public static final String XML = "";
	public static final String REGISTRY = "registry";
	public static final String CATEGORY = "category";
	public static final String PRECLUDED_CLASSES = "precludedClasses";
	public static final String CLASS = "class";
	public static final String URI = "uri";
	public static final String RESOURCE = "resource";
	public static final String ATTRIBUTE = "attribute";
	public static final String SOURCE_ATTRIBUTE = "sourceAttribute";
	public static final String SEARCH_ATTRIBUTE = "searchAttribute";
	public static final String OPERATOR = "operator";
	public static final String OBJECT_CLASS = "objectClass";
	public static final String SHOW_QUERY_UI = "showQueryUI";
	public static final String PAGINATE_RESULTS = "paginateResults";
	public static final String ALIGN = "align";
	public static final String LEFT = "left";
	public static final String RIGHT = "right";
	public static final String INLINE = "inline";
	public static final String DATA_TYPE = "data_type";
	public static final String DATA_TYPE_LABEL = "data_type_label";
	public static final String OBJECT_PROFILE = "object_profile";
	public static final String LOGIN_HOURS = "loginHours";
	public static final String ORIENTATION = "orientation";
	public static final String INTERVAL = "interval";
	public static final String GRID = "grid";
	public static final String GRID_CELL = "gridCell";
	public static final String ID = "id";
	public static final String TABLE = "table";
	public static final String INNER_TABLE = "innerTable";
	public static final String INNER_ROW = "innerRow";
	public static final String TR = "tr";
	public static final String INSERT_EMPTY_ROW = "insertEmptyRow";
	public static final String TD = "td";
	public static final String BORDER = "border";
	public static final String COLUMNS = "columns";
	public static final String MESSAGE = "message";
	public static final String QUOTE_TAG = "quote";
	public static final String QUIT_URL = "quitURL";
	public static final String LIST = "list";
	public static final String FOOT_NOTE = "footNote";
	public static final String LISTHEADER = "listHeader";
	public static final String NO_ABORT = "noAbort";
	public static final String BUTTON = "button";
	public static final String LINKTEXT = "linkText";
	public static final String COLHEADER = "colHeader";
	public static final String SORT = "sort";
	public static final String TEXT = "text";
	public static final String ANCHOR = "anchor";
	public static final String DATE = "date";
	public static final String MSECS = "msecs";
	public static final String SUBHEADER = "subHeader";
	public static final String LISTBODY = "listBody";
	public static final String DATACOLS = "dataCols";
	public static final String ACTION_COLS = "actionCols";
	public static final String CUE = "cue";
	public static final String ROWS = "rows";
	public static final String COLS = "cols";
	public static final String NO_WRAP = "nowrap";
	public static final String CHECKBOX = "checkbox";
	public static final String DISABLED = "disabled";
	public static final String YES = "yes";
	public static final String NO = "no";
	public static final String COLUMNICON = "columnIcon";
	public static final String URL = "url";
	public static final String ALT = "alt";
	public static final String IMAGE = "image";
	public static final String SUBTITLE = "subtitle";
	public static final String PASSWORD = "password";
	public static final String PASSWORD_POPUP = "passwordPopup";
	public static final String ASTERISKS = "**********";
	public static final String A = "a";
	public static final String HREF = "href";
	public static final String PAGE = "page";
	public static final String FORM = "form";
	public static final String CUSTOM_FORM = "customForm";
	public static final String PLAIN = "plain";
	public static final String SUBMIT_BUTTON = "submitButton";
	public static final String NO_SUBMIT = "submitButton";
	public static final String CONTINUE = "continue";
	public static final String NO_RESET = "no_reset";
	public static final String FORM_ELEMENT = "formElement";
	public static final String FORM_ELEMENT_FREE = "formElementFree";
	public static final String MULTI_INPUT = "multiInput";
	public static final String BODY = "body";
	public static final String HEAD = "head";
	public static final String HEADER = "header";
	public static final String FOOTER = "footer";
	public static final String TABBED_FORM = "tabbedForm";
	public static final String TABSYSTEM = "tabSystem";
	public static final String TAB = "tab";
	public static final String INPUT = "input";
	public static final String MAX_LENGTH = "maxlength";
	public static final String HIDDEN = "hidden";
	public static final String RADIO_GROUP = "radioGroup";
	public static final String BIT_STRING = "bitString";
	public static final String GROUP = "group";
	public static final String ELEMENT = "element";
	public static final String RULE = "rule";
	public static final String TARGETS = "targets";
	public static final String DATE_INPUT = "dateInput";
	
	public static final String HOURS_AND_MINUTES = "hoursAndMinutes";
	public static final String MAX_YEAR = "maxYear";
	public static final String SPAN_YEAR_RANGE = "spanYearRange";
	public static final String MIN_YEAR = "minYear";
	public static final String SPAN_MIN_YEAR_RANGE = "spanMinYearRange";

	public static final String PICTURE = "picture";
	public static final String IMG = "img";
	public static final String SRC = "src";
	public static final String ADDRESS = "address";
	public static final String PHONE = "phone";
	public static final String COUNTRYCODE = "countrycode";
	public static final String AREACODE = "areacode";
	public static final String PHONENUMBER = "phonenumber";
	public static final String EXTENSION = "extension";
	public static final String IPADDRESS = "ipAddress";
	public static final String RESOURCE_LOCATION = "resourceLocation";
	public static final String PROTOCOL = "protocol";
	public static final String HOST = "host";
	public static final String PATH_INFO = "pathInfo";
	public static final String DIR = "dir";
	public static final String DIRECTION = "direction";
	public static final String INHERIT = "inherit";
	public static final String PATH = "path";
	public static final String FINAL_PATH = "finalPath";
	public static final String SELECT = "select";
	public static final String ON_CHANGE = "onChange";
	public static final String TEXTAREA = "textarea";
	public static final String OPTION = "option";
	public static final String SEARCH_FILTER = "searchFilter";
	public static final String BASE = "base";
	public static final String PROFILE = "profile";
	public static final String FILTER = "filter";
	public static final String ROW = "row";
	public static final String ACTION = "action";
	public static final String DATA = "data";
	public static final String PRE = "pre";
	public static final String DATA_LINK = "dataLink";
	public static final String TITLE = "title";
	public static final String SUBMIT_ACTION = "submitAction";
	public static final String CONSTRAINTS = "constraints";
	public static final String CONSTRAINT = "constraint";
	public static final String PARAMETER = "parameter";
	public static final String REQUIRED = "required";
	public static final String INVALID = "invalid";
	public static final String VALIDATION_SUMMARY = "validationSummary";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String TYPE = "type";
	public static final String RADIO = "radio";
	public static final String SIZE = "size";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String LABEL = "label";
	public static final String STYLE = "style";
	public static final String SELECTED = "selected";
	public static final String MULTIPLE = "multiple";
	public static final String CHECKED = "checked";
	public static final String READONLY = "readonly";
	public static final String INDEX = "index";
	public static final String TAB_INDEX = "tab_index";
	public static final String ONCLICK = "onClick";
	public static final String ONDBLCLICK = "onDblClick";
	public static final String ONMOUSEUP = "onMouseUp";
	
	public static final String FILE = "file";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	
	public static final String ADDRESSINPUT = "addressInput";
	public static final String STREET = "street";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String ZIP = "zip";
	public static final String COUNTRY = "country";
	/**
	 * AMP and NBSP are already-escaped entity references, so they can be appended straight into
	 * markup text. Passing them through escapeText would put the literal entity text inside the
	 * CDATA section rather than the character it names, since CDATA content is not entity-decoded.
	 */
	public static final String AMP = "&amp;";
	public static final String NBSP = "&nbsp;";
	
	public static final String VIEW_ACTION = "viewAction";
	public static final String MODIFY_ACTION = "modifyAction";
	public static final String PAGE_LINKS = "pageLinks";
	public static final String PAGE_LINK = "pageLink";

	public static final String METHOD = "method";
	public static final String GET = "get";
	public static final String POST = "post";
	public static final String COMMAND = "command";
	public static final String CONFIRMATION = "confirmation";
	public static final String LINK = "link";
	public static final String ADVANCE_LINK = "advanceLink";
	public static final String SEARCH_CONTROL = "searchControl";
	public static final String SEARCH_MATCH = "searchMatch";
	public static final String FIELD_NAME = "fieldName";
	public static final String FIELD_VALUE = "fieldValue";
	public static final String COMBO_BOX = "comboBox";
	public static final String COMBO_ITEM = "comboItem";
	public static final String SELECT_FIRST = "selectFirst";
	public static final String COMBO_BUTTON = "comboButton";
	public static final String EDITABLE_TEXT_LIST = "editableTextList";
	public static final String PREPOPULATE = "prepopulate";
	public static final String EDITABLE_COMBO_BOX = "editableComboBox";
	public static final String UMASK = "uMask";
	public static final String MOVER = "mover";
	public static final String MOVER_BOX = "moverBox";
	public static final String SOURCE_BOX = "sourceBox";
	public static final String TARGET_BOX = "targetBox";
	public static final String SOURCE_LABEL = "sourceLabel";
	public static final String TARGET_LABEL = "targetLabel";
	public static final String MOVER_BUTTONS = "moverButtons";
	public static final String MOVER_BUTTON = "moverButton";
	public static final String SOURCE = "source";
	public static final String TARGET = "target";
	public static final String DATA_SOURCE = "dataSource";
	public static final String SCOPE = "scope";
    public static final String ORG_SUBTREE_SEARCH = "orgSubTreeSearch";
	
	public static final String SINGLE_SCOPE = "single_scope";
	public static final String SUBTREE_SCOPE = "subtree_scope";
	/**
	 * The scope values are kept as strings, so they can be passed directly to addAttribute, which
	 * accepts only String values.
	 */
	public static final String SINGLE_SCOPE_VALUE = "1";
	public static final String SUBTREE_SCOPE_VALUE = "2";
	public static final String PROPERTY = "property";
	public static final String SUBFORM = "subForm";
	public static final String COL = "col";
	public static final String SUBROW = "subrow";
	public static final String DISPLAY = "display";
	
	/**
	 * CR holds a single line feed character.
	 */
	public static final String CR = "\n";

	public static final String APPLET = "applet";
	public static final String SEARCH_SCREEN = "searchScreen";
	public static final String BUTTON_BAR = "buttonBar";
	public static final String LINKTEXT_BAR = "linkTextBar";
	public static final String FLUSH_LABEL = "flushLabel";
	
	/**
	 * Used by escapeText to open and close the CDATA section around the text.
	 */
	public static final String CDATA_OPEN = "<![CDATA[";
	public static final String CDATA_CLOSE = "]]>";
	
	public static final String OUTER_BOX = "outer_box";
	public static final String BOX = "box";
	public static final String BOX_ROW = "boxRow";
	public static final String BOX_CELL = "boxCell";
	public static final String ROWSPAN = "rowspan";
	public static final String COLSPAN = "colspan";
	
	public static final String HELP_ICON = "helpIcon" ;
	
	public static final String RFI_FIELD = "rfiField";
	
		public static final String UPLOAD_IMPORT_JAR = "uploadImportJar";
	
		public static final String UPLOAD_IMPORT_JAR_MAIN = "uploadImportJarMain";

		public static final String DELIMITER = "delimiter";
	/**
	 * tagName is written verbatim after '<' and '</' with no checking, so it must already be a
	 * valid element name.
	 */
	private String tagName;
	/**
	 * Records that a start tag has been produced. It is set by open(boolean), including the
	 * self-closing form, and is never reset, so it decides what close returns.
	 */
	private boolean open = false;
	/**
	 * Maps attribute names to String values. HashMap iteration order is unspecified, so attributes
	 * can be rendered in a different order than they were added. A name added twice keeps only its
	 * last value.
	 */
	private Map attributes = null;
	/**
	 * The element body, which may be any object and is rendered through its toString. Null makes
	 * toString emit a self-closing element.
	 */
	private Object value;

	public Tag(String tagName) {
		// Delegates with a null body, so toString on such a tag yields a self-closing element such
		// as "<br/>" until setValue supplies a body.
		this(tagName, null);
	}

	/**
	 * Each Tag gets its own attribute map here, so attributes is non-null for the life of the
	 * object.
	 */
	public Tag(String tagName, Object value) {
		this.tagName = tagName;
		this.value = value;

		//Create a hashmap for the attributes
		attributes = new HashMap();
	}

	/**
	 * Wraps the given text in a CDATA section.
	 */
	public static String escapeText( final String text)
		{
		// String concatenation turns null text into "null" inside the section. For example,
		// escapeText("a<b") returns "<![CDATA[a<b]]>".
		return CDATA_OPEN + text + CDATA_CLOSE ;
		}
	
	public String open() {
		// Produces the start-tag form, which keeps the element open so that close() later returns
		// a matching end tag.
		return open(false);
	}

	/**
	 * Builds "<" and the name, then for each attribute a space followed by name="value", then "/"
	 * if empty is true, then ">". For example, name "input" with attribute type=text and empty
	 * true gives <input type="text"/>.
	 */
	public String open(boolean empty) {

		StringBuffer sb = new StringBuffer();

		sb.append(LT);
		sb.append(tagName);

		if (!attributes.isEmpty()) {
			Set keySet = attributes.keySet();
			Iterator it = keySet.iterator();
			String attrName = null;
			String attrValue = null;

			while (it.hasNext()) {
				attrName = (String) it.next();

				sb.append(SPACE);
				sb.append(attrName);
				sb.append(EQUALS);
				sb.append(DQUOTE);

				// The value is appended exactly as stored, with no escaping of quotes, ampersands
				// or angle brackets, so values must already be valid attribute text. A value
				// stored as null appears as the text "null".
				attrValue = (String) attributes.get(attrName);

				sb.append(attrValue);
				sb.append(DQUOTE);
			}
		}

		if (empty) {
			sb.append(SL);
		}

		sb.append(GT);

		// Setting the flag here, for both the start and the self-closing form, is what makes a
		// later close() return an end tag instead of another complete element.
		open = true;

		return sb.toString();
	}

	public String close() {
		// With no start tag written yet, close renders the whole element as self-closing. It does
		// this through open(true), which also sets the flag.
		if (!open) {
			return open(true);
		}

		// The end tag carries no attributes: for tag name "td" this returns "</td>".
		StringBuffer sb = new StringBuffer();

		sb.append(LT);
		sb.append(SL);
		sb.append(tagName);
		sb.append(GT);

		return sb.toString();
	}

	/**
	 * put replaces any existing value for the same name. Changes affect only tags rendered
	 * afterwards, because strings already returned by open or toString are not updated.
	 */
	public void addAttribute(String attName, String attValue) {
		attributes.put(attName, attValue);
	}

	/**
	 * Removing a name that was never added leaves the map unchanged.
	 */
	public void removeAttribute(String attName) {
		if (attributes != null) {
			attributes.remove(attName);
		}
	}

	/**
	 * Renders the whole element in one string and, through open, also sets the open flag, so a
	 * later close() call returns an end tag.
	 */
	public String toString() {
		if (value == null) {
			return open(true);
		}

		// open() writes the start tag and sets the flag, which is why the close() call below
		// yields the end tag rather than a second, self-closing element. For example, Tag("label",
		// "Name") with attribute for=x renders <label for="x">Name</label>.
		StringBuffer xml = new StringBuffer();
		xml.append(open());
		// The body's toString output is inserted unescaped. Text that may contain markup
		// characters can be wrapped with escapeText before it is stored as the value.
		xml.append(value.toString());
		xml.append(close());

		return xml.toString();
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Setting null switches toString back to the self-closing form. Any non-null object switches
	 * it to start tag, body and end tag.
	 */
	public void setValue(Object value) {
		this.value = value;
	}
}
