/*
 * Plain mutable holder describing a map data package: a center point, a zoom, an integer version
 * plus a string subversion, a unique name, names in three forms and province names in three forms.
 * Setters store values exactly as given, with no validation. Fields stay at Java defaults (0 or
 * null) until set, so a reader must handle null strings.
 */
package com.evrovan.map.mobile.engine.core;

public class MapPackageInfo {
    /**
     * centerX and centerY form one point, stored as doubles.
     */
    private double centerX;
    private double centerY;
    private String name;
    private String nameShort;
    private String nameSpell;
    private String province;
    private String provinceShort;
    private String provinceSpell;
    private String subversion;
    private String uniqueName;
    /**
     * An int version kept next to the separate String subversion.
     */
    private int version;
    private int zoom;
    public double getCenterX() {
        return centerX;
    }
    public double getCenterY() {
        return centerY;
    }
    public String getName() {
        return name;
    }
    public String getNameShort() {
        return nameShort;
    }
    public String getNameSpell() {
        return nameSpell;
    }
    public String getProvince() {
        return province;
    }
    public String getProvinceShort() {
        return provinceShort;
    }
    public String getProvinceSpell() {
        return provinceSpell;
    }
    public String getSubversion() {
        return subversion;
    }
    public String getUniqueName() {
        return uniqueName;
    }
    public int getVersion() {
        return version;
    }
    public int getZoom() {
        return zoom;
    }
    /**
     * Setters neither validate nor copy; each simply stores its argument.
     */
    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }
    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setNameShort(String nameShort) {
        this.nameShort = nameShort;
    }
    public void setNameSpell(String nameSpell) {
        this.nameSpell = nameSpell;
    }
    public void setProvince(String province) {
        this.province = province;
    }
    public void setProvinceShort(String provinceShort) {
        this.provinceShort = provinceShort;
    }
    public void setProvinceSpell(String provinceSpell) {
        this.provinceSpell = provinceSpell;
    }
    public void setSubversion(String subversion) {
        this.subversion = subversion;
    }
    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }
    public void setVersion(int version) {
        this.version = version;
    }
    public void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
