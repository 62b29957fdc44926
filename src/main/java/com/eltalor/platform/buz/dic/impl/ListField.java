/*
 * Declares only private state with no constructor or accessors: integer ids and sizes, two strings
 * and three int arrays.
 */
package com.eltalor.platform.buz.dic.impl;

public class ListField {
		 private int id;
		 private String fidldValue;
		 private String fieldName;
		 private int[] showstyle;
		 private int inputtype;
		 private int rangeid;
		 private int width;
		 private int height;
		 private int wedgetid;
		 private int[] margin;
		 private int[] showplace;
}
