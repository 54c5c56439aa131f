/*
 * Holds the caller's keyword map for ad loads and can flatten all of its values into one separated
 * string.
 */
package com.taltator.addapptr.module;

import java.util.List;
import java.util.Map;

/**
 * Keyword targeting that the caller hands to an ad's load: each key maps to its values.
 */
public class TargetingInformation {

    private final Map<String, List<String>> keywords;

    public TargetingInformation(Map<String, List<String>> keywords) {
        this.keywords = keywords;
    }

    public boolean hasKeywordTargeting() {
        return keywords != null && !keywords.isEmpty();
    }

    /**
     * All values of all keys, joined with the separator.
     */
    public String getValuesAsString(String separator) {
        StringBuilder values = new StringBuilder();
        if (keywords != null) {
            // Values follow the map's iteration order. For example, {a=[x, y], b=[z]} with ","
            // gives "x,y,z", and a null or empty map gives "".
            for (List<String> list : keywords.values()) {
                for (String value : list) {
                    if (values.length() > 0) {
                        values.append(separator);
                    }
                    values.append(value);
                }
            }
        }
        return values.toString();
    }
}
