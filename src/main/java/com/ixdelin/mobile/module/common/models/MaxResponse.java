package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A page of results with the total count of everything that matched.
 */
public class MaxResponse<T> {
    /**
     * results is null when the JSON omits it. count covers every match, so it can exceed
     * results.size().
     */
    private List<T> results;
    private int count;

    public List<T> getResults() {
        return results;
    }

    public int getCount() {
        return count;
    }
}
