// Stand-in for com.crystaldecisions.sdk.framework.IUserInfo of the report server's SDK (the server is not rebuilt): the signed-on user.
package com.crystaldecisions.sdk.framework;

public interface IUserInfo {

	int getUserID();
}
