/*
 * Search header with a keyword field, a find button, a clear button and a row-count label. Every
 * text change is trimmed, kept in inputText and passed at once to the OnChangeListener, so
 * listeners see each keystroke rather than only a submit. By default the find button reports the
 * current keyword the same way, until setFindClick replaces that handler.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.conn.ARResponse;

public class CJFind extends RelativeLayout{
	private Context mContext;
	private View.OnClickListener onClickListener;
	private OnChangeListener keyChangListener;
	private TextView total;
	private EditText keyWord;
	private ImageView find;
	private ImageView del;
	/**
	 * Trimmed keyword from the last text change; null until the field first changes, and the
	 * default find handler then passes null on.
	 */
	private String inputText;
	
	public CJFind(Context context){
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cj_find, this);
		
		findViewsById();
		setListener();
	}

	public CJFind(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cj_find, this);
		
		findViewsById();
		setListener();
	}
	
	/**
	 * 重置查询按钮图片
	 * @param resid
	 */
	public void resetFindButton(int resid){
		find.setBackgroundResource(resid);
	}
	
	private void findViewsById(){
		keyWord = (EditText) findViewById(R.id.keyWord);
		find = (ImageView) findViewById(R.id.find);
		total = (TextView) findViewById(R.id.total);
		del = (ImageView) findViewById(R.id.del);
	}
	
	private void setListener(){
		keyWord.setInputType(InputType.TYPE_NULL);
		keyWord.addTextChangedListener(new MyTextWatcher());
		keyWord.setInputType(InputType.TYPE_CLASS_TEXT);
		
		find.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaced entirely when setFindClick is called.
				if( keyChangListener != null ) keyChangListener.onChange(inputText);
			}
		});
		
		del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clean();
			}
		});
	}

	/**
	 * Setting the text runs the watcher, so a registered listener receives an empty keyword.
	 */
	public void clean(){
		keyWord.setText("");
	}

	public EditText getKeyWordEdit(){
		return this.keyWord;
	}
	
	public void setKeyWordChangedListener( OnChangeListener onChangeListener ) {
		keyChangListener = onChangeListener;
	}
	
	/**
	 * Shows values.getRowNum() in parentheses; values must not be null.
	 */
	public void setFindResult( ARResponse values ) {
		total.setText("(" + values.getRowNum() + "条数据)");
	}
	
	public void setFindClick(OnClickListener onClickListener){
		this.onClickListener = onClickListener;
		find.setOnClickListener(onClickListener);
	}

	private class MyTextWatcher implements TextWatcher{
		
		@Override
		public void onTextChanged(CharSequence keyWord, int arg1, int arg2,
				int arg3) {
			// Trimmed, so '  ab ' and 'ab' give the same keyword, and a field holding only spaces
			// reports the empty string.
			inputText = keyWord.toString().trim();
			if( keyChangListener != null ) keyChangListener.onChange(inputText);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
		
	}
	
	public interface OnChangeListener {
		void onChange( String keyWord );
	}
	
	public interface onClickListener{
		void onClike(View view);
	}
}
