/*
 * Holds five strings in a fixed order; toArray copies them into a new array, first at index 0
 * through fifth at index 4.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;

public class FiveFieldEntry implements Serializable {
    public String first;
    public String second;
    public String third;
    public String fourth;
    public String fifth;

    public String[] toArray(){
        String[] arr = new String[5];
        arr[0] = first;
        arr[1] = second;
        arr[2] = third;
        arr[3] = fourth;
        arr[4] = fifth;

        return arr;
    }
}
