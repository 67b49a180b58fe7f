/*
 * Manages one service's XML data, held in a repository EJB, and the parsed documents read back
 * from it. getInstance hands out one manager per service id from a shared cache of soft
 * references. load sends a jar stream to the repository and returns an empty document with a
 * datagraph root; getNode later fetches, inflates and parses the repository document that holds a
 * given DataObject id, caching both the document and every id it contains. A static weak map ties
 * each parsed or created document back to its manager, so detachNode can wrap a found element in a
 * NodeReference carrying the service id. unload removes the service's data from the repository and
 * evicts its manager.
 */
package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.ConfigurationException;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.store.StoreUtils;
import com.ibm.itim.sdo.store.xml.ejb.RawXMLBuffer;
import com.ibm.itim.sdo.store.xml.ejb.XMLDataRepositoryLocal;
import com.ibm.itim.sdo.store.xml.ejb.XMLDataRepositoryLocalHome;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.LRUHashMap;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.StaticMethods;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.jar.JarInputStream;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLDataManager
{
    private static final String SDO_ROOT = "datagraph";
    /**
     * The Class object is looked up lazily because dataManagerClass is still null when these
     * static fields initialize.
     */
    private static final String CLASS_NAME = ((XMLDataManager.dataManagerClass == null) ? (XMLDataManager.dataManagerClass = classForName("com.ibm.itim.sdo.store.xml.XMLDataManager")) : XMLDataManager.dataManagerClass).getName();
    private static final String UTF8 = "utf-8";

    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( (XMLDataManager.dataManagerClass == null) ? (XMLDataManager.dataManagerClass = classForName("com.ibm.itim.sdo.store.xml.XMLDataManager")) : XMLDataManager.dataManagerClass );
    private static DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
    /**
     * Maps a document to its owning manager; weak keys let an entry go once its document is no
     * longer strongly reachable.
     */
    private static Map instances = Collections.synchronizedMap(new WeakHashMap());
    /**
     * Service id to a SoftReference of its manager, so an idle manager and its document caches can
     * be collected; getInstance then rebuilds it.
     */
    private static Map mgrCache = new LRUHashMap (15, 0.75f);

    //counters to profile the document cache of this service
    private long totalAttempts =0;
    /**
     * Lookups since the last reset; set back to zero, with cacheHits, once it passes 1000.
     */
    private long cacheAttempts =0;
    private long cacheHits=0;
    /**
     * Last hit percentage written to the trace log; a new figure is logged only when it moves by
     * more than 2 points.
     */
    private long nominalHitPercentage=0;

    /**
     * Document key from the repository to a SoftReference of the parsed document, so parsed
     * documents can be reclaimed under memory pressure.
     */
    private Map domCache=new LRUHashMap(64,0.75f);
    /**
     * DataObject id to the key of the document that holds it, created with 64*28 = 1792 where the
     * document cache uses 64.
     */
    private Map keyCache=new LRUHashMap(64*28,0.75f);

    /**
     * Created on first use and then reused for every parse and new document of this manager.
     */
    private DocumentBuilder builder = null;
    private long serviceId;
    /**
     * Session bean created on first use by getRepository and kept for the manager's life.
     */
    private XMLDataRepositoryLocal repository = null;
    static Class dataManagerClass;

    /**
     * Private, so managers are made only through getInstance; 0 is rejected as a service id.
     */
    private XMLDataManager(long serviceId)
    {
        if (serviceId==0)
            throw new java.lang.IllegalArgumentException();
        this.serviceId=serviceId;
    }

    public long getServiceId()
    {
        return serviceId;
    }

    private XMLDataRepositoryLocal getRepository()
        throws NamingException, CreateException
    {
        // The JNDI lookup and create run once per manager; a failure leaves the field null, so the
        // next call tries again.
        if(repository==null)
        {
            XMLDataRepositoryLocalHome home=(XMLDataRepositoryLocalHome)
                EJBFactory.getLocalHome("java:comp/env/ejb/XMLDataRepositoryLocalHome");
            repository=home.create();
        }
        return repository;
    }

    /**
     * Asks the repository to drop this service's data; naming and create failures are logged and
     * rethrown as SDOException.
     */
    public void unload() 
        throws SDOException
    {
        final String METHOD_NAME = "unload";

        try
        {
            getRepository().unload(this.serviceId);
        }
        catch(NamingException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters params=new StandardExceptionParameters(e);
            throw new SDOException(params.getMessageId(),params.getTokens(),e);
        }
        catch(CreateException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters params=new StandardExceptionParameters(e);
            throw new SDOException(params.getMessageId(),params.getTokens(),e);
        }
        finally
        {
            // The manager is evicted whether or not the repository call succeeds, so the next
            // getInstance builds a fresh one with empty caches.
            Long key = new Long (this.serviceId);
            mgrCache.remove (key);
        }
    }

    /**
     * Stores the jar in the repository under this service id and returns a new document holding
     * only an empty datagraph element; the data itself is read later, per id, through getNode. A
     * null stream, or one that is not a JarInputStream, raises IllegalArgumentException, which is
     * not wrapped.
     */
    public Document load(InputStream istrm)
        throws SDOException
    {
        final String METHOD_NAME = "load";
        try
        {
            if (istrm == null)
                throw new java.lang.IllegalArgumentException(); 
            if (!(istrm instanceof JarInputStream)) 
                throw new java.lang.IllegalArgumentException(); 

            try
            {
                loadJar ((JarInputStream)istrm);
    
                Document dom = getDocument();
                dom.appendChild(dom.createElement(SDO_ROOT));
                // Registering the document lets detachNode find this manager for nodes under it.
                instances.put(dom,this);
                return dom;
            }
            catch(NamingException e)
            {
                traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
                StandardExceptionParameters params=new StandardExceptionParameters(e);
                throw new SDOException(params.getMessageId(),params.getTokens(),e);
            }
            catch(CreateException e)
            {
                traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
                StandardExceptionParameters params=new StandardExceptionParameters(e);
                throw new SDOException(params.getMessageId(),params.getTokens(),e);
            }
        }
        catch(DOMException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters params=new StandardExceptionParameters(e);
            throw new SDOException(params.getMessageId(),params.getTokens(),e);
        }
    }

    private void loadJar(JarInputStream jis)
        throws SDOException, NamingException, CreateException    
    {
        getRepository().load(this.serviceId,jis);
    }

    /**
     * Returns the parsed document that holds the given id. It comes from cache only when keyCache
     * knows the id, domCache still has that key and the soft reference has not been cleared.
     * Otherwise the repository returns the compressed XML and its document key, and the XML is
     * inflated, parsed and cached. Synchronized because the counters, the caches and the shared
     * builder are used together.
     */
    private synchronized Document getOwnerDocument(String id) throws  SDOException
    {
        final String METHOD_NAME = "getOwnerDocument";

        cacheAttempts++;
        try
        {
            Long domKey = (Long) keyCache.get(id);

            if(domKey!=null)
            {
                SoftReference domRef=(SoftReference)domCache.get(domKey);
                if(domRef!=null)
                {
                    Document dom = (Document)domRef.get();
                    if(dom!=null)
                    {
                        //Rebuilding the key cache not required.
                        //Just profile and return the dom.
                        cacheHits++;
                        return dom;
                    }
                }
            }

            long millis = System.currentTimeMillis(); 
            // Memory figures are kept in megabytes.
            long startingUsedMemory = StaticMethods.getUsedMemory()/1024/1024;

            RawXMLBuffer buffer = getRepository().getXML(this.serviceId,id);
            // The repository supplies the key of the document containing the id, so all ids of one
            // document share a single cached copy.
            domKey = buffer.getDomKey();
            String xml = "";

            // Decompress the data from the local store
            xml = (String) StoreUtils.inflate(new String(buffer.getBytes()));
            // The inflated string is turned back into bytes with the platform charset and then
            // decoded as UTF-8.
            if(xml != null)
                xml = new String(xml.getBytes(),UTF8);
            StringReader reader = new StringReader(xml);
            if (builder == null)
                builder = builderFactory.newDocumentBuilder();
            InputSource is  = new InputSource(reader);
            Document dom = builder.parse (is);
            instances.put(dom,this);
            // If this soft reference is later cleared, the keyCache entries stay and the next
            // lookup parses the document again from the repository.
            domCache.put(domKey,new SoftReference(dom));

            //cache the ids of all the data objects in this dom
            cacheAllNodeIds (dom, domKey); 
            // The hit percentage below cannot divide by zero because cacheAttempts was incremented
            // on entry.
            if(traceLogger.isLoggable(Level.DEBUG_MAX))
            {
                long delta = System.currentTimeMillis()-millis;
                long endingUsedMemory = StaticMethods.getUsedMemory()/1024/1024;
                long hitPercentage=(cacheHits*100/cacheAttempts);
                traceLogger.text ( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "Inflated and parsed " + xml.length()/1024 +" kchar for dom, " + domKey + " in " +  
                                   delta+" ms."+ " Cache hit percentage="+hitPercentage+"%." + 
                                   " Total document attempts="+ (totalAttempts+cacheAttempts)+"." + 
                                   " Total memory used=" +  endingUsedMemory + " mb."+ 
                                   " Delta memory = " + (endingUsedMemory - startingUsedMemory) + " mb." );
             }

             return dom;
        }
        catch(IOException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters params=new StandardExceptionParameters(e);
            throw new SDOException(params.getMessageId(),params.getTokens(),e);
        }
        catch(NamingException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters params=new StandardExceptionParameters(e);
            throw new SDOException(params.getMessageId(),params.getTokens(),e);
        }
        catch(ClassNotFoundException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters params=new StandardExceptionParameters(e);
            throw new SDOException(params.getMessageId(),params.getTokens(),e);
        }
        catch(ParserConfigurationException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters params=new StandardExceptionParameters(e);
            throw new SDOException(params.getMessageId(),params.getTokens(),e);
        }
        catch(SAXException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters params=new StandardExceptionParameters(e);
            throw new SDOException(params.getMessageId(),params.getTokens(),e);
        }
        catch(CreateException e)
        {
            traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters params=new StandardExceptionParameters(e);
            throw new SDOException(params.getMessageId(),params.getTokens(),e);
        }
        finally
        {

            // Runs on every exit, whether hit, miss or failure. After the 1001st attempt the
            // counters reset; the window's rate is computed and added to totalAttempts only when
            // DEBUG_MAX tracing is on. For example, 700 hits in 1001 attempts gives 70000/1001 =
            // 69 by integer division; from a nominal 0 that change exceeds 2, so 69 is logged and
            // kept.
            if (cacheAttempts > 1000) 
            {
                if(traceLogger.isLoggable(Level.DEBUG_MAX))
                {
                    long hitPercentage=(cacheHits*100/cacheAttempts);
                    totalAttempts += cacheAttempts;

                    if (Math.abs (nominalHitPercentage - hitPercentage) > 2)  
                    {
                        nominalHitPercentage = hitPercentage;
                        traceLogger.text ( Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "Nominal hit percentage="+nominalHitPercentage+"%" + 
                                           " for service "+ serviceId+"." +
                                           " Total attempts = "+ totalAttempts +
                                           ". Total memory used="+  StaticMethods.getUsedMemory()/1024/1024 + " mb." );
                    }
                }

                cacheAttempts = 0;
                cacheHits = 0;
            }
        }
    }

    //cache all the data object ids in this dom
    private void cacheAllNodeIds (Document dom, Long domKey){

        final String METHOD_NAME = "getDataObjectById";
        Node root=dom.getDocumentElement();
        NodeList children=root.getChildNodes();
        for(int i=0;i<children.getLength();i++)
            {
                Node child=children.item(i);
                if(!child.getNodeName().equals("itim"))
                    continue;
                children=child.getChildNodes();
                for(int j=0;j<children.getLength();j++)
                {
                    child=children.item(j);
                    NamedNodeMap childAttrs=child.getAttributes();
                    Node attr=(childAttrs==null) ? null : childAttrs.getNamedItem("id");
                    // Children without an id, such as whitespace text, are skipped.
                    if(attr==null)
                        continue;
                    String id = attr.getNodeValue();                   
                    if(keyCache.get(id)==null)
                    keyCache.put(id,domKey);
                }
            }
        }

   /**
    * Finds the element with the id inside its owning document, loading and caching that document
    * if needed; returns null if the document has no match.
    */
   public Node getNode(String id)  throws  SDOException

    {
        return 
            getDataObject(getOwnerDocument(id),id);
    }


    /**
     * Uses the shared builder, creating it on first use; a parser setup failure becomes a
     * ConfigurationException.
     */
    private Document getDocument() 
        throws SDOException
    {
        try
        {
            if(builder==null)
                builder = builderFactory.newDocumentBuilder();
            return builder.newDocument();
        }
        catch(ParserConfigurationException e)
        {
            throw new ConfigurationException("Couldn't create XML Parser",e);
        }
    }

    /**
     * Null for a document this class did not create or parse, or whose entry has left the weak
     * map.
     */
    private static XMLDataManager getOwnerManager(Document dom)
    {
        return (XMLDataManager) instances.get(dom);
    }

   /**
    * Scans the children of the itim element under the root for an id attribute equal to the id,
    * ignoring case. It returns the live node rather than a copy, or null if none matches.
    */
   private static Node getDataObject (Document dom, String  id)   {

        final String METHOD_NAME = "getDataObjectById";
        Node root=dom.getDocumentElement();
        NodeList children=root.getChildNodes();
        for(int i=0;i<children.getLength();i++)
            {
                Node child=children.item(i);
                if(!child.getNodeName().equals("itim"))
                    continue;
                children=child.getChildNodes();
                for(int j=0;j<children.getLength();j++)
                {
                    child=children.item(j);
                    NamedNodeMap childAttrs=child.getAttributes();
                    Node attr=(childAttrs==null) ? null : childAttrs.getNamedItem("id");
                    if(attr!=null && attr.getNodeValue().equalsIgnoreCase(id))
                        return child;
                }
            }
        return null;
 
}
    /**
     * Looks the id up in the node's own document and wraps the result with the service id of the
     * manager behind it. For a NodeReference the manager comes from its service id, which may
     * build a new manager; for other nodes it is the manager registered for the document. With no
     * manager, the bare node or null is returned; otherwise a NodeReference is returned even when
     * no element matched.
     */
    public static Node detachNode(Node node, String id)
        throws SDOException
    {
        final String METHOD_NAME = "lookupDataObject";

        Document dom = node.getOwnerDocument();
        XMLDataManager mgr;

        if(node instanceof NodeReference)
        {   
            NodeReference alias = (NodeReference) node;
            mgr = getInstance(alias.getServiceId());
        }
        else
        {
            mgr = getOwnerManager(dom);
        }

        Node refNode = getDataObject(dom,id);

        return (mgr==null) ? refNode : new NodeReference(mgr.getServiceId(),id,refNode);
    }

    /**
     * The first check avoids locking on a hit; the second, under the lock, stops two threads from
     * both creating a manager for the same id. A manager whose soft reference was cleared is
     * replaced by a fresh one with empty caches.
     */
    public static XMLDataManager getInstance(long serviceId)
    {
        Long key = new Long(serviceId);
        XMLDataManager mgr = null;

        SoftReference mgrRef = (SoftReference) mgrCache.get(key);
        if (mgrRef != null)
            mgr = (XMLDataManager)mgrRef.get();
        if (mgr == null)
        {
            synchronized(mgrCache)
            {
                mgrRef = (SoftReference) mgrCache.get(key);
                if (mgrRef != null)
                    mgr = (XMLDataManager)mgrRef.get();
                if (mgr == null)
                {
                    mgr = new XMLDataManager (serviceId);
                    mgrCache.put (key, new SoftReference(mgr));
                }
            }
        }
        return mgr;
    }

    // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
