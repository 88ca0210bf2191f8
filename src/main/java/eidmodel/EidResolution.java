package eidmodel;

import java.util.List;

/** What an Eddystone-EID lookup resolved to; empty when it is unknown. */
public class EidResolution {
    public List<String> results;
}
