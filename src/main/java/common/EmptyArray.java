/*
 * Holds one shared zero-length Object array that callers can reuse.
 */
package common;

public class EmptyArray {



    public final static Object[] EMPTY = new Object[0];

}
