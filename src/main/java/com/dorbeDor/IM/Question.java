/*
 * Holds a code and name, with optional child questions forming a tree.
 */
package com.dorbeDor.IM;

import java.util.ArrayList;

public class Question {
	String code;
	String name;
	/**
	 * null means the question has no next level.
	 */
	ArrayList<Question> NextLevel=null;
}
