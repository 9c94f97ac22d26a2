/*
 * Holds an image URL and a separate url, both public Strings that start null.
 */
package com.elvelin.yhj.entity;

public class WelcomePic {

	public String picUrl;
	public String url;
}
