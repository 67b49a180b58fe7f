package com.ibm.itim.dataservices.ldap.filter;


import com.ibm.log.PDLogger;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;

/**
 * Evaluation context over a directory entity: the operands are the attributes of the entity's
 * directory object, and relationship expressions follow relationships from the entity itself.
 */
public class TIMEvaluationContext extends CommonEvaluationContext {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_TIMEvaluationContextEntryExit$__TRC;

	private DirectoryObjectEntity entity;

	public TIMEvaluationContext(DirectoryObjectEntity entity) {
		// The attribute values are fetched once, here. A null entity throws NullPointerException.
		super(entity.getDirectoryObject().getAttributes());
		this.entity = entity;
	}

	public DirectoryObjectEntity getDirectoryObjectEntity() {
		return entity;
	}
}
