/*
 * Supplies Brazilian Portuguese text for the install script's error keys as a ListResourceBundle,
 * which ResourceBundle.getBundle picks by the _pt_BR suffix of the class name when that locale is
 * asked for. Every lookup is answered from the key-text pairs that getContents hands back.
 */
package com.ibm.I10N;

import java.util.ListResourceBundle;

/**
 * Title: InstallMessages_pt_BR.java
 *
 * Description: Brazilian Portuguese messages for the install script.
 *              Contains all messages.
 *
 */
public class InstallMessages_pt_BR extends ListResourceBundle {
  /**
   * Each row is a {String key, text} pair, and keys must be unique Strings; the same key set
   * appears in the Japanese, Korean and Chinese bundles. Texts holding {0} are MessageFormat-style
   * patterns that the bundle returns unformatted.
   */
  static final Object[][] contents = {
    {"installWAS.err1", "Arquivo de resposta - {0} n\u00e3o existe!"},
    {"installWAS.err2", ""},
    {"installWAS.err3", "Erro! N\u00e3o foi poss\u00edvel localizar "},
    {"installWAS.err4", ""},
    {"installWAS.err5", ""},
    {"installWAS.err6", ""},
    {"installWAS.err7", ""},

    {"installITIM.err1", ""},
    {"installITIM.err2", "Erro ao instalar o enrole.ear com c\u00f3digo de retorno: "},
    {"installITIM.err3", ""},
    {"installITIM.err4", "Erro ao iniciar o enRole com c\u00f3digo de retorno: "},
    {"installITIM.err5", "Erro ao parar o enRole com c\u00f3digo de retorno: "},
    {"installITIM.err6", ""},
    {"installITIM.err7", "Nome desconhecido do Cluster do ITIM WF ou nenhum nome de Cluster do ITIM WF foi especificado: "},

    {"startStopWAS.err1", "Dois argumentos s\u00e3o obrigat\u00f3rios: start ou stop, e o nome do servidor."},
    {"startStopWAS.err2", "Erro ao iniciar o WebSphere Application Server {0} com c\u00f3digo de retorno: "},
    {"startStopWAS.err3", "Erro ao parar o WebSphere Application Server {0} com c\u00f3digo de retorno: "},

    {"startStopIHS.err1", "Erro ao iniciar o IBM HTTP Server com c\u00f3digo de retorno: "},
    {"startStopIHS.err2", "Erro ao parar o IBM HTTP Server com c\u00f3digo de retorno: "}
  };

  /**
   *
   * The getContents method, required for subclassing ResourceBundles
   */
  public Object[][] getContents() {
    // ListResourceBundle calls this on its first lookup and builds its key table from the returned
    // rows, so the array is read once per bundle instance.
    return contents;
  }

}
