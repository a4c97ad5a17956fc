/*
 * Plain mutable record holding an order number, a p_id and a sub_id.
 */
package com.dorbeDor.Database;

public class SaveJobModel {
    public int Order;
    public String p_id;
    public String sub_id;
}
