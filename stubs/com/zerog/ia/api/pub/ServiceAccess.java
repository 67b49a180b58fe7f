// Stand-in for the installer's service lookup (com.zerog.ia.api.pub.ServiceAccess): hands out
// the services a custom code action asks for by class.
package com.zerog.ia.api.pub;

public interface ServiceAccess {

	Object getService(Class serviceClass);
}
