/*
 * Holds the metadata of one dictionary field: ids, name, label, length, integer type codes for
 * field, show, input and input style, function number, group, order, and flags for editing, nulls
 * and showing. Each constructor sets only the values it takes, and the rest keep their declared
 * defaults: id, tableId and functionNo are -1, editable and canShow are true, nullable is false,
 * the strings are empty and the other numbers are 0. Table sorts fields by getOrder and then
 * getFieldName, and finds them by field name. clone builds an independent copy through the
 * setters.
 */
package com.eltalor.platform.buz.dic.impl;

import com.eltalor.platform.buz.dic.IField;

import java.io.Serializable;

/**
 * @description:字段操作类
 * 
 * 
 */
public class Field implements IField, Serializable {

	/**
	 * Fixed serialization id; changing it stops instances serialized under the old value from
	 * being read back.
	 */
	private static final long serialVersionUID = -539887646137077865L;
	/**
	 * id
	 */
	private long id = -1;
	/**
	 * tableid
	 */
	private long tableId = -1;
	/**
	 * 字段名称
	 */
	private String fieldName = "";
	/**
	 * 字段标签
	 */
	private String label = "";
	/**
	 * 是否可以编辑
	 */
	private boolean editable = true;
	/**
	 * 是否可空
	 */
	private boolean nullable = false;
	/**
	 * 长度
	 */
	private int length = 0;
	/**
	 * 字段类型
	 */
	private int fieldType = 0;
	/**
	 * 功能号
	 */
	private int functionNo = -1;
	/**
	 * 显示类型
	 */
	private int showType = 0;
	/**
	 * 输入类型
	 */
	private int inputType = 0;
	/**
	 * 输入样式
	 */
	private int inputStyle = 0;
	/**
	 * 组ID
	 */
	private int groupId = 0;
	/**
	 * 排序
	 */
	private int order = 0;
	/**
	 * 能否显示
	 */
	private boolean canShow = true;
	/**
	 * 布局长度
	 */
	private int layoutLen = 0;
	/**
	 * 字段ID
	 */
	private long fieldId;

	/**
	 * defalt construction function.
	 */
	public Field() {
	}

	/**
	 * construction function.
	 * 
	 * @param id
	 * @param fieldName
	 * @param label
	 * @param length
	 * @param fieldType
	 * @param tableId
	 * @param showType
	 * @param inputType
	 * @param inputStyle
	 */
	public Field(long id, String fieldName, String label, int length,
			int fieldType, long tableId, long fieldId, int functionNo, boolean editable,boolean nullable, int showType,
			int inputType, int inputStyle,int layoutLen, int groupId, int order, boolean canShow) {
		// Parameters do not follow field order: fieldId, functionNo, editable and nullable come
		// between tableId and showType, and layoutLen comes before groupId. Callers passing
		// positional ints must match this exact sequence, or values silently land in the wrong
		// property.
		this.id = id;
		this.tableId = tableId;
		this.fieldName = fieldName;
		this.label = label;
		this.editable = editable;
		this.nullable = nullable;
		this.length = length;
		this.fieldType = fieldType;
		this.fieldId = fieldId;
		this.functionNo = functionNo;
		this.showType = showType;
		this.inputType = inputType;
		this.inputStyle = inputStyle;
		this.groupId = groupId;
		this.order = order;
		this.canShow = canShow;
		this.layoutLen = layoutLen;
	}

	/**
	 * Only name and function number are set, so id and tableId stay -1, editable stays true and
	 * every type code stays 0.
	 */
	public Field(String fieldName, int functionNo) {
		this.fieldName = fieldName;
		this.functionNo = functionNo;
	}

	/**
	 * id, tableId and functionNo keep -1 here, which separates these fields from ones built with
	 * real ids.
	 */
	public Field(String fieldName, String label, int order) {
		this.fieldName = fieldName;
		this.label = label;
		this.order = order;
	}

	
	public Field(String fieldName, String label, int order, int inputStyle) {
		this.fieldName = fieldName;
		this.label = label;
		this.order = order;
		this.inputStyle = inputStyle;
	}

	
	public Field(String fieldName, String label, int order, int inputStyle,
			int inputType, int showType) {
		this.fieldName = fieldName;
		this.label = label;
		this.order = order;
		this.inputStyle = inputStyle;
		this.inputType = inputType;
		this.showType = showType;
	}

	
	/**
	 * The parameter spelled functionNO fills functionNo; nullable keeps its default of false.
	 */
	public Field(String fieldName, String label, int order, int inputStyle,
			int inputType, int showType, int functionNO,
			boolean editable) {
		this.fieldName = fieldName;
		this.label = label;
		this.order = order;
		this.inputStyle = inputStyle;
		this.inputType = inputType;
		this.showType = showType;
		this.functionNo = functionNO;
		this.editable =editable;
	}

	
	/**
	 * Same as the previous overload, with nullable set explicitly as the last argument.
	 */
	public Field(String fieldName, String label, int order, int inputStyle,
			int inputType, int showType, int functionNO,
			boolean editable,boolean nullable) {
		this.fieldName = fieldName;
		this.label = label;
		this.order = order;
		this.inputStyle = inputStyle;
		this.inputType = inputType;
		this.showType = showType;
		this.functionNo = functionNO;
		this.editable =editable;
		this.nullable = nullable;
	}

	
	/**
	 * Takes no function number, so functionNo stays -1; it differs from the next overload only by
	 * the trailing nullable argument.
	 */
	public Field(String fieldName, String label, int order, int inputStyle,
			int inputType, int showType,
			boolean editable) {
		this.fieldName = fieldName;
		this.label = label;
		this.order = order;
		this.inputStyle = inputStyle;
		this.inputType = inputType;
		this.showType = showType;
		this.editable =editable;
	}
	
	public Field(String fieldName, String label, int order, int inputStyle,
			int inputType, int showType,
			boolean editable,boolean nullable) {
		this.fieldName = fieldName;
		this.label = label;
		this.order = order;
		this.inputStyle = inputStyle;
		this.inputType = inputType;
		this.showType = showType;
		this.editable =editable;
		this.nullable = nullable;
	}

	
	/**
	 * Input and show type are not taken and stay 0.
	 */
	public Field(String fieldName, String label, int order, int inputStyle,
			boolean editable) {
		this.fieldName = fieldName;
		this.label = label;
		this.order = order;
		this.inputStyle = inputStyle;
		this.editable =editable;
	}
	
	public Field(String fieldName, String label, int order, int inputStyle,
			boolean editable,boolean nullable) {
		this.fieldName = fieldName;
		this.label = label;
		this.order = order;
		this.inputStyle = inputStyle;
		this.editable =editable;
		this.nullable = nullable;
	}

	/**
	 * Sets only name, label, order and editability; every type code stays 0.
	 */
	public Field(String fieldName, String label, int order, boolean editable) {
		this.fieldName = fieldName;
		this.label = label;
		this.order = order;
		this.editable =editable;
	}

	public void toInputInt() {

	}

	public void toInputString() {

	}

	public void toInputPopup() {

	}

	public void toInputFloat() {

	}

	public void toInputPwd() {

	}

	public void toInputDate() {

	}

	public int getLayoutLen() {
		return layoutLen;
	}

	public void setLayoutLen(int layoutLen) {
		this.layoutLen = layoutLen;
	}

	/**
	 * Named without an is or get prefix; clone and Table.clone read visibility through it.
	 */
	public boolean canShow() {
		return canShow;
	}

	public void setCanShow(boolean canShow) {
		this.canShow = canShow;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTableId() {
		return tableId;
	}

	public void setTableId(long tableId) {
		this.tableId = tableId;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getInputType() {
		return inputType;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public int getInputStyle() {
		return inputStyle;
	}

	public void setInputStyle(int inputStyle) {
		this.inputStyle = inputStyle;
	}

	public int getFunctionNo() {
		return functionNo;
	}

	public void setFunctionNo(int functionNo) {
		this.functionNo = functionNo;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public long getFieldId() {
		return fieldId;
	}

	public void setFieldId(long fieldId) {
		this.fieldId = fieldId;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * The string starts with a space, and the id= entry prints fieldId, not id. Example: name
	 * "code", label "Code" and defaults give " fieldName=code fieldLabel=Code id=0 fieldType=0
	 * order=0 showType=0 inputType=0 inputStyle=0 functionNo=-1". tableId, length, flags, groupId
	 * and layoutLen do not appear.
	 */
	public String toString() {
		String r = "";
		r += " fieldName=" + this.fieldName;
		r += " fieldLabel=" + this.label;
		r += " id=" + this.fieldId;
		r += " fieldType=" + this.fieldType;
		r += " order=" + this.order;
		r += " showType=" + this.showType;
		r += " inputType=" + this.inputType;
		r += " inputStyle=" + this.inputStyle;
		r += " functionNo=" + this.functionNo;
		return r;
	}

	/**
	 * 克隆Field
	 */
	public Field clone() {
		// Builds the copy with new Field() and the setters, not super.clone, so no
		// CloneNotSupportedException arises even though the class does not implement Cloneable.
		// All seventeen properties are copied, and the Strings are shared, which is harmless
		// because Strings are immutable. A property added to Field must be copied here and also in
		// the copy loop of Table.clone.
		Field newField = new Field();
		newField.setCanShow(canShow());
		newField.setEditable(isEditable());
		newField.setFieldId(getFieldId());
		newField.setFieldName(getFieldName());
		newField.setFieldType(getFieldType());
		newField.setFunctionNo(getFunctionNo());
		newField.setGroupId(getGroupId());
		newField.setInputStyle(getInputStyle());
		newField.setId(getId());
		newField.setInputType(getInputType());
		newField.setLabel(getLabel());
		newField.setNullable(isNullable());
		newField.setOrder(getOrder());
		newField.setShowType(getShowType());
		newField.setTableId(getTableId());
		newField.setLayoutLen(getLayoutLen());
		newField.setLength(getLength());
		return newField;
	}

}
