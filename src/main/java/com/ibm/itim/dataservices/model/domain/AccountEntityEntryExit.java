package com.ibm.itim.dataservices.model.domain;

import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/*
* This aspect wraps each method of AccountEntity
* enabling logging both prior to the method invocation
* and immediately after it returns.
*/
public class AccountEntityEntryExit
{
    //Aspect variable representing whether or not debug max is loggable (for performance considerations)
    private static boolean isLoggable;

    /**
     * Set only when the static initializer fails; aspectOf passes it on in the exception it
     * throws.
     */
    private static Throwable initFailureCause;
    public static AccountEntityEntryExit ajc$perSingletonInstance;
    static Class accountEntityClass;

    /**
     * isLoggable starts false, so the cached-flag methods answer false until the before advice
     * first runs.
     */
    static
    {
        try
        {
            isLoggable = false;
            postClinit();
        } catch ( Throwable e )
        {
            // The failure is kept rather than rethrown, so the class still loads and hasAspect
            // then reports false.
            initFailureCause = e;
        }
    }

    /**
     * Gives AccountEntity its trace logger, loading the AccountEntity class by name when the
     * cached class reference is still null.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC()
    {
        Class c = accountEntityClass;
        //may not have been done by initializer
        if ( c == null )
        {
            try
            {
                c = Class.forName( "com.ibm.itim.dataservices.model.domain.AccountEntity" );
            } catch ( ClassNotFoundException e )
            {
                // A missing class is turned into an Error, so callers need not catch a checked
                // exception.
                throw new NoClassDefFoundError( e.getMessage() );
            }

            accountEntityClass = c;
        }

        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC(
                com.ibm.itim.logging.JLogUtil.getTraceLogger( c ) );
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC()
    {
        // The logger itself lives as a field on AccountEntity; the get and set dispatch methods
        // only read and write that field.
        return AccountEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC( PDLogger trc )
    {
        AccountEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$__TRC
                = trc;
    }

    /** 
     * Performs entry logging for all public/ protected methods of AccountEntity
     * 
     * @param thisJoinPoint represents the current join point
     */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$1$cd102c33( JoinPoint thisJoinPoint )
    {
        // add variable as a cache to determine whether the AccountEntity context is enabled 
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC().isLoggable( Level.DEBUG_MAX );

        // The signature and argument array are read only when DEBUG_MAX is on, so nothing extra is
        // done per call when tracing is off.
        if ( isLoggable )
        {
            //extract information from the joinpoint to enable logging  
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC().entry(
                    Level.DEBUG_MAX ,
                    signature.getDeclaringType().getName() ,
                    signature.getName() ,
                    //the advice will log the actual arguments of the method call
                    thisJoinPoint.getArgs() );
        }
    }

    /**
     * performs exit logging for an AccountEntity method that returns a non-primitive type
     * 
     * @param o the returned value
     * @param thisJoinPointStaticPart represents the static part of the join point
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$2$c29bdfb4( Object o , JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        //extract information from the joinpoint to enable logging
        Signature signature = thisJoinPointStaticPart.getSignature();
        // Logged without first checking isLoggable; which calls reach this method is decided
        // outside this class.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC().exit(
                Level.DEBUG_MAX ,
                signature.getDeclaringType().getName() ,
                signature.getName() ,
                o );
    }

    /**
     * performs exit logging for AccountEntity methods that return a primitive boolean
     * 
     * @param bool
     * @param thisJoinPointStaticPart
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$3$8e3a0ceb( boolean bool , JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        //extract information from the joinpoint to enable logging
        Signature signature = thisJoinPointStaticPart.getSignature();
        // Each primitive return type has its own exit method so the logger's exit overload for
        // that type is called with the value.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC().exit(
                Level.DEBUG_MAX ,
                signature.getDeclaringType().getName() ,
                signature.getName() ,
                bool );
    }

    /**
     * performs exit logging for AccountEntity methods that return a primitive char
     * 
     * @param primitiveChar
     * @param thisJoinPointStaticPart
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$4$d4b5197d( char primitiveChar , JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        //extract information from the joinpoint to enable logging
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC().exit(
                Level.DEBUG_MAX ,
                signature.getDeclaringType().getName() ,
                signature.getName() ,
                primitiveChar );
    }

    /**
     * performs exit logging for AccountEntity methods that return a primitive double
     * 
     * @param primitiveDouble
     * @param thisJoinPointStaticPart
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$5$72ba8b62( double primitiveDouble , JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        //extract information from the joinpoint to enable logging
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC().exit(
                Level.DEBUG_MAX ,
                signature.getDeclaringType().getName() ,
                signature.getName() ,
                primitiveDouble );
    }

    /**
     * performs exit logging for AccountEntity methods that return a primitive float
     * 
     * @param primitiveFloat
     * @param thisJoinPointStaticPart
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$6$541d1137( float primitiveFloat , JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        //extract information from the joinpoint to enable logging
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC().exit(
                Level.DEBUG_MAX ,
                signature.getDeclaringType().getName() ,
                signature.getName() ,
                primitiveFloat );
    }

    /**
     * performs exit logging for AccountEntity methods that return a primitive long
     * 
     * @param primitiveLong
     * @param thisJoinPointStaticPart
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$7$7da11117( long primitiveLong , JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        //extract information from the joinpoint to enable logging
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC().exit(
                Level.DEBUG_MAX ,
                signature.getDeclaringType().getName() ,
                signature.getName() ,
                primitiveLong );
    }

    /**
     * performs exit logging for AccountEntity methods that return a primitive int
     * 
     * @param primitiveInt
     * @param thisJoinPointStaticPart
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$8$17eb3104( int primitiveInt , JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        //extract information from the joinpoint to enable logging
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC().exit(
                Level.DEBUG_MAX ,
                signature.getDeclaringType().getName() ,
                signature.getName() ,
                primitiveInt );
    }

    /**
     * performs exit logging for AccountEntity methods that return a primitive short
     * 
     * @param primitiveShort
     * @param thisJoinPointStaticPart
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$9$f5841317( short primitiveShort , JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        //extract information from the joinpoint to enable logging
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC().exit(
                Level.DEBUG_MAX ,
                signature.getDeclaringType().getName() ,
                signature.getName() ,
                primitiveShort );
    }

    /**
     * performs exit logging for AccountEntity methods that return a primitive byte
     * 
     * @param primitiveByte
     * @param thisJoinPointStaticPart
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$10$e3c940b( byte primitiveByte , JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        //extract information from the joinpoint to enable logging
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC().exit(
                Level.DEBUG_MAX ,
                signature.getDeclaringType().getName() ,
                signature.getName() ,
                primitiveByte );
    }

    /**
     * performs exit logging for AccountEntity methods that do not return values
     * 
     * @param thisJoinPointStaticPart
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$11$96b80ff( JoinPoint.StaticPart thisJoinPointStaticPart )
    {
        //extract information from the joinpoint to enable logging
        Signature signature = thisJoinPointStaticPart.getSignature();
        // Void methods have no return value, so this uses the exit overload that takes no value.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$com_ibm_itim_dataservices_model_domain_AccountEntity$__TRC().exit(
                Level.DEBUG_MAX ,
                signature.getDeclaringType().getName() ,
                signature.getName() );
    }

    /**
     * these methods provide access to a static cached variable answering 
     * whether debug_max is enabled
     * 
     * @return whether debug_max was last found loggable
     */
    public static final boolean ajc$if_890()
    {
        // Reads the cached flag without asking the logger again; it can be out of date until the
        // next entry advice updates it.
        return isLoggable;
    }

    public static final boolean ajc$if_891()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_892()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_893()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_894()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_895()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_896()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_897()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_898()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_899()
    {
        return isLoggable;
    }

    /**
     * Throws NoAspectBoundException with the saved init failure as cause when the singleton was
     * never created.
     */
    public static AccountEntityEntryExit aspectOf()
    {
        if ( ajc$perSingletonInstance == null )
        {
            throw new NoAspectBoundException( "com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit" ,
                    initFailureCause );
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Unlike aspectOf, this never throws; it returns false when initialization failed.
     */
    public static boolean hasAspect()
    {
        if ( ajc$perSingletonInstance != null )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private static void postClinit()
    {
        // Called from the static initializer; an exception here leaves the instance null and is
        // saved as initFailureCause.
        ajc$perSingletonInstance = new AccountEntityEntryExit();
    }
}
