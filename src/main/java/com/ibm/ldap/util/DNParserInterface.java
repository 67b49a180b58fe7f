package com.ibm.ldap.util;

import java.util.ArrayList;

/**
 * <p>
 *
 * Interface containing the methods necessary
 * to work with RFC 2253 DNs.
 *
 * <p>
 *
 */

public interface DNParserInterface  {

  /**
   *
   * Indicates if the name provided is an RFC2253 DN.
   *
   * @return true if the name is an RFC 2253 DN, false if it is not.
   *
   */

  public boolean isDN(
                     String inputName);

  /**
   *
   * Indicates if the childDN is a descendant of
   * the parentDN.
   *
   *
   * @return true if the childDN is a descendant of
   * the parentDN, false if it is not.
   *
   */

  public boolean isDescendant(
               DN inputChildDN,
               DN inputParentDN);

  /**
   *
   * Returns the RFC 2253 RDN, as a RDN object, at the
   * input level.
   *
   * @return RFC 2253 DN that is at the input level.
   * If inputLevel is out of range then an empty RDN
   * is returned.
   *
   */

  public RDN getRDNWithinDN(
               DN inputDN,
               int inputLevel);

  /**
   *
   * Creates a RFC 2253 compliant DN string from the
   * DN object passed in.
   *
   * @return RFC2253 compliant DN.
   *
   */

  public String createRFCDN(
                DN inputDN);

  /**
   *
   * Creates a DN object from an RFC compliant DN string.
   *
   * @return DN object.
   * Empty DN if not valid,
   * or conversion fails.
   *
   */

  public DN createDN(
                    String inputName
    );

  /**
   * Separates the DN into an ArrayList of RDN Objects.
   *<p>
   * Separates the DN into an ArrayList of RDN Objects.
   *
   *
   * @return an ArrayList of RDN Objects.
   *
   */

  public ArrayList separateDN(
                 DN inputDN);

  /**
   * Adds the given RDN to the front of the given DN
   *<p>
   * Adds the given RDN to the front of the given DN
   *
   *
   * @return a DN object
   */

  public DN addRDNtoDN(
                      RDN inputRDN,
                      DN inputDN );
}
