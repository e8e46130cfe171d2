package com.zennofen.abriiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennofen.abriiz.lib.ProgressDialogManager;
import com.zennofen.abriiz.lib.Serializer;

import java.lang.reflect.Type;

public class Helper {
	
	private static final String TAG = "com.zennofen.abriiz.Helper";
	
	public static int getAttributeResourceId(ContextThemeWrapper context,int attrId){
		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(attrId, outValue, true);
		return outValue.resourceId;
	}
	
	public static float getPixels(float height) {		
		// Converts dp to pixels using the app's display metrics, so 10 dp at density 2.0 gives 20
		// px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				                         height, getResources().getDisplayMetrics());
	}
	
	public static Resources getResources() {
		return getContext().getResources();
	}
	
	/**
	 * Relies on AbriizApplication having set its context. It is used wherever no Context is passed
	 * in.
	 */
	public static Context getContext() {
		return AbriizApplication.getAppContext();
	}
	
    public static void showSoftInput(Context context, View v){
    	InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);	
    	imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }
    
    public static void hideSoftInput(View v) {
    	InputMethodManager imm=(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);	
    	// Hiding needs the window token of an attached view. HIDE_NOT_ALWAYS leaves open a
    	// keyboard the user opened explicitly.
    	imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
    
    public static void showSoftInput(Activity activity){
    	// This sets the window's input mode, so it applies when the window gains focus rather than
    	// to one view.
    	activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
    
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Sizes the list to show every row at once. A list without an adapter is left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int count       = listAdapter.getCount();
        
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The height is the sum of the rows plus one divider between each pair. Three 40 px rows
        // with 2 px dividers give 120 + 4 = 124.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
    
    
	/** 
	 * Deserialize a string into an object of a specific type.
	 * @param json The string to deserialize.
	 * @param classOfT The object's class.
	 * @return The resulting object. 
	 */
    public static <T> T fromJson(String json, Class<T> classOfT) {
    	return Serializer.fromJson(json, classOfT);
    }
    

	/** 
	 * Deserialize a string into an object of a specific type.
	 * @param json The string to deserialize.
	 * @param typeOfT The object's type.
	 * @return The resulting object. 
	 */
    public static <T> T fromJson(String json, Type typeOfT) {
    	return Serializer.fromJson(json, typeOfT);
    }
    
    
	/** 
	 * Serialize an object into a string.
	 * @param obj The object to serialize.
	 * @return The resulting string. 
	 */
    public static String toJson(Object obj) {
    	return Serializer.toJson(obj);
    }
    
    /**
     * make EditText readOnly
     * @param edittext :need to convert EditText
     */
    public static void convertEditTextToTextView(EditText edittext) {
    	// Turning off focus and clicks keeps the text from being edited while it stays an
    	// EditText.
    	edittext.setFocusable(false);
    	edittext.setFocusableInTouchMode(false); // user touches widget on phone with touch screen
    	edittext.setClickable(false); // user navigates with wheel and selects widget
    	edittext.setBackgroundDrawable(null);
    	edittext.setTextAppearance(edittext.getContext(), android.R.style.TextAppearance_Small);
    	edittext.setTextColor(Color.BLACK);
    	edittext.setGravity (Gravity.START | Gravity.TOP);    	
    }
    public static AlertDialog showError(Context context,String msg){
       AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg)
    .setPositiveButton(Helper.getResources().getString(android.R.string.ok), null).show();
       return dialog;
    }
    
    public static void showInfo(Context context,String msg){
        showDialog( context,msg);
     }
    
    public static void showDialog(Context context,String msg){
    	AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg)
    	.setPositiveButton(Helper.getResources().getString(android.R.string.ok), null).show();    
   }
    public static void showProgressDialog(Context context){
    	ProgressDialogManager.show(context);
    }
    public static void closeProgressDialog(){
    	ProgressDialogManager.close();
    }    
   /**
    * show option Dialog
    * @param context the context to show the dialog in
    * @param items the choices
    * @param checkitem  default value
    * @param singleChoiceItemslistener called when a choice is selected
    */
    public static void showOptionData(Context context, CharSequence[] items,
    		int checkitem, DialogInterface.OnClickListener singleChoiceItemslistener) {        
    	new AlertDialog.Builder(context)
    	.setTitle("Option")
    	.setSingleChoiceItems(items, checkitem, singleChoiceItemslistener).setNegativeButton("",null)
    	.setPositiveButton("", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    		}}).show();    
    }     
    
    
	/** Make first letter of string uppercase. */
	public static String capitalizeFirstLetter(String original){
		// Null or empty input returns "". Otherwise only the first character changes, using the
		// default locale, so "abc" becomes "Abc".
		if (original == null || original.length() == 0) return "";
	    return new StringBuilder().append(original.substring(0, 1).toUpperCase()).append(original.substring(1)).toString();
	}
	
	 public static void openBrowser(Context context, String url, String type) {
         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
         // NEW_TASK is required because context may be an application or service context.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

         // The text after the last dot is taken as the extension. With no dot, it is the whole
         // URL.
         String fileType = url.substring(url.lastIndexOf(".") + 1);
         // PDFs, matched by extension or by the type argument, are opened through a hosted
         // document viewer instead of the raw link.
         if ("pdf".equals(fileType) || "pdf".equals(type)) {
                 intent.setData(Uri.parse("https://docs.google.com/gview?embedded=true&url=" + url));
         }

         context.startActivity(intent);
	 }
}
