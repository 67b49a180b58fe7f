package com.ibm.ldap.util;

/**
 * <p>
 *
 * Factory for creating DNParserInterface objects.
 *
 * <p>
 *
 */

public class DNParserFactory {


  /**
   * One parser instance is shared by all callers; DNParserImpl keeps no per-call fields, all parse
   * state lives in locals and the returned DN.
   */
  private final static DNParserInterface parser =
                     new DNParserImpl();


  /**
   * Not instantiable; use getDNParser.
   */
  private DNParserFactory() {

  }

  /**
   *
   * Returns the shared DNParser.
   *
   * @return DNParser implementation.
   *
   */

  public static DNParserInterface getDNParser()
  {
    return parser;
  }

}
