/*
 * Static helpers that read one column from a Map-backed row, trying upper case then lower case,
 * and split a delimited string into trimmed tokens in a Vector.
 */
package com.eltalor.platform.util;

import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class ListUtils {
  public static String getValue(Object aObj,String aColumn){
		if(aColumn != null){
			aColumn =  aColumn.toUpperCase();
		}
		Map lRec =  (Map)aObj;
		Object obj = lRec.get(aColumn);
		// For column "name", key "NAME" is tried first, then "name"; if both miss, an empty string
		// is returned, never null.
		if(null == obj){
			//先尝试小写
			return toStr(lRec.get(aColumn.toLowerCase()));
		}else{
			return obj.toString();
		}
	}
	private static String toStr(Object aObj){
		return aObj == null?"":aObj.toString();
	}
	public static Vector stringConvertVector(String aString,String aDelimiter) {
        Vector lVector = new Vector();
        if (aString != null) {
            StringTokenizer lTokenizer;
            // A null delimiter falls back to StringTokenizer's default whitespace delimiters.
            if (aDelimiter == null)
                lTokenizer = new StringTokenizer(aString);
            else
                lTokenizer = new StringTokenizer(aString, aDelimiter);
            while (lTokenizer.hasMoreTokens()) {
                lVector.addElement(lTokenizer.nextToken().trim());
            }
            return lVector;
        } else {
            return lVector;
        }
  }
}
