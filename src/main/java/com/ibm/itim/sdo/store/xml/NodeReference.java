/*
 * Stands in for a DOM node that can be freed from memory and fetched again: each NodeReference
 * keeps a store id, a service id and a weak reference to the loaded node. getNode returns the
 * referenced node while the weak reference still holds it. Otherwise it asks the XMLDataManager
 * instance for serviceId to load the node by id, and keeps the result in a new weak reference.
 * Every Node method is passed straight on to the node getNode returns, so the reference can be
 * used wherever a DOM node is expected. Identity for equals and hashCode comes from the id and
 * service id, not from the loaded node.
 */
package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

public class NodeReference implements Node, Serializable
{
    private static final String CLASS_NAME = NodeReference.class.getName();
    
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(NodeReference.class);
    
    private static final String SDO_PREFIX = "sdo";
    private static final String SDO_REF = "sdo:ref";
    
    /**
     * Key used with the data manager to reload the node; hashCode dereferences it, so a reference
     * built with a null id cannot be hashed.
     */
    private String id;
    private long serviceId;    
    /**
     * Transient, so it is not written out on serialization; after reading back it is null and the
     * first getNode call reloads from the store. Being weak, it lets the garbage collector drop
     * the node while this proxy lives on.
     */
    private transient WeakReference nodeRef = null;
    
    @SuppressWarnings("unused")
    private NodeReference()
    {
        id = null;
        serviceId = 0;
        nodeRef = null;
    }
    
    /**
     * Shares the very same WeakReference object as proxy, so both copies see the node until it is
     * collected; after that each reloads on its own and gets a separate reference.
     */
    public NodeReference( NodeReference proxy )
    {
        id = proxy.id;
        serviceId = proxy.serviceId;
        nodeRef = proxy.nodeRef;
    }
    
    public NodeReference( long serviceId, String id, Node node )
    {
        this.id = id;
        this.serviceId = serviceId;
        if ( node == null )
        {
            nodeRef = null;
        }
        else if ( node instanceof NodeReference )
        {
            // Given another proxy, takes its weak reference to the underlying node instead of
            // wrapping the proxy, so references never chain through one another; if that proxy had
            // nothing loaded, this one loads from the store on first use.
            NodeReference alias = (NodeReference) node;
            
            nodeRef = alias.nodeRef;
        }
        else
        {
            nodeRef = (node == null ? null : new WeakReference( node ));    
        }
    }
    
    /**
     * Loads the node by id through the data manager for serviceId and replaces nodeRef with a weak
     * reference to it, or with null when nothing is found. A missing node and an SDOException are
     * both only traced at DEBUG_MIN and yield null, so callers get null rather than an exception.
     */
    private Node getFromStore() 
    {
        final String METHOD_NAME = "getFromStore";
        
        try
        {
            Node node = XMLDataManager.getInstance( serviceId ).getNode( id );
            
            nodeRef = (node == null ? null : new WeakReference( node ));
            
            if ( node == null )
            {
                traceLogger.text( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, "Could not restore node " + id + " with service id " + serviceId );
            }
            
            return node;
            
        }
        catch ( SDOException e )
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e );
            
            return null;
        }
        
    }
    
    /**
     * Returns the cached node when nodeRef is set and its referent has not been collected; a null
     * nodeRef or a cleared referent both fall through to getFromStore. For example, once the node
     * is collected, nodeRef.get() is null, the store is asked again and nodeRef is reset to the
     * reloaded node.
     */
    public Node getNode() 
    {
        final String METHOD_NAME = "getNode";
        
        if ( nodeRef == null )
        {
            return getFromStore();
        }
        else
        {
            Node node = (Node) nodeRef.get();
            
            if ( node == null )
            {
                return getFromStore();
            }
            else
            {
                return node;    
            }
        }
    }
    
    //
    // Node methods
    //
    public Node appendChild( Node newChild ) throws DOMException
    {
        // Each Node method resolves the node through getNode on every call, so changes go to the
        // live node and a collected node is reloaded before the call is handed on.
        return getNode().appendChild( newChild );
    }
    
    public Node cloneNode( boolean deep )
    {            
        return getNode().cloneNode( deep );
    }
    
    public int hashCode()
    {
        // Uses only id; equal references always share id, so this stays consistent with equals,
        // which also compares serviceId.
        return id.hashCode();        
    }
    
    public boolean equals( Object obj )
    {
        if ( obj == null )
        {
            return false;    
        }
        
        // Only another NodeReference can be equal; a plain DOM node is never equal to its proxy,
        // even the one it wraps, since the loaded node is not consulted here.
        if ( obj instanceof NodeReference )
        {
            NodeReference alias = (NodeReference) obj;
            
            return serviceId == alias.serviceId && id.equals( alias.id ); 
        }
        else
        {
            return false;    
        }
    }
    
    public NamedNodeMap getAttributes()
    {
        return getNode().getAttributes();
    }
    
    public NodeList getChildNodes()
    {
        return getNode().getChildNodes();
    }
    
    public Node getFirstChild()
    {
        return getNode().getFirstChild();
    }

    public Node getLastChild()
    {
        return getNode().getLastChild();
    }

    public String getLocalName()
    {
        return getNode().getLocalName();
    }

    public String getNamespaceURI()
    {
        return getNode().getNamespaceURI();
    }

    public Node getNextSibling()
    {
        return getNode().getNextSibling();
    }

    public String getNodeName()
    {
        return getNode().getNodeName();
    }

    public short getNodeType()
    {
        return getNode().getNodeType();
    }

    public String getNodeValue() throws DOMException
    {
        return getNode().getNodeValue();
    }

    public Document getOwnerDocument()
    {
        return getNode().getOwnerDocument();
    }

    public Node getParentNode()
    {
        return getNode().getParentNode();
    }

    public String getPrefix()
    {
        return getNode().getPrefix();
    }

    public Node getPreviousSibling()
    {
        return getNode().getPreviousSibling();
    }

    public boolean hasAttributes()
    {
        return getNode().hasAttributes();
    }

    public boolean hasChildNodes()
    {
        return getNode().hasChildNodes();
    }

    public Node insertBefore( Node newChild, Node refChild )
            throws DOMException
    {
        return getNode().insertBefore( newChild, refChild );
    }

    public boolean isSupported( String feature, String version )
    {
        return getNode().isSupported( feature, version );
    }

    public void normalize()
    {
        getNode().normalize();
    }

    public Node removeChild( Node oldChild ) throws DOMException
    {
        return getNode().removeChild( oldChild );
    }

    public Node replaceChild( Node newChild, Node oldChild )
            throws DOMException
    {
        return getNode().replaceChild( newChild, oldChild );
    }

    public void setNodeValue( String nodeValue ) throws DOMException
    {
        getNode().setNodeValue( nodeValue );
    }

    public void setPrefix( String prefix ) throws DOMException
    {
        getNode().setPrefix( prefix );
    }

    // DOM level 3 members, handed on to the referenced node like the others.

    public short compareDocumentPosition( Node other ) throws DOMException
    {
        return getNode().compareDocumentPosition( other );
    }

    public String getBaseURI()
    {
        return getNode().getBaseURI();
    }

    public Object getFeature( String feature, String version )
    {
        return getNode().getFeature( feature, version );
    }

    public String getTextContent() throws DOMException
    {
        return getNode().getTextContent();
    }

    public void setTextContent( String textContent ) throws DOMException
    {
        getNode().setTextContent( textContent );
    }

    public Object getUserData( String key )
    {
        return getNode().getUserData( key );
    }

    public Object setUserData( String key, Object data, UserDataHandler handler )
    {
        return getNode().setUserData( key, data, handler );
    }

    public boolean isDefaultNamespace( String namespaceURI )
    {
        return getNode().isDefaultNamespace( namespaceURI );
    }

    public boolean isEqualNode( Node arg )
    {
        // Unlike equals, this and isSameNode compare the loaded node with arg exactly as passed,
        // not by id and service id.
        return getNode().isEqualNode( arg );
    }

    public boolean isSameNode( Node other )
    {
        return getNode().isSameNode( other );
    }

    public String lookupNamespaceURI( String prefix )
    {
        return getNode().lookupNamespaceURI( prefix );
    }

    public String lookupPrefix( String namespaceURI )
    {
        return getNode().lookupPrefix( namespaceURI );
    }

    public String toString()
    {
        // Gives the loaded node's text rather than the id and serviceId of this reference.
        return getNode().toString();
    }
 
    public long getServiceId()
    {
        return serviceId;
    }
    
    public String getId()
    {
        return id;
    }    
}
