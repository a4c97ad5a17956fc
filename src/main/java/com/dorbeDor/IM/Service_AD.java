/*
 * Plain data holder with package access; id starts at zero, the rest at Java defaults.
 */
package com.dorbeDor.IM;

public class Service_AD {
	long id = 0;
	long from;
	long to;
	String the_title;
	String the_caption;
	int icon;
	int button_type;
	int addit_button;
	int addit_link_type;
	String add_link_script;
	String addit_caption;
	int note_type;
	String note_caption;
	String note_text;
	String text_note;
	String img_file;
}
