/*
 * Combines a label TextView and a Spinner inflated from custom_spinner, with the label's text
 * taken from a styled attribute. bindDataToSpinner fills the spinner from a list of maps and keeps
 * that list. getSelectedCode then reads a different key from the selected row, so binding must
 * happen before any lookup. getText and getDataToSpinner give other views of the current
 * selection.
 */
package com.jalvetra.pay.mentionnow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

import java.util.List;
import java.util.Map;

public class CustomSpinner extends LinearLayout {

	public Spinner mSpinner;
	private TextView mtv;
	private Context mContext;
	private String selectedValue = "";
	/**
	 * Set only by bindDataToSpinner; it is null until then and is indexed by spinner position in
	 * getSelectedCode.
	 */
	private List<Map<String, String>> spinnerData = null;
	

	public Spinner getmSpinner() {
		return mSpinner;
	}

	public void setmSpinner(Spinner mSpinner) {
		this.mSpinner = mSpinner;
	}

	public CustomSpinner(final Context context, AttributeSet attrs) {
		super(context, attrs);

		// Grab context for later use
		mContext = context;

		// Inflate the view from the layout resource.
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.custom_spinner, this, true);

		mSpinner = (Spinner) findViewById(R.id._spinner);
		mtv = (TextView) findViewById(R.id._textView);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Input_SpinnerWithText);
		CharSequence text = a.getText(R.styleable.Input_SpinnerWithText_android_text);
		if (text != null) {
			mtv.setText(text);
		}

		// 测量mTv的宽度
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs let the label report its natural width before layout has run.
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mtv.measure(w, h);
		int tVWidth = mtv.getMeasuredWidth() + 10;
		// Shifts the spinner's content right by the label's width plus 10 pixels and adds 10
		// pixels at the bottom.
		mSpinner.setPadding(tVWidth, 0, 0, 10);

		// The TypedArray is recycled only after its text has been read.
		a.recycle();
	}

	/**
	 * Binds the list to the spinner, showing the values under mapKey.
	 */
	public SimpleAdapter bindDataToSpinner(final CustomSpinner cspinner,
			List<Map<String, String>> list, final String mapKey) {
		spinnerData = list;
		SimpleAdapter adapter = new SimpleAdapter(mContext, list,
				android.R.layout.simple_spinner_item,
				new String[] { mapKey }, new int[] { android.R.id.text1 });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			// Returning true means the binder set the text itself, with size 20 and the list_text
			// colour. Returning false for any other view leaves that view to SimpleAdapter's
			// default binding.
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				switch (view.getId()) {
				case android.R.id.text1: {
					TextView tv = (TextView) view;
					tv.setTextSize(20);
					tv.setTextColor(getResources().getColor(
							R.color.list_text));
					tv.setText(textRepresentation);
					return true;
				}
				}
				return false;
			}
		});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cspinner.mSpinner.setAdapter(adapter);
		return adapter;
	}
	
	public String getDataToSpinner(final CustomSpinner cspinner,final String valuekey){
		 
		// The listener stores the chosen row's valuekey entry in selectedValue on later
		// selections. The value returned here is whatever selectedValue held when the method was
		// called, initially "".
		cspinner.mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				Map<String,String> map=(Map<String,String>)adapterView.getItemAtPosition(position);
				selectedValue=map.get(valuekey).toString();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		return selectedValue;
	}

	public void setText(String msg) {

		mtv.setText(msg);
	}

	public void setSelection(int position, boolean animate) {
		mSpinner.setSelection(position, animate);
	}

	/**
	 * Allow users to set the "Text" to use. This is essentially a warper
	 * 
	 * @param text
	 */
	public void setText(CharSequence text) {
		mtv.setText(text);
	}
	// Keeps only the characters of the selected item that do not fit into a single byte
	public String getText(){
		
		char[] car = mSpinner.getSelectedItem().toString().toCharArray();  
		  
        StringBuffer sb = new StringBuffer();  
          
        for (int i = 0; i < car.length; i++) {  
            // A char survives the byte round trip only in the ranges 0–127 and 0xFF80–0xFFFF, so
            // those are dropped. For example, "工商银行ABC" becomes "工商银行".
            if ((char) (byte) car[i] != car[i])  
                sb.append(car[i]);  
        }  
		return sb.toString();
	}
	
	public String getSelectedCode(String valuekey){
		String s_code="";
		int itemPosition=mSpinner.getSelectedItemPosition();
		// Position -1 means nothing is selected, and the method then returns "". Otherwise the row
		// at the same position in the bound list supplies the value under valuekey.
		if(itemPosition>-1){
			Map<String,String> map=spinnerData.get(itemPosition);
			s_code=map.get(valuekey).toString();
		}
		return s_code;
	}

}
