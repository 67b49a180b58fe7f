/*
 * Command-line tool that splits a parsed configuration file into one XML file per assembly line.
 * main builds the helper from the file, lists the assembly line names, sets the output directory
 * and then exports each name in turn through getAssemblyLine. The output directory lives in the
 * public dir field, so it must be set before the exports run.
 */
package com.ibm.di.utils;

import com.ibm.di.config.interfaces.AssemblyLineConfig;
import com.ibm.di.config.xml.MetamergeConfigXML;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Context;

public class IDIConfigHelper {
  public static final String version="$Id: IDIConfigHelper.java,v 1.1 2005/05/20 14:26:18 asmith Exp $";
  public String dir;
  /** parsed configuration */
  protected MetamergeConfigXML metamergeConfigXML = null;

  /** metamergeConfigXML_file */
  protected String metamergeConfigXMLFileName = null;

  /**
   * Hands the open input stream to MetamergeConfigXML under Context.PROVIDER_URL; dir starts
   * empty, so files land in the working directory unless it is changed.
   */
  public IDIConfigHelper(String metamergeConfigXMLFileName)throws Exception {
    this.metamergeConfigXMLFileName = metamergeConfigXMLFileName;
    FileInputStream fis = new FileInputStream(this.metamergeConfigXMLFileName);
    Hashtable env = new Hashtable();
    env.put(Context.PROVIDER_URL, fis);
    metamergeConfigXML = new MetamergeConfigXML(env);
    dir = new String("");
 }

  public void getAssemblyLine(String alName){
    try{
      // Copies the one assembly line into a fresh configuration, serializes that to memory and
      // writes the bytes to dir + name + ".xml"; any failure is printed and swallowed, so the loop
      // in main moves on to the next name.
      FileOutputStream fos = new FileOutputStream(dir+alName+".xml");
      System.out.println("Writing Assembly line "+alName+" to file "+dir+alName+".xml");
      AssemblyLineConfig alConfig = metamergeConfigXML.getAssemblyLine(alName);
      MetamergeConfigXML mc = new MetamergeConfigXML(null);
      mc.bind(alConfig.getName(),alConfig);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      mc.commitChanges(bos);
      fos.write(bos.toByteArray());
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }
  public String[] listAssemblyLines() throws Exception {
    Enumeration en = null;
    Vector v = new Vector();
    // Each element under AssemblyLines is a Binding whose name is the assembly line name.
    en = metamergeConfigXML.list("AssemblyLines") ;
    while(en.hasMoreElements()){
      Binding b = (Binding) en.nextElement();
      v.add(b.getName());
    }
    String[] names = new String[v.size()];
    v.copyInto(names);
    return names;
  }
  public static void main(String args[]) throws Exception{
	if(args.length<2){
		System.out.println("PROG IDIConfig.xml <Destination Directory>");
		return;
	}
	IDIConfigHelper ich = new IDIConfigHelper(args[0]);
    String[] als = ich.listAssemblyLines();
    if(args[1]!=null){
		ich.dir=args[1];
		// Adds a trailing separator so file names append cleanly; for example "out" becomes "out/"
		// on Unix.
		if(!ich.dir.endsWith(File.separator)){
			ich.dir+=File.separator;
		}
    }
	for(int i=0;i<als.length;i++){
	  ich.getAssemblyLine(als[i]);
	}
  }
}
