package com.eltalor.platform.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.model.Msg;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.DateUtil;
import com.eltalor.platform.util.FileUtil;
import com.eltalor.platform.util.StringUtil;

import java.util.List;

/**
 * Adapter over a list of Msg. Each row shows the type name, shortened content, an unread badge, a
 * date label and an icon.
 */
public class CJMessageListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Msg> liststr;
    private Context mContext;
    private LinearLayout.LayoutParams layoutParams;
    private String context;
    /**
     * Content longer than this is cut to its first 10 characters plus "...", so 15 characters
     * become 13 shown.
     */
    private final int contextLength = 12;
    String msgTime;
    String time="";

    public CJMessageListAdapter(Context context, List<Msg> datas) {
        this.inflater = LayoutInflater.from(context);
        this.liststr = datas;
        mContext = context;

    }

    @Override
    public int getCount() {
        return liststr.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Msg.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their earlier state, so every field that varies per row is set again
        // below.
        ViewHolder holder;
        Msg field = liststr.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cj_messageitem, null);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.circle_img);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title_txt);
            holder.mContent = (TextView) convertView.findViewById(R.id.date_txt);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.author_txt);

            holder.mArrow = (ImageView) convertView.findViewById(R.id.arrow_img);
            holder.mTag = (ImageView) convertView.findViewById(R.id.divider_img);
            holder.reUnread = (RelativeLayout) convertView.findViewById(R.id.reUnread);
            holder.unMessageNumber = (TextView) convertView.findViewById(R.id.unMessageNumber);
            holder.showTime = (TextView) convertView.findViewById(R.id.showTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(field.getTypeName());
        holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.cj_messsage_list_title));
        holder.reUnread.setVisibility(View.GONE);
        context = field.getContext();
        // A null content is passed to setText as is.
        if ((context != null)) {
            if ((context != null)) {
                if (context.length() > contextLength) {
                    context = context.substring(0, contextLength - 2) + "...";
                } else {
                    context = field.getContext();
                }
            }
        }

        holder.mContent.setText(context);
        holder.mContent.setTextColor(mContext.getResources().getColor(R.color.cj_messsage_list_font));
        // getUnread must hold a decimal integer; anything else throws NumberFormatException out of
        // getView.
        int count = Integer.parseInt(field.getUnread());
        // Left padding depends on digit count: one digit gets 10, two digits get 5, more get 0.
        // The raw count is used here even though the badge text may read "99+".
        if (count > 99) {
            holder.unMessageNumber.setPadding(0, 0, 0, 0);
        }
        if (count >= 10 && count <= 99) {
            holder.unMessageNumber.setPadding(5, 0, 0, 0);
        }
        if (count < 10) {
            holder.unMessageNumber.setPadding(10, 0, 0, 0);
        }
        if (Integer.parseInt(field.getUnread()) > 0) {

            holder.reUnread.setVisibility(View.VISIBLE);
            String unre;
            // A count of exactly 99 already shows "99+".
            if (StringUtil.parseInt(field.getUnread().toString()) >= 99) {
                unre = "99+";
            } else {
                unre = field.getUnread();
            }
            holder.unMessageNumber.setText(unre);
        } else {
            holder.reUnread.setVisibility(View.GONE);
        }

        msgTime = field.getMsgtime();
        // getMsgtime must not be null. Values shorter than 10 characters give an empty time.
        if(msgTime.length()>=10){
            time = msgTime.substring(0, 10);
        }else{
            time="";
        }
        
        // If the date is not today, yesterday's date shows as 昨天 and any other date as the
        // 10-character string.
        if (!DateUtil.returnCurrentDate("yyyy年MM月dd日").equals(time)) {
            String jian = DateUtil.Subtractiontoday(1);
            if (jian.equals(time)) {
                holder.showTime.setText("昨天");
            } else {
                holder.showTime.setText(time);
            }
        }
        try {
            holder.showTime.setTextColor(mContext.getResources().getColor(R.color.cj_messsage_list_time));
            // A missing path, empty or the literal "null", falls back to the default icon file.
            // Image loading errors are caught so one bad row does not break the list.
            if (field.getImgPath().equals("null") || (field.getImgPath().toString() == null) || (field.getImgPath().equals(""))) {
                holder.mIcon.setImageBitmap(FileUtil.ResultImg(ConfigData.STORAGE_PATH
                        + "cj_fin_icon_moneymanager.png"));
            } else {
                holder.mIcon.setImageBitmap(FileUtil.ResultImg(ConfigData.STORAGE_PATH
                        + field.getImgPath()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView mIcon;
        TextView tvTitle;
        TextView mContent;
        ImageView mArrow;
        ImageView mTag;
        TextView tvAuthor;
        RelativeLayout reUnread;
        TextView unMessageNumber;
        TextView showTime;
    }

    /**
     * Stores its first argument in ConfigData.TASKPAR on a background thread. params needs at
     * least one element.
     */
    private class updateImageTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            ConfigData.TASKPAR = params[0];
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
