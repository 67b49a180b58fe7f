// Stand-in for javax.rmi.PortableRemoteObject (the CORBA module is gone from JDK 17). It stays beside
// the same class in the served glassfish-corba-omgapi (in pom.xml for ldapbp's org.omg.CORBA): that one
// hands narrow on to an ORB's delegate (com.sun.corba.ee.impl.javax.rmi.PortableRemoteObject), which the
// jar lacks, so it fails to load without an ORB; the built classes come first on the class path.
// All homes live in this JVM, so narrowing is a checked cast.
package javax.rmi;

public class PortableRemoteObject {
    public static Object narrow(Object narrowFrom, Class narrowTo) throws ClassCastException {
        if (narrowFrom == null || narrowTo.isInstance(narrowFrom))
            return narrowFrom;
        throw new ClassCastException(narrowFrom.getClass().getName() + " is not a " + narrowTo.getName());
    }
}
