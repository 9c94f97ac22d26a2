/*
 * Static helpers for blank-string checks, long toasts, and two-part strings in which one part is
 * drawn in a given color.
 */
package com.elvelin.yhj.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

/**
 * 工具类-静态
 * @ClassName: TextUtils
 */
public class TextUtils {
	//非空验证
	public static boolean isNull(String str){
		// Counts null, the empty string, a single space and the literal text "null" as empty; any
		// other string, even two spaces, is not empty.
		if(str!=null&&!"".equals(str)&&!" ".equals(str)&&!"null".equals(str))
			return false;
		else
			return true;
	}
	//显示
	public static void showInfo(Context context,String info){
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}
	
	public static SpannableStringBuilder colorStringA(String a,String b,int color)
	{ 
		SpannableStringBuilder style=new SpannableStringBuilder(a+b); 
		// Because a is the prefix of a+b, indexOf always finds it at 0; for a "¥" and b "12" the
		// span covers index 0 to 1.
		int start=style.toString().indexOf(a);
		int end=start+a.length();
		style.setSpan(new ForegroundColorSpan(color),start,end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
		return style;
	}
	
	public static SpannableStringBuilder colorStringB(String b,String a,int color)
	{ 
		SpannableStringBuilder style=new SpannableStringBuilder(b+a); 
		// Colors the appended suffix a, which starts right after b.
		int start=b.length();
		int end=start+a.length();
		style.setSpan(new ForegroundColorSpan(color),start,end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
		return style;
	}
}
