/*
 * Holds a category name with its associated value string, both set and read through plain
 * accessors.
 */
package com.zentano.rdvr.pojos;

public class CategoryData {

	private String CategoryValue;
	private String category;
	
	public String getCategoryValue() {
		return CategoryValue;
	}
	public void setCategoryValue(String categoryValue) {
		CategoryValue = categoryValue;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	
}
