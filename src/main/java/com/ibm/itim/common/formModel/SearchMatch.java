/*
 * Models a search-match form control: it holds search settings (categories, precluded classes,
 * LDAP class, scope, org level, attribute/operator/parameter, and size/width/base), fills them
 * from constructors or from a template XML node, and renders them as text. toString chooses one of
 * three outputs. If isTemplate is set, it writes template XML whose attribute and child names
 * match what load reads. Otherwise, if the control is read-only, it delegates to getInnerTable.
 * Otherwise it builds form markup: a display field with a search button, a select or locked combo
 * input with buttons, and hidden inputs that carry every setting under names built by
 * FieldName.customPrefix.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchMatch extends MultiValued {
	/**
	 * Only readOnlyOptions is initialised here; width still gets Select.DEFAULT_WIDTH from its
	 * field initializer, and every other setting stays null until set or loaded.
	 */
	public SearchMatch() {
		this.readOnlyOptions = new Vector<>();
	}
	
	/**
	 * Copies only the values the SearchControl actually has, so a null there keeps this object's
	 * default. Because setCategories runs after setCategory, a control with both set ends up with
	 * its own categories collection.
	 */
	public SearchMatch(final SearchControl sc) {
		if(sc.getCategory() != null) {
            setCategory(sc.getCategory());
        }
		if(sc.getCategories() != null) {
            setCategories(sc.getCategories());
        }
		if(sc.getLdapClass() != null) {
            setLdapClass(sc.getLdapClass());
        }
		if(sc.getType() != null) {
            setType(sc.getType());
        }
		if(sc.getSize() != null) {
            setSize(sc.getSize());
        }
		if(sc.getName() != null) {
            setName(sc.getName());
        }
		if(sc.getScope() != null) {
            setScope(sc.getScope());
        }
		if(sc.getOrgLevel() != null) {
            setOrgLevel(sc.getOrgLevel());
        }
		if(sc.getAttribute() != null) {
            setAttribute(sc.getAttribute());
        }
		if(sc.getOperator() != null) {
            setOperator(sc.getOperator());
        }
		// The control's parameter goes to the inherited setValue, not setParameter, so it becomes
		// the value written out for "input" types rather than the parameter hidden field.
		if(sc.getParameter() != null) {
            setValue(sc.getParameter());
        }
		if(sc.getWidth() != null) {
            setWidth(sc.getWidth());
        }
		// Field initializers run before this body, so without this line readOnlyOptions would stay
		// null and addReadOnlyOption would throw.
		this.readOnlyOptions = new Vector<>();
	}
    
    /**
     * The shorter constructors all delegate to the 11-argument one, passing null for the settings
     * they omit, so they share its non-null category precondition.
     */
    public SearchMatch(final String category, final String ldapClass, final String type, final String size) {
        this(category, ldapClass, type, size, null, null, null, null, null, null, null);
    }
    
    public SearchMatch(final String category, final String ldapClass, final String type, final String size, final String name) {
        this(category, ldapClass, type, size, name, null, null, null, null, null, null);
    }
    
    public SearchMatch(final String category, final String ldapClass, final String type, final String size,
            final String name, final String scope, final String orgLevel) {
        this(category, ldapClass, type, size, name, scope, orgLevel, null, null, null, null);
    }
    
    public SearchMatch(final String category, final String ldapClass, final String type, final String size,
                       final String name, final String scope, final String orgLevel, final String attribute,
                       final String operator, final String parameter, final String width) {
        // category must be non-null, because setCategory calls indexOf on it; every other argument
        // may be null.
        setCategory(category);
        setLdapClass(ldapClass);
        setType(type); 
        setSize(size);
        setName(name);
        setScope(scope);
        setOrgLevel(orgLevel);
        setAttribute(attribute);
        setOperator(operator);
        setParameter(parameter);
        setWidth(width);
		// Assigned last so that the option list exists no matter which constructor path was taken.
		this.readOnlyOptions = new Vector<>();
    }
    
    /**
     * This method builds a SearchMatch object from an obj obtained through the Plugin xml template file
     * @param obj
     */
    public void load(final Node obj) {
        // getAttributes returns null for DOM nodes that are not elements, so obj must be an
        // element. Any attribute that is absent leaves the current setting untouched.
        final NamedNodeMap objMap = obj.getAttributes();
        
        Node node = objMap.getNamedItem("category");
        if(node != null) {
            setCategory(node.getNodeValue());
        }
        
        // The "class" attribute maps to ldapClass and "orgSubTreeSearch" maps to orgLevel;
        // templateToString writes the same names, so the two methods stay symmetric.
        node = objMap.getNamedItem("precludedClasses");
        if(node != null) {
            setPrecludedClasses(node.getNodeValue());
        }
        
        node = objMap.getNamedItem("class");
        if(node != null) {
            setLdapClass(node.getNodeValue());
        }
        
        node = objMap.getNamedItem("multiple");
        if(node != null) {
            setMultiValued(node.getNodeValue());
        }
        
        node = objMap.getNamedItem("type");
        if(node != null) {
            setType(node.getNodeValue());
        }
        
        node = objMap.getNamedItem("scope");
        if(node != null) {
            setScope(node.getNodeValue());
        }
        
        node = objMap.getNamedItem("orgSubTreeSearch");
        if(node != null) {
            setOrgLevel(node.getNodeValue());
        }
        
        node = objMap.getNamedItem("attribute");
        if(node != null) {
            setAttribute(node.getNodeValue());
        }
        
        node = objMap.getNamedItem("operator");
        if(node != null) {
            setOperator(node.getNodeValue());
        }
        
        node = objMap.getNamedItem("parameter");
        if(node != null) {
            setParameter(node.getNodeValue());
        }
        
        // Only direct children named comboItem (case-insensitive) are examined, and their size,
        // width and base children supply text values. If there are several comboItem children,
        // later ones overwrite earlier ones.
        final NodeList cList = obj.getChildNodes();
        for(int i = 0; i < cList.getLength(); i++){
            final Node attrNode = cList.item(i);

            
            if("comboItem".equalsIgnoreCase(attrNode.getNodeName())) {
                final NodeList aList = attrNode.getChildNodes();
                for(int j = 0; j < aList.getLength(); j++) {
                    final Node anode = aList.item(j);
                    
                    if("size".equalsIgnoreCase(anode.getNodeName())) {
                        setSize(XMLUtil.getTextValue(anode));
                    }
                    
                    if("width".equalsIgnoreCase(anode.getNodeName())){
                        setWidth(XMLUtil.getTextValue(anode));
                    }
                    
                    if("base".equalsIgnoreCase(anode.getNodeName())){
                        setBase(XMLUtil.getTextValue(anode));
                    }
                }
                
            }
        }
        
    }
    
    /**
     * Fills the categories collection. "a,b" becomes [a, b] through parseCategories, while "a" (or
     * "") becomes a one-element collection. A null argument throws NullPointerException from
     * indexOf.
     */
    public void setCategory(final String category) {
        if(category.indexOf(",") != -1){
            setCategories(parseCategories(category));
        }
        else{
            final Collection categories = new Vector();
            categories.add(category);
            setCategories(categories);
        } 
    }
    
    public Collection getCategories(){
        return this.categories;
    }
    
    public void setCategories(final Collection categories){
        this.categories = categories;
    }
    
    public void setPrecludedClasses(final Collection precludedClasses){
        this.precludedClasses = precludedClasses;
    }
    
    /**
     * Follows the same split rule as setCategory. For example "x,y" becomes [x, y] and "x" becomes
     * [x]; null throws.
     */
    public void setPrecludedClasses(final String precludedClasses){
        if(precludedClasses.indexOf(",") != -1){
            setPrecludedClasses(parseClasses(precludedClasses));
        }
        else{
            final Collection pClasses = new Vector();
            pClasses.add(precludedClasses);
            setPrecludedClasses(pClasses);
        }   
    }
    
    public String getCategory() {
        return this.category;
    }
    
    public void setLdapClass(final String ldapClass) {
        this.ldapClass = ldapClass;
    }
    
    public String getLdapClass() {
        return this.ldapClass;
    }
    
    
    public void setScope(final String scope) {
        this.scope = scope;
    }
    
    public String getScope() {
        return this.scope;
    }
    
    public void setOrgLevel(final String orgLevel) {
        this.orgLevel = orgLevel;
    }
    
    public String getOrgLevel() {
        return this.orgLevel;
    }
    
    
    public void setAttribute(final String attribute) {
        this.attribute = attribute;
    }
    
    public String getAttribute() {
        return this.attribute;
    }
    
    public void setOperator(final String operator) {
        this.operator = operator;
    }
    
    public String getOperator(){
        return this.operator;
    }
    
    public void setParameter(final String parameter) {
        this.parameter = parameter;
    }
    
    public String getParameter() {
        return this.parameter;
    }
    
    public void setBase(final String base) {
        this.base = base;
    }
    
    public String getBase() {
        return this.base;
    }
    
    public void setWidth(final String width) {
        this.width = width;
    }
    
    public String getWidth() {
        return this.width;
    }
    
    public void setMaskValue(final String maskValue){
    	this.maskValue = maskValue;
    }
    
    public String getMaskValue(){
    	return this.maskValue;
    }
    
                        
    public void setReadOnlyOptionMessage(final String message){
    	this.readOnlyOptionMessage = message;
    }
    
    public String getReadOnlyOptionMessage(){
    	return this.readOnlyOptionMessage;
    }
    
    /**
     * Relies on the constructor having created the Vector; the list is handed to Select.setOptions
     * in getSelectField.
     */
    public void addReadOnlyOption(final String optionValue){
    	this.readOnlyOptions.add(optionValue);
    }
    
    /**
     * This method converts the comma separated string into a usable collection
     * @param commaDelimString
     */
    public Collection parseCategories(final String commaDelimString){
        return parseString(commaDelimString);
    }
    
    public Collection parseClasses(final String commaDelimString){
        return parseString(commaDelimString);
    }
    
    /**
     * StringTokenizer drops empty tokens and keeps whitespace. For example "a,,b" gives [a, b],
     * "a, b" gives [a, " b"], and "" gives an empty collection.
     */
    public Collection parseString(final String commaDelimString){
        final Collection values = new Vector();
        final StringTokenizer tokenizer = new StringTokenizer(commaDelimString, ",");
        while(tokenizer.hasMoreTokens()){
            values.add(tokenizer.nextToken());
        }
        return values;
    }
    
    /**
     * This method adds each category to one string to be placed in a hidden form field.
     */
    public String getCommaDelimitedCategories() {
        return getCommaDelimitedNames(categories);
    }
    
    
    
    /**
     * This method adds each precludedClass to one string to be placed in a hidden form field.
     */
    public String getCommaDelimitedPrecludedClasses() {
        return getCommaDelimitedNames(precludedClasses);
    }
    
  
    
    /**
     * Elements are cast to String, so any other element type throws ClassCastException. For
     * example [a] gives "a" and [a, b] gives "a,b," before the trim below; null or empty gives "".
     */
    public String getCommaDelimitedNames(final Collection names) {
        final StringBuffer buff = new StringBuffer();
        if(names != null){
            final Iterator it = names.iterator();
            if(names.size() == 1){
                buff.append((String) it.next());
            }
            else {
                while(it.hasNext()){
                    buff.append(((String) it.next()) + ",");
                }
            }
        }
        String cNames = buff.toString();
        // Removes the single trailing comma left by the loop, turning "a,b," into "a,b". A lone
        // element that itself ends in a comma is also trimmed.
        if(cNames.endsWith(",")){
            cNames = buff.toString().substring(0, buff.toString().length() -1);
        }
        
        return cNames;
   }
    
    
    /**
     * This method converts the object to its xml format in the Plugin xml template file.
     */
	public String templateToString() {
        // Each setting becomes an attribute only when it is non-null and non-empty, and
        // collections only when they have elements. The comboItem wrapper is always written, even
        // when size, width and base are all empty, so load always finds one.
        final StringBuffer buff = new StringBuffer();
        final Tag searchMatch = new Tag("searchMatch");
        if(categories != null && categories.size() > 0){
            searchMatch.addAttribute("category", getCommaDelimitedCategories());
        }
       
        if(precludedClasses != null && precludedClasses.size() > 0){
            searchMatch.addAttribute("precludedClasses", getCommaDelimitedPrecludedClasses());
        }
        
        if(!isNullorEmpty(this.ldapClass)){
             searchMatch.addAttribute("class", this.ldapClass);
        }
        
        if(!isNullorEmpty(getType())){
            searchMatch.addAttribute("type", getType());
        }
        
        // Only a true multi-valued flag is written; a false flag is expressed by leaving the
        // attribute out.
        if(isMultiValued()){
            searchMatch.addAttribute("multiple", "true");
        }
        
        if(!isNullorEmpty(scope)){
            searchMatch.addAttribute("scope", scope);
        }
        
        if(!isNullorEmpty(orgLevel)){
            searchMatch.addAttribute("orgSubTreeSearch", orgLevel);
        }
        
        if(!isNullorEmpty(attribute)){
            searchMatch.addAttribute("attribute", attribute);
        }
        
        if(!isNullorEmpty(operator)){
            searchMatch.addAttribute("operator", operator);
        }
        
        if(!isNullorEmpty(parameter)){
            searchMatch.addAttribute("parameter", parameter);
        }
        
        buff.append(searchMatch.open() + "\n");
       
        // Child tags are each followed by a newline, but the comboItem open tag is not, so size
        // follows it directly on the same line.
        final Tag comboItem = new Tag("comboItem");
        buff.append(comboItem.open());
        if(!isNullorEmpty(getSize())){
            final Tag sizeTag = new Tag("size");
            buff.append(sizeTag.open());
            buff.append(getSize());
            buff.append(sizeTag.close() + "\n");
        }
        
        if(!isNullorEmpty(width)){
            final Tag widthTag = new Tag("width");
            buff.append(widthTag.open());
            buff.append(width);
            buff.append(widthTag.close() + "\n");
        }
        
        if(!isNullorEmpty(base)){
            final Tag baseTag = new Tag("base");
            buff.append(baseTag.open());
            buff.append(base);
            buff.append(baseTag.close() + "\n");
        }
        buff.append(comboItem.close() + "\n");
        
        buff.append(searchMatch.close() + "\n");
        
        return buff.toString();
    }
    
    /**
     * The template flag takes priority over read-only, and the editable markup from toXML is the
     * fallback when neither applies.
     */
    public String toString(){
        if(isTemplate){
            return templateToString();
        }
        else if(isReadOnly()){
        	return getInnerTable(getType());
        }
        else {
            return toXML(); 
        }
    }
    
    /**
     * Builds two comboItem blocks. The first holds the display text field and search button. The
     * second holds either a select list or a locked combo input, followed by all hidden setting
     * fields.
     */
    private String toXML(){
        final StringBuffer buff = new StringBuffer();
        final Tag searchMatch = new Tag("searchMatch");
        buff.append(searchMatch.open());
        final Tag comboItem1 = new Tag("comboItem");
        buff.append(comboItem1.open());
        buff.append(getInputField());
        buff.append(comboItem1.close());
        
        final Tag comboItem = new Tag("comboItem");
        buff.append(comboItem.open());
        
        // The type must be non-null here, or equals throws. Only the exact string "select" gives a
        // list; any other type gets the locked text input.
        if(getType().equals("select")){
            buff.append(getSelectField());
        }
        else{
            buff.append(getComboInputField());
        }
        
        buff.append(getHiddenFields());
        buff.append(comboItem.close());
        
        buff.append(searchMatch.close());
        return buff.toString();
    }
    
    /**
     * The display field always starts empty and is paired with a "searchmatch" combo button keyed
     * by the same name.
     */
    private String getInputField(){
        final StringBuffer buff = new StringBuffer();
        final Input  input = new Input("text", FieldName.customPrefix("display", name));
        setWidthAndSize(input);
        input.setValue("");
        buff.append(input.toString());
        buff.append(getComboAddSearchButton(name));
        return buff.toString();
    }
    
    /**
     * The field is locked so its text can only change through the add and clear buttons appended
     * after it.
     */
    private String getComboInputField(){
        final StringBuffer buff = new StringBuffer();
        final Input  input = new Input("text", FieldName.customPrefix("display", name));
        input.lock(true);
         setWidthAndSize(input);
        // Check the mask value
        if(maskValue != null && getType().equals("input")){
        	input.setValue(getMaskValue());
        }else{
        	input.setValue("");
        }
        
        
        buff.append(input.toString());
        buff.append(getComboAddButton(name));
        buff.append(getComboClearButton(name));
        return buff.toString();
    }

	/**
	 * Size falls back to Input.DEFAULT_SIZE when null or empty.
	 */
	private void setWidthAndSize(final Input input) {
		if(!isNullorEmpty(getSize())){
            input.setSize(getSize());
        }
        else{
            input.setSize(Input.DEFAULT_SIZE);
        }
        // Width falls back to Select.DEFAULT_WIDTH when null, empty or "0". For example width "0"
        // gives the default width, while "200" is passed through.
        if(!isNullorEmpty(getWidth()) && !getWidth().equals("0")){
            input.setComboWidth(getWidth());
        }
        else {
            input.setComboWidth(Select.DEFAULT_WIDTH);
        }
	}
    
    /**
     * Builds a select list with search and delete buttons. Its size defaults to "4" when none is
     * given, its width is applied whenever it is non-null (even if empty), and options are set
     * only when getValues is non-null.
     */
    private String getSelectField(){
        final StringBuffer buff = new StringBuffer();
        final Select select = new Select();
        
        // Chooses the select's name. An already multi-prefixed name is used as-is, a prefixed name
        // gets the "multiple" prefix, and an unprefixed name leaves the select without a name.
        if(!FieldName.isMultiPrefixed(name)){
            if(FieldName.isPrefixed(name)) {
            	select.setName(FieldName.customPrefix("multiple",name));
            }
        }
        else {
            select.setName(name);
        }
        
        select.setID("multiple");
        select.setReadOnly(this.isReadOnly());
        if(getSize() != null && !getSize().equals("")){
            select.setSize(getSize());
        }
        else{
            select.setSize("4");
        }
        
        if(getWidth() != null){
            select.setWidth(getWidth());
        }
        
        // The read-only option list is passed along with the values, and the flag true is passed
        // with them.
        if(getValues() != null){
        	select.setOptions(readOnlyOptions, getValues(), true);
        } 
        if(this.isMultiValued()){
            select.setMultiple(true);
        }
        buff.append(select.toString());
        buff.append(getComboAddButton(name));
        buff.append(getComboDeleteButton(name));
        return buff.toString();
    }
    
    /**
     * The category, precludedClasses, class and base fields are always emitted, possibly with no
     * value, while the remaining settings produce a field only when non-null. Most prefixes reuse
     * the template attribute names, with dir and message added.
     */
    private String getHiddenFields(){
        final StringBuffer buff = new StringBuffer();
        Input input = new Input("hidden", FieldName.customPrefix("category", name));
       
        if(categories != null && categories.size() > 0) {
            input.setValue(getCommaDelimitedCategories());
        }
        buff.append(input.toString());
        
        // precludedClasses gets an explicit empty value when there are none, unlike the category
        // field above, which is left with no value set.
        final Input pInput = new Input("hidden", FieldName.customPrefix("precludedClasses", name));
        
        if(precludedClasses != null && precludedClasses.size() > 0) {
            pInput.setValue(getCommaDelimitedPrecludedClasses());
        }
        else {
            pInput.setValue("");
        }
        buff.append(pInput.toString());
        
        input = new Input("hidden", FieldName.customPrefix("class", name));
        if(ldapClass != null){
            input.setValue(ldapClass);
        }
        buff.append(input.toString());
        
        input = new Input("hidden", FieldName.customPrefix("type", name));
        
        if(getType() != null){
        	input.setValue(getType());
        	buff.append(input.toString());
        	// For the "input" type an extra hidden field named with the raw name carries the
        	// current value. The type hidden field itself is skipped when the type is null.
        	if(getType().equals("input")){
        		final Input actualValue = new Input("hidden", name);
        		actualValue.setValue(this.value);
        		buff.append(actualValue.toString());
        	}
        }
       
        
        input = new Input("hidden", FieldName.customPrefix("base", name));
        if(base != null){
            input.setValue(base);
        }
        buff.append(input.toString());
        
        if(scope != null){
            input = new Input("hidden", FieldName.customPrefix("scope", name));
            input.setValue(scope);
            buff.append(input.toString());
        }
        
        if(orgLevel != null){
            input = new Input("hidden", FieldName.customPrefix("orgSubTreeSearch", name));
            input.setValue(orgLevel);
            buff.append(input.toString());
        }
        
        if(attribute != null){
            input = new Input("hidden", FieldName.customPrefix("attribute", name));
            input.setValue(attribute);
            buff.append(input.toString());
        }
        
        if(operator != null){
            input = new Input("hidden", FieldName.customPrefix("operator", name));
            input.setValue(operator);
            buff.append(input.toString());
        }
        
        if(parameter != null){
            input = new Input("hidden", FieldName.customPrefix("parameter", name));
            input.setValue(parameter);
            buff.append(input.toString());
        }
        
        // direction is inherited state, exported under the "dir" prefix.
        if(direction != null){
            input = new Input("hidden", FieldName.customPrefix("dir", name));
            input.setValue(direction);
            buff.append(input.toString());
        }
        
        if(readOnlyOptionMessage != null){
            input = new Input("hidden", FieldName.customPrefix("message", name));
            input.setValue(readOnlyOptionMessage);
            buff.append(input.toString());
        }
        
        return buff.toString();
    }
    
    
    /**
     * Each button helper differs only in the ComboButton kind it passes: "search", "delete",
     * "clear" or "searchmatch".
     */
    public String getComboAddButton(final String name){
        final ComboButton cbutton = new ComboButton(name, "search");   
        return cbutton.toString();
    }
    
    public String getComboDeleteButton(final String name){
        final ComboButton cbutton = new ComboButton(name, "delete");   
        return cbutton.toString();
    }
    
    private String getComboClearButton(final String name){
        final ComboButton cbutton = new ComboButton(name, "clear");   
    	return cbutton.toString();
    }
    
    private String getComboAddSearchButton(final String name){
    	final ComboButton cbutton = new ComboButton(name, "searchmatch");   
    	return cbutton.toString();
    }
    
    /**
     * @param param string
     * @return true if param is null or ""
     */
    private boolean isNullorEmpty(final String param){
        return param == null || param.equals("");
    }
    
    /**
     * Elements are expected to be Strings, since getCommaDelimitedNames casts each one;
     * setCategory and setPrecludedClasses replace these collections wholesale.
     */
    public Collection categories;
    public Collection precludedClasses;
    
    
    public String category;
    public String ldapClass;
    
    public String base;
    public String maskValue;
    public String scope;
    public String orgLevel;
    public String attribute;
    public String operator;
    public String parameter;
    /**
     * Defaults to Select.DEFAULT_WIDTH, so templateToString writes a width child even for a
     * default-constructed object.
     */
    public String width = Select.DEFAULT_WIDTH;
    private String readOnlyOptionMessage = null;
    /**
     * Null until a constructor replaces it with an empty Vector; every shown constructor does so.
     */
    private Vector readOnlyOptions = null;

}
