// Stand-in for com.crystaldecisions.sdk.occa.infostore.IFiles of the report server's SDK (the server is not rebuilt): the files an info object holds.
package com.crystaldecisions.sdk.occa.infostore;

public interface IFiles {

	void addFile(byte[] content, Object source, String extension, String name, Object options);
}
