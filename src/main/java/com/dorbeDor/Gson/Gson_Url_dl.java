/*
 * Wraps the url_dl array of a JSON response. Gson fills url_dl with one Url_dl per array element,
 * and callers reach the entries through getUrl_dl. A missing url_dl key leaves the list null. Each
 * Url_dl carries text, image and link strings plus two ints; rec_id and the_step are primitives,
 * so absent keys read as 0.
 */
package com.dorbeDor.Gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Gson_Url_dl {

	@SerializedName("url_dl")
	@Expose
	private List<Url_dl> url_dl = null;

	/**
	 * Returns the list Gson built, not a copy, so changes made through it show up in this object.
	 */
	public List<Url_dl> getUrl_dl() {
		return url_dl;
	}

	public void setUrl_dl(List<Url_dl> url_dl) {
		this.url_dl = url_dl;
	}

	public class Url_dl {

		@SerializedName("rec_id")
		@Expose
		private int rec_id;
		@SerializedName("temp_id")
		@Expose
		private String temp_id;
		@SerializedName("text1")
		@Expose
		private String text1;
		@SerializedName("plate_name")
		@Expose
		private String plate_name;
		@SerializedName("text2")
		@Expose
		private String text2;
		@SerializedName("img_file")
		@Expose
		private String img_file;
		@SerializedName("the_url")
		@Expose
		private String the_url;
		/**
		 * No range check applies, and a missing key cannot be told apart from an explicit 0.
		 */
		@SerializedName("the_step")
		@Expose
		private int the_step;

		public String getImg_file() {
			return img_file;
		}
		public void setImg_file(String img_file) {
			this.img_file = img_file;
		}

		public String getPlate_name() {
			return plate_name;
		}
		public void setPlate_name(String plate_name) {
			this.plate_name = plate_name;
		}

		public int getRec_id() {
			return rec_id;
		}
		public void setRec_id(int rec_id) {
			this.rec_id = rec_id;
		}

		public String getTemp_id() {
			return temp_id;
		}
		public void setTemp_id(String temp_id) {
			this.temp_id = temp_id;
		}

		public String getText1() {
			return text1;
		}
		public void setText1(String text1) {
			this.text1 = text1;
		}

		public String getText2() {
			return text2;
		}
		public void setText2(String text2) {
			this.text2 = text2;
		}

		public int getThe_step() {
			return the_step;
		}
		public void setThe_step(int the_step) {
			this.the_step = the_step;
		}

		public String getThe_url() {
			return the_url;
		}
		public void setThe_url(String the_url) {
			this.the_url = the_url;
		}

	}
}
