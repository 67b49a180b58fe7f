package com.ibm.itim.sdo.store.itim;

import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.TraversalCriteria;
import com.ibm.itim.sdo.store.ObjectComparator;
import com.ibm.itim.sdo.util.TypeMapper;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * Limits an export to the objects in the root's exportList plus their containers and dependents.
 * An empty exportList exports everything, and a missing one matches nothing.
 */
public class ITIMExportCriteria implements TraversalCriteria {

  private DataGraph graph;
  private List exportList = null;
  private List containers = null;

  public ITIMExportCriteria( DataGraph graph ) {
    this.graph = graph;
    // exportList must be read first, because containers are collected from it.
    initExportList();
    loadContainers( exportList );
  }

  private void initExportList() {
    DataObject rootObject = graph.getRootObject();
    if ( rootObject != null ) {
      exportList = rootObject.getList( "exportList" );
    }
  }

  /**
   * Adds each object's container and, recursively, that container's own containers, then walks
   * each object's dependents. A container already present is not walked again, which stops
   * container cycles; dependents get no such check.
   */
  private void loadContainers( List objects ) {
    if ( objects != null ) {
      if ( containers == null ) {
        containers = new ArrayList();
      }
      for ( int i = 0; i < objects.size(); i++ ) {
        DataObject obj = ( DataObject ) objects.get( i );
        DataObject container = ( DataObject ) obj.get( "container" );

        if ( container != null ) {

          if ( !containsInContainerList( container ) ) {
            containers.add( container );
            List parentContainer = new ArrayList();
            parentContainer.add( container );
            loadContainers( parentContainer );
          }
        }

        List dependents = obj.getList( "dependents" );
        if ( dependents != null ) {
          loadContainers( dependents );
        }
      }
    }
  }

  /**
   * Matches by ObjectComparator rather than identity, and keeps scanning after a match.
   */
  private boolean containsInContainerList( DataObject container ) {
    boolean found = false;

    if ( containers != null ) {
      for ( int i = 0; i < containers.size(); i++ ) {
        DataObject fromList = ( DataObject ) containers.get( i );
        ObjectComparator comparator = new ObjectComparator();
        int result = comparator.compare( container, fromList );
        if ( result == 0 ) {
          found = true;
        }
      }
    }

    return found;
  }

  /**
   * A match whose exportList entry has isHelper "true" also sets isHelperObject "true" on obj, so
   * this check changes the object.
   */
  private boolean containsInExportList( DataObject obj ) {
    boolean found = false;

    if ( exportList != null ) {
      for ( int i = 0; i < exportList.size(); i++ ) {
        DataObject fromList = ( DataObject ) exportList.get( i );
        ObjectComparator comparator = new ObjectComparator();
        int result = comparator.compare( obj, fromList );
        if ( result == 0 ) {
          if ( fromList.getString( "isHelper" ).equals( "true" ) ) {
            obj.setString( "isHelperObject", "true" );
          }
          found = true;
        }
      }
    }

    return found;
  }

  @Override
  public void startDataObject( DataObject obj ) throws SDOException {}

  @Override
  public Object visit( DataObject obj, Property property ) throws SDOException {
    Object result = null;
    Type type = property.getType();
    // Objects lacking a name or a type are passed through unfiltered.
    if ( obj.getString( "name" ) != null && obj.getString( "type" ) != null ) {
      if ( property.isMany() ) {
        List objects = obj.getList( property );
        if ( objects != null ) {
          // when the exportList is empty, we simply return all containing objects
          if ( exportList != null && exportList.size() == 0 ) {
            result = objects;
          } else {
            ArrayList subList = new ArrayList();
            for ( int i = 0; i < objects.size(); i++ ) {
              DataObject fromList = ( DataObject ) objects.get( i );
              // traverse objects with a name and type that do not have an attribute.
              if ( fromList != null && fromList.getString( "name" ) != null && fromList.getString( "type" ) != null && matchesCriteria( fromList ) ) {
                subList.add( fromList.get( "" ) );
              }
              // if the object may have attributes, traverse it no matter what.
              else if ( fromList != null && fromList.getString( "name" ) == null ) {
                subList.add( fromList.get( "" ) );
              }
            }
            // The filtered list replaces the property's value on obj itself, so the graph is
            // changed during traversal.
            obj.setList( property, subList );
            result = subList;
          }
        }
      }
      else if ( TypeMapper.isPrimitive( type ) ) {
        result = obj.getString( property );
      }
      // when an object/parent does not satisfy the criteria, that does not mean its children do not.
      // in order to export helper objects (which are typically not a direct parent), the exporter must continue.
      else {
        DataObject child = obj.getDataObject( property );
        // we do not care about the children of objects that are not in our exportList.
        if ( !TypeMapper.isPrimitive( type ) && child != null && !( child != null && child.getString( "name" ) == null ) ) {
          if ( matchesCriteria( child ) ) {
            result = child;
          }
        }
        // when encountering an attribute, the exporter should continue.
        else {
          result = child;
        }
      }
    } else {
      if ( TypeMapper.isPrimitive( type ) ) {
        result = obj.getString( property );
      } else {
        result = obj.getDataObject( property );
      }
    }

    return result;
  }

  /**
   * This method contains the criteria for traversing or stopping.
   * 
   * @param child
   *          The Dataobject to match the criteria against
   * @return whether the object should be traversed
   */
  private boolean matchesCriteria( DataObject child ) {
    boolean matches = false;
    String modelType = null;

    if ( child != null ) {
      modelType = child.getString( "type" );
    }

    if ( exportList != null && exportList.size() == 0 ) {
      matches = true;
    }
    // you only want to traverse containers on the exportList, everything else just needs to match.
    else if ( ( modelType != null && modelType.equalsIgnoreCase( "container" ) && containsInContainerList( child ) ) || containsInExportList( child ) ) {
      matches = true;
    }
    return matches;
  }

  @Override
  public void endDataObject( DataObject obj ) throws SDOException {
  }

}
