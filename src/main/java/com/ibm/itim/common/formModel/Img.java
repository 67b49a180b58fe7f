package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

import org.w3c.dom.Node;

/**
 * <p>
 * This class represents the &lt;img&gt; tag that is used to include images in
 * forms.
 * </p>
 * 
 * <p>Note that this class has no translatable strings.</p>
 * 
 */
public class 			Img
				extends 		FormContent
{
	public static final String GIF = ".gif";
	public static final String JPG = ".jpg";
	public static final String PNG = ".png";

    /** The source URL for the image. */
	private String url = "";
	
	/** This is the ALT text tag for the image. */
	private String altText = "";
	
	/** This is the contents of the onClick event. */
	private String onClick = "";
	
	/**
	 * Appended to the url when rendering, so the url is kept without an extension.
	 */
	private String imageType = ".gif";
	
	/** Constructor */
	public Img() 
	{
        tagName = "img";
	}
	
    /**
     * Constructor.  Builds a new Img object.
     * 
     * @param url  Initialize the URL string for the source of the image.
     * @param altText Initialize the ALT text tag for the image.
     * @param onClick Initialize the javascript to be used for the onClick event.
     * @param imageType specify the format of the image(GIF, JPG, etc).  Default is GIF.
     */
	public Img(String url, String altText, String onClick, String imageType) 
	{
		this.setUrl(url);
		this.setAltText(altText);
		this.setOnClick(onClick);
		this.setImageType(imageType);
	}
	/**
	 * This method allows you set the source URL for the &lt;img&gt;.
	 * 
	 * @param url Set the source URL for the image.
	 */
	public void setUrl(String url) 
	{
		this.url = url;
	}
	/**
	 * This method allows you set the ALT text tag for the &lt;img&gt;.
	 * 
	 * @param altText Set the ALT text tag for the image.
	 */
	public void setAltText(String altText) 
	{
		this.altText = altText;
	}

	/**
	 * This method allows you set the contents of the onClick event.
	 * 
	 * @param onClick Set the text for the onClick event.
	 */
	public void setOnClick(String onClick) 
	{
		this.onClick = onClick;
	}
	/**
	 * This method allows you set contents of the imageType.  This will be appended to the URL string.
	 * The default vale is GIF.
	 * 
	 * @param imageType 
	 */
	public void setImageType(String imageType) 
	{
		// Null or empty falls back to GIF.
		if(!(imageType == null || imageType.equals("")))
		{
			this.imageType = imageType;
		}
		else
		{
			this.imageType = GIF;
		}		
		
	}
	
	/**
	 * This method loads the &lt;img&gt; tag into the Img class.
	 * 
	 * @param node The XML node to load from.
	 */
	public void load(Node node) 
	{
		// Only the first child is looked at, and only when it is named "url"; its first child's
		// node value becomes the url.
		Node child = node.getFirstChild();
		if (child != null && "url".equalsIgnoreCase(child.getNodeName()))
			this.url = child.getFirstChild().getNodeValue();
	}
	
	public String toString() 
	{
		Tag tag = new Tag("img");
		if (url != null) 
			tag.addAttribute("src", new StringBuffer().append(url).append(imageType).toString());
		if (altText != null)
			tag.addAttribute("alt", altText);
		if (onClick != null && onClick.length() > 0)
			tag.addAttribute("onClick", onClick);
		tag.addAttribute("border", "0");
		// Rendered as a self-closed tag.
		StringBuffer sb = new StringBuffer(tag.open(true));
		return sb.toString();
	}
}
