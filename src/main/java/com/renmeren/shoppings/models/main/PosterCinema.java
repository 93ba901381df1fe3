/*
 * Holds a movie title and an image URL; getMovie_URL and setMovie_URL read and write the image_url
 * field.
 */
package com.renmeren.shoppings.models.main;

public class PosterCinema {
	private String movie_title;
	private String image_url;
	
	public PosterCinema(){
		
	}
	
	public String  movie_title() {
		return movie_title;
	}
	public void setMovie_title(String movie_title) {
		this.movie_title = movie_title;
	}
	public String getMovie_URL() {
		return image_url;
	}
	public void setMovie_URL(String movie_URL) {
		this.image_url = movie_URL;
	}
	
	
}
