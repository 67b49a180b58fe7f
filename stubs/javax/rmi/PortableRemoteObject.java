// Stand-in for javax.rmi.PortableRemoteObject (the CORBA module is gone from JDK 17). All homes
// live in this JVM, so narrowing is a checked cast.
package javax.rmi;

public class PortableRemoteObject {
    public static Object narrow(Object narrowFrom, Class narrowTo) throws ClassCastException {
        if (narrowFrom == null || narrowTo.isInstance(narrowFrom))
            return narrowFrom;
        throw new ClassCastException(narrowFrom.getClass().getName() + " is not a " + narrowTo.getName());
    }
}
