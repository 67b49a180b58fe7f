/*
 * Italian message table for the install tool and the WebSphere and IBM HTTP Server start and stop
 * scripts, selected by ResourceBundle.getBundle for Italian locales. It includes installWAS
 * entries not found in the base table, and any key it omits, such as the timeout messages
 * installITIM.err8 and startStopWAS.err4, is looked up in the parent InstallMessages table.
 */
package com.ibm.I10N;

import java.util.ListResourceBundle;

/**
 * This is the list of messages for Italian locales.
 */
public class InstallMessages_it extends ListResourceBundle
{
  /**
   * Hands the superclass this static table, from which it builds its key lookup on first use.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Rows are {key, text}; {0} in installWAS.err1 is an argument slot that stays literal unless a
   * caller formats the string, and the escaped accented letter in installWAS.err5 becomes the real
   * character at compile time.
   */
  static final Object[][] contents =
  {
    {"installWAS.err1",     "File di risposte - {0} non esiste"},
    {"installWAS.err2",     "Errore di esecuzione del comando di installazione di WAS, rc : "},
	{"installWAS.err3",     "Errore. Impossibile trovare "},
	{"installWAS.err4",     "L'installazione di WAS potrebbe non essere stata eseguita correttamente "},
	{"installWAS.err5",     "Si \u00e8 verificato un errore durante l'analisi del file log.exe. "},
	{"installWAS.err6",     "Errore durante l'esecuzione del comando di installazione del Fixpack di WAS, rc : "},
	{"installWAS.err7",     ""},
    {"installITIM.err1",     "Un argomento \u00e8 obbligatorio: start o stop."},
    {"installITIM.err2",     "Errore durante l'installazione di enrole.ear con codice di ritorno: "},
    {"installITIM.err3",     "Errore durante la creazione della configurazione dei plugin con codice di ritorno: "},
    {"installITIM.err4",     "Errore durante l'avvio di enRole con codice di ritorno: "},
    {"installITIM.err5",     "Errore durante l'interruzione di enRole con codice di ritorno: "},
    {"installITIM.err6",     "Risultato della disinstallazione dell'applicazione enRole con codice di errore: "},
    {"installITIM.err7",     "Nome cluster del workflow ITIM sconosciuto o non specificato: "},
    {"startStopWAS.err1",    "Due argomenti sono obbligatori: start o stop e il nome del server."},
    {"startStopWAS.err2",    "Errore durante l'avvio di WebSphere Application Server {0} con codice di errore: "},
    {"startStopWAS.err3",    "Errore durante l'interruzione di WebSphere Application Server {0} con codice di errore: "},
    {"startStopIHS.err1",    "Errore durante l'avvio di IBM HTTP Server con codice di errore: "},
    {"startStopIHS.err2",    "Errore durante l'interruzione di IBM HTTP Server con codice di errore: "},
  };
}
