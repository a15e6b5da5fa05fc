/*
 * Adapts a list of strings for a Spinner and styles both the closed view and the drop-down rows
 * with the font colour, size and style held in ControlData. Each method inflates a layout when no
 * view is recycled, sets the item text and then applies the styling. An exception while setting
 * text is shown to the user as an AlertDialog with its message. A colour string that cannot be
 * parsed is ignored, and the default colour stays.
 */
package ru.az.terminal;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import az.terminal.R;

import java.util.List;

import ru.az.terminal.transport.ControlData;

public class SpinnerAdapter  extends ArrayAdapter<String> {
    public List<String> list;
    public int textViewResourceId;
    public Context context;
    public ControlData data;
 	
    public SpinnerAdapter(Context context, int textViewResourceId,
            List<String> list,ControlData data) {
        super(context, textViewResourceId, list);
 
        this.context = context;
        this.list = list;
        this.textViewResourceId = textViewResourceId;
        this.data=data;
    }
 	
 	
 	 @Override
     public View getDropDownView(int position, View convertView, ViewGroup parent) {
   		 if (convertView == null) {
   			 // The platform drop-down layout's root is a TextView, which is why the cast to
   			 // TextView below works.
   			 convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
         }
 		 
 		 TextView tv = (TextView)convertView;
 		 if(tv==null){
             new AlertDialog.Builder(context)
                     .setMessage("TV null")
                     .setTitle("Внимание!  1")
                     .create()
                     .show();   
 		 }
 		 
 		 
 		 try {
 			 
         tv.setText(list.get(position),TextView.BufferType.NORMAL);
         }catch (Exception ee){
             new AlertDialog.Builder(context)
                     .setMessage(ee.getMessage())
                     .setTitle("Внимание!  1")
                     .create()
                     .show();       			 
 		 }
 		 
         // Only a non-empty colour is parsed. parseColor throws on an unrecognised string, and
         // catching that keeps the view's current colour.
         if (data.getFontColor()!=null && data.getFontColor().length()>0) {
        	 try{
        	 tv.setTextColor(Color.parseColor(data.getFontColor()));} catch (Exception e){}
         }
         // setTextSize with one argument uses sp units. A size of 0 or less leaves the layout's
         // size.
         if (data.getFontSize()>0)
         tv.setTextSize(data.getFontSize());

         // The value is passed as a Typeface style constant, and 0, meaning normal, is skipped.
         if (data.getFontStyle()>0)
             tv.setTypeface(null,data.getFontStyle());

    	 return convertView;
    }
 	 
    @Override
     public View getView(int position, View convertView, ViewGroup parent) {
 		 if (convertView == null) {
 			 // convertView is now non-null, so super.getView binds into this spinnertext layout
 			 // instead of inflating the constructor's resource.
 			 convertView = LayoutInflater.from(context).inflate(R.layout.spinnertext, parent, false);
         }
		 
		 TextView tv = (TextView)convertView;
		 
		 try {
		 // super.getView has already set the item's text; the line below sets it again only for
		 // non-null items.
		 tv = (TextView) super.getView(position, convertView, parent);
		 
		 if(tv==null){
             new AlertDialog.Builder(context)
                     .setMessage("TV null")
                     .setTitle("Внимание!  2")
                     .create()
                     .show();   
		 }
		 if (list.get(position)!=null)
        	 tv.setText(list.get(position),TextView.BufferType.NORMAL);
         } catch(Exception ee){
             // The message adds the view and the item to the exception text to help trace which
             // row failed.
             new AlertDialog.Builder(context)
             .setMessage(ee.getMessage()+" "+tv+" "+list.get(position))
             .setTitle("Внимание!  2")
             .create()
             .show();
         }
		 		 		 
         if (data.getFontColor()!=null && data.getFontColor().length()>0) {
        	 try{
        	 tv.setTextColor(Color.parseColor(data.getFontColor()));} catch (Exception e){}
         }
         if (data.getFontSize()>0)
        	 tv.setTextSize(data.getFontSize());

         if (data.getFontStyle()>0)
        	 tv.setTypeface(null,data.getFontStyle());
    	 
    	 // The view returned is the inflated or recycled convertView, not the value returned by
    	 // super.getView.
    	 return convertView;
    }
 	 
}
