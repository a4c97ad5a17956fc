/*
 * Holds one chosen entry's code, title and top title, each defaulting to empty.
 */
package com.dorbeDor.login;

public class PickViewResult {

    public String code = "";
    public String title = "";
    public String top_title = "";
}
