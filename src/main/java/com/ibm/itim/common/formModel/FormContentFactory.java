/*
 * Turns a type string into a new control instance, or null when the type is null or unknown. Names
 * are matched without regard to case and tested in a fixed order, and the first match wins. Some
 * types share a class and differ only by constructor argument: "password" and "radio" both create
 * Input, and "select" and "list" create Select(false) and Select(true).
 */
package com.ibm.itim.common.formModel;

public class FormContentFactory {
	
    /**
     * Only the "mover" branch uses name; every other branch ignores it. For example,
     * "EditableTextList" and "editabletextlist" both return a new EditableTextList.
     */
    public static FormContent create(String type, String name){
        // A null type returns null instead of throwing, the same result as an unknown type.
        if (type != null){
			if ("input".equalsIgnoreCase(type))
				return new Input();
			else if ("password".equalsIgnoreCase(type))
				return new Input("password");
			else if ("radio".equalsIgnoreCase(type))
				return new Input("radio");
			else if ("radioGroup".equalsIgnoreCase(type))
				return new RadioGroup();
			else if ("checkbox".equalsIgnoreCase(type))
				return new Checkbox();
			else if ("select".equalsIgnoreCase(type))
				return new Select(false);
			else if ("list".equalsIgnoreCase(type))
				return new Select(true);
			else if ("textarea".equalsIgnoreCase(type))
				return new Textarea();
			else if ("dateInput".equalsIgnoreCase(type))
				return new DateInput();
			else if ("optDateInput".equalsIgnoreCase(type))
				return new OptionalDateInput();
 			else if ("uMask".equalsIgnoreCase(type))
				return new UMask();
			else if ("loginHours".equalsIgnoreCase(type))
				return new LoginHours(true);
			else if ("searchControl".equalsIgnoreCase(type))
				return new SearchControl();
			else if ("searchMatch".equalsIgnoreCase(type)) 
				return new SearchMatch();
			else if ("searchFilter".equalsIgnoreCase(type))
				return new SearchFilter();
            else if ("editableTextList".equalsIgnoreCase(type))
                return new EditableTextList();
			else if ("mover".equalsIgnoreCase(type)) 
				return new Mover(name);
			else if ("passwordPopup".equalsIgnoreCase(type))
				return new PasswordPopup();
			else if ("subForm".equalsIgnoreCase(type)) 
				return new SubForm();
			else { return null; }
        } else { return null; }
    }    
}
