/*
 * Mutable search-history record with an order, a non-null record id, a key and JSON text.
 */
package com.dorbeDor.Database;

public class SearchHistoryModel {
    public int Order;
    public String hisRecordId="";
    public String key;
    public String jsonObject;
}
