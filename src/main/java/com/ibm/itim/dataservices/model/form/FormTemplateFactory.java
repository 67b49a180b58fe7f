/*
 * Creates a form template entry in the directory under a container DN and wraps the stored result
 * in a FormTemplateEntity. create starts from the template's raw attributes and adds an erparent
 * value taken from the container DN and an object class list from the schema helper. The naming
 * authority builds the new DN from the template name, the entry is inserted through LdapDao, and
 * the DAO is closed on every path. Entry and normal return are traced through
 * FormTemplateFactoryEntryExit, using the join point static part built once in the class
 * initializer.
 */
package com.ibm.itim.dataservices.model.form;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.NoSuchElementException;

import javax.naming.NamingException;
import javax.naming.directory.InvalidAttributesException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FormTemplateFactory {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$__TRC;

	/**
	 * Describes create for tracing; the static initializer is its only writer.
	 */
	private static final JoinPoint.StaticPart createStaticPart;

	static {
		try {
			Factory factory = new Factory("FormTemplateFactory.java",
					Class.forName("com.ibm.itim.dataservices.model.form.FormTemplateFactory"));
			createStaticPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-create-com.ibm.itim.dataservices.model.form.FormTemplateFactory-com.ibm.itim.dataservices.model.CompoundDN:com.ibm.itim.dataservices.model.form.FormTemplate:-logicalContext:formTemplate:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ModelCreationException:-com.ibm.itim.dataservices.model.form.FormTemplateEntity-"),
					50);
			// Called during class initialization, so it completes before any create call.
			FormTemplateFactoryEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC();
		} catch (Throwable t) {
			// Any failure in this block is rethrown unwrapped, which makes class loading fail.
			throw rethrow(t);
		}
	}

	public FormTemplateFactory() {
	}
	
	public FormTemplateEntity create(CompoundDN containerDN, FormTemplate formTemplate) throws ModelCommunicationException, ModelCreationException {

		// The factory is passed as both this and target, and both arguments are recorded for the
		// entry trace.
		JoinPoint joinPoint = Factory.makeJP(createStaticPart, this, this, containerDN, formTemplate);
		FormTemplateFactoryEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$1$cd102c33(joinPoint);
		
		FormTemplateEntity entity = null;
		LdapDao dao = null;
		
		try {
			
			AttributeValues aValues = new AttributeValues (formTemplate.getRawAttributes().values());
			
			String lastManagedEntityPropertyValue = null;
			
			try {

				 // Get the parent of the form template.
				 lastManagedEntityPropertyValue = containerDN.last().getAsString();

			} catch (NoSuchElementException noSuchElementException) {
				
				// Fall back to the first element of the container DN.
				lastManagedEntityPropertyValue = containerDN.first().getAsString();
			}
			
			// Added after the raw attributes, so both the new entry and the returned template
			// carry it.
			aValues.put( new AttributeValue( "erparent", lastManagedEntityPropertyValue ) );
			
			AttributeValue rdn = new AttributeValue( FormTemplate.FORM_TEMPLATE_ATTR_NAME, formTemplate.getName() );
			NamingAuthority namingAuthority = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
			// The RDN uses the template's name under FORM_TEMPLATE_ATTR_NAME; the naming authority
			// decides how it is joined to containerDN for the FormTemplate type.
			DistinguishedName dn = namingAuthority.createDN( rdn, containerDN, "FormTemplate" );
			
			// Object classes come from the schema helper for erFormTemplate and go into the same
			// attribute set that is sent to the directory.
			Collection objectClassValues =
				LDAPSchemaHelper.getClassForAdd( "erFormTemplate", true );
			AttributeValue objectClass = new AttributeValue( LdapDao.ATTRDEF_OBJCLASS, objectClassValues );
			aValues.put( objectClass );

			dao = new LdapDao();
			
			// Perform the add.
			dao.insert(dn.toString(), aValues.values());
			
			// Built from the new DN and the full attribute set, including erparent and object
			// class, not from the caller's template.
			FormTemplate newFormTemplate = new FormTemplate( dn, aValues );
			entity = new FormTemplateEntity(newFormTemplate);
			
		}
		catch (LDAPServerException e) {
			// Server failures keep their message and become communication errors.
			throw new ModelCommunicationException(e.getMessage(), e );

		}
		catch (InvalidAttributesException e) {
			// Must stay ahead of the NamingException catch, because InvalidAttributesException is
			// a NamingException subclass and would otherwise be caught there.
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", e);
		}
		catch (NamingException e) {
			throw new ModelCreationException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", e);
		} 
		finally {
			// dao is null when a failure happens before it is created; a NamingException from
			// close is swallowed so it cannot replace the result or an exception already thrown.
			try {
				if (dao != null) {
					dao.close();
				}
			} catch (NamingException e) {
			}
		}
		// Reached only on normal completion, so a failed create logs no exit; entity is never null
		// here because every path that gets here has assigned it.
		if (FormTemplateFactoryEntryExit.ajc$if_1250()) {
			FormTemplateFactoryEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$2$c29bdfb4(entity,
					createStaticPart);
		}
		return entity;
	}

	// Rethrows any throwable without wrapping it, also from the static initializer.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original throwable is thrown as is, checked or not,
		// while callers see a RuntimeException return type.
		throw (T) thrown;
	}
	
}
