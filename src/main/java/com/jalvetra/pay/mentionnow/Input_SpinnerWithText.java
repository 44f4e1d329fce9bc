/*
 * A compound view that inflates a label and a spinner together, binds a list of map rows to the
 * spinner and reads back the chosen row. bindDataToSpinner stores the rows that getSelectedCode
 * later indexes by the selected position, so it must run first. getDataToSpinner only installs a
 * selection listener that fills selectedValue later. getText instead derives text from the
 * selected item's string form.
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

/**
 * 自定义的输入和下拉框处理类
 *
 */
public class Input_SpinnerWithText extends LinearLayout {
	
	public Spinner _spinner;// 下拉框
	
	public TextView _textView;// 显示文本
	public String selectedValue="";
	
	public Context context;
	List<Map<String, Object>> spinnerData=null;

	public Input_SpinnerWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
         this.context = context;

		LayoutInflater.from(context).inflate(R.layout.custom_spinner, this,
				true);

		_spinner = (Spinner) findViewById(R.id._spinner);
		_textView = (TextView) findViewById(R.id._textView);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Input_SpinnerWithText);
		CharSequence text = a.getText(R.styleable.Input_SpinnerWithText_android_text);
		if (text != null) {
			_textView.setText(text);
		}
		// Measuring with UNSPECIFIED specs gives the label's natural width before any layout pass.
		// The spinner's left padding is then set to that width plus 10, so its content starts past
		// the label.
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		_textView.measure(w, h);
		int width = _textView.getMeasuredWidth();
		_spinner.setPadding(width + 10, 0, 0, 10 );
		a.recycle();
	}
	
	/**
	 *绑定spnier数据
	 * @param listData 数据
	 * @param key 关联key值
	 * @return 
	 */
	public SimpleAdapter bindDataToSpinner(Input_SpinnerWithText view,List<Map<String, Object>> listData,String key){
		 // Kept so getSelectedCode can map the selected position back to its row; getSelectedCode
		 // on an unbound view would find this null.
		 spinnerData=listData;
		final SimpleAdapter adapterA = new SimpleAdapter(context, listData,
				android.R.layout.simple_spinner_item, new String[] { key },
				new int[] { android.R.id.text1 });

		// Every row's text1 gets size 20 and the list_text colour. Returning false for any other
		// view id leaves those views to SimpleAdapter's default binding.
		adapterA.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean result = false;
				switch (view.getId()) {
				case android.R.id.text1:
					TextView tv = (TextView) view;
					tv.setTextSize(20);
					tv.setTextColor(getResources().getColor(R.color.list_text));
					tv.setText(textRepresentation);
					result = true;
					break;
				}
				return result;
			}
		});

		adapterA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		view._spinner.setAdapter(adapterA);
		return adapterA;
	}
	
	/**
	 * 获取选择的值
	 * @param view 当前对象
	 * @param valuekey 值对应的key
	 * @return key对应的value
	 */
	public String getDataToSpinner(Input_SpinnerWithText view,final String valuekey){
		
		// Only registers the listener. The value returned below is whatever selectedValue held at
		// call time (initially ""). Later selections update the field, not this return value.
		view._spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int arg2,long arg3) {
				
				Map<String, String> map = (Map<String, String>) adapter.getItemAtPosition(arg2);
		    	selectedValue = map.get(valuekey).toString();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		 return selectedValue;
	}
		
	/**
	 * 设置值
	 * @param text
	 */
	public void setText(String text) {
		_textView.setText(text);
	}
	
	/**
	 * 设置选中项
	 * @param position
	 * @param animate
	 */
	public void setSelection(int position,boolean animate) {
		_spinner.setSelection(position, animate);
	}

	public void setText(CharSequence text) {
		_textView.setText(text);
	}

	/**
	 * 获取文本内容（只保留非单字节字符）,如果需要进行额外验证，请继承后实现
	 * 
	 * @return
	 */
	public String getText() {
		// With the map rows bound by bindDataToSpinner, the selected item's toString is the map's
		// text form, including keys, braces and ASCII digits.
		char temp[] = _spinner.getSelectedItem().toString().toCharArray();
		StringBuffer buffer = new StringBuffer();
		
		for (int i = 0; i < temp.length; i++) {
			// A char survives the byte round trip only in 0x00–0x7F, so ASCII is skipped. For
			// example, 'A' (0x41) round-trips and is dropped. U+00E9 turns into 0xFFE9, so it is
			// kept.
			if ((char) (byte) temp[i] == temp[i]) {
			} else {
				buffer.append(temp[i]);
			}
		}
		return buffer.toString();
	}
	
	public String getSelectedCode(String valuekey) {
		String s_code = "";
		int position = _spinner.getSelectedItemPosition();
		// -1 means nothing is selected, and the method then returns the empty string.
		if(position > -1) {
			Map<String,Object> typ_map =spinnerData.get(position);
			s_code = typ_map.get(valuekey).toString();
		}
		return s_code;
	}
}
