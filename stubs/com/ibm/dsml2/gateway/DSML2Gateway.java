// Stand-in for a DSML v2 gateway, the managed resource that the DSML v2 service type (DSML2Profile) reaches:
// an HTTP server that takes DSML v2 batch requests (POST, basic authentication with a bind DN and password of
// the directory behind it), carries their add, modify, delete and search requests out on an LDAP directory
// through JNDI and answers with the batch response. Its naming context is the base of the LDAP URL it is given:
// the root DSE search (base "", scope baseObject) answers with it in namingContexts.
//   java -cp ... com.ibm.dsml2.gateway.DSML2Gateway PORT LDAP_URL_WITH_BASE
package com.ibm.dsml2.gateway;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import com.ibm.dsml2.filter.DSML2FilterFlattener;
import com.ibm.dsml2.filter.RFC2254Flattener;
import com.ibm.dsml2.parser.AddRequest;
import com.ibm.dsml2.parser.AddResponse;
import com.ibm.dsml2.parser.Attr;
import com.ibm.dsml2.parser.BatchRequest;
import com.ibm.dsml2.parser.BatchRequestTypeChoice;
import com.ibm.dsml2.parser.BatchRequestTypeChoiceItem;
import com.ibm.dsml2.parser.BatchResponse;
import com.ibm.dsml2.parser.BatchResponseTypeChoice;
import com.ibm.dsml2.parser.BatchResponseTypeChoiceItem;
import com.ibm.dsml2.parser.DelResponse;
import com.ibm.dsml2.parser.LDAPResult;
import com.ibm.dsml2.parser.Modification;
import com.ibm.dsml2.parser.ModifyRequest;
import com.ibm.dsml2.parser.ModifyResponse;
import com.ibm.dsml2.parser.ResultCode;
import com.ibm.dsml2.parser.SearchRequest;
import com.ibm.dsml2.parser.SearchResponse;
import com.ibm.dsml2.parser.SearchResultDone;
import com.ibm.dsml2.parser.SearchResultEntry;
import com.ibm.dsml2.parser.types.DsmlModificationOperationType;
import com.ibm.dsml2.parser.types.LDAPResultCodeType;
import com.ibm.dsml2.parser.types.SearchRequestTypeScopeType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.exolab.castor.xml.Marshaller;

public class DSML2Gateway implements HttpHandler {

    private static final Pattern LDAP_CODE = Pattern.compile("error code (\\d+)");

    private final String ldapUrl;
    private final String namingContext;

    public DSML2Gateway(String ldapUrl) {
        int slash = ldapUrl.indexOf('/', "ldap://".length());
        this.ldapUrl = slash < 0 ? ldapUrl : ldapUrl.substring(0, slash);
        this.namingContext = slash < 0 ? "" : ldapUrl.substring(slash + 1);
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", new DSML2Gateway(args[1]));
        server.start();
        System.out.println("DSML v2 gateway on http://localhost:" + args[0] + "/ for " + args[1]);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            DirContext ctx;
            try {
                ctx = connect(exchange.getRequestHeaders().getFirst("Authorization"));
            } catch (NamingException | IllegalArgumentException e) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            BatchResponse response = new BatchResponse();
            try {
                BatchRequestTypeChoice[] requests = BatchRequest.unmarshal(
                        new InputStreamReader(exchange.getRequestBody(), "UTF-8")).getBatchRequestTypeChoice();
                // Every request in the batch is answered in turn, even after one fails, because
                // the batch's onError setting is never read. Under DSML v2 the default, exit,
                // stops processing at the first error.
                for (int i = 0; i < requests.length; i++) {
                    response.addBatchResponseTypeChoice(answer(ctx, requests[i].getBatchRequestTypeChoiceItem()));
                }
            } catch (Exception e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            } finally {
                try {
                    ctx.close();
                } catch (NamingException e) {
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, 0);
            Writer out = new OutputStreamWriter(exchange.getResponseBody(), "UTF-8");
            new Marshaller(out).marshal(response);
            out.close();
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /** Binds to the directory with the user and password of a basic Authorization header. */
    private DirContext connect(String authorization) throws NamingException {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            throw new IllegalArgumentException("no basic authentication");
        }
        String userPass = new String(Base64.getDecoder().decode(authorization.substring(6).trim()));
        int colon = userPass.indexOf(':');
        if (colon <= 0 || colon == userPass.length() - 1) {
            throw new IllegalArgumentException("no user or password");
        }
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, ldapUrl);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, userPass.substring(0, colon));
        env.put(Context.SECURITY_CREDENTIALS, userPass.substring(colon + 1));
        return new InitialDirContext(env);
    }

    private BatchResponseTypeChoice answer(DirContext ctx, BatchRequestTypeChoiceItem request) {
        BatchResponseTypeChoiceItem item = new BatchResponseTypeChoiceItem();
        if (request.getAddRequest() != null) {
            AddRequest add = request.getAddRequest();
            AddResponse response = new AddResponse();
            response.setRequestID(add.getRequestID());
            try {
                Attributes attrs = new BasicAttributes(true);
                Attr[] attr = add.getAttr();
                for (int i = 0; i < attr.length; i++) {
                    Attribute a = new BasicAttribute(attr[i].getName());
                    String[] values = attr[i].getValue();
                    for (int j = 0; j < values.length; j++) {
                        a.add(values[j]);
                    }
                    attrs.put(a);
                }
                ctx.createSubcontext(add.getDn(), attrs).close();
                result(response, null);
            } catch (NamingException e) {
                result(response, e);
            }
            item.setAddResponse(response);
        } else if (request.getModifyRequest() != null) {
            ModifyRequest modify = request.getModifyRequest();
            ModifyResponse response = new ModifyResponse();
            response.setRequestID(modify.getRequestID());
            try {
                Modification[] mods = modify.getModification();
                ModificationItem[] items = new ModificationItem[mods.length];
                for (int i = 0; i < mods.length; i++) {
                    Attribute a = new BasicAttribute(mods[i].getName());
                    String[] values = mods[i].getValue();
                    for (int j = 0; j < values.length; j++) {
                        a.add(values[j]);
                    }
                    DsmlModificationOperationType op = mods[i].getOperation();
                    items[i] = new ModificationItem(op == DsmlModificationOperationType.ADD ? DirContext.ADD_ATTRIBUTE
                            : op == DsmlModificationOperationType.DELETE ? DirContext.REMOVE_ATTRIBUTE
                            : DirContext.REPLACE_ATTRIBUTE, a);
                }
                ctx.modifyAttributes(modify.getDn(), items);
                result(response, null);
            } catch (NamingException e) {
                result(response, e);
            }
            item.setModifyResponse(response);
        } else if (request.getDelRequest() != null) {
            DelResponse response = new DelResponse();
            response.setRequestID(request.getDelRequest().getRequestID());
            try {
                ctx.destroySubcontext(request.getDelRequest().getDn());
                result(response, null);
            } catch (NamingException e) {
                result(response, e);
            }
            item.setDelResponse(response);
        } else if (request.getSearchRequest() != null) {
            item.setSearchResponse(search(ctx, request.getSearchRequest()));
        } else {
            // abandon, compare, extended and modify DN requests are not served
            ModifyResponse unwilling = new ModifyResponse();
            // DSML v2 defines its own response elements for compare, modify DN and extended
            // requests. This stub answers all of them with a modifyResponse carrying result 53,
            // unwillingToPerform, with no request ID copied.
            ResultCode code = new ResultCode();
            code.setCode(53);
            code.setDescr(LDAPResultCodeType.UNWILLINGTOPERFORM);
            unwilling.setResultCode(code);
            item.setModifyResponse(unwilling);
        }
        BatchResponseTypeChoice choice = new BatchResponseTypeChoice();
        choice.setBatchResponseTypeChoiceItem(item);
        return choice;
    }

    private SearchResponse search(DirContext ctx, SearchRequest request) {
        SearchResponse response = new SearchResponse();
        response.setRequestID(request.getRequestID());
        SearchResultDone done = new SearchResultDone();
        done.setRequestID(request.getRequestID());
        SearchRequestTypeScopeType scope = request.getScope();
        if (request.getDn().length() == 0 && SearchRequestTypeScopeType.BASEOBJECT.equals(scope)) {
            // the root DSE: the naming context served
            SearchResultEntry entry = new SearchResultEntry();
            entry.setDn("");
            Attr contexts = new Attr();
            contexts.setName("namingContexts");
            contexts.addValue(namingContext);
            entry.addAttr(contexts);
            response.addSearchResultEntry(entry);
            result(done, null);
            response.setSearchResultDone(done);
            return response;
        }
        try {
            RFC2254Flattener filter = new RFC2254Flattener();
            if (request.getFilter() != null) {
                DSML2FilterFlattener.process(request.getFilter(), filter);
            }
            String filterString = filter.getFilterString() == null ? "(objectclass=*)" : filter.getFilterString();
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchRequestTypeScopeType.BASEOBJECT.equals(scope) ? SearchControls.OBJECT_SCOPE
                    : SearchRequestTypeScopeType.SINGLELEVEL.equals(scope) ? SearchControls.ONELEVEL_SCOPE
                    : SearchControls.SUBTREE_SCOPE);
            NamingEnumeration results = ctx.search(request.getDn(), filterString, controls);
            while (results.hasMore()) {
                SearchResult found = (SearchResult) results.next();
                SearchResultEntry entry = new SearchResultEntry();
                entry.setDn(found.getNameInNamespace());
                NamingEnumeration attrs = found.getAttributes().getAll();
                while (attrs.hasMore()) {
                    Attribute a = (Attribute) attrs.next();
                    Attr attr = new Attr();
                    attr.setName(a.getID());
                    for (int i = 0; i < a.size(); i++) {
                        Object value = a.get(i);
                        attr.addValue(value instanceof byte[] ? new String((byte[]) value, "UTF-8") : String.valueOf(value));
                    }
                    entry.addAttr(attr);
                }
                response.addSearchResultEntry(entry);
            }
            result(done, null);
        } catch (NamingException e) {
            result(done, e);
        } catch (IOException e) {
            result(done, new NamingException(e.getMessage()));
        }
        response.setSearchResultDone(done);
        return response;
    }

    /** Success, or the LDAP result code of the directory's error (other when it names none). */
    private static void result(LDAPResult response, NamingException e) {
        ResultCode code = new ResultCode();
        if (e == null) {
            code.setCode(0);
            code.setDescr(LDAPResultCodeType.SUCCESS);
        } else {
            Matcher m = LDAP_CODE.matcher(String.valueOf(e.getMessage()));
            int number = m.find() ? Integer.parseInt(m.group(1)) : 80;
            code.setCode(number);
            code.setDescr(number == 32 ? LDAPResultCodeType.NOSUCHOBJECT
                    : number == 49 ? LDAPResultCodeType.INVALIDCREDENTIALS
                    : number == 65 ? LDAPResultCodeType.OBJECTCLASSVIOLATION
                    : number == 68 ? LDAPResultCodeType.ENTRYALREADYEXISTS
                    : LDAPResultCodeType.OTHER);
            response.setErrorMessage(e.getMessage());
        }
        response.setResultCode(code);
    }
}
