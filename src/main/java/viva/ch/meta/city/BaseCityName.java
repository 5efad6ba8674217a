/*
 * Generic picker entry with a name, a checked flag and a list of child entries of type C;
 * subclasses only fix C. childName is a separate list of strings kept alongside the child entries.
 */
package viva.ch.meta.city;

import java.util.ArrayList;

/**
 * 选择器的一项（省市或生日的月份），带下一级列表；childName 另存下一级的名称.
 * CityName 与 ChCityName 共用，C 是下一级一项的类型.
 */
public class BaseCityName<C extends ChildCityName> {

    private String cityname;
    private boolean isCheck;
    /**
     * childcitylist stays null until setChildcitylist is called, unlike childName.
     */
    private ArrayList<C> childcitylist;
    /**
     * childName is created with the object and has no setter; callers fill it through the list the
     * getter returns.
     */
    private ArrayList<String> childName = new ArrayList<String>();

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public ArrayList<C> getChildcitylist() {
        return childcitylist;
    }

    public void setChildcitylist(ArrayList<C> childcitylist) {
        this.childcitylist = childcitylist;
    }

    public ArrayList<String> getChildName() {
        return childName;
    }
}
