/*
 * Describes one search hit: its display name, a code matched against selections, and the left and
 * right positions reported when its row is tapped.
 */
package com.dorbeDor.GoodWork.Models;

public class SearchResultItem {
    public int leftPosition;
    public int rightPosition;
    public String itemName;
    public String itemCode;

    public SearchResultItem(int leftPosition, int rightPosition, String itemName, String itemCode){
        super();
        this.leftPosition = leftPosition;
        this.rightPosition = rightPosition;
        this.itemName = itemName;
        this.itemCode = itemCode;
    }

}
