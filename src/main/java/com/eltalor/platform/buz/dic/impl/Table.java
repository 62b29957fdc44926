/*
 * Groups a table's id, name and label with its Field objects. Fields are kept twice, in a map by
 * field name for lookup and in a list for ordering, and addField writes to both. getFieldList
 * sorts that list in place by order and then by name. clone rebuilds every field into a new Table.
 */
package com.eltalor.platform.buz.dic.impl;

import com.eltalor.platform.buz.dic.IField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class Table implements Serializable{
	/**
	 * fields
	 */
	private HashMap<String, Field> 	fields = new HashMap<String, Field>();
	/**
	 * Kept beside the map. Two fields with the same name both stay in this list, but the map keeps
	 * only the later one.
	 */
	private ArrayList<Field> fieldList = new ArrayList<Field>();
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -5762018049671827945L;
	/**
	 * id
	 */
	private long id;
	/**
	 * tableName
	 */
	private String tableName;
	/**
	 * Table label
	 */
	private String lable;
	/**
	 * default construction function.
	 */
	public Table() {
	}
	/**
	 * get id.
	 * @return
	 */
	public long getId() {
		return id;
	}
	/**
	 * set Id
	 * @param id
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * get tableName
	 * @return
	 */
	public String getTableName() {
		return tableName;
	}
	/**
	 * set tableName
	 * @param tableName
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	/**
	 * add field
	 * @param field
	 */
	public void addField(Field field){
		if(fieldList == null)
			fieldList = new ArrayList<Field>();
		// The field name is the map key. A null field throws NullPointerException here, before
		// either collection changes.
		this.fields.put(field.getFieldName(), field);
		this.fieldList.add(field);
	}
	/**
	 * get one field
	 * @param fieldName
	 * @return Field
	 */
	public Field getField(String fieldName) {
		// Returns null for an unknown name. For a duplicated name it returns the field added last.
		return fields.get(fieldName);
	}
	
	public String getLable() {
		return lable;
	}
	public void setLable(String lable) {
		this.lable = lable;
	}
	
	/**
	 * 根据Field的order从小到大排序, order相同时按字段名排序
	 * @return
	 */
	public ArrayList<Field> getFieldList() {
		// 排序
		ComparatorUser comparator = new ComparatorUser();
		// Sorts the stored list itself and returns that same instance, so callers see and can
		// change the Table's own list. The sort is stable.
		Collections.sort(fieldList, comparator);

		return fieldList;
	}
	
	/**
	 * 自定义的比较器
	 */
	class ComparatorUser implements Comparator {
		public int compare(Object left, Object right) {
			// Example: orders 2 and 5 give -3, so the first field sorts earlier. With equal
			// orders, names decide, so "amount" comes before "code".
			int flag = ((Field) left).getOrder() - ((Field) right).getOrder();
			if (flag == 0) {
				flag = ((IField) left).getFieldName().compareTo(
						((IField) right).getFieldName());
			}
			return flag;
		}
	}
	
	/**
	 * 克隆Table
	 */
	public Table clone(){
		// Scalars are copied directly. Each field is rebuilt with the same setters that
		// Field.clone uses, and added through addField so that both map and list are filled.
		// Fields are taken from the list, so duplicates and the current list order carry over.
		Table table = new Table();
		table.id = id;
		table.lable = lable;
		table.tableName = tableName;
		
		Iterator<Field> iterator = this.fieldList.iterator();
		while(iterator.hasNext()){
			Field field = iterator.next();
			Field newField = new Field();
			newField.setCanShow(field.canShow());
			newField.setEditable(field.isEditable());
			newField.setFieldId(field.getFieldId());
			newField.setFieldName(field.getFieldName());
			newField.setFieldType(field.getFieldType());
			newField.setFunctionNo(field.getFunctionNo());
			newField.setGroupId(field.getGroupId());
			newField.setInputStyle(field.getInputStyle());
			newField.setId(field.getId());
			newField.setInputType(field.getInputType());
			newField.setLabel(field.getLabel());
			newField.setNullable(field.isNullable());
			newField.setOrder(field.getOrder());
			newField.setShowType(field.getShowType());
			newField.setTableId(field.getTableId());
			newField.setLayoutLen(field.getLayoutLen());
			newField.setLength(field.getLength());
			table.addField(newField);
		}
		return table;
	}
}
