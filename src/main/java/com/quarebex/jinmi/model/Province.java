/*
 * Data holder for one province: its id, its name and the list of City entries under it. The list
 * is stored and returned as given, without copying.
 */
package com.quarebex.jinmi.model;

import java.util.List;

/**
 * 省份
 */
public class Province {
	private String id;
	private String name;
	private List<City> cityList;// 下属城市

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCityList() {
		return cityList;
	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}
}
