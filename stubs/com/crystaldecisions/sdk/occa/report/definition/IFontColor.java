// Stand-in for com.crystaldecisions.sdk.occa.report.definition.IFontColor of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import java.awt.Font;

public interface IFontColor {

	void setFont(Font font);
}
