package com.ibm.I10N;

import java.util.ListResourceBundle;

/**
 * This is the list of messages for French locales.
 */
public class InstallMessages_fr extends ListResourceBundle
{
  /**
   * Returns the shared static table. ResourceBundle reads it to build its key lookup.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * This table has no installITIM.err8 to err11, startStopWAS.err4, startStopWAS.err5 or
   * startStopIHS.err3. Lookups for those keys fall back to the base InstallMessages. Keep the {0}
   * placeholders where the base text has them.
   */
  static final Object[][] contents =
  {
    {"installWAS.err1",     "Le Fichier de r\u0082ponse {0} n'existe pas"},
	{"installWAS.err2",     "Erreur lors de l'ex\u0082cution de la commande d'installation de WAS rc : "},
	{"installWAS.err3",     "Erreur! Introuvable"},
	{"installWAS.err4",     "L'installation de WAS peut \u0082chouer!"},
	{"installWAS.err5",     "Une exception est survenue lors de l'analyse du fichier log.exe."},
	{"installWAS.err6",     "Erreur lors de l'ex\u0082cution de la commande d'installation du fix pack de WAS, rc : "},
	{"installWAS.err7",     ""},
    {"installITIM.err1",     "Un argument est n\u0082cessaire : start ou stop."},
    {"installITIM.err2",     "Erreur lors de l'installation de enrole.ear avec le code de retour : "},
    {"installITIM.err3",     "Erreur lors de la g\u0082n\u0082nration de la configuration du plugin avec le code de retour : "},
    {"installITIM.err4",     "Erreur lors du d\u0082marrage de enRole avec le code de retour : "},
    {"installITIM.err5",     "Erreur lors de l'arr\u0088t de enRole avec le code de retour : "},
    {"installITIM.err6",     "La d\u0082sinstallation de l'application enRole a retourn\u0082 le code suivant : "},
    {"installITIM.err7",     "Nom de grappe WF ITIM inconnu ou non sp\u0082cifi\u0082 : "},
    {"startStopWAS.err1",    "2 arguments sont n\u0082cessaires : start ou stop ainsi que le nom du serveur."},
    {"startStopWAS.err2",    "Erreur lors du d\u0082marrage du serveur d'application WebSphere {0} avec le code de retour : "},
    {"startStopWAS.err3",    "Erreur lors de l'arr\u0088t du serveur d'application WebSphere {0} avec le code de retour : "},
    {"startStopIHS.err1",    "Erreur lors du d\u0082marrage du serveur HTTP IBM avec le code de retour : "},
    {"startStopIHS.err2",    "Erreur lors de l'arr\u0088t du serveur HTTP IBM avec le code de retour : "},
  };
}
