/*
 * Mutable description of a list call: an endpoint plus optional start, size, paging key, filter
 * and search values. hasParameters starts false, and each setter of those values turns it on, so
 * callers can tell a bare endpoint request from one that carries query values; only
 * setHasParameters turns it back off.
 */
package com.pelvivia.indiapp.api.models;

public class INDApiListRequest {

    protected String endpoint;
    protected int start;
    protected int size;
    protected int pagingKey;
    protected String filters;
    protected String searchTerm;
    protected boolean hasParameters;

    public INDApiListRequest() {
        hasParameters = false;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) { this.endpoint = endpoint; }

    public int getStart() {
        return start;
    }

    /**
     * Sets the flag even for 0, so setStart(0) still marks the request as having parameters.
     */
    public void setStart(int start) {
        this.start = start;
        hasParameters = true;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
        hasParameters = true;
    }

    public int getPagingKey() {
        return pagingKey;
    }

    public void setPagingKey(int pagingKey) {
        this.pagingKey = pagingKey;
        hasParameters = true;
    }

    public boolean getHasParameters() { return hasParameters; }

    public void setHasParameters(boolean hasParameters) { this.hasParameters = hasParameters; }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
        hasParameters = true;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
        hasParameters = true;
    }
}
