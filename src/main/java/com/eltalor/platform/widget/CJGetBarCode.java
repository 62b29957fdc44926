/*
 * A code-entry widget that inflates the cj_getbarcode layout into itself, pairing an EditText with
 * an ImageView beside it. A tap on the image is passed to the CodeBarListener. Every finished edit
 * is passed as a String to the TextChangedListener. Gaining focus passes the EditText's parent to
 * the FocusChangedListener. Only the text listener is checked for null, so the click and focus
 * listeners have to be set before the user can tap or focus the widget.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltalor.platform.R;
import com.eltalor.platform.widget.listener.FocusChangedListener;
import com.eltalor.platform.widget.listener.TextChangedListener;

public class CJGetBarCode extends RelativeLayout{

	private EditText code;
	private ImageView getCode;

	private CodeBarListener codeBarListener;

	public CJGetBarCode(Context context) {
		super(context);

		// Inflating with this as the root makes the layout's views children of this
		// RelativeLayout; findViewsById must run after this, otherwise findViewById finds nothing.
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.cj_getbarcode, this);
		findViewsById();
		setListener();
	}

	public CJGetBarCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.cj_getbarcode, this);
		findViewsById();
		setListener();
	}

	private void findViewsById() {
		code = (EditText) findViewById(R.id.code);
		getCode = (ImageView) findViewById(R.id.getcode);
	}
	
	/**
	 * Replacing the content also fires afterTextChanged, so the text listener hears programmatic
	 * changes too.
	 */
	public void setText(String str){
		code.setText(str);
	}

	private void setListener() {
		getCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The boolean that onClick returns is ignored here.
				codeBarListener.onClick();		
			}
		});
		//输入框内容变化监听
		code.addTextChangedListener(new TextWatcher() {
			// 文本变化中
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// 文本变化前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// 输入后
			@Override
			public void afterTextChanged(Editable s) {
				if(mlistener!=null){
					// The ""+s concatenation turns the live Editable into a String snapshot of the
					// current text.
					mlistener.onChange(""+s);
				}
			}
		});
		
		code.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus==true){
					// The EditText's parent view is passed, not the EditText itself.
					focusListener.onChange((View)v.getParent());
				}
			}
		});
	}
	
	public void setCodeBarListener(CodeBarListener codeBarListener1){
		codeBarListener = codeBarListener1;
	}
	
	public void setTextChangedListener(TextChangedListener listener){
		mlistener = listener;
	}

	public void setFocusChangedListener(FocusChangedListener listener){
		focusListener = listener;
	}
	
	/*
	 * 获取焦点监听
	 */
	private FocusChangedListener  focusListener ;
	private TextChangedListener mlistener;
	
	/**
	 * Callback for taps on the image; its return value has no effect in this widget.
	 */
	public interface CodeBarListener{
		public boolean onClick();
	}
	
}
