/*
 * Holds a selected entry's title and menu code, both empty strings unless given;
 * SearchResultAdapter matches rows by menu_code.
 */
package com.dorbeDor.GoodWork.Models;

public class Result_Select {
    public String Title = "";
    public String menu_code = "";

    public Result_Select(){
    }

    public Result_Select(String _Title, String _menucode){
        Title = _Title;
        menu_code = _menucode;
    }
}
