/*
 * Registers the account, organization, person, role and service script extensions on a FESI global
 * object. It also provides shared helpers for those scripts: wrapping a directory entity as a
 * script object, reading an optional search scope argument, and building the compound DN used as a
 * script's logical context. Each method passes a join point to ModelExtensionEntryExit before its
 * body runs. After a normal return, it reports exit only when a guard allows it, using static join
 * point descriptions built once in the static initializer. A thrown exception skips the exit
 * report.
 */
package com.ibm.itim.fesiextensions;

import FESI.jslib.JSException;
import FESI.jslib.JSExtension;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSObject;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class ModelExtension implements JSExtension, ModelRuntimeContext {
    /**
     * Trace logger for this class; the static initializer fills it through
     * ModelExtensionEntryExit, and the trace advice reads it.
     */
    public static PDLogger ajc$interField$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$__TRC;
    /**
     * Static description of one traced method, reused on every call, so only the per-call join
     * point is built at run time.
     */
    private static final JoinPoint.StaticPart initializeExtensionPart;
    private static final JoinPoint.StaticPart createDirectoryObjectPart;
    private static final JoinPoint.StaticPart getScopeFromArgsPart;
    private static final JoinPoint.StaticPart createImplicitContextPart;
    private static final JoinPoint.StaticPart createContextPart;

    // Join point descriptions for the entry/exit trace advice.
    static {
        // The descriptions are built before the logger is initialized. Any failure, including from
        // Class.forName, is rethrown unchanged, so initialization of this class fails.
        try {
            Factory factory = new Factory("ModelExtension.java",
                    Class.forName("com.ibm.itim.fesiextensions.ModelExtension"));
            initializeExtensionPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-initializeExtension-com.ibm.itim.fesiextensions.ModelExtension-FESI.jslib.JSGlobalObject:-go:-FESI.jslib.JSException:-void-"),
                    61);
            createDirectoryObjectPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("8-createDirectoryObject-com.ibm.itim.fesiextensions.ModelExtension-FESI.jslib.JSGlobalObject:java.lang.String:com.ibm.itim.dataservices.model.DirectoryObjectEntity:-go:name:entity:-FESI.jslib.JSException:-FESI.jslib.JSObject-"),
                    85);
            getScopeFromArgsPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("8-getScopeFromArgs-com.ibm.itim.fesiextensions.ModelExtension-[Ljava.lang.Object;:int:-args:scopeIndex:-FESI.jslib.JSException:-int-"),
                    99);
            createImplicitContextPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("8-createImplicitContext-com.ibm.itim.fesiextensions.ModelExtension-FESI.jslib.JSObject:-thisObject:-FESI.jslib.JSException:-com.ibm.itim.dataservices.model.CompoundDN-"),
                    136);
            createContextPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("a-createContext-com.ibm.itim.fesiextensions.ModelExtension-com.ibm.itim.dataservices.model.DirectoryObjectEntity:-entity:-FESI.jslib.JSException:-com.ibm.itim.dataservices.model.CompoundDN-"),
                    164);
            ModelExtensionEntryExit.ajc$interFieldInit$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$com_ibm_itim_fesiextensions_ModelExtension$__TRC();
        } catch (Throwable thrown) {
            throw ModelExtension.<RuntimeException>sneakyThrow(thrown);
        }
    }
       
    public void initializeExtension(JSGlobalObject go) throws JSException {        
        // The extension itself is passed as both this and target, and the global object is the
        // single argument.
        JoinPoint joinPoint = Factory.makeJP(initializeExtensionPart, this, this, go);
        ModelExtensionEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$1$cd102c33(joinPoint);
		// Each sub-extension installs its own members on the same global object, in this order; an
		// exception from any one of them stops the rest and skips the exit trace.
		new AccountModelExtension().initializeExtension(go);
		new OrganizationModelExtension().initializeExtension(go);
		new PersonModelExtension().initializeExtension(go);
		new RoleModelExtension().initializeExtension(go);
		new ServiceModelExtension().initializeExtension(go);
        // This is a void method, so the exit advice takes only the static description.
        if (ModelExtensionEntryExit.ajc$if_3179()) {
            ModelExtensionEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$11$96b80ff(initializeExtensionPart);
        }
	}
    
    static JSObject createDirectoryObject(JSGlobalObject go, String name,
            DirectoryObjectEntity entity) throws JSException {
        // The method is static, so there is no this or target, and its three arguments go into the
        // join point as one array.
        JoinPoint joinPoint = Factory.makeJP(createDirectoryObjectPart, null, null,
                new Object[] { go, name, entity });
        ModelExtensionEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$1$cd102c33(joinPoint);
        // The global object is passed in both of the first two positions.
        JSObject result = JSDirectoryObjectFactory.createDirectoryObject(
            go, go, name, entity);
        if (ModelExtensionEntryExit.ajc$if_3170()) {
            ModelExtensionEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$2$c29bdfb4(result,
                    createDirectoryObjectPart);
        }
        return result;
    }
    
    /**
     * Returns the scope the script asked for at args[scopeIndex], or ONELEVEL_SCOPE when args is
     * too short to hold it. For example, with two args and scopeIndex 2, the default is returned.
     */
    static int getScopeFromArgs(Object[] args, int scopeIndex) throws JSException {
        // The int index is boxed so that it can join the join point's argument list.
        JoinPoint joinPoint = Factory.makeJP(getScopeFromArgsPart, null, null, args,
                Conversions.intObject(scopeIndex));
        ModelExtensionEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$1$cd102c33(joinPoint);
 
        int scope = SearchParameters.ONELEVEL_SCOPE;
        if (args.length > scopeIndex) {
            // we have a scope arg to get
            if (!(args[scopeIndex] instanceof Number)) {
                String errorType = "com.ibm.itim.script.SCOPE_NOT_INT";
                throw new CustomJSException(errorType, new Object[0]);
            }
            // Any Number is accepted and truncated, so 2.9 becomes 2 before the range check.
            scope = ((Number) args[scopeIndex]).intValue();
            // Only the two supported scopes pass; the error carries both allowed values for its
            // message.
            if (scope != SearchParameters.ONELEVEL_SCOPE &&
                scope != SearchParameters.SUBTREE_SCOPE) {
                String errorType = "com.ibm.itim.script.INVALID_SCOPE_VALUE";
                Object[] errorValues = new Object[] { new Integer (SearchParameters.ONELEVEL_SCOPE),
                                                      new Integer(SearchParameters.SUBTREE_SCOPE)
                };
                throw  new CustomJSException(errorType, errorValues);
            }
        }
        if (ModelExtensionEntryExit.ajc$if_3176()) {
            ModelExtensionEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$8$17eb3104(scope,
                    getScopeFromArgsPart);
        }
        return scope;
    }
    
    /**
     * Reads the logicalContext member of the script's global object. When that member is absent,
     * the context is only the tenant root DN taken from the rootDN member.
     */
    static CompoundDN createImplicitContext(JSObject thisObject) throws JSException {
        JoinPoint joinPoint = Factory.makeJP(createImplicitContextPart, null, null, thisObject);
        ModelExtensionEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$1$cd102c33(joinPoint);
               
        DirectoryObjectEntity contextEntity = null;

        JSGlobalObject go = thisObject.getGlobalObject();
        // The cast expects the member to hold a directory entity or null; any other object throws
        // ClassCastException.
        contextEntity = (DirectoryObjectEntity) go.getMember("logicalContext");

        CompoundDN logicalContext = null;
        if (contextEntity != null) {
            logicalContext = createContext(contextEntity);
        } else {
            // assume root context
            DistinguishedName tenantDN = (DistinguishedName) go
                    .getMember("rootDN");
            // The root context is a compound DN with the tenant DN as its only element.
            logicalContext = new CompoundDN(tenantDN);
        }
        if (ModelExtensionEntryExit.ajc$if_3170()) {
            ModelExtensionEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$2$c29bdfb4(logicalContext,
                    createImplicitContextPart);
        }
        return logicalContext;
    }

    /**
     * Builds the chain of DNs from the tenant down to the entity. A directory system entity
     * contributes only its own DN, an organization gives the tenant DN and then its own, and an
     * organizational container gives the tenant, organization and then its own DN. Any other
     * entity type raises INVALID_CONTEXT, and then no exit is traced.
     */
    private static CompoundDN createContext(DirectoryObjectEntity entity)
            throws JSException {
        JoinPoint joinPoint = Factory.makeJP(createContextPart, null, null, entity);
        ModelExtensionEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$1$cd102c33(joinPoint);

        CompoundDN logicalContext = new CompoundDN();
        // The naming authority derives tenant and organization DNs from an entity's DN according
        // to the current directory layout.
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout()
                .getNamingAuthority();
        if (entity instanceof DirectorySystemEntity) {
            logicalContext.append(entity.getDistinguishedName());
        } else if (entity instanceof OrganizationEntity) {
            DistinguishedName entityDN = entity.getDistinguishedName();
            logicalContext.append(namer.getTenantDN(entityDN));
            logicalContext.append(entityDN);
        } else if (entity instanceof OrganizationalContainerEntity) {
            DistinguishedName entityDN = entity.getDistinguishedName();
            logicalContext.append(namer.getTenantDN(entityDN));
            logicalContext.append(namer.getOrganizationDN(entityDN));
            logicalContext.append(entityDN);
        } else {
            throw new CustomJSException(
                    "com.ibm.itim.script.INVALID_CONTEXT", new Object[0]);
        }
        if (ModelExtensionEntryExit.ajc$if_3170()) {
            ModelExtensionEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_fesiextensions_ModelExtensionEntryExit$2$c29bdfb4(logicalContext,
                    createContextPart);
        }
        return logicalContext;
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown unchanged even when it
        // is checked; the RuntimeException return type lets callers write throw at the call site.
        throw (T) thrown;
    }
}
