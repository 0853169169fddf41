/*
 * Plain mutable holder for one filter option with no logic of its own; name and id start as null
 * and select as false until set.
 */
package com.calvivio.cainiaodaikuan.bean;

/**
 * 筛选项：显示名name，提交给接口的值id，是否选中select。
 */
public class SortBean {
    private String name;
    private String id;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
