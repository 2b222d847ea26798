/*
 * Mutable holder for one food category row, with its id, class id, shop id, parent-like id, name,
 * a selection flag, a count and an update flag. There is no logic beyond plain field access.
 */
package com.garnetor.entity;

public class AfternoonFoodKind {
    private int id;
    private String className;
    private int shopId;
    private int classId;
    /**
     * The getter is named getIsSelect rather than isSelect, so bean tools that expect the standard
     * boolean naming may not find it.
     */
    private boolean isSelect;
    private int num;
    /**
     * Kept as an int rather than a boolean, so values other than 0 and 1 are accepted unchanged.
     */
    private int isUpDate;
    private int faterId;
    public void setFaterId(int faterId) {
        this.faterId = faterId;
    }
    public int getFaterId() {
        return faterId;
    }
    public void setIsUpDate(int isUpDate) {
        this.isUpDate = isUpDate;
    }
    public int getIsUpDate() {
        return isUpDate;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }
    public void setClassName(String className) {
        this.className = className;
    }
    public String getClassName() {
        return className;
    }
    public void setShopId(int shopId) {
        this.shopId = shopId;
    }
    public int getShopId() {
        return shopId;
    }
    public void setClassId(int classId) {
        this.classId = classId;
    }
    public int getClassId() {
        return classId;
    }
    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
    public boolean getIsSelect() {
        return isSelect;
    }
    /**
     * No range check, so negative counts are stored as given.
     */
    public void setNum(int num) {
        this.num = num;
    }
    public int getNum() {
        return num;
    }
}
