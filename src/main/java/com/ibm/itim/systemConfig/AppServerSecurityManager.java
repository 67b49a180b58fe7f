/*
 * Factory and base type for application-server password changes; the subclass is chosen by the
 * APP_SERVER_TYPE system property.
 */
package com.ibm.itim.systemConfig;

public class AppServerSecurityManager {

    public static AppServerSecurityManager gInstance(){
        String appServerType = System.getProperty("APP_SERVER_TYPE");

        // An unset property defaults to WebLogic; any other value, or a failure to load or
        // instantiate the class, yields null.
        if(appServerType == null){
            appServerType = "WEBLOGIC" ;
        }

        try{
            if(appServerType.equalsIgnoreCase("WEBLOGIC")){
                return (AppServerSecurityManager) ( Class.forName("com.ibm.itim.systemConfig.weblogic.WeblogicSecurityManager").newInstance());
            }else{
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The base version returns true and does no work.
     */
    public boolean changePassword(String userName, String oldPwd, String newPwd) throws Exception{
        return true;

    }
}
