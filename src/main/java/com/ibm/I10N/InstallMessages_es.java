/*
 * Spanish message table for the install tool and the WebSphere and IBM HTTP Server start and stop
 * scripts, used by ResourceBundle.getBundle for Spanish locales. Beyond the shared installITIM,
 * startStopWAS and startStopIHS keys it holds installWAS messages; keys it lacks, such as
 * installITIM.err8 or startStopIHS.err3, are resolved from the parent InstallMessages table.
 */
package com.ibm.I10N;

import java.util.ListResourceBundle;

/**
 * This is the list of messages for Spanish locales.
 */
public class InstallMessages_es extends ListResourceBundle
{
  /**
   * Returns the shared static array, which the superclass turns into its key lookup when it first
   * needs one.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Accented letters are Unicode escapes, so the compiled strings carry the real characters
   * whatever encoding the source file is read with.
   */
  static final Object[][] contents =
  {
    {"installWAS.err1",     "Archivo de respuesta - {0} no existe."},
	{"installWAS.err2",     "Error al ejecutar el comando de instalaci\u00f3n de WAS, CR: "},
	{"installWAS.err3",     "Error. No se ha podido encontrar "},
	{"installWAS.err4",     "Posiblemente ha fallado la instalaci\u00f3n de WAS."},
	{"installWAS.err5",     "Se ha producido una excepci\u00f3n durante el an\u00e1lisis del archivo log.exe."},
	{"installWAS.err6",     "Error al ejecutar el comando de instalaci\u00f3n del Fixpack de WAS, CR: "},
	{"installWAS.err7",     ""},
    {"installITIM.err1",     "Se necesita un argumento: inicio (start) o detenci\u00f3n (stop)."},
    {"installITIM.err2",     "Error al instalar enrole.ear con el c\u00f3digo de retorno: "},
    {"installITIM.err3",     "Error al generar la configuraci\u00f3n del plugin con el c\u00f3digo de retorno: "},
    {"installITIM.err4",     "Error al iniciar enRole con el c\u00f3digo de retorno: "},
    {"installITIM.err5",     "Error al detener enRole con el c\u00f3digo de retorno: "},
    {"installITIM.err6",     "Se ha devuelto un error durante la desinstalaci\u00f3n de la aplicaci\u00f3n enRole con el c\u00f3digo de retorno: "},
    {"installITIM.err7",     "Nombre de cl\u00faster WF de ITIM desconocido, o no se ha especificado: "},
    {"startStopWAS.err1",    "Se necesitan dos argumentos: inicio (start) o detenci\u00f3n (stop), y el nombre del servidor."},
    {"startStopWAS.err2",    "Error al iniciar WebSphere Application Server {0} con el c\u00f3digo de retorno: "},
    {"startStopWAS.err3",    "Error al detener WebSphere Application Server {0} con el c\u00f3digo de retorno: "},
    {"startStopIHS.err1",    "Error al iniciar IBM HTTP Server con el c\u00f3digo de retorno: "},
    {"startStopIHS.err2",    "Error al detener IBM HTTP Server con el c\u00f3digo de retorno: "},
  };
}
