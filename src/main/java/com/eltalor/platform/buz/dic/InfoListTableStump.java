/*
 * Builds fixed ARResponse tables in memory so screens can be fed canned data. Each method declares
 * a column-name array and one String array per row whose values follow that column order. It
 * collects the rows in an ArrayList and passes both to ARResponseTool.toResponse. getInfo yields
 * five news items and getPl yields ten short comment rows. The two methods share no state, and
 * each call builds new arrays.
 */
package com.eltalor.platform.buz.dic;

import android.content.Context;

import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;

import java.util.ArrayList;

public class InfoListTableStump
{
    /**
     * Returns a seven-column table with five rows. Row order follows the add calls below, not the
     * variable suffixes: rows 1, 2, 3, 5 and 6 go in that sequence, and there is no valueList4.
     * Every row carries "1" in the id column, so id alone does not tell the rows apart.
     */
    public static ARResponse getInfo(Context context)  {
        String[] fieldList = new String[] { "id", "category", "title", "cotent",
                "date", "time", "coming"};

        // Values line up by position with fieldList: id, category, title, cotent, date, time,
        // coming. The content value joins copies of one phrase to give a longer body than the
        // title.
        final String[] valueList1 = new String[] {  "1", "公司要闻",
                "公司新闻坊:云南旅游收购丽江国旅49.53%股权",
                "云南旅游收购丽江国旅49.53%股权" + "云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权" +
                "云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权",
                "2012-12-29", "09:05:58", "示例资讯"
        };
        final String[] valueList2 = new String[] {  "1", "公司机构",
                "股指点睛:主力合约重回升水状态",
                "云南旅游收购丽江国旅49.53%股权" + "云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权" +
                        "云南旅游收购丽江国旅49.53%",
                "2012-12-28", "09:05:58", "示例资讯"
        };
        final String[] valueList3 = new String[] {  "1", "公司视点",
                "公司视点坊:云南旅游收购丽江国旅49.53%股权",
                "云南旅游收购丽江国旅49.53%股权" + "云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权" +
                        "云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权",
                "2012-12-08", "19:05:58", "博览财经"
        };

        final String[] valueList5 = new String[] { "1", "公司新闻",
                "公司要闻坊:云南旅游收购丽江国旅49.53%股权",
                "云南旅游收购丽江国旅49.53%股权" + "云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权" +
                "云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权",
                "2012-08-08", "09:05:58", "示例资讯"
        };


        final String[] valueList6 = new String[] {  "1", "公司主力",
                "公司新闻坊:云南旅游收购丽江国旅49.53%股权",
                "云南旅游收购丽江国旅49.53%股权" + "云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权" +
                        "云南旅游收购丽江国旅49.53%股权云南旅游收购丽江国旅49.53%股权",
                "2012-12-24", "09:05:58", "示例资讯"
        };

        // The list order is the row order in the response. A row array shorter or longer than
        // fieldList would no longer line up with the seven columns.
        ArrayList<String[]> valueList = new ArrayList<String[]>();
        valueList.add(valueList1);
        valueList.add(valueList2);
        valueList.add(valueList3);
        valueList.add(valueList5);
        valueList.add(valueList6);

        ARResponse response = ARResponseTool.toResponse(fieldList, valueList);

        return response;
    }

    /**
     * Returns a three-column table (wy, ding, content) of ten rows. Rows 5 through 10 share the
     * same first two values. Rows 7, 8 and 10 join three or four copies of a headline to give
     * longer content than the rest.
     */
    public static ARResponse getPl(Context context) throws Exception {
        String[] fieldList = new String[] { "wy", "ding", "content"};

        final String[] valueList1 = new String[] {  "浙江网友", "66顶",
                "公司新闻坊:云南旅游收购丽江国旅49.53%股权"
        };
        final String[] valueList2 = new String[] {  "浙江网友1", "65顶",
                "股指点睛:主力合约重回升水状态"
        };
        final String[] valueList3 = new String[] {  "浙江网友2", "64顶",
                "公司视点坊:云南旅游收购丽江国旅49.53%股权"
        };

        final String[] valueList5 = new String[] { "浙江网友3", "63顶",
                "公司要闻坊:云南旅游收购丽江国旅49.53%股权"
        };


        final String[] valueList6 = new String[] {  "浙江网友4", "62顶",
                "公司新闻坊:云南旅游收购丽江国旅49.53%股权"
        };
        final String[] valueList7 = new String[] {  "浙江网友4", "62顶",
                "公司新闻坊:云南旅游收购丽江国旅49.53%股权" +
                        "公司新闻坊:云南旅游收购丽江国旅49.53%股权" +
                        "公司新闻坊:云南旅游收购丽江国旅49.53%股权"
        };
        final String[] valueList8 = new String[] {  "浙江网友4", "62顶",
                "公司新闻坊:云南旅游收购丽江国旅49.53%股权" +
                        "公司新闻坊:云南旅游收购丽江国旅49.53%股权" +
                        "公司新闻坊:云南旅游收购丽江国旅49.53%股权"
        };
        final String[] valueList9 = new String[] {  "浙江网友4", "62顶",
                "公司新闻坊:云南旅游收购丽江国旅49.53%股权"
        };
        final String[] valueList10 = new String[] {  "浙江网友4", "62顶",
                "公司新闻坊:云南旅游收购丽江国旅49.53%股权" +
                        "公司新闻坊:云南旅游收购丽江国旅49.53%股权" +
                        "公司新闻坊:云南旅游收购丽江国旅49.53%股权" +
                        "公司新闻坊:云南旅游收购丽江国旅49.53%股权"
        };

        final String[] valueList11 = new String[] {  "浙江网友4", "62顶",
                "公司新闻坊:云南旅游收购丽江国旅49.53%股权"
        };
        // The ten rows are valueList1 to 3 and 5 to 11, added in that order, because no valueList4
        // exists.
        ArrayList<String[]> valueList = new ArrayList<String[]>();
        valueList.add(valueList1);
        valueList.add(valueList2);
        valueList.add(valueList3);
        valueList.add(valueList5);
        valueList.add(valueList6);
        valueList.add(valueList7);
        valueList.add(valueList8);
        valueList.add(valueList9);
        valueList.add(valueList10);
        valueList.add(valueList11);
        ARResponse response = ARResponseTool.toResponse(fieldList, valueList);

        return response;
    }
}
