/*
 * Caps how many characters an EditText accepts by replacing its input filters with a single
 * LengthFilter, either with a caller-given limit or a fixed 400. One variant also attaches a
 * TextWatcher to the field.
 */
package com.cysabex.common.utils;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

public class BaseJudge 
{
	
	
	/**设置editText的最大长度
	 *使用实例 eitTextJudge(edit, 50);*/
	public static void eitTextJudge(EditText editText,int length)
	{
		// The int is turned into a string and parsed back, giving the same value; setFilters
		// replaces any filters the field already had.
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.parseInt(length+""))});
	}
	
	
	/**设置editText的最大长度并监听文字变化
	 *使用实例 eitTextJudgeOneHundred(edit, this, 100);*/
	public void eitTextJudgeOneHundred(EditText editText,Context mContext,int length)
	{
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.parseInt(length+""))});
		
		editText.addTextChangedListener(new TextWatcher() {  
		    private CharSequence tempCharSequence;  
		     
		    @Override  
		    public void onTextChanged(CharSequence s, int start, int before,int count) {  
		    }  
		     
		    @Override  
		    public void beforeTextChanged(CharSequence s, int start, int count,  
		            int after) {  
		        // The watcher keeps the text as it stood before each change.
		        tempCharSequence = s;  
		    }  
		      
		    @Override  
		    public void afterTextChanged(Editable s) {  
		        tempCharSequence.length();  
		    }  
		});  
		
	}
	
	/**editText最大长度为400*/
	public void eitTextJudgeFourHundred(EditText editText,Context mContext)
	{
		editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.parseInt(400+""))});
		
		
	}

}
