package viva.ch.meta.city;

import java.util.ArrayList;

/**
 * 选择器的一项（省市或生日的月份），带下一级列表；childName 另存下一级的名称.
 */
public class CityName {

    private String cityname;
    private boolean isCheck;
    private ArrayList<ChildCityName> childcitylist;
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

    public ArrayList<ChildCityName> getChildcitylist() {
        return childcitylist;
    }

    public void setChildcitylist(ArrayList<ChildCityName> childcitylist) {
        this.childcitylist = childcitylist;
    }

    public ArrayList<String> getChildName() {
        return childName;
    }
}
