/*
 * Exercises the DNParserInterface that DNParserFactory returns. It covers parsing and normalizing
 * distinguished names, reading single and multi-valued RDNs, escaping, and how invalid input is
 * reported. All tests share the one parser instance.
 */
package com.ibm.ldap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DNParserTest {

  private final DNParserInterface parser = DNParserFactory.getDNParser();

  @Test
  public void parsesAndNormalizesADN() {
    // Spaces around components are dropped and attribute types are lowercased, while values keep
    // their case.
    DN dn = parser.createDN(" CN=John Smith , OU=People,o=IBM");
    assertEquals("cn=John Smith,ou=People,o=IBM", dn.getDN());
    assertEquals(3, dn.getRDNList().size());
    // Index 0 is the leftmost RDN, the leaf.
    RDN leaf = parser.getRDNWithinDN(dn, 0);
    assertEquals("cn", leaf.getAttributeType());
    assertEquals("John Smith", leaf.getAttributeValue());
    // The ancestor check ignores case, since O=ibm matches o=IBM.
    assertTrue(parser.isDescendant(dn, parser.createDN("O=ibm")));
    assertEquals("ou=People,o=IBM", dn.getParent().getDN());
  }

  @Test
  public void escapedAndMultiValuedRDNs() {
    // The escaped comma stays inside the value, and + joins two attribute pairs into one RDN, so
    // only two RDNs result.
    DN dn = parser.createDN("cn=Smith\\, John+uid=js,o=IBM");
    assertEquals(2, dn.getRDNList().size());
    RDN leaf = (RDN) dn.getRDNList().get(0);
    assertEquals("Smith, John", leaf.getAttributeValue());
    assertEquals("cn=Smith\\, John+uid=js", leaf.getRDN());

    // The comma in the value is escaped when the DN is written and unescaped when the value is
    // read back.
    DN added = parser.addRDNtoDN(new RDN("erUid", "a,b"), parser.createDN("ou=x,o=y"));
    assertEquals("eruid=a\\,b,ou=x,o=y", added.getDN());
    assertEquals("a,b", ((RDN) added.getRDNList().get(0)).getAttributeValue());
  }

  @Test
  public void invalidNamesGiveAnEmptyDN() {
    assertFalse(parser.isDN("cn="));
    assertFalse(parser.isDN("just a name"));
    assertFalse(parser.isDN(null));
    // Malformed input gives an empty DN rather than an exception. An RDN index past the end
    // likewise gives an empty RDN.
    assertEquals("", parser.createDN("cn=a,=b").getDN());
    assertEquals("", parser.getRDNWithinDN(parser.createDN("o=x"), 1).getRDN());
  }

  @Test
  public void quotedValueJoinsAMultiValuedRDNAndUnfinishedNamesAreInvalid() {
    assertEquals(2, parser.createDN("cn=\"Smith, John\"+uid=js,o=IBM").getRDNList().size());
    assertFalse(parser.isDN("cn=\"Smith"));
    assertFalse(parser.isDN("cn=Smith,"));
  }
}
