package viva.ch.meta.city;

/**
 * 选择器的下一级一项（区县或日）.
 */
public class ChChildCityName {

    private String childName;
    private boolean isCheck;

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
