/*
 * Binds each row of a message list to one row of an ARResponse, showing the author, a bump count
 * and an abstract. getCount takes the row count from the response, and getView moves the response
 * to the requested row with step(position) before reading the row's fields. Row views are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.eltalor.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.conn.ARResponse;

public class CJMsgPlListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ARResponse arResponse;
    String ding = "";

    public CJMsgPlListAdapter(Context context, ARResponse arResponse) {
        this.inflater = LayoutInflater.from(context);
        this.arResponse = arResponse;
    }

    @Override
    public int getCount() {
        return arResponse.getRowNum();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        ViewHolder holder;
        // step(position) runs before the getValue calls below, which take no row argument, so
        // every value read in this call comes from the row selected here.
        arResponse.step(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cj_message_pl_item, null);
            holder = new ViewHolder();

            holder.wy = (TextView) convertView
                    .findViewById(R.id.wys);
            holder.ding = (TextView) convertView.findViewById(R.id.dings);
            holder.content = (TextView) convertView.findViewById(R.id.contents);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.wy.setText(arResponse.getValue("create_person")
                .toString());
        // ding is a field reused across getView calls. A bump that is null, empty or the literal
        // text "null" is shown as zero, so a row whose bump is "null" displays "0顶".
        ding = arResponse.getValue("bump");
        if ((ding == null) || (ding.equals(""))|| (ding.equals("null"))) {
        	ding = "0";
		}
        holder.ding.setText(ding + "顶");
        // The abstract is shown after a run of leading spaces.
        holder.content.setText("          "+arResponse.getValue("abstract"));
        return convertView;
    }

    public class ViewHolder {
        TextView wy;
        TextView ding;
        TextView content;
    }

}
