/*
 * German message table for the ITIM install tool and the WebSphere and IBM HTTP Server start and
 * stop tools, chosen by ResourceBundle.getBundle for German locales. It adds installWAS keys that
 * the base table lacks, and it omits installITIM.err8 to err11, startStopWAS.err4 and err5 and
 * startStopIHS.err3, which lookups then take from the parent InstallMessages bundle.
 */
package com.ibm.I10N;

import java.util.ListResourceBundle;

/**
 * This is the list of messages for German locales.
 */
public class InstallMessages_de extends ListResourceBundle
{
  /**
   * Returns the static array itself rather than a copy, as the superclass reads it to build its
   * lookup.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Accented letters are written as Unicode escapes, which the compiler turns into the real
   * characters whatever the source encoding.
   */
  static final Object[][] contents =
  {
    {"installWAS.err1",     "Die Antwortdatei - {0} ist nicht vorhanden!"},
	{"installWAS.err2",     "Fehler beim Ausf\u00fchren der WAS-Installation, R\u00fcckkehrcode: "},
	{"installWAS.err3",     "Fehler! Wurde nicht gefunden: "},
	{"installWAS.err4",     "Die WAS-Installation ist m\u00f6glicherweise fehlgeschlagen!"},
	{"installWAS.err5",     "Ausnahmebedingung beim Parsing der Datei log.exe aufgetreten."},
	{"installWAS.err6",     "Fehler beim Ausf\u00fchren der Installation von WAS Fixpack, R\u00fcckkehrcode: "},
	{"installWAS.err7",     ""},
    {"installITIM.err1",     "Das Argument 'start' oder 'stop' ist erforderlich."},
    {"installITIM.err2",     "Fehler beim Installieren von enrole.ear, R\u00fcckkehrcode: "},
    {"installITIM.err3",     "Fehler beim Erstellen der Plug-in-Konfiguration, R\u00fcckkehrcode: "},
    {"installITIM.err4",     "Fehler beim Starten von enRole, R\u00fcckkehrcode: "},
    {"installITIM.err5",     "Fehler beim Stoppen von enRole, R\u00fcckkehrcode: "},
    {"installITIM.err6",     "Deinstallation der Anwendung enRole lieferte den R\u00fcckkehrcode: "},
    {"installITIM.err7",     "Unbekannter ITIM WF Cluster-Name, oder Kein ITIM WF Cluster-Name nicht angegeben: "},
    {"startStopWAS.err1",    "Zwei Argumente sind erforderlich: start oder stop und der Servername."},
    {"startStopWAS.err2",    "Fehler beim Starten von WebSphere Application Server {0}, R\u00fcckkehrcode: "},
    {"startStopWAS.err3",    "Fehler beim Stoppen von WebSphere Application Server {0}, R\u00fcckkehrcode: "},
    {"startStopIHS.err1",    "Fehler beim Starten von IBM HTTP Server, R\u00fcckkehrcode: "},
    {"startStopIHS.err2",    "Fehler beim Stoppen von IBM HTTP Server, R\u00fcckkehrcode: "},
  };
}
