/*
 * Holds a menu entry's name, float position, image URL, int resource and local flag, and sorts
 * entries by position through compareTo.
 */
package com.renmeren.shoppings.models.main;

public class MenuButton implements Comparable<MenuButton> {
	
	private String name, image;
	private float position;
	private int drawable;
	private boolean local;
	
	/**
	 * The arguments map in order to name, position, image, drawable and local; getResource and
	 * resourceIsLocal return the last two.
	 */
	public  MenuButton(String btnName, float location, String imageURL, int toggleImageResource, boolean resourceIsLocal){
		this.name = btnName;
		this.position = location;
		this.image = imageURL;
		this.drawable = toggleImageResource;
		this.local = resourceIsLocal;	
	}
	

	/**
	 * Orders by position ascending. Positions are compared as floats, e.g. 3.0
	 * against 1.5 gives a positive result.
	 */
	@Override
	public int compareTo(MenuButton another) {		
		return Float.compare(this.position, another.position);
	}
	
	public String getName() {
		return name;
	}
	
	public float getPosition() {
		return position;
	}
	
	public String getImageUrl(){
		return image;
	}
	
	public boolean resourceIsLocal(){
		return local;
	}
	
	public int getResource(){
		return drawable;
	}
}
