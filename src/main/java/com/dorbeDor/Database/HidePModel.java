/*
 * Plain mutable record pairing an order number with a p_id and a p_name.
 */
package com.dorbeDor.Database;

public class HidePModel {
    public int Order;
    public String p_id;
    public String p_name;
}
