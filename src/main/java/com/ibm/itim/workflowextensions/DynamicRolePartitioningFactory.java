/*
 * Builds the partition objects used for dynamic role processing, with entry and exit tracing
 * around each factory method. createProvider wraps the search results in a
 * SearchResultsMarkableDataProvider. createHandler builds a DynamicRoleDataHandler from the
 * execution context's process and activity IDs, the role and the two flags, and wraps it in a
 * WorkflowPartitionWrapper keyed by the same IDs. Each method packs its arguments into a
 * JoinPoint, runs the entry advice first, and runs the exit advice only when the aspect's guard is
 * true. Static initialization builds the join-point descriptions and installs the trace logger.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.partition.SearchResultsMarkableDataProvider;
import com.ibm.itim.partition.IPartitionDataHandler;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.itim.workflow.engine.ExecutionContext;
import com.ibm.itim.workflow.partition.WorkflowPartitionWrapper;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class DynamicRolePartitioningFactory {
    /**
     * Static trace logger slot shared by all instances; it is public so code outside this class
     * can set and read it.
     */
    public static PDLogger ajc$interField$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$__TRC;
    /**
     * Static descriptions of the two methods, built once. The exit advice receives only these,
     * while the entry advice gets a full JoinPoint that also carries the target and the arguments.
     */
    private static final JoinPoint.StaticPart ajc$createProviderJoinPoint;
    private static final JoinPoint.StaticPart ajc$createHandlerJoinPoint;

    public IPartitionDataProvider createProvider(SearchResults searchRes) {
        // this is passed as both the executing object and the target, and the single argument is
        // the search results.
        JoinPoint point = Factory.makeJP(DynamicRolePartitioningFactory.ajc$createProviderJoinPoint, this, this, searchRes);
        DynamicRolePartitioningFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$1$cd102c33(point);
        SearchResultsMarkableDataProvider provider;
        // searchRes is not checked for null here; it reaches the provider constructor as given.
        SearchResultsMarkableDataProvider result = provider = new SearchResultsMarkableDataProvider(searchRes);
        // Exit tracing runs only when the guard is true, and the value recorded is the provider
        // about to be returned.
        if (DynamicRolePartitioningFactoryEntryExit.ajc$if_1970()) {
            DynamicRolePartitioningFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$2$c29bdfb4(provider, DynamicRolePartitioningFactory.ajc$createProviderJoinPoint);
        }
        return result;
    }

    public IPartitionDataHandler createHandler(ExecutionContext ctx, DynamicRole roleInfo, boolean  addRoleToUsers, boolean  evaluatePolicy) {
        JoinPoint.StaticPart joinPointPart = DynamicRolePartitioningFactory.ajc$createHandlerJoinPoint;
        // Both boolean flags are boxed with Conversions.booleanObject so all four arguments fit
        // the Object array in declaration order; for example, addRoleToUsers=true puts a Boolean
        // true in args[2].
        Object[] args = new Object[4];
        args[0] = ctx;
        args[1] = roleInfo;
        args[2] = Conversions.booleanObject(addRoleToUsers);
        args[3] = Conversions.booleanObject(evaluatePolicy);
        JoinPoint point = Factory.makeJP(joinPointPart, this, this, args);
        DynamicRolePartitioningFactoryEntryExit.aspectOf().ajc$before$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$1$cd102c33(point);
        // ctx is dereferenced here, so a null context throws NullPointerException after the entry
        // advice has already run.
        DynamicRoleDataHandler handler = new DynamicRoleDataHandler(ctx.getProcessId(), ctx.getActivityId(), roleInfo, addRoleToUsers, evaluatePolicy);
        WorkflowPartitionWrapper wrapper;
        // The wrapper, not the handler, is returned and traced, and it repeats the process and
        // activity IDs given to the handler.
        WorkflowPartitionWrapper result = wrapper = new WorkflowPartitionWrapper(ctx.getProcessId(), ctx.getActivityId(), handler);
        if (DynamicRolePartitioningFactoryEntryExit.ajc$if_1970()) {
            DynamicRolePartitioningFactoryEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$2$c29bdfb4(wrapper, DynamicRolePartitioningFactory.ajc$createHandlerJoinPoint);
        }
        return result;
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op at run time. The RuntimeException return type lets
        // callers write throw sneakyThrow(t), so the compiler sees that path end.
        throw (T) thrown;
    }

    static {
        try {
            // The factory is given this class, looked up by its own name.
            Factory ajc$factory = new Factory("DynamicRolePartitioningFactory.java", Class.forName("com.ibm.itim.workflowextensions.DynamicRolePartitioningFactory"));
            // The signature string spells out this class, the method name and its parameter types
            // and names, and must match the real method for traced names to be right.
            ajc$createProviderJoinPoint = ajc$factory.makeSJP("method-execution", ajc$factory.makeMethodSig("1-createProvider-com.ibm.itim.workflowextensions.DynamicRolePartitioningFactory-com.ibm.itim.dataservices.model.SearchResults:-searchRes:--com.ibm.itim.partition.IPartitionDataProvider-"), 70);
            ajc$createHandlerJoinPoint = ajc$factory.makeSJP("method-execution", ajc$factory.makeMethodSig("1-createHandler-com.ibm.itim.workflowextensions.DynamicRolePartitioningFactory-com.ibm.itim.workflow.engine.ExecutionContext:com.ibm.itim.dataservices.model.domain.DynamicRole:boolean:boolean:-ctx:roleInfo:addRoleToUsers:evaluatePolicy:--com.ibm.itim.partition.IPartitionDataHandler-"), 85);
            // Runs only after both static parts are set; a failure here or earlier aborts class
            // initialization.
            DynamicRolePartitioningFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC();
        } catch (Throwable throwable) {
            // Unlike the aspect's initializer, this does not swallow failures. A throwable other
            // than an Error that leaves a static initializer is wrapped by the JVM in
            // ExceptionInInitializerError, and the class then cannot be used.
            throw sneakyThrow(throwable);
        }
    }
}
