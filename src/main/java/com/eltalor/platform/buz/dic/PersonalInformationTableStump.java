/*
 * Holds fixed data and Field definitions for personal-information and related forms.
 * getOtherResponse and getPersonalTypeARResponse build ARResponse rows through
 * ARResponseTool.toResponse. The other methods produce Table definitions: otherTable builds a new
 * table, and selectOtherTable derives a read-only version of it. The otherTable* and addLxr*
 * helpers append a fixed set of Field objects to a Table the caller passes in. They change that
 * table in place and return the same instance, so calls can be chained on one table.
 */
package com.eltalor.platform.buz.dic;

import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;

import java.util.ArrayList;

public class PersonalInformationTableStump {


    /**
     * One row of seven columns. Its column names match the fields added by otherTableOne except
     * idCrad, which has no Field there, so that value has no matching definition.
     */
    public static ARResponse getOtherResponse() {
        String[] fieldList = new String[]{"name", "phone", "homePhone", "qq", "emial", "idCrad", "address"};

        final String[] valueList1 = new String[]{"示例用户", "13800000000", "027-00000000", "100000001", "100000001@mail.example", "4200000000000000", "示例市示例区示例路1号"

        };

        ArrayList<String[]> valueList = new ArrayList<String[]>();
        valueList.add(valueList1);

        ARResponse response = ARResponseTool.toResponse(fieldList, valueList);

        return response;
    }


    /**
     * otherTable returns a new Table on each call, so switching every field to non-editable
     * affects only this copy.
     */
    public static Table selectOtherTable() {
        Table baseTable = otherTable();
        for (Field field : baseTable.getFieldList()) {
            field.setEditable(false);
        }
        return baseTable;
    }


    // labels hold resource ids written as text
    public static Table otherTableOne(Table thisTable) {

        // Appends six fields in place. A null table throws NullPointerException at the first
        // addField call. The third constructor argument runs 1 to 5 and then 7.
        Field baseField1 = new Field("name", "2130837690", 1, 0, false, true);
        thisTable.addField(baseField1);

        Field baseField2 = new Field("phone", "2130837688", 2, 0, false, true);
        thisTable.addField(baseField2);

        Field baseField3 = new Field("homePhone", "2130837687", 3, 0, false, true);
        thisTable.addField(baseField3);

        Field baseField5 = new Field("qq", "2130837664", 4, 0, false, true);
        thisTable.addField(baseField5);

        Field baseField6 = new Field("emial", "2130837645", 5, 0, false, true);
        thisTable.addField(baseField6);

        Field baseField8 = new Field("address", "2130837638", 7, 0, false, true);
        thisTable.addField(baseField8);


        return thisTable;
    }
    /**
     * Matches otherTableOne except that a gwmc field takes the fourth slot where otherTableOne
     * puts qq. The other five fields and their arguments are identical.
     */
    public static Table otherTableOneYg(Table thisTable) {

        Field baseField1 = new Field("name", "2130837690", 1, 0, false, true);
        thisTable.addField(baseField1);

        Field baseField2 = new Field("phone", "2130837688", 2, 0, false, true);
        thisTable.addField(baseField2);

        Field baseField3 = new Field("homePhone", "2130837687", 3, 0, false, true);
        thisTable.addField(baseField3);

        Field baseField8 = new Field("gwmc", "2130838051", 4, 0, false, true);
        thisTable.addField(baseField8);


        Field baseField4 = new Field("emial", "2130837645", 5, 0, false, true);
        thisTable.addField(baseField4);

        Field baseField5 = new Field("address", "2130837638", 7, 0, false, true);
        thisTable.addField(baseField5);


        return thisTable;
    }


    /**
     * Appends seven fields whose second argument is plain text, unlike the numeric strings in the
     * two methods above. The third argument runs 1 to 5, then 7 and 8.
     */
    public static Table otherTableInfoOne(Table thisTable) {

        Field baseField7 = new Field("xc21205999", "考核得分", 1, 0, false, true);
        thisTable.addField(baseField7);

        Field baseField8 = new Field("xc21209999", "税前收入", 2, 0, false, true);
        thisTable.addField(baseField8);

        Field baseField9 = new Field("xc21201099", "基本工资", 3, 0, false, true);
        thisTable.addField(baseField9);

        Field baseField10 = new Field("xc21201199", "股票手续费提成", 4, 0, false, true);
        thisTable.addField(baseField10);

        Field baseField11 = new Field("xc21201399", "传统封闭式基金提成", 5, 0, false, true);
        thisTable.addField(baseField11);

        Field baseField12= new Field("xc21202099", "证券保证金利差", 7, 0, false, true);
        thisTable.addField(baseField12);

        Field baseField13 = new Field("xc21202699", "应扣成本", 8, 0, false, true);
        thisTable.addField(baseField13);

        return thisTable;
    }

    /**
     * Appends name, sex and phone through the eight-argument constructor. Only phone has 1 in the
     * fourth argument, and only sex has 7 in the fifth.
     */
    public static Table addLxrData(Table thisTable) {

        Field baseField1 = new Field("name", "姓名", 1, 0, 0, 0, true, true);
        thisTable.addField(baseField1);

        Field baseField2 = new Field("sex", "性别", 2, 0, 7, 0, true, true);
        thisTable.addField(baseField2);

        Field baseField3 = new Field("phone", "手机号码", 3, 1, 0, 0, true, true);
        thisTable.addField(baseField3);


        return thisTable;
    }


    /**
     * Builds the same three fields with the same numeric arguments as addLxrData. The only
     * difference is the text given for the sex field.
     */
    public static Table addLxrTx(Table thisTable) {

        Field baseField1 = new Field("name", "姓名", 1, 0, 0, 0, true, true);
        thisTable.addField(baseField1);

        Field baseField2 = new Field("sex", "姓别", 2, 0, 7, 0, true, true);
        thisTable.addField(baseField2);

        Field baseField3 = new Field("phone", "手机号码", 3, 1, 0, 0, true, true);
        thisTable.addField(baseField3);


        return thisTable;
    }

    /**
     * Appends a single type field through the nine-argument constructor, the only call in this
     * file that uses that form.
     */
    public static Table addLxrDataOne(Table thisTable) {

        Field baseField1 = new Field("type", "签到类型",1, 0, 9, 2, 900002, true, true);
        thisTable.addField(baseField1);


        return thisTable;
    }


    /**
     * Has the same structure and numeric settings as OtherTableStump.otherTable, including table
     * id 1113, a matching tableId on each field and the same table label. Every field label here
     * is a numeric string, and OTHER1 and OTHER2 share the same label string.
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
        baseField1.setLabel("2130837727");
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
        baseField2.setLabel("2130837734");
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
        baseField3.setLabel("2130837734");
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
        baseField4.setLabel("2130837737");
        baseField4.setLength(100);
        baseField4.setNullable(true);
        baseField4.setShowType(0);
        baseField4.setTableId(1113L);
        baseTable.addField(baseField4);


        return baseTable;
    }


    /**
     * Six rows in ID and NAME columns, with codes 0 through 5 as strings in ascending order. Row k
     * holds code k, so a row's list position equals its numeric code.
     */
    public static ARResponse getPersonalTypeARResponse() {
        String[] fieldList = new String[]{"ID", "NAME"};

        final String[] valueList0 = new String[]{"0", "未计算"
        };
        final String[] valueList1 = new String[]{"1", "龙腾卡客户"
        };
        final String[] valueList2 = new String[]{"2", "银卡客户"
        };
        final String[] valueList3 = new String[]{"3", "金卡客户"
        };
        final String[] valueList4 = new String[]{"4", "白金卡客户"
        };
        final String[] valueList5 = new String[]{"5", "潜在客户"
        };
        ArrayList<String[]> valueList = new ArrayList<String[]>();
        valueList.add(valueList0);
        valueList.add(valueList1);
        valueList.add(valueList2);
        valueList.add(valueList3);
        valueList.add(valueList4);
        valueList.add(valueList5);


        ARResponse response = ARResponseTool.toResponse(fieldList, valueList);

        return response;
    }

}
