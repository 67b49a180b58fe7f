/*
 * French message table for the install tool and the WebSphere and IBM HTTP Server start and stop
 * scripts, chosen by ResourceBundle.getBundle for French locales. Its keys match the German,
 * Spanish and Italian tables: installWAS messages are present, while installITIM.err8 to err11,
 * startStopWAS.err4 and err5 and startStopIHS.err3 fall back to the parent InstallMessages table.
 */
package com.ibm.I10N;

import java.util.ListResourceBundle;

/**
 * This is the list of messages for French locales.
 */
public class InstallMessages_fr extends ListResourceBundle
{
  /**
   * Returns the static array itself; ListResourceBundle builds its lookup from these pairs, and
   * each key and value must be non-null.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row is {key, text}; accents are Unicode escapes that the compiler turns into the real
   * characters.
   */
  static final Object[][] contents =
  {
    {"installWAS.err1",     "Le Fichier de r\u00e9ponse {0} n'existe pas"},
	{"installWAS.err2",     "Erreur lors de l'ex\u00e9cution de la commande d'installation de WAS rc : "},
	{"installWAS.err3",     "Erreur! Introuvable"},
	{"installWAS.err4",     "L'installation de WAS peut \u00e9chouer!"},
	{"installWAS.err5",     "Une exception est survenue lors de l'analyse du fichier log.exe."},
	{"installWAS.err6",     "Erreur lors de l'ex\u00e9cution de la commande d'installation du fix pack de WAS, rc : "},
	{"installWAS.err7",     ""},
    {"installITIM.err1",     "Un argument est n\u00e9cessaire : start ou stop."},
    {"installITIM.err2",     "Erreur lors de l'installation de enrole.ear avec le code de retour : "},
    {"installITIM.err3",     "Erreur lors de la g\u00e9n\u00e9nration de la configuration du plugin avec le code de retour : "},
    {"installITIM.err4",     "Erreur lors du d\u00e9marrage de enRole avec le code de retour : "},
    {"installITIM.err5",     "Erreur lors de l'arr\u00eat de enRole avec le code de retour : "},
    {"installITIM.err6",     "La d\u00e9sinstallation de l'application enRole a retourn\u00e9 le code suivant : "},
    {"installITIM.err7",     "Nom de grappe WF ITIM inconnu ou non sp\u00e9cifi\u00e9 : "},
    {"startStopWAS.err1",    "2 arguments sont n\u00e9cessaires : start ou stop ainsi que le nom du serveur."},
    {"startStopWAS.err2",    "Erreur lors du d\u00e9marrage du serveur d'application WebSphere {0} avec le code de retour : "},
    {"startStopWAS.err3",    "Erreur lors de l'arr\u00eat du serveur d'application WebSphere {0} avec le code de retour : "},
    {"startStopIHS.err1",    "Erreur lors du d\u00e9marrage du serveur HTTP IBM avec le code de retour : "},
    {"startStopIHS.err2",    "Erreur lors de l'arr\u00eat du serveur HTTP IBM avec le code de retour : "},
  };
}
