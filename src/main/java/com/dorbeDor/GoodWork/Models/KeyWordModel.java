/*
 * Pairs a search word with an integer type, both set on construction.
 */
package com.dorbeDor.GoodWork.Models;

public class KeyWordModel {
    public String word;
    public int type;

    public KeyWordModel(int type, String word){
        this.type = type;
        this.word = word;
    }
}
