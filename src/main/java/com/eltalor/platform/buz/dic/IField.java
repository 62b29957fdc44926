/*
 * Read-only view of one column's metadata: its id, owning table id, name, label, and its input and
 * layout settings.
 */
package com.eltalor.platform.buz.dic;

public interface IField {
	
	long getId();	
	long getTableId();	
	long getFieldId();
	String getFieldName();
	String getLabel();
	int getInputStyle();
	boolean isNullable() ;
	boolean isEditable();
	int getLength();
	int getLayoutLen() ;
	int getInputType();
	int getFieldType();
	int getOrder() ;
	boolean canShow() ;
	int getGroupId() ;
	int getShowType() ;
	int getFunctionNo() ;
}
