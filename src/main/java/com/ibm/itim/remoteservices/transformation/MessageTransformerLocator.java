package com.ibm.itim.remoteservices.transformation;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;

/**
 * For a given ServiceProviderInformation, locate a suitable MessageTransformer.
 * 
 *
 */
public class MessageTransformerLocator {

    //The message transformer built from the service profile's transforms
    private MessageTransformer transformer;

    /**
     * The usual method of arriving at a usable MessageTransformerLocator.
     * 
     * @param serviceProviderInfo the provider enabling this transformation
     * 
     * @throws TransformationException
     */
    public MessageTransformerLocator(ServiceProviderInformation serviceProviderInfo) 
            throws TransformationException {

        try {
            String serviceProfileName = serviceProviderInfo.getServiceProfileName();
            // The tenant DN comes from the provider's properties and selects which tenant's
            // profile the name is looked up in.
            String tenantDNString = (String) serviceProviderInfo.getProperties().get(
                    "com.ibm.itim.remoteservices.ResourceProperties.TENANT_DN");

            DistinguishedName tenantDN = new DistinguishedName(tenantDNString);
            ServiceProfile serviceProfile = (ServiceProfile) ProfileLocator.getProfileByName(tenantDN,
                    serviceProfileName);

            Properties props = serviceProviderInfo.getProperties();

            String xforms = serviceProfile.getTransforms();
            // With no transforms on the profile, no transformer is built and getMessageTransformer
            // returns null.
            if(xforms != null) {
                StringReader reader = new StringReader(xforms);
                readTransformationDefinition(reader, props);
            }

        } catch (IOException ioe) {
            // This null check is only defensive, since an earlier call on serviceProviderInfo
            // would already have failed if it were null.
            String argString = (serviceProviderInfo == null) ? "null"
                    : serviceProviderInfo.toString();

            SystemLog.getInstance().logError(
                    this,
                    "[MessageTransformerLocator.<init>] \nIOException locating the "
                            + "message transformer: " + ioe.getMessage() 
                            + "\nserviceProviderInfo = " + argString, ioe);

            // Only the message is kept; the IOException is logged above but not attached as the
            // cause.
            throw new TransformationException(ioe.getMessage());
        }
    }
    
    /**
     * Returns null when the service profile defines no transforms.
     */
    public MessageTransformer getMessageTransformer() {
        return this.transformer;
    }
    
    /**
     * Build the message transformer from a transformation definition.
     * 
     * @param connectorDef a Reader on the transformation definition
     * @param args the context properties for resolution
     * 
     * @throws TransformationException
     * @throws IOException
     */
    private void readTransformationDefinition (Reader connectorDef, 
            Properties args) throws TransformationException, IOException {

        // The copy decouples the transformer's context from the provider's Properties, so changes
        // made through setContext do not write back into it.
        Hashtable xFormEnv = new Hashtable(args);
        // Constructing from args already copies its entries, so this putAll repeats them; because
        // Properties defaults are not entries, neither step picks up default values.
        xFormEnv.putAll(args);

        this.transformer = MessageTransformerFactory.createTransformer(xFormEnv,
                connectorDef);
    }

}
