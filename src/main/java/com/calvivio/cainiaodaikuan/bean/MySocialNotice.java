/*
 * Wraps one notice's JSON object and maps its stamp to a list item type.
 */
package com.calvivio.cainiaodaikuan.bean;

import org.json.JSONObject;

/**
 * 社交消息
 */
public class MySocialNotice{

    private JSONObject obj;

    /**
     * Stamps 3, 4 and 5 give 2, and any other value gives 1, including a missing stamp, which
     * optInt reads as 0; setObj must run first because obj is read directly.
     */
    public int getItemType() {
        int itemType = 1;
        switch (obj.optInt("stamp")) {
            case 3:
                itemType = 2;
                break;
            case 4:
                itemType = 2;
                break;
            case 5:
                itemType = 2;
                break;
            default:
                break;
        }
        return itemType;
    }

    public JSONObject getObj() {
        return obj;
    }

    public void setObj(JSONObject obj) {
        this.obj = obj;
    }
}
