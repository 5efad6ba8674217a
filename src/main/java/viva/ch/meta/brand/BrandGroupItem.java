/*
 * Serializable group of issues under a year label, filled only through setters; both fields start
 * null.
 */
package viva.ch.meta.brand;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 品牌页按年份分组的一组杂志
 */
public class BrandGroupItem implements Serializable {

    private static final long serialVersionUID = 58123364401L;

    /**
     * year is kept as a string, as given, with no parsing.
     */
    private String year;
    private ArrayList<MagazineItem> magaList;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public ArrayList<MagazineItem> getMagaList() {
        return magaList;
    }

    public void setMagaList(ArrayList<MagazineItem> magaList) {
        this.magaList = magaList;
    }
}
