/*
 * Decides which property values a depth-first walk of an SDO data graph descends into. It keeps
 * only the name, description and actualName primitive values, whole lists of many-valued
 * properties, and single-valued data objects not yet seen. It skips DOM nodes and byte arrays.
 * Seen objects are held per instance, so each walk needs a fresh criteria; main runs one over an
 * ITIM store's root graph.
 */
package com.ibm.itim.sdo.store.itim;

import com.ibm.itim.sdo.DepthFirstTraversal;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.Traversal;
import com.ibm.itim.sdo.TraversalCriteria;
import com.ibm.itim.sdo.store.Store;
import com.ibm.itim.sdo.util.TypeMapper;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.HashSet;
import java.util.Set;

public class ITIMDependencyCriteria implements TraversalCriteria {
  /**
   * Tracks single-valued references already returned, by equals and hashCode, so shared objects
   * and cycles are followed only once.
   */
  private Set visited = new HashSet();
  private static Set excludes = new HashSet();
  static Class nodeClass;

  static Class byteArrayClass;

  static {
    // Do not traverse these classes!
    excludes.add( nodeClass == null ? nodeClass = loadClass( "org.w3c.dom.Node" ) : nodeClass );
    // "[B" is the JVM name for byte[], so binary properties are never followed.
    excludes.add( byteArrayClass == null ? byteArrayClass = loadClass( "[B" ) : byteArrayClass );
  }

  private boolean alreadyVisited( DataObject value ) {
    boolean result = visited.contains( value );
    if ( !result )
      visited.add( value );
    return result;
  }

  @Override
  public Object visit( DataObject obj, Property property ) throws SDOException {
    Object result = null;
    Type type = property.getType();

    if ( TypeMapper.isPrimitive( type ) ) {
      if ( property.getName().equals( "name" ) || property.getName().equals( "description" ) || property.getName().equals( "actualName" ) ) {
        result = obj.get( property );
      }
    } else if ( !excludes.contains( type.getInstanceClass() ) ) {
      if ( property.isMany() ) {
        result = obj.getList( property );
      } else {
        DataObject value = obj.getDataObject( property );
        if ( !alreadyVisited( value ) ) {
          result = value;
        }
      }
    }

    return result;
  }

  @Override
  public void endDataObject( DataObject obj ) throws SDOException {}

  @Override
  public void startDataObject( DataObject obj ) throws SDOException {}

  public static void main( String[] args ) throws SDOException {
    Store store = new ITIMStore();

    DataGraph graph = store.read( "/" );
    Traversal traversal = new DepthFirstTraversal();
    TraversalCriteria criteria = new ITIMDependencyCriteria();
    traversal.traverse( graph, criteria );
  }

  /**
   * Turns a missing class into an error, so a failure in the static block stops the class from
   * loading.
   */
  static Class loadClass( String name ) {
    try {
      return Class.forName( name );
    } catch ( ClassNotFoundException e ) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
