/*
 * Three shared instances name the responses a listener can give. The constructor is private, so
 * callers compare actions by reference, as DifferenceOperation.notifyListeners does with ==.
 */
package com.ibm.itim.sdo.store;

public class StoreEventAction {

    private static final int CONTINUE_VALUE = 1;

    private static final int ABORT_SILENT_VALUE = 2;

    private static final int ABORT_EXCEPTION_VALUE = 3;

    public static final StoreEventAction CONTINUE = new StoreEventAction(CONTINUE_VALUE);

    public static final StoreEventAction ABORT_SILENT = new StoreEventAction(ABORT_SILENT_VALUE);

    public static final StoreEventAction ABORT_EXCEPTION = new StoreEventAction(ABORT_EXCEPTION_VALUE);

    private int value;

    private StoreEventAction(int value)
    {
        this.value = value;
    }
}
