/*
 * Holds one row for Adaptar: a display name, the package name used as the key in its preference
 * files, and an icon drawable resource id.
 */
package com.telrebex.notification.protect;

public class Model_Class {
    String name;
    String packageName;
    int icon;

    public Model_Class(String name, String packageName, int icon) {
       this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }
    public  Model_Class(){
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }



    public int getIcon() {
        return icon;
    }



}
