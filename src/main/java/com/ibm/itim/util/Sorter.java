package com.ibm.itim.util;

import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.apps.ejb.organization.account.AccountDisplayWrapper;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.Option;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;
import com.ibm.itim.migration.ImportConflict;
import com.ibm.itim.sdo.store.itim.model.ITIMLifecycleOperation;
import com.ibm.itim.sdo.store.itim.model.ITIMLifecycleRule;
import com.ibm.itim.webclient.migration.ExportItem;
import com.ibm.itim.workflow.model.Activity;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.itim.workflow.model.AssignmentGroup;
import com.ibm.itim.workflow.model.WorkflowProcess;

import java.io.Serializable;
import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Static sorting helpers that order a collection in place by a per-type sort value obtained from
 * getSortValue and compared with a locale Collator.
 */
public class Sorter implements Serializable {
   public static final String ATTR_NAME = "name_attribute";
   
    /**
     * Sort the collection in ascending order using the default locale.
     * The collection must contain objects of only one type.
     * 
     * <p>Object sorting relies on {@link #getSortValue(Object, String) getSortValue}.
     * 
     * @param  col the collection to be sorted in place. Cannot be <code>null</code>. It is allowed to be empty. Must contain only one type of objects.
     */
    public static void sort(Collection col) {
        sort(col, ATTR_NAME, null);
    }
    
    /**
     * Sort the collection on the specified sortBy attribute name using the default locale. 
     * The collection must contain objects of a single type.
     * 
     * <p>Object sorting relies on {@link #getSortValue(Object, String) getSortValue}.
     * 
     * @param col the collection to be sorted in place. Cannot be <code>null</code>.  It is allowed to be empty. Must contain only one type of objects.
     * @param sortBy the name of attribute being sorted. 
     *         It can be any attribute defined in the schema for the object, or 
     *         any name handled by {@link #getSortValue(Object, String) getSortValue}.  
     */
    public static void sort(Collection col, String sortBy) {
        sort(col, sortBy, null);
    }

    /**
     * Sort the collection based on the specified locale. All objects are assumed to be
     * of the same type.
     * 
     * <p>Object sorting relies on {@link #getSortValue(Object, String) getSortValue}.
     * 
     * @param col the collection to be sorted in place. Cannot be <code>null</code>.  It is allowed to be empty. Must contain only one type of objects.
     * @param locale the locale; the default locale is used if <code>null</code>
     */
    public static void sort(Collection col, Locale locale) {
        sort(col, ATTR_NAME, locale);
    }
    
    /**
     * Sort the collection based on the specified sortBy attribute name and locale. 
     * All objects are assumed to be of the same object type.
     * 
     * <p>Object sorting relies on {@link #getSortValue(Object, String) getSortValue}.
     * 
     * @param col the collection to be sorted in place. Cannot be <code>null</code>.  It is allowed to be empty. Must contain only one type of objects.
     * @param sortBy the name of attribute being sorted. 
     *         It can be any attribute defined in the schema for the object, or 
     *         any name handled by {@link #getSortValue(Object, String) getSortValue}.  
     * @param locale the locale; the default locale is used if <code>null</code>
     */
    public static void sort(Collection col, String sortBy, Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // The Collator compares the sort values, so the ordering is locale aware rather than plain
        // code-point order.
        Collator collator = Collator.getInstance(locale);
        doSort(col, collator, sortBy);
    }

    /**
     * Reverse the collection. Useful for getting a descending order, since the
     * sorting methods sort in ascending order.
     * 
     * @param col the collection to be reversed.
     */
    public static void reverse(Collection col) {
        // Works on a snapshot because the collection is cleared before being refilled; for a Set
        // the re-added order is whatever that Set imposes.
        Object[] objArray = col.toArray();
        int len = objArray.length;
        col.clear();
        for (int i = 0; i < len; i++) {
            col.add(objArray[len - 1 - i]);
        }
    }
    
    /*
     * Gets the sortable attribute value of the given object on the attributeName.  For a
     * DirectoryObject it calls the toString() method on the value returned by getAttribute().
     *     
     * A sortBy value of "name_attribute" retrieves the value of the DirectoryObject name method
     *
     */
    private static Object getSortValue(Object obj, String attributeName) {
        Object sortValue = "";
        
        // An entity is unwrapped and sorted by its wrapped DirectoryObject.
        if (obj instanceof DirectoryObjectEntity) {
			DirectoryObjectEntity de = (DirectoryObjectEntity)obj;
			DirectoryObject dirObj = de.getDirectoryObject();
			return getSortValue(dirObj, attributeName);
		} else if (obj instanceof DirectoryObject) {
            return getSortValue((DirectoryObject) obj, attributeName);
        } else if (obj instanceof Assignment) {
            Assignment assignment = (Assignment)obj;
            // "LOCKED" becomes the text "true" or "false", which ascending order puts false first.
            if (attributeName.equals("LOCKED")) {
                sortValue = "" + assignment.isLocked();
            } else if (attributeName.equals("ACTIVITY")) {
                sortValue = assignment.getActivityDesignId();
            } else if (attributeName.equals("TIME_DUE")) {
                // Dates become millisecond text compared by the Collator, not numerically, so
                // times with different digit counts can be misordered.
                Date dueDate = assignment.getDueDate();
                if (dueDate != null){
                    sortValue = String.valueOf(dueDate.getTime());
                }
            } else if (attributeName.equals("REQUESTEE_NAME")) {
                sortValue = assignment.getRequestee();
            } else if (attributeName.equals("SUBJECT")) {
                sortValue = assignment.getSubject();
            } else {
                Date dueDate = assignment.getDueDate();
                if (dueDate != null){
                    sortValue = String.valueOf(dueDate.getTime());
                }
            }
        } else if(obj instanceof AssignmentGroup) {
            AssignmentGroup assignment = (AssignmentGroup)obj;
            if (attributeName.equals("LOCKED")) {
                sortValue = "" + assignment.getLockState();
            } else if (attributeName.equals("ACTIVITY")) {
                sortValue = assignment.getActivityDesignId();
            } else if (attributeName.equals("TIME_DUE")) {
                Date dueDate = assignment.getDueDate();
                if (dueDate != null){
                    sortValue = String.valueOf(dueDate.getTime());
                }
            } else if (attributeName.equals("REQUESTEE_NAME")) {
                sortValue = assignment.getRequestee();
            } else if (attributeName.equals("SUBJECT")) {
                sortValue = assignment.getSubject();
            } else {
                Date dueDate = assignment.getDueDate();
                if (dueDate != null){
                    sortValue = String.valueOf(dueDate.getTime());
                }
            }
        } else if(obj instanceof WorkflowProcess) {
            WorkflowProcess wfProcess = (WorkflowProcess)obj;
            if (attributeName.equals("ID")) {
                sortValue = String.valueOf(wfProcess.getId());
            } else if (attributeName.equals("SUBMITTED")) {
                Date timeSubmitted = wfProcess.getTimeSubmitted();
                if (timeSubmitted != null){
                    sortValue = String.valueOf(timeSubmitted.getTime());
                }
            } else if (attributeName.equals("COMPLETED")) {
                Date timeCompleted = wfProcess.getTimeCompleted();
                if (timeCompleted != null){
                    sortValue = String.valueOf(timeCompleted.getTime());
                }
            } else if (attributeName.equals("PROCESS_TYPE")) {
                sortValue = wfProcess.getProcessType();
            } else if (attributeName.equals("REQUESTER_NAME")) {
                sortValue = wfProcess.getRequesterName();
            } else if (attributeName.equals("REQUESTEE_NAME")) {
                sortValue = wfProcess.getRequesteeName();
            } else if (attributeName.equals("SUBJECT")) {
                sortValue = wfProcess.getSubject();
            } else if (attributeName.equals("STATUS")) {
                sortValue = wfProcess.getState();
            } else {
                sortValue = String.valueOf(wfProcess.getId());
            }
        } else if(obj instanceof Activity) {
            Activity activity = (Activity)obj;
            // Activities always sort by start time; the attribute name is ignored.
            Date timeStarted = activity.getTimeStarted();
            if (timeStarted != null){
                sortValue = String.valueOf(timeStarted.getTime());
            }
        } else if(obj instanceof ReportWrapper) {
            ReportWrapper rw = (ReportWrapper)obj;
            if (attributeName.equals("report_title")) {
                sortValue = rw.getLocalizedTitle();
            } else if (attributeName.equals("report_type")){
                sortValue = rw.getType();
            }
        } else if (obj instanceof AccountDisplayWrapper ) {
            AccountDisplayWrapper adw = (AccountDisplayWrapper)obj;
            if (attributeName.equals("erservice")){
                sortValue = adw.getServiceName();
            } else if (attributeName.equals("eruid")){
                sortValue = adw.getLoginName();
            } else if (attributeName.equals("eraccountstatus")){
                sortValue = String.valueOf(adw.getStatus());
            } else if (attributeName.equals("eraccountcompliance")){
                sortValue = String.valueOf(adw.getAccountCompliance());
            }
        } else if (obj instanceof ExportItem) {
            ExportItem ei = (ExportItem)obj;
            if (attributeName.equals(ExportItem.NAME)){
                sortValue = ei.getName();
            } else if (attributeName.equals(ExportItem.TYPE)){
                sortValue = ei.getType();
            } else if (attributeName.equals(ExportItem.DESCRIPTION)){
                sortValue = ei.getDescription();
            } else if (attributeName.equals(ExportItem.DEPENDENT)){
                boolean b = ei.isDepdendent();
                sortValue = String.valueOf(b);
            }
        } else if (obj instanceof ImportConflict) {
            ImportConflict ic = (ImportConflict)obj;
            if (attributeName.equals(ImportConflict.OBJECT_NAME)){
                sortValue = ic.getObjectName();
            } else if (attributeName.equals(ImportConflict.EXISTING)){
                sortValue = String.valueOf(ic.getExisting());
            } else if (attributeName.equals(ImportConflict.NEW)){
                sortValue = String.valueOf(ic.getNew());
            }
        } else if(obj instanceof LifecycleRule) {
            LifecycleRule lr = (LifecycleRule)obj;
            sortValue = lr.getName();
       } else if(obj instanceof ITIMLifecycleOperation) {
            ITIMLifecycleOperation operation = (ITIMLifecycleOperation)obj;
            try {
                if (attributeName.equals(ExportItem.NAME)){
                    sortValue = operation.getActualName();
                } else if (attributeName.equals(ExportItem.DESCRIPTION)){
                    sortValue = operation.getDescription();
                }
            } catch (Exception e) {
                sortValue = "";
            }
        } else if(obj instanceof ITIMLifecycleRule) {
            ITIMLifecycleRule rule = (ITIMLifecycleRule)obj;
            try {
                if (attributeName.equals(ExportItem.NAME)){
                    sortValue = rule.getName();
                } else if (attributeName.equals(ExportItem.DESCRIPTION)){
                    sortValue = rule.getDescription();
                }
            } catch (Exception e) {
                sortValue = "";
            }
        } else if (obj instanceof Option) {
        	// Unlike the other branches this returns directly, so a null label or value skips the
        	// "" substitution below.
        	if(attributeName.equals("label")) {
        		return ((Option)obj).getLabel();
        	} else if (attributeName.equals("value")) {
        		return ((Option)obj).getValue();
        	}
        }
        
        if (sortValue == null) {
            // doSort() cannot deal with null
            sortValue = "";
        }
        
        return sortValue;
    }
    
    /*
     * Use "name_attribute" for getting the directory object name,
     * ObjectProfile.OBJ_PROFILE_ATTR_NAME for the profile name, and the attribute name for other requests.
     * Adoption policies are sorted by name or description only.
     * 
     * @param dirObj the directory object
     * @param attributeName the name of the attribute to sort on
     */
    private static String getSortValue(DirectoryObject dirObj, String attributeName) {
        String sortValue = "";
       // Adoption policies sort only by name or description; any other attribute gives "" for
       // every policy, leaving their order to the sort's handling of equal keys.
       if (dirObj instanceof AdoptionPolicy) {
           AdoptionPolicy policy = (AdoptionPolicy)dirObj;
           try {
               if (attributeName.equals(ExportItem.NAME)){
                   sortValue = policy.getName();
               } else if (attributeName.equals(ExportItem.DESCRIPTION)){
                   sortValue = policy.getDescription();
               }
           } catch  (Exception e) {
               sortValue = "";
           }
               return sortValue;
       }
        
        // "name_attribute" selects the object name; a null name is returned as is.
        if (attributeName.equals(Sorter.ATTR_NAME)) {
            return dirObj.getName();
        }
        else if (attributeName.equals(ObjectProfile.OBJ_PROFILE_ATTR_NAME)) {
            return dirObj.getProfileName();
        } else {
            AttributeValue av = dirObj.getAttribute(attributeName);
            if (av == null) return "";
            // Only the single value is used, so multi-valued attributes sort on that one value.
            return av.getSingleValue().toString();
        }
    }
    
    /**
     * Quicksort first leaves small unsorted runs, then one insertion pass over the whole array
     * finishes them. The sort value is recomputed for every comparison. An empty collection gives
     * len - 1 = -1 and both passes do nothing.
     */
    private static void doSort(Collection col, Comparator comp, String sortBy) {
        Vector vec = new Vector();
        Object[] a = col.toArray();
        int len = a.length;
        quickSort(a, sortBy, comp, 0, len - 1);
        insertionSort(a, sortBy, comp, 0, len - 1);
        col.clear();

        for (int i = 0; i < len; i++) {
            col.add(a[i]);
        }
    }

    /* This is a generic version of C.A.R Hoare's Quick Sort algorithm. This will
     * handle arrays that are already sorted, and arrays with duplicate keys.
     * Subarrays of at most M + 1 elements are left for the insertion sort.
     *
     * If you think of a one dimensional array as going from the lowest index
     * on the left to the highest index on the right then the parameters to
     * this function are lowest index or left and highest index or right. The
     * first time you call this function it will be with the parameters
     * (a, sortBy, comp, 0, a.length - 1).
     *
     * @param a = the array of objects to sort.
     * @param sortBy = the attribute name passed to getSortValue.
     * @param comp = the comparator applied to the sort values.
     * @param l = the left-most index of the subarray.
     * @param r = the right-most index of the subarray.
     */
    private static void quickSort(Object a[], String sortBy, Comparator comp, int l, int r) {
        int i;
        int j;
        Object v;
        // Ranges of five or fewer elements, where r - l is at most 4, are left for the insertion
        // pass.
        int M = 4;

        if ((r - l) > M) {
            i = (r + l) / 2;
            // The comparisons test for exactly 1 or -1, which a Collator returns; a comparator
            // returning other magnitudes would make these tests wrong.
            if (comp.compare(getSortValue(a[l], sortBy), getSortValue(a[i], sortBy)) == 1) swap(a, l, i); // Median of three
            if (comp.compare(getSortValue(a[l], sortBy), getSortValue(a[r], sortBy)) == 1) swap(a, l, r);
            if (comp.compare(getSortValue(a[i], sortBy), getSortValue(a[r], sortBy)) == 1) swap(a, i, r);

            // After the median of three, a[l] is no greater than the pivot and a[r] no smaller, so
            // they act as sentinels for the inner scans below and keep the indexes inside the
            // range.
            j = r - 1;
            swap(a, i, j);
            i = l;
            v = a[j];
            while (true) {
                while (comp.compare(getSortValue(a[++i], sortBy), getSortValue(v, sortBy)) == -1) ;
                while (comp.compare(getSortValue(a[--j], sortBy), getSortValue(v, sortBy)) == 1) ;
                if (j < i) break;
                swap(a, i, j);
            }
            // Places the pivot, kept at r - 1, between the two partitions before recursing.
            swap(a, i, r - 1); // restore pivot
            quickSort(a, sortBy, comp, l, j);
            quickSort(a, sortBy, comp, i + 1, r);
        }
    }
    

    /* Code to swap the i'th element of an array with the j'th element. */
     private static void swap(Object a[], int i, int j) {
        Object temp;
        temp = a[i];
        a[i] = a[j];
        a[j] = temp;
    }


    /* This is a generic version of the Insertion Sort algorithm. This
     * will also handle arrays that are already sorted, and arrays with duplicate
     * keys. If you think of a one dimensional array as going from the lowest
     * index on the left to the highest index on the right then the parameters to
     * this function are lowest index or left and highest index or right. The
     * first time you call this function it will be with the parameters
     * (a, sortBy, comp, 0, a.length - 1).
     *
     * @param a = the array of objects to sort.
     * @param sortBy = the attribute name passed to getSortValue.
     * @param comp = the comparator applied to the sort values.
     * @param lo0 = the left-most index of the subarray.
     * @param hi0 = the right-most index of the subarray.
     */
     
    private static void insertionSort(Object a[], String sortBy, Comparator comp, int lo0, int hi0) {
        int i = lo0 + 1;
        Object v;
        while (i <= hi0) {
            v = a[i];
            int j = i;
            // Shifts only while the left neighbour is strictly greater, so equal keys keep their
            // order within this pass.
            while ((j > lo0) && (comp.compare(getSortValue(a[j - 1], sortBy), getSortValue(v, sortBy)) == 1)) {
                a[j] = a[j - 1];
                j--;
            }
            a[j] = v;
            i++;
        }
    }

}
