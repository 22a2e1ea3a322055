package com.drabeto.screenrecoder.gamerecoder.Models;

/**
 * One row of the permission list: a drawable id and the permission's name.
 */
public class FNCY_PermissionModel {

    private int icon_id;
    private String item_name;

    public FNCY_PermissionModel(int icon_id, String item_name) {
        this.icon_id = icon_id;
        this.item_name = item_name;
    }

    public int getIcon_id() {
        return icon_id;
    }

    public String getItem_name() {
        return item_name;
    }
}
