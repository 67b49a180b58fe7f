package com.ibm.itim.workflow.apphelper;

/**
 * Copies {@code RequestKey} objects. Code outside this package
 * cannot create {@code RequestKey} objects itself, because the
 * {@code RequestKey} constructor is only package-accessible.
 *
 */
public class RequestKeyFactory {
	/**
	 * Creates a distinct copy of a {@code RequestKey} object
	 * @param inputKey input {@code RequestKey} object
	 * @return output {@code RequestKey} object, distinct
	 * from {@code inputKey}, or {@code null} if
	 * {@code inputKey} is {@code null}
	 */
	public static RequestKey deepCopy(final RequestKey inputKey) {
		// A null input gives a null result. Otherwise the result is a new instance that equals the
		// input but is never the same object.
		RequestKey outputKey = null;
		if(inputKey != null) {
			outputKey = new RequestKey(inputKey.getProcessId());
		}
		return outputKey;
	}
}
