package com.ibm.itim.dataservices.model.form;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * searches on the directory for form templates based on various search criteria
 */
public class FormTemplateSearch
{
    /**
     * trace logger
     */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$__TRC;

    private static final JoinPoint.StaticPart lookupStaticPart;
    private static final JoinPoint.StaticPart searchByNameStaticPart;

    static
    {
        try
        {
            Factory factory = new Factory("FormTemplateSearch.java",
                    Class.forName("com.ibm.itim.dataservices.model.form.FormTemplateSearch"));
            lookupStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-lookup-com.ibm.itim.dataservices.model.form.FormTemplateSearch-com.ibm.itim.dataservices.model.DistinguishedName:-dn:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-com.ibm.itim.dataservices.model.form.FormTemplateEntity-"),
                    73);
            searchByNameStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-searchByName-com.ibm.itim.dataservices.model.form.FormTemplateSearch-com.ibm.itim.dataservices.model.CompoundDN:java.lang.String:-searchContext:name:-com.ibm.itim.dataservices.model.ModelCommunicationException:com.ibm.itim.dataservices.model.ObjectNotFoundException:-com.ibm.itim.dataservices.model.form.FormTemplateEntity-"),
                    117);
            FormTemplateSearchEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateSearch$__TRC();
        }
        catch (Throwable undeclared)
        {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * default constructor
     */
    public FormTemplateSearch()
    {
        //empty default constructor
    }

    /**
     * finds a form template entity from a DN.
     *
     * @param dn the DistinguishedName of the form template
     * @return the entity representing the form template
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException when form template does not exist on directory
     */
    public FormTemplateEntity lookup(DistinguishedName dn)
            throws ModelCommunicationException, ObjectNotFoundException
    {
        JoinPoint joinPoint = Factory.makeJP(lookupStaticPart, this, this, dn);
        FormTemplateSearchEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$1$cd102c33(joinPoint);
        LdapDao dao = null;
        FormTemplateEntity entity;
        try
        {
            dao = new LdapDao();

            LDAPObject ldapObject = dao.read(dn.getAsString());

            ldapObject.getAttribute(FormTemplate.FORM_TEMPLATE_ATTR_NAME).getString();
            
            FormTemplate formTemplate = new FormTemplate(dn, ldapObject.getAttributeValues());
            entity = new FormTemplateEntity(formTemplate);

        }
        catch (LDAPServerException lse)
        {
            throw new ModelCommunicationException(lse.getMessage(), lse);
        }
        catch (NameNotFoundException nnfe)
        {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", nnfe);
        }
        catch (NamingException ne)
        {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
        }
        finally
        {
            try
            {
                if (dao != null)
                    dao.close();
            }
            catch (NamingException ne)
            {
                SystemLog.getInstance().logError(this, ne.getMessage(), ne);
            }
        }
        if (FormTemplateSearchEntryExit.ajc$if_1270())
        {
            FormTemplateSearchEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$2$c29bdfb4(entity,
                    lookupStaticPart);
        }
        return entity;
    }

    /**
     * returns the FormTemplateEntity, which is referenced by its name
     * @param searchContext the context in which this search occurs
     * @param name the name reference by the template
     * @return the found form template
     * @throws ModelCommunicationException when communication with ldap server fails
     * @throws ObjectNotFoundException when the name has not been found
     */
    public FormTemplateEntity searchByName(CompoundDN searchContext, String name)
        throws ModelCommunicationException, ObjectNotFoundException
    {
        JoinPoint joinPoint = Factory.makeJP(searchByNameStaticPart, this, this, searchContext, name);
        FormTemplateSearchEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$1$cd102c33(joinPoint);
        if(name == null || name.length() == 0)
        {
            throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
        }

        String type = "FormTemplate";
        String filter, objClassFilter;
        LDAPObject obj;
        SearchControls cons;
        Collection col;
        Iterator it;
        LdapDao dao = null;
        FormTemplateEntity entity;

        DITLayout layout = DITLayoutManager.getInstance().getLayout();
        DistinguishedName searchBase = layout.getPhysicalContext(searchContext, type);

        objClassFilter = LDAPSchemaHelper.getObjectClassSearchFilter("erFormTemplate");

        // form search filter
        filter = new StringBuffer().append("(&(")
            .append(FormTemplate.FORM_TEMPLATE_ATTR_NAME)
            .append("=")
            .append(escapeFilterValue(name))
            .append(")")
            .append(objClassFilter)
            .append(")")
            .toString();

        try
        {
            cons = SearchControlFactory.create(SearchControls.ONELEVEL_SCOPE);
            dao = new LdapDao();

            col = dao.search(searchBase.toString(), filter, cons);

            if(col == null || col.isEmpty())
            {
                throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND");
            }

            it = col.iterator();
            obj = (LDAPObject)it.next();
            DistinguishedName newDN = new DistinguishedName(obj.getDN());

            FormTemplate formTemplate = new FormTemplate(newDN, obj.getAttributeValues());
            entity = new FormTemplateEntity(formTemplate);
        }
        catch (LDAPServerException se)
        {
            throw new ModelCommunicationException(se.getMessage(), se);
        }
        catch (NameNotFoundException nef)
        {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", nef);
        }
        catch (NamingException ne)
        {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
        }
        finally
        {
            try
            {
                if(dao != null) dao.close();
            }
            catch (NamingException ne)
            {
                SystemLog.getInstance().logError(this, ne.getMessage(), ne);
            }
        }
        if (FormTemplateSearchEntryExit.ajc$if_1270())
        {
            FormTemplateSearchEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateSearchEntryExit$2$c29bdfb4(entity,
                    searchByNameStaticPart);
        }
        return entity;
    }

    /**
     * escapes the characters that are special in an LDAP search filter value
     */
    private static String escapeFilterValue(String value)
    {
        StringBuffer escaped = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '\\': escaped.append("\\5c"); break;
                case '*': escaped.append("\\2a"); break;
                case '(': escaped.append("\\28"); break;
                case ')': escaped.append("\\29"); break;
                case '\u0000': escaped.append("\\00"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    // rethrows any throwable from the static initializer unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
