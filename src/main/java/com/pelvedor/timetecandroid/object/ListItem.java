/*
 * Serializable holder of one user's public fields: ids, names, gender and two photo urls.
 */
package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListItem implements Serializable {
    public String gender;
    public String name;
    public String oriPhotoUrl;
    public String photoUrl;
    public String userId;
    public String userName;
}
