// Stand-in for com.crystaldecisions.sdk.occa.report.data.FilterItem of the report engine's SDK (the engine is not rebuilt): holds
// the report document's parts as the callers build and read them.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.SDKObject;

public abstract class FilterItem extends SDKObject implements IFilterItem {
}
