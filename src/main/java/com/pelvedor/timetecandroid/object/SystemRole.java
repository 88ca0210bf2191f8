package com.pelvedor.timetecandroid.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SystemRole implements Serializable {
    public String divisionId;
    public String roleId;
}
