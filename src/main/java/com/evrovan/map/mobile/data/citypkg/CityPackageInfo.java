/*
 * Read-only record of one city package's details: a numeric version and id, a subversion string,
 * full, short and spelled forms of the city and province names, and a unique name.
 */
package com.evrovan.map.mobile.data.citypkg;

public class CityPackageInfo {
	private int version;
	private String subversion;
	private int id;
	private String name;
	private String nameShort;
	private String nameSpell;
	private String province;
	private String provinceShort;
	private String provinceSpell;
	private String uniqueName;
	
	/**
	 * The setters are private, so no other Java class can change these fields, and until they run
	 * every int reads 0 and every String reads null. CityPackage.getPackageInfo passes an instance
	 * of this class to native code.
	 */
	private void setVersion(int version) {
		this.version = version;
	}
	private void setSubversion(String subversion){
		this.subversion = subversion;
	}
	private void setId(int id) {
		this.id = id;
	}
	private void setName(String name) {
		this.name = name;
	}
	private void setNameShort(String nameShort) {
		this.nameShort = nameShort;
	}
	private void setNameSpell(String nameSpell) {
		this.nameSpell = nameSpell;
	}
	private void setProvince(String province) {
		this.province = province;
	}
	private void setProvinceShort(String provinceShort) {
		this.provinceShort = provinceShort;
	}
	private void setProvinceSpell(String provinceSpell) {
		this.provinceSpell = provinceSpell;
	}
	private void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}
	
	
	/**
	 * The getters return the stored values unchanged, with no default substituted for null
	 * strings, so callers must handle null names.
	 */
	public int getVersion() {
		return version;
	}
	
	public String getSubversion(){
		return subversion;
	}

	public int getId() {
		return id;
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

	public String getUniqueName() {
		return uniqueName;
	}
}
