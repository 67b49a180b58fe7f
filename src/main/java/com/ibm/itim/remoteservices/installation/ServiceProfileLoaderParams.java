/*
 * Holds the options for one service profile load (profile name, jar path, locale, and the
 * language-pack, replace-forms and update-all flags), filled either from a map of keys such as
 * -jar and -locale or through setters. Every accessor is traced: it builds an AspectJ JoinPoint
 * from a static part prepared during class initialization, runs the before advice of
 * ServiceProfileLoaderParamsEntryExit, reads or writes its field, and calls the matching
 * after-returning advice only when that class's ajc$if guard returns true. Class initialization
 * also calls the aspect class's field-init method, and any failure there is rethrown unchanged.
 */
package com.ibm.itim.remoteservices.installation;

import com.ibm.log.PDLogger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class ServiceProfileLoaderParams implements Serializable {

   /**
    * profileName, jarPath and localeName stay null until a setter or a matching map key sets them.
    */
   private String profileName;
   private String jarPath;
   private boolean languagePack = false;  // default
   private boolean replaceForms = true;   // update/replace forms in db
   private String localeName;
   private boolean updateAll = false;        // load all profiles in jar or just individual profile

   // trace logger, set through ServiceProfileLoaderParamsEntryExit
   public static PDLogger ajc$interField$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$__TRC;

   /**
    * Static parts for the ten traced methods, in order getProfileName, setProfileName,
    * replaceForms, getJarPath, getLanguagePack, setLanguagePack, setLocaleName, getLocaleName,
    * updateAll, setUpdateAll; each is used both to build that method's JoinPoint and as the
    * argument to its after advice.
    */
   private static final JoinPoint.StaticPart ajc$tjp_0;
   private static final JoinPoint.StaticPart ajc$tjp_1;
   private static final JoinPoint.StaticPart ajc$tjp_2;
   private static final JoinPoint.StaticPart ajc$tjp_3;
   private static final JoinPoint.StaticPart ajc$tjp_4;
   private static final JoinPoint.StaticPart ajc$tjp_5;
   private static final JoinPoint.StaticPart ajc$tjp_6;
   private static final JoinPoint.StaticPart ajc$tjp_7;
   private static final JoinPoint.StaticPart ajc$tjp_8;
   private static final JoinPoint.StaticPart ajc$tjp_9;

   static {
      try {
         // Binds every static part to this class and source file name; Class.forName can throw the
         // checked ClassNotFoundException, which the catch of Throwable below covers.
         Factory factory = new Factory("ServiceProfileLoaderParams.java",
            Class.forName("com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams"));
         // Each signature string gives, between dashes, the method name, declaring type, parameter
         // types with their names, and return type; setProfileName, for example, lists
         // java.lang.String named profileName and returns void.
         ajc$tjp_0 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1-getProfileName-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams----java.lang.String-"),
            72);
         ajc$tjp_1 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1-setProfileName-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams-java.lang.String:-profileName:--void-"),
            76);
         ajc$tjp_2 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1-replaceForms-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams----boolean-"),
            83);
         ajc$tjp_3 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1-getJarPath-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams----java.lang.String-"),
            90);
         ajc$tjp_4 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1-getLanguagePack-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams----boolean-"),
            97);
         ajc$tjp_5 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1-setLanguagePack-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams-boolean:-languagePack:--void-"),
            104);
         ajc$tjp_6 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1-setLocaleName-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams-java.lang.String:-localeName:--void-"),
            111);
         ajc$tjp_7 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1-getLocaleName-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams----java.lang.String-"),
            118);
         ajc$tjp_8 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1-updateAll-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams----boolean-"),
            126);
         ajc$tjp_9 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1-setUpdateAll-com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams-boolean:-updateAll:--void-"),
            130);
         // Runs only after all ten static parts exist; a throwable from it reaches the same catch.
         ServiceProfileLoaderParamsEntryExit.ajc$interFieldInit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParams$__TRC();
      } catch (Throwable thrown) {
         // Written as a throw so the catch ends abruptly, which Java needs to accept the final
         // ajc$tjp fields as definitely assigned on every path.
         throw rethrow(thrown);
      }
   }

   public ServiceProfileLoaderParams() {
   }

   /**
    * profileName, -jar and -locale copy their value, while -noreplace and -languagepack act on
    * presence alone and ignore their value; other keys are skipped, matching is case-sensitive,
    * and updateAll keeps its default. Since each key sets a different field, map order does not
    * change the result: {-jar=p.jar, -noreplace=x} gives jarPath p.jar, replaceForms false,
    * languagePack false, profileName null. Neither constructor builds a join point, so
    * construction is not traced.
    */
   public ServiceProfileLoaderParams(Map arguments) {
      Iterator it = arguments.keySet().iterator();

      while (it.hasNext()) {
         String type = (String) it.next();
         // Keys and values must be Strings or the casts throw ClassCastException; a null value
         // passes the cast and leaves the copied field null.
         String value = (String) arguments.get(type);
         if (type.equals("profileName")) {
            profileName = value;
         }
         if (type.equals("-noreplace")) {
            replaceForms = false;
         }
         if (type.equals("-jar")) {
            jarPath = value;
         }
         if (type.equals("-languagepack")) {
            languagePack = true;
         }
         if (type.equals("-locale")) {
            localeName = value;
         }
      }
   }

   /**
    * Passes this as both the executing object and the target; the before advice runs on every
    * call, but the after advice only when ajc$if_2310 is true, and result is read first so the
    * logged value is the one returned.
    */
   public String getProfileName() {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this);
      ServiceProfileLoaderParamsEntryExit.aspectOf()
         .ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$1$cd102c33(joinPoint);
      String result = profileName;
      if (ServiceProfileLoaderParamsEntryExit.ajc$if_2310()) {
         ServiceProfileLoaderParamsEntryExit.aspectOf()
            .ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$2$c29bdfb4(result,
               ajc$tjp_0);
      }
      return result;
   }

   /**
    * The argument goes into makeJP so the before advice can log it; setters use the no-value after
    * advice, gated by ajc$if_2319.
    */
   public void setProfileName(String name) {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, name);
      ServiceProfileLoaderParamsEntryExit.aspectOf()
         .ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$1$cd102c33(joinPoint);
      this.profileName = name;
      if (ServiceProfileLoaderParamsEntryExit.ajc$if_2319()) {
         ServiceProfileLoaderParamsEntryExit.aspectOf()
            .ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$11$96b80ff(ajc$tjp_1);
      }
   }

   /**
    * Boolean getters use the boolean after-advice variant and the ajc$if_2311 guard instead of the
    * String ones.
    */
   public boolean replaceForms() {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this);
      ServiceProfileLoaderParamsEntryExit.aspectOf()
         .ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$1$cd102c33(joinPoint);
      boolean result = replaceForms;
      if (ServiceProfileLoaderParamsEntryExit.ajc$if_2311()) {
         ServiceProfileLoaderParamsEntryExit.aspectOf()
            .ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$3$8e3a0ceb(result,
               ajc$tjp_2);
      }
      return result;
   }

   public String getJarPath() {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this);
      ServiceProfileLoaderParamsEntryExit.aspectOf()
         .ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$1$cd102c33(joinPoint);
      String result = jarPath;
      if (ServiceProfileLoaderParamsEntryExit.ajc$if_2310()) {
         ServiceProfileLoaderParamsEntryExit.aspectOf()
            .ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$2$c29bdfb4(result,
               ajc$tjp_3);
      }
      return result;
   }

   public boolean getLanguagePack() {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, this, this);
      ServiceProfileLoaderParamsEntryExit.aspectOf()
         .ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$1$cd102c33(joinPoint);
      boolean result = languagePack;
      if (ServiceProfileLoaderParamsEntryExit.ajc$if_2311()) {
         ServiceProfileLoaderParamsEntryExit.aspectOf()
            .ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$3$8e3a0ceb(result,
               ajc$tjp_4);
      }
      return result;
   }

   public void setLanguagePack(boolean flag) {
      // Conversions.booleanObject boxes the flag because JoinPoint arguments are Objects.
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_5, this, this, Conversions.booleanObject(flag));
      ServiceProfileLoaderParamsEntryExit.aspectOf()
         .ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$1$cd102c33(joinPoint);
      this.languagePack = flag;
      if (ServiceProfileLoaderParamsEntryExit.ajc$if_2319()) {
         ServiceProfileLoaderParamsEntryExit.aspectOf()
            .ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$11$96b80ff(ajc$tjp_5);
      }
   }

   public void setLocaleName(String locale) {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_6, this, this, locale);
      ServiceProfileLoaderParamsEntryExit.aspectOf()
         .ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$1$cd102c33(joinPoint);
      this.localeName = locale;
      if (ServiceProfileLoaderParamsEntryExit.ajc$if_2319()) {
         ServiceProfileLoaderParamsEntryExit.aspectOf()
            .ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$11$96b80ff(ajc$tjp_6);
      }
   }

   public String getLocaleName() {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_7, this, this);
      ServiceProfileLoaderParamsEntryExit.aspectOf()
         .ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$1$cd102c33(joinPoint);
      String result = localeName;
      if (ServiceProfileLoaderParamsEntryExit.ajc$if_2310()) {
         ServiceProfileLoaderParamsEntryExit.aspectOf()
            .ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$2$c29bdfb4(result,
               ajc$tjp_7);
      }
      return result;
   }

   public boolean updateAll() {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_8, this, this);
      ServiceProfileLoaderParamsEntryExit.aspectOf()
         .ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$1$cd102c33(joinPoint);
      boolean result = updateAll;
      if (ServiceProfileLoaderParamsEntryExit.ajc$if_2311()) {
         ServiceProfileLoaderParamsEntryExit.aspectOf()
            .ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$3$8e3a0ceb(result,
               ajc$tjp_8);
      }
      return result;
   }

   public void setUpdateAll(boolean updateAllFlag) {
      JoinPoint joinPoint = Factory.makeJP(ajc$tjp_9, this, this, Conversions.booleanObject(updateAllFlag));
      ServiceProfileLoaderParamsEntryExit.aspectOf()
         .ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$1$cd102c33(joinPoint);
      this.updateAll = updateAllFlag;
      if (ServiceProfileLoaderParamsEntryExit.ajc$if_2319()) {
         ServiceProfileLoaderParamsEntryExit.aspectOf()
            .ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderParamsEntryExit$11$96b80ff(ajc$tjp_9);
      }
   }

   /**
    * Returns an empty string whatever the fields hold.
    */
   public String toString() {
      return "";
   }

   // lets the static initializer pass on any throwable unchanged
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so thrown leaves unchanged; at the call site T is
      // inferred as RuntimeException, so no throws clause is needed even for checked throwables,
      // and the method never returns normally.
      throw (T) thrown;
   }

}
