package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;
import com.ibm.log.PDLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * This expression is used to represent any CUSTOM expressions that are specified in the search
 * filter. When evaluated, it is turned into a relationship or system expression.
 */
public class CustomExpression extends FilterExpression {

   private static final String PKG = "com.ibm.itim.dataservices.ldap.filter.model.";

   private static final String SYS_EXPR_CLS = "SystemExpression";

   private static final String REL_EXPR_CLS = "RelationshipExpression";

   protected ArrayList elements;

   public String attribute = "";

   protected String fieldname;

   protected Integer operation;

   protected Integer val;

   public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$__TRC;

   private static final JoinPoint.StaticPart ajc$tjp_0;

   private static final JoinPoint.StaticPart ajc$tjp_1;

   private static final JoinPoint.StaticPart ajc$tjp_2;

   // join points used for entry/exit tracing
   static {
      // The static parts describe evaluate, createExpression and createInstance for entry and exit
      // tracing; the logger field is initialised last, once the join points exist.
      Factory factory = new Factory("CustomExpression.java", CustomExpression.class);
      ajc$tjp_0 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1-evaluate-com.ibm.itim.dataservices.ldap.filter.model.CustomExpression-com.ibm.itim.dataservices.ldap.filter.EvaluationContext:-context:-com.ibm.itim.dataservices.ldap.filter.model.FilterEvaluationException:-boolean-"),
            95);
      ajc$tjp_1 = factory.makeSJP("method-execution",
            factory.makeMethodSig("1-createExpression-com.ibm.itim.dataservices.ldap.filter.model.CustomExpression---com.ibm.itim.dataservices.ldap.filter.model.FilterEvaluationException:-com.ibm.itim.dataservices.ldap.filter.model.FilterExpression-"),
            109);
      ajc$tjp_2 = factory.makeSJP("method-execution",
            factory.makeMethodSig("2-createInstance-com.ibm.itim.dataservices.ldap.filter.model.CustomExpression-java.lang.Class:[Ljava.lang.Object;:-exprClass:params:-com.ibm.itim.dataservices.ldap.filter.model.FilterEvaluationException:-com.ibm.itim.dataservices.ldap.filter.model.FilterExpression-"),
            145);
      CustomExpressionEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_CustomExpression$__TRC();
   }

   /**
    * Constructs a filter expression without any child.
    * 
    * @param name
    *            Name of the field.
    * @param value
    *            The value of the filter
    */
   public CustomExpression(String name, Object value) {
      super(name, value);
   }

   /**
    * Constructs a filter expression without any child.
    * 
    * @param name
    *            Name of the field.
    * @param attribute
    *            Name of the attribute.
    * @param value
    *            The value of the filter
    */
   public CustomExpression(String name, String attribute, Object value) {
      this(name, value);
      this.attribute = attribute;
   }

   /**
    * Constructs a filter expression without any child.
    * 
    * @param elements
    *            The elements of the relationship.
    * @param value
    *            The value of the filter
    */
   public CustomExpression(ArrayList elements, Object value) {
      super(null, value);
      this.elements = elements;
   }

   /**
    * Used for system expressions: operation and val are passed on to the system expression's
    * constructor when this is evaluated.
    */
   public CustomExpression(String name, Integer operation, Integer val) {
      this(name, null);
      this.operation = operation;
      this.val = val;
   }

   /**
    * @param context
    *            The context in which the expression is evaluated.
    * @return true if evaluation is successful else false.
    */
   public boolean evaluate(EvaluationContext context) throws FilterEvaluationException {

      JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, context);
      CustomExpressionEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$1$cd102c33(point);

      FilterExpression expr = createExpression();

      // A null result means no constructor of the target class accepted the arguments; that is
      // reported as an evaluation failure rather than treated as false.
      if (expr != null) {
         boolean evaluated = expr.evaluate(context);
         // Exit tracing runs only when the entry check found DEBUG_MAX enabled.
         if (CustomExpressionEntryExit.ajc$if_1501()) {
            CustomExpressionEntryExit.aspectOf()
                  .ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$3$8e3a0ceb(evaluated,
                  ajc$tjp_0);
         }
         return evaluated;
      } else
         throw new FilterEvaluationException(
               "Unable to construct expression from arguments parsed.");
   }

   /**
    * If the expression was loosely parsed as a CustomExpression, then in this case it should figure
    * out what type of expression it needs to be created as.
    * 
    * @return the created expression, or null if no matching constructor was found
    * @throws FilterEvaluationException
    */
   public FilterExpression createExpression() throws FilterEvaluationException {

      JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
      CustomExpressionEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$1$cd102c33(point);

      FilterExpression result = null;

      Class exprClass = null;

      Object[] params = null;

      try {
         // Order matters: an element list takes precedence over a named attribute, and only when
         // both are absent does the expression become a system expression built from name,
         // operation and val.
         if (elements != null) { // indicates that this is a relationship expression

            exprClass = Class.forName(PKG + REL_EXPR_CLS);

            params = new Object[] { elements, value };
         } else if (attribute != null && !attribute.equals("")) { // relationship expression
            exprClass = Class.forName(PKG + REL_EXPR_CLS);

            params = new Object[] { name, attribute, value };

         } else {
            exprClass = Class.forName(PKG + SYS_EXPR_CLS);

            params = new Object[] { name, operation, val };
         }

         result = createInstance(exprClass, params);

         // Children attached while this was parsed as a custom expression are copied onto the
         // concrete expression, so the tree beneath it is preserved.
         if (expressions.size() > 0) {
            for (FilterPartIterator it = (FilterPartIterator) expressions.iterator(); it.hasNext();) {
               result.addExpression((FilterExpression) it.next());
            }
         }

      } catch (ClassNotFoundException cnfe) {
         throw new FilterEvaluationException(cnfe.getMessage());
      }

      if (CustomExpressionEntryExit.ajc$if_1500()) {
         CustomExpressionEntryExit.aspectOf()
               .ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$2$c29bdfb4(result,
               ajc$tjp_1);
      }

      return result;
   }

   private FilterExpression createInstance(Class exprClass, Object[] params)
         throws FilterEvaluationException {

      JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, exprClass, params);
      CustomExpressionEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$1$cd102c33(point);

      FilterExpression result = null;

      try {

         Constructor[] ctors = exprClass.getConstructors();
         for (int c = 0; c < ctors.length; ++c) {
            Constructor ctor = ctors[c];
            Class[] paramTypes = ctor.getParameterTypes();
            // Only constructors with exactly as many parameters as supplied arguments are
            // considered. With three arguments, a two-argument constructor is never tried.
            if (paramTypes.length == params.length) {
               // the first constructor with a parameter type matching its argument is used
               boolean found = false;
               for (int p = 0; p < paramTypes.length; ++p) {
                  // Only one matching parameter is enough to accept a constructor, so the order of
                  // getConstructors decides which one wins when several share the same arity. A
                  // null entry in params would throw here, because getClass is called on each
                  // element.
                  if (paramTypes[p].equals(params[p].getClass())) {
                     found = true;
                     break;
                  }
               }
               if (found) {
                  result = (FilterExpression) ctor.newInstance(params);
                  break;
               }
            }
         }
      } catch (IllegalAccessException iea) {
         throw new FilterEvaluationException(iea.getMessage());
      } catch (InstantiationException ie) {
         throw new FilterEvaluationException(ie.getMessage());
      } catch (InvocationTargetException ite) {
         throw new FilterEvaluationException(ite.getMessage());
      }

      if (CustomExpressionEntryExit.ajc$if_1500()) {
         CustomExpressionEntryExit.aspectOf()
               .ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$2$c29bdfb4(result,
               ajc$tjp_2);
      }

      return result;
   }

}
