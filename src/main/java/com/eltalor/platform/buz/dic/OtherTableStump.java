/*
 * Supplies one fixed four-column table in two forms: as row data in ARResponse form and as a Table
 * definition built from Field objects. The column names ID, OTHER1, OTHER2 and OTHER3 appear in
 * both, so row values match the Field definitions by name. selectOtherTable reuses otherTable and
 * then locks every field, giving a read-only copy of the same definition.
 */
package com.eltalor.platform.buz.dic;

import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;

import java.util.ArrayList;

public class OtherTableStump
{
    /**
     * One row whose cells echo their column names, with "1" in ID.
     */
    public static ARResponse getOtherResponse() {
        String[] fieldList = new String[] { "ID", "OTHER1", "OTHER2", "OTHER3" };

        final String[] valueList1 = new String[] {  "1", "OTHER1", "OTHER2", "OTHER3"
        };

        ArrayList<String[]> valueList = new ArrayList<String[]>();
        valueList.add(valueList1);

        ARResponse response = ARResponseTool.toResponse(fieldList, valueList);

        return response;
    }
    /**
     * Same columns, but the single row holds empty strings, so callers get one blank row rather
     * than a result with no rows.
     */
    public static ARResponse getNullOtherResponse() {
        String[] fieldList = new String[] { "ID", "OTHER1", "OTHER2", "OTHER3" };

        final String[] valueList1 = new String[] {  "", "","",""
        };

        ArrayList<String[]> valueList = new ArrayList<String[]>();
        valueList.add(valueList1);

        ARResponse response = ARResponseTool.toResponse(fieldList, valueList);

        return response;
    }
	
	 /**
	  * Each call starts from a new Table returned by otherTable. Clearing the editable flag on
	  * every field here therefore never changes a table another caller already holds.
	  */
	 public static Table selectOtherTable() {
	        Table baseTable = otherTable();
	        for (Field field : baseTable.getFieldList()) {
	            field.setEditable(false);
	        }
	        return baseTable;
	    }
	
	/**
	 * Builds the definition field by field. Each Field's tableId is 1113, the same value as the
	 * table id, and field ids run 1 to 4 in column order. Only ID is non-editable and uses input
	 * type 1, only OTHER1 is non-nullable, and only OTHER2 has a non-zero function number.
	 */
	public static Table otherTable() {
        Table baseTable = new Table();
        baseTable.setId(1113L);
        baseTable.setLable("其他表信息");
        baseTable.setTableName("other");

        Field baseField1 = new Field();
        baseField1.setId(1L);
        baseField1.setFieldId(0L);
        baseField1.setFieldName("ID");
        baseField1.setFieldType(1);
        baseField1.setEditable(false);
        baseField1.setFunctionNo(0);
        baseField1.setInputType(1);
        baseField1.setLabel("流水号");
        baseField1.setLength(100);
        baseField1.setNullable(true);
        baseField1.setShowType(0);
        baseField1.setTableId(1113L);
        baseTable.addField(baseField1);

        Field baseField2 = new Field();
        baseField2.setId(2L);
        baseField2.setFieldId(0L);
        baseField2.setFieldName("OTHER1");
        baseField2.setFieldType(1);
        baseField2.setEditable(true);
        baseField2.setFunctionNo(0);
        baseField2.setInputType(0);
        baseField2.setLabel("OTHER1111");
        baseField2.setLength(100);
        baseField2.setNullable(false);
        baseField2.setShowType(0);
        baseField2.setTableId(1113L);
        baseTable.addField(baseField2);

        Field baseField3 = new Field();
        baseField3.setId(3L);
        baseField3.setFieldId(0L);
        baseField3.setFieldName("OTHER2");
        baseField3.setFieldType(1);
        baseField3.setEditable(true);
        baseField3.setFunctionNo(900001);
        baseField3.setInputType(0);
        baseField3.setLabel("OTHER2");
        baseField3.setLength(100);
        baseField3.setNullable(true);
        baseField3.setShowType(0);
        baseField3.setTableId(1113L);
        baseTable.addField(baseField3);

        Field baseField4 = new Field();
        baseField4.setId(4L);
        baseField4.setFieldId(0L);
        baseField4.setFieldName("OTHER3");
        baseField4.setFieldType(1);
        baseField4.setEditable(true);
        baseField4.setFunctionNo(0);
        baseField4.setInputType(0);
        baseField4.setLabel("OTHER3333");
        baseField4.setLength(100);
        baseField4.setNullable(true);
        baseField4.setShowType(0);
        baseField4.setTableId(1113L);
        baseTable.addField(baseField4);
        
        
        return baseTable;
    }

}
