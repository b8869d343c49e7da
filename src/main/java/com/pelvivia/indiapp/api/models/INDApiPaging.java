/*
 * Paging defaults: start at 0, pages of 10 items, paging key 0.
 */
package com.pelvivia.indiapp.api.models;

public class INDApiPaging {
    public int start = 0;
    public int size  = 10;
    public int pagingKey = 0;
}
