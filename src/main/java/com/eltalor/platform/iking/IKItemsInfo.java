/*
 * Shows a horizontal slider of item types and, below it, a list of the items of the selected type,
 * and returns the tapped item to the calling activity. Types come from request 204045 and fill two
 * parallel arrays. Each type's item list comes from fn204044 and is cached in responseMap under
 * its slider position. onCreate binds the views, loads the types and the first type's list, then
 * attaches the listeners; onResume reloads the types and restores the slider position by name.
 */
package com.eltalor.platform.iking;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.AbsSubActivity;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.RequestUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHorizontalScrollView;
import com.eltalor.platform.widget.CJList;
import com.eltalor.platform.widget.CJMainHead;
import com.eltalor.platform.widget.CJSlideMenu;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;
import com.eltalor.platform.widget.listener.HomeTitleClick;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.HashMap;
import java.util.TreeSet;

public class IKItemsInfo extends AbsSubActivity {
    private String[] mFrom;
    private int[] mTo;
    private String[] sFrom = {"category"};    
    private int[] sTo = {R.id.title_txt};
    private CJList cjList;
    private CJHorizontalScrollView cjSliderMenu;
    private CJMainHead cjMainHead;
    /**
     * Keyed by slider position, not by type id, and filled lazily, so each position's list is
     * fetched at most once per activity instance.
     */
    private HashMap<Integer,ARResponse> responseMap = new HashMap<Integer, ARResponse>();
    /**
     * Name of the last chosen type; onResume uses it to find that type's position again after the
     * types are reloaded, since positions may shift.
     */
    private String sliderCurName;
    boolean istoday=false;
    boolean isago=false;
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    private String[] typeNames;
    private int curIndex = 0;
    private int[] typeIds;
    /**
     * Handles only the "i_id" column and returns true just for it, so the other columns keep the
     * list's default binding. An id of "0" hides the circle view and greys the sibling title, and
     * any other id shows it with a white title.
     */
    ViewBinder cjListbinder = new ViewBinder() {
		@Override
		public boolean setViewValue(View view, Object data, int position,
				String from) {
			boolean flag = false;
			if(from.equals("i_id")) {
				if(data.toString().equals("0")){
					view.setVisibility(View.INVISIBLE);
					View view2 = (View) view.getParent();
					TextView mView = (TextView) view2.findViewById(R.id.title_txt);
					mView.setTextColor(getResources().getColor(R.color.huise));
				} else {
					view.setVisibility(View.VISIBLE);
					View view2 = (View) view.getParent();
					TextView mView = (TextView) view2.findViewById(R.id.title_txt);
					mView.setTextColor(getResources().getColor(R.color.white));
				}
				flag = true;
			}
			return flag;
		}
	};
	private CJDeptItemClickListener cjListClick = new CJDeptItemClickListener() {
		
		@Override
		public void onClick(View v, int location) {
			// Uses the cached list of the current slider position and picks the record at the
			// tapped row, so that list must already be in responseMap.
			ARResponse response = responseMap.get(curIndex);
			response = ARResponseTool.getRecordResponse(response, location);
			Intent intent = new Intent();

			Bundle boundle = new Bundle();
			boundle.putSerializable("response", response.toString());

			intent.putExtras(boundle);		
			// Passes the record back as a string under "response" with result code 5 before
			// closing.
			IKItemsInfo.this.setResult(5,intent);
			IKItemsInfo.this.finish(); 
		}
	};
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ik_slider_menu);
        // mTo and mFrom pair up by position, so i_id fills circle_img and i_item_name fills
        // title_txt; both arrays must keep the same length and order.
        mTo = new int[] {R.id.circle_img,R.id.title_txt,R.id.date_txt,R.id.author_txt};         
        mFrom = new String[] {"i_id",  "i_item_name","i_quantity","i_sale_price"};
        findView();    
        initData();	
        setListener();
    }
    
    private void findView(){
    	cjMainHead = (CJMainHead) this.findViewById(R.id.cjinfotitles);
    	cjMainHead.setIcon();
    	cjMainHead.setIconLocation(18);
    	cjSliderMenu = (CJHorizontalScrollView) this.findViewById(R.id.slidemenu);
    	cjList = (CJList) this.findViewById(R.id.cjinfoListView);
    }
    
    public void initSliderMenuData(){
    	// typeNames[i] and typeIds[i] are written in the same pass, so equal indexes always
    	// describe the same type.
    	ARResponse response = BZFunction.autoPost(IKItemsInfo.this,RequestUtil.getPageRequest(204045, -1L, 0, 100));
    	typeNames = new String[response.getRowNum()]; 
    	typeIds = new int[response.getRowNum()]; 
    	int i = 0;
    	while (response.next()) {
    		typeNames[i] = response.getValue("i_type_id_name");
    		typeIds[i] = response.getIntValue("i_type_id");
    		i++;
		}
    }
   
    @Override
    protected void onResume() {
    	// If no reloaded name equals sliderCurName, curIndex keeps its old value; on duplicate
    	// names the last match wins.
    	initSliderMenuData();
    	for (int i = 0; i < typeNames.length; i++) {
			if(sliderCurName != null && sliderCurName.equals(typeNames[i])){
				curIndex = i;
			}
		}
        cjSliderMenu.setData(typeNames);
        cjSliderMenu.setIndex(curIndex);
    	super.onResume();
    }
    
    private void initData() {	
    	initSliderMenuData();
    	cjSliderMenu.setData(typeNames);
    	cjSliderMenu.setIndex(curIndex);
    	ARResponse response = responseMap.get(0);
		if(response == null){
			// Needs at least one type row, because position 0 is read from typeIds.
			response = BZFunction.fn204044(IKItemsInfo.this, -1L, typeIds[0], "%", 0, 100);
			responseMap.put(0, response);
		}
		cjList.setData(this, response, null, R.layout.cj_info_listdata_item, mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo,
		        mSeparatorsSet, true);
		cjList.setViewBinder(cjListbinder);
		cjList.setCJDeptItemClickListener(cjListClick);
		
    }

    private void setListener(){
    	// Index 0 does nothing, and indexes 1 to 3 only show a toast.
    	cjMainHead.setOnClickListener(new HomeTitleClick() {
			
			@Override
			public void publicClick(int index) {
				if(index == 0){
					// no action
				}else if(index == 1){
					//进入设置		
					CJDialog.toast(IKItemsInfo.this, "进入设置");
				}else if(index == 2){
					//进入短信
					CJDialog.toast(IKItemsInfo.this, "进入短信");
				}else if(index == 3){
					//进入搜索
					CJDialog.toast(IKItemsInfo.this, "进入搜索");
				}
			}
		});
    	cjSliderMenu.setOnItemCheckedListener(new CJSlideMenu.OnItemCheckedListener() {
			
			@Override
			public void onCheck(int checkIndex) {
				// On a cache miss the list is fetched and stored under checkIndex before the list
				// view refreshes, so later checks of the same position reuse it.
				ARResponse response =  responseMap.get(checkIndex);
				curIndex = checkIndex;	
				if(response == null){
					response = BZFunction.fn204044(IKItemsInfo.this, -1L, typeIds[checkIndex], "", 0, 100);
					responseMap.put(checkIndex,response);
				}
				sliderCurName = typeNames[checkIndex];
				cjList.refresh(response);
			}
		});
    	cjSliderMenu.setButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records the current type so that onResume can restore it.
				sliderCurName = typeNames[curIndex];
				String packageName = ConfigData.PACKAGENAME+".CJTopicOrder"; 
			}
		});
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// The back key finishes the activity and still passes the event on to the superclass.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
			this.finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }

}
