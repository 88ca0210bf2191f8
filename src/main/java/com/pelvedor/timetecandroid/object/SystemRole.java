package com.pelvedor.timetecandroid.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SystemRole implements Serializable {
    // one entry of "listsystemrole", which the login writes as KeyValuePair2: the divisions are its value
    @SerializedName("value")
    public String divisionId;
}
