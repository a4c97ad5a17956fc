/*
 * Holds a list of settings, each with type_name and subscribe strings.
 */
package com.dorbeDor.apis;

import java.util.ArrayList;

public class Gson_subscribe {
    public ArrayList<Setting> setting;

    public class Setting {
        public String type_name;
        public String subscribe;
    }

}
