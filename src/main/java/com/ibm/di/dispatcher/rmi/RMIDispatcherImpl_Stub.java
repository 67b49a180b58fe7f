/*
 * Client-side RMI proxy for DispatcherInt: each of its seven methods forwards its single argument,
 * or none, to the remote object through the inherited RemoteRef ref and returns the remote result.
 * A static initializer decides once, when the class loads, which of two call protocols every
 * method uses. One is the reflective RemoteRef.invoke, which takes a Method and a per-method hash.
 * The other is the older newCall/invoke/done sequence, which indexes the operations array, sends
 * interfaceHash, and writes arguments and reads results on the call's streams itself. Both paths
 * pass runtime, remote and declared exceptions through unchanged and wrap any other checked
 * exception in UnexpectedException.
 */
package com.ibm.di.dispatcher.rmi;

import com.ibm.di.dispatcher.remote.AdapterExecStatus;
import com.ibm.di.dispatcher.remote.AdapterSearchStatus;
import com.ibm.di.dispatcher.remote.DispatcherInt;
import com.ibm.di.dispatcher.remote.RMIExecRequest;
import com.ibm.di.dispatcher.remote.RMILoadRequest;
import com.ibm.di.dispatcher.remote.RMISearchRequest;
import com.ibm.di.dispatcher.remote.RMIShutdownRequest;
import com.ibm.di.dispatcher.remote.exception.ALLoadException;
import com.ibm.di.dispatcher.remote.exception.ALNotFoundException;
import com.ibm.di.exception.AdaptersException;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RMIDispatcherImpl_Stub extends RemoteStub implements DispatcherInt, Remote {
    /**
     * Used only by the operations-based protocol: an entry's position is the operation number
     * passed to newCall, so each method's index (0 to 6) must point at the entry holding its own
     * signature; inserting or reordering entries would route calls to the wrong remote method.
     */
    private static final Operation[] operations = {
            new Operation("com.ibm.di.dispatcher.remote.AdapterExecStatus executeALRequest(com.ibm.di.dispatcher.remote.RMIExecRequest)"),
            new Operation("void executeALSearchClose(java.lang.String)"),
            new Operation("com.ibm.di.dispatcher.remote.AdapterSearchStatus executeALSearchNext(java.lang.String)"),
            new Operation("com.ibm.di.dispatcher.remote.AdapterSearchStatus executeALSearchStart(com.ibm.di.dispatcher.remote.RMISearchRequest)"),
            new Operation("boolean initializeALDispatcher()"),
            new Operation("boolean loadAL(com.ibm.di.dispatcher.remote.RMILoadRequest)"),
            new Operation("void shutdownDispatcher(com.ibm.di.dispatcher.remote.RMIShutdownRequest)")
    };
    /**
     * Passed with every newCall so the remote side can check that both ends were built against the
     * same interface; the reflective path sends a per-method hash instead.
     */
    private static final long interfaceHash = -9123347305766695583L;
    private static final long serialVersionUID = 2L;

    /**
     * Set only by the static initializer. When true, all seven Method fields below are filled in;
     * when false they stay null and every method takes the operations path.
     */
    private static boolean useNewInvoke;
    private static Method $method_executeALRequest_0;
    private static Method $method_executeALSearchClose_1;
    private static Method $method_executeALSearchNext_2;
    private static Method $method_executeALSearchStart_3;
    private static Method $method_initializeALDispatcher_4;
    private static Method $method_loadAL_5;
    private static Method $method_shutdownDispatcher_6;

    public RMIDispatcherImpl_Stub() {
    }

    /**
     * ref is the reference through which all seven methods reach the remote object, on both
     * protocols.
     */
    public RMIDispatcherImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * The reflective path hands the argument array and Method to a single invoke call and casts
     * the result; the other path writes the argument, runs the call, then reads the returned
     * object itself.
     */
    public AdapterExecStatus executeALRequest(RMIExecRequest arg0) throws ALNotFoundException, AdaptersException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_executeALRequest_0, new Object[]{arg0}, -3188546859390019042L);
                return ((AdapterExecStatus) $result);
            } else {
                // Index 0 selects the executeALRequest signature in operations.
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(arg0);
                } catch (java.io.IOException e) {
                    // Any stream failure while writing the argument becomes a MarshalException,
                    // which is a RemoteException and so leaves through the RemoteException catch
                    // below unchanged.
                    throw new MarshalException("error marshalling arguments", e);
                }
                // Runs the remote call; an exception thrown by the remote method is rethrown from
                // here and reaches the catch clauses below without the return ever being read.
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (AdapterExecStatus) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    // Releases the call whether reading the result succeeded or failed; it is
                    // skipped when newCall, marshalling or invoke throws, because those happen
                    // before this try.
                    ref.done(call);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (ALNotFoundException apiexception) {
            throw apiexception;
        } catch (AdaptersException toolscriptexception) {
            throw toolscriptexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Returns nothing, so the operations path sends the string, runs the call and releases it
     * without opening an input stream.
     */
    public void executeALSearchClose(String arg0) throws AdaptersException, RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_executeALSearchClose_1, new Object[]{arg0}, -5417386390392095340L);
            } else {
                // Index 1 selects the executeALSearchClose signature.
                RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(arg0);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (AdaptersException toolscriptexception) {
            throw toolscriptexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Same shape as executeALRequest, with operation index 2 and a String argument, casting the
     * returned object to AdapterSearchStatus.
     */
    public AdapterSearchStatus executeALSearchNext(String arg0) throws AdaptersException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_executeALSearchNext_2, new Object[]{arg0}, -2147750994635767853L);
                return ((AdapterSearchStatus) $result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(arg0);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (AdapterSearchStatus) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (AdaptersException toolscriptexception) {
            throw toolscriptexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Operation index 3; unlike executeALSearchNext it also declares ALNotFoundException, which
     * therefore passes through rather than being wrapped.
     */
    public AdapterSearchStatus executeALSearchStart(RMISearchRequest arg0) throws ALNotFoundException, AdaptersException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_executeALSearchStart_3, new Object[]{arg0}, -8324965251780494005L);
                return ((AdapterSearchStatus) $result);
            } else {
                RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(arg0);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return (AdapterSearchStatus) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (ALNotFoundException apiexception) {
            throw apiexception;
        } catch (AdaptersException toolscriptexception) {
            throw toolscriptexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Takes no arguments, so the reflective path passes a null argument array and the operations
     * path writes nothing before invoking.
     */
    public boolean initializeALDispatcher() throws RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_initializeALDispatcher_4, (Object[]) null, -7356141844848404946L);
                // The reflective invoke returns the boolean boxed, for example Boolean.TRUE, which
                // unboxes to true.
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    // A boolean result arrives as a primitive, so it is read with readBoolean
                    // rather than readObject; that is why no ClassNotFoundException can arise
                    // here.
                    return in.readBoolean();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Operation index 5; sends the load request as an object and reads the boolean result as a
     * primitive, as initializeALDispatcher does.
     */
    public boolean loadAL(RMILoadRequest arg0) throws ALLoadException, AdaptersException, RemoteException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, $method_loadAL_5, new Object[]{arg0}, 5279563434896956601L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(arg0);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                try {
                    ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling return", e);
                } finally {
                    ref.done(call);
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (ALLoadException apiexception) {
            throw apiexception;
        } catch (AdaptersException toolscriptexception) {
            throw toolscriptexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Declares only RemoteException, so any checked exception the remote side raises reaches the
     * caller wrapped in UnexpectedException.
     */
    public void shutdownDispatcher(RMIShutdownRequest arg0) throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_shutdownDispatcher_6, new Object[]{arg0}, 8604217337888005267L);
            } else {
                // Index 6 selects the shutdownDispatcher signature; like executeALSearchClose,
                // there is no return value to read.
                RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(arg0);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        } catch (RemoteException remoteexception) {
            throw remoteexception;
        } catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    static {
        // getMethod throws NoSuchMethodException when RemoteRef has no invoke(Remote, Method,
        // Object[], long), which selects the operations-based protocol.
        try {
            // Probe for the reflective invoke; fall back to the operation-based protocol if absent
            RemoteRef.class.
                    getMethod("invoke", new Class[]{
                            java.rmi.Remote.class,
                            java.lang.reflect.Method.class,
                            java.lang.Object[].class,
                            Long.TYPE});
            // Set before the seven interface lookups; if any of them throws NoSuchMethodException
            // the catch resets it to false, so the reflective path is only used when every Method
            // field is filled.
            useNewInvoke = true;
            $method_executeALRequest_0 = DispatcherInt.class.getMethod("executeALRequest", new Class[]{com.ibm.di.dispatcher.remote.RMIExecRequest.class});
            $method_executeALSearchClose_1 = DispatcherInt.class.getMethod("executeALSearchClose", new Class[]{java.lang.String.class});
            $method_executeALSearchNext_2 = DispatcherInt.class.getMethod("executeALSearchNext", new Class[]{java.lang.String.class});
            $method_executeALSearchStart_3 = DispatcherInt.class.getMethod("executeALSearchStart", new Class[]{com.ibm.di.dispatcher.remote.RMISearchRequest.class});
            // An empty parameter array matches the no-argument initializeALDispatcher.
            $method_initializeALDispatcher_4 = DispatcherInt.class.getMethod("initializeALDispatcher", new Class[0]);
            $method_loadAL_5 = DispatcherInt.class.getMethod("loadAL", new Class[]{com.ibm.di.dispatcher.remote.RMILoadRequest.class});
            $method_shutdownDispatcher_6 = DispatcherInt.class.getMethod("shutdownDispatcher", new Class[]{com.ibm.di.dispatcher.remote.RMIShutdownRequest.class});
        } catch (NoSuchMethodException e) {
            useNewInvoke = false;
        }
    }

    /**
     * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError
     * carrying the same message, so callers need not handle a checked exception.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    static Class class$java$rmi$server$RemoteRef;
    static Class class$java$rmi$Remote;
    static Class class$java$lang$reflect$Method;
    static Class array$Ljava$lang$Object;
    static Class class$com$ibm$di$dispatcher$remote$DispatcherInt;
    static Class class$com$ibm$di$dispatcher$remote$RMIExecRequest;
    static Class class$java$lang$String;
    static Class class$com$ibm$di$dispatcher$remote$RMISearchRequest;
    static Class class$com$ibm$di$dispatcher$remote$RMILoadRequest;
    static Class class$com$ibm$di$dispatcher$remote$RMIShutdownRequest;
}
