/*
 * Plain record for a row of selected_app: DatabaseManager fills packageName and label from columns
 * 1 and 2 when reading, and reads them back when inserting. Sort, iconId, appName and selected
 * have no setters here, so they keep their defaults and only appear in toString.
 */
package com.calrarix.notification.sdk.bean;

public class AppModel {

    private String packageName;

    private String label;

    private String sort;

    private int iconId;

    private String appName;

    private boolean selected;

    public AppModel()
    {
    }

    /**
     * Sets just the two fields that are stored in the database.
     */
    public AppModel(String packageName,String label)
    {
        this.packageName = packageName;
        this.label = label;
    }



    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "AppModel{" +
                "packageName='" + packageName + '\'' +
                ", label='" + label + '\'' +
                ", sort='" + sort + '\'' +
                ", isSelected=" + selected +
                ", iconId=" + iconId +
                ", appName='" + appName + '\'' +
                '}';
    }
}
