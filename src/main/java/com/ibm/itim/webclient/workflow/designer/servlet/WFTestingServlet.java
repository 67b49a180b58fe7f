/*
 * Responds to a "target" request parameter. "get" writes a sample process definition as XML,
 * "save" passes posted XML to SampleDefinition, and "collection" writes a fixed list of strings as
 * a serialized Java object. A missing or unknown target writes nothing, and any exception is
 * caught with only its message printed.
 */
package com.ibm.itim.webclient.workflow.designer.servlet;

import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.workflow.designer.applet.SampleDefinition;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WFTestingServlet extends BaseServlet
{

   
   	/**
   	 * Content type used only for the "get" response.
   	 */
   	private static final String UTF8 = "application/xml; charset=UTF-8";
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
   {
        try {
       
           String value = req.getParameter("target");
            
            if (null != value) {
                if (value.equals("get")) {
                    String xmlDefString = getSampleDefinition();
                    res.setContentType(UTF8);
                    PrintWriter out = res.getWriter();
                    out.println(xmlDefString);
                }
                else if (value.equals("save")){
                    // Because value is "save" here, the posted XML is read from the parameter
                    // named "save".
                    String xmlString = req.getParameter(value);
                    saveXML(xmlString);
                }
                else if (value.equals("collection")) {
                    // Uses Java serialization, so the client must read the response with an
                    // ObjectInputStream.
                    ObjectOutputStream out = new ObjectOutputStream(res.getOutputStream());
                    out.writeObject(getCollection());
                    out.flush();
                    out.close();
                    System.out.println("after ObjectSteam" );
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
    
    private String getSampleDefinition(){
    	return SampleDefinition.getSamplePDXML();
    }

    private void saveXML(String xml){
    	SampleDefinition.saveSamplePD(xml);
    }
    
    private ArrayList getCollection() {
    	return getAccountSchemaAttributes();
    }

    /**
     * Returns a new list of twelve fixed strings on each call; the last three are identical.
     */
    public ArrayList getAccountSchemaAttributes() {
        System.out.println("9999999999999999999999999999999999999999999999");
        ArrayList arrayList = new ArrayList();
        arrayList.add("1111111111");
        arrayList.add("2222222222");
        arrayList.add("333333333333");
        arrayList.add("444444444444444444");
        arrayList.add("55555555555555555555");
        arrayList.add("666666666666666");
        arrayList.add("777777777777777");
        arrayList.add("999999999");
        arrayList.add("1234567890-890");
        arrayList.add("uuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu");
        arrayList.add("uuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu");
        arrayList.add("uuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu");
        return arrayList;
    }



}
