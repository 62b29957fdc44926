/*
 * Wraps an EditText and a clear-text icon, inflated from one layout, into a reusable input row.
 * Both constructors inflate the layout, look up the two child views and only then attach
 * listeners, so the views exist before setListener runs. Each text change is cached in sEditName
 * and passed to the optional TextChangedListener. Focus shows or hides the clear icon and notifies
 * the optional FocusChangedListener. Callers choose the keyboard and masking through setContent
 * with an EditInputStyle value.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltalor.platform.R;
import com.eltalor.platform.widget.listener.FocusChangedListener;
import com.eltalor.platform.widget.listener.TextChangedListener;

public class CJEdited extends RelativeLayout{

	private EditText editText;
	private ImageView clearText;
	/**
	 * Optional; every notify call checks it for null, so it can be set at any time or left unset.
	 */
	private TextChangedListener mlistener;
	private FocusChangedListener focusListener;
	/**
	 * Last text seen by the watcher; stays null until text is first set or typed.
	 */
	private String sEditName;
	
	/**
	 * Codes for the type argument of setContent. setContent also accepts 0 as plain text and
	 * ignores any other value, which keeps the current input type.
	 */
	public class EditInputStyle{
		public final static int PHONESTYLE = 1;
		public final static int EMAILSTYLE = 2;
		public final static int NUMBERSTYLE = 3;
		public final static int DATATIMESTYLE = 4;
		public final static int TEXTSTYLE = 5;
		public final static int PASSWORDSTYLE = 6;
		public final static int URLSTYLE = 7;
		public final static int PSDSTYLE = 8;
	}
	
	public CJEdited(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cj_edited, this);
		
		findViewsById();
		setListener();
	}
	
	public CJEdited(Context context, AttributeSet atts) {
		super(context, atts);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cj_edited, this);

		findViewsById();
		setListener();
	}
	
	/**
	 * Both ids must exist in cj_edited, otherwise the fields are null and setListener throws on
	 * them.
	 */
	private void findViewsById(){
		editText = (EditText) findViewById(R.id.personalItem_detail_edit);
		clearText = (ImageView) findViewById(R.id.clearData);
	}
	
	
	private void setListener(){
		clearText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText also runs the watcher below, so sEditName becomes empty too.
				editText.setText("");
				if( mlistener != null ) mlistener.onChange("");
			}
		});
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				sEditName = s.toString();
				if( mlistener != null ) mlistener.onChange(sEditName);
			}
		});
		
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The icon is shown only while the field has focus. When focus is gained, the
				// listener receives the EditText's parent view, not the EditText itself.
				if ( !hasFocus ) {
					clearText.setVisibility(View.INVISIBLE);
				} else {
					if( focusListener != null ) focusListener.onChange((View)v.getParent());
					clearText.setVisibility(View.VISIBLE);
				}	
			}
		});
	}
	
	public void setTextChangedListener( TextChangedListener listener ) {
		mlistener = listener;
	}
	
	public void setFocusChangedListener( FocusChangedListener listener ) {
		focusListener = listener;
	}
	
	/**
	 * Sets the input type first and the text after it, so the text appears under the new type. For
	 * example, type 6 applies the password variation plus a masking transformation, and type 8
	 * applies the visible-password variation without one.
	 */
	public void setContent( String content, int type ) {
		switch ( type ) {
		case 0:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case EditInputStyle.PHONESTYLE:
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case EditInputStyle.EMAILSTYLE:
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case EditInputStyle.NUMBERSTYLE:
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case EditInputStyle.DATATIMESTYLE:
			editText.setInputType(InputType.TYPE_CLASS_DATETIME);
			break;
		case EditInputStyle.PSDSTYLE:
			editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
			break;
		case EditInputStyle.TEXTSTYLE:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		// Only PASSWORDSTYLE masks the text; PSDSTYLE shows it. A later call with a non-password
		// style removes the mask.
		case EditInputStyle.PASSWORDSTYLE:
			editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
			setContentStyle();
			break;
		case EditInputStyle.URLSTYLE:
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			break;
		default:
			break;
		}
		
		editText.setText(content);
	}
	
	public void setContentColor( int color ) {
		editText.setTextColor(color);
	}
	
	/**
	 * Masks the shown characters without changing the input type; setContent calls it for
	 * PASSWORDSTYLE.
	 */
	public void setContentStyle() {
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
	
	/**
	 * Disabling hides the icon with GONE so it takes no space. Enabling shows it even when the
	 * field lacks focus, until the next focus loss hides it.
	 */
	public void setEditable( boolean isEdited ) {
		if ( !isEdited ) {
			editText.setEnabled(false);
			clearText.setVisibility(View.GONE);	
		} else {
			editText.setEnabled(true);
			clearText.setVisibility(View.VISIBLE);	
		}
			
	}
	
	public void setContentHint( String tip ) {
		editText.setHint(tip);
	}

	public String getsEditName() {
		return sEditName;
	}

	/**
	 * Changes only the cached value, not the EditText's text; the next edit overwrites it.
	 */
	public void setsEditName(String sEditName) {
		this.sEditName = sEditName;
	}
	
	public void setImageInVisiable(){
		clearText.setVisibility(View.INVISIBLE);
	}
	
	public void setImageVisiable(){
		clearText.setVisibility(View.VISIBLE);
	}
	
}
