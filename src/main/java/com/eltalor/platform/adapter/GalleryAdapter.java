/*
 * Supplies the items of a horizontal menu from a list of MenuObject, building each item fresh as a
 * vertical LinearLayout that holds a placeholder image and the menu name. The item whose position
 * equals iCurrentId is highlighted with a light grey background and black text; the others use the
 * item background from the Gallery1 style. setiCurrentId and setList only change fields, so a new
 * selection or list shows only once the views are rebuilt through getView.
 */
package com.eltalor.platform.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.util.MenuObject;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    private Context mContext;
    private List<MenuObject> list;
    private LayoutInflater inflater;

    /**
     * Resource id at index 0 of the Gallery1 styled attributes, or 0 if the theme does not define
     * it.
     */
    int mGalleryItemBackGround;
    /**
     * Compared with the adapter position, so it must be an index into list rather than a menu id.
     */
    private int iCurrentId;  //当前选中项

    /**
     *
     * @param mContext
     * @param list       菜单集合
     * @param id         默认选中项
     */
    public GalleryAdapter(Context mContext, List<MenuObject> list,int id) {
        this.list=list;
        this.mContext = mContext;
        this.iCurrentId=id;
        inflater = LayoutInflater.from(mContext);
        //取得Gallery1样式中定义的背景
        TypedArray a = mContext.obtainStyledAttributes(R.styleable.Gallery1);
        mGalleryItemBackGround = a.getResourceId(
                                  0, 0);
        a.recycle();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // No view is reused; each call builds a new layout, so the highlight check below always
        // starts from a fresh background.
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(mContext);
        image.setBackgroundResource(R.drawable.loding);
        // The image has a fixed width of 36 pixels, and its height wraps the placeholder drawable.
        image.setLayoutParams(new Gallery.LayoutParams(36,
                                       ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        linearLayout.addView(image);
        TextView text = new TextView(mContext);
        text.setGravity(Gravity.CENTER);
        text.setText(list.get(position).getMenu_name());
        text.setTextSize(12);
        linearLayout.addView(text);
        //设置背景
        linearLayout.setBackgroundResource(mGalleryItemBackGround);
        //- 选中高亮
        if(iCurrentId==position)
        {
        	// The highlight replaces the background resource set just above with a plain colour.
        	linearLayout.setBackgroundColor(Color.LTGRAY);
        	text.setTextColor(Color.BLACK);
        }else
        {
        	linearLayout.setBackgroundResource(mGalleryItemBackGround);
        }
        return linearLayout;
    }

    public List<MenuObject> getList() {
        return list;
    }

    public void setList(List<MenuObject> list) {
        this.list = list;
    }

    public int getiCurrentId() {
        return iCurrentId;
    }

    public void setiCurrentId(int iCurrentId) {
        this.iCurrentId = iCurrentId;
    }

    class ViewHolder{
      TextView textView;
      ImageView imageView;
    }




}
