/*
 * Names the manifest attributes of an SDFF archive: the format version, the name and CRC-32 of the
 * header entry, and the name and CRC-32 of the dump file.
 */
package com.ibm.jvm.dump.sdffArchive;

import java.util.jar.Attributes;

/**
 * Names of the manifest attributes of an SDFF archive.
 */
public class SdffArchive {
	public static final Attributes.Name FORMAT_VERSION = new Attributes.Name("Sdff-Format-Version");
	public static final Attributes.Name SDFF_HEADER_NAME = new Attributes.Name("Sdff-Header-Name");
	public static final Attributes.Name SDFF_HEADER_CRC32 = new Attributes.Name("Sdff-Header-CRC32");
	public static final Attributes.Name ORIGINAL_DUMP_NAME = new Attributes.Name("Original-Dump-Name");
	public static final Attributes.Name ORIGINAL_DUMP_CRC32 = new Attributes.Name("Original-Dump-CRC32");
}
