// Stand-in for com.crystaldecisions.sdk.occa.report.definition.IBorder of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.definition;

import java.awt.Color;

public interface IBorder {

	void setBackgroundColor(Color color);
	void setBorderColor(Color color);
	void setTopLineStyle(LineStyle style);
	void setBottomLineStyle(LineStyle style);
	void setLeftLineStyle(LineStyle style);
	void setRightLineStyle(LineStyle style);
}
