/*
 * Builds an in-app settings panel with name and server URL text fields and a Bluetooth checkbox,
 * each filled from the live settings (SettingsDraft.live), which the login form and the Bluetooth
 * scanner read. The save action writes the three values back
 * and closes the panel; cancel closes it without writing. Both leave through MainActivity by
 * removing the current panel and then calling setForm with nulls.
 */
package ru.az.terminal;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import ru.az.terminal.container.CheckBoxControl;
import ru.az.terminal.container.TextControl;
import ru.az.terminal.transport.ActionData;
import ru.az.terminal.transport.ControlData;
import ru.az.terminal.transport.Form;
import ru.az.terminal.transport.MethodObject;

public class WmsSettings extends BasePanel {

    
    public WmsSettings(){
    	
    }
    
    public WmsSettings(Context activity, Form form, MethodObject methodObject) {
        super(activity, form, methodObject);
       
        // Each control is looked up by the id it was added with. The casts rely on "string"
        // producing a TextControl that wraps an EditText, and on "checkbox" producing a
        // CheckBoxControl that wraps a CheckBox.
        this.addControl(new ControlData("name", "Имя",   "string",  null,null));
        TextControl txc=((TextControl)getControl("name"));
        EditText edc=((EditText)txc.getControl());
        edc.setText(retrieveset("Name"));
        
        
        
        ControlData cd=new ControlData("server", "Url",   "string",  null,null);
          cd.addBarType("CODE128");
         this.addControl(cd);
        
         txc=((TextControl)getControl("server"));
         edc=((EditText)txc.getControl());
         edc.setText(retrieveset("LoginString"));

         this.addControl(new ControlData("bluetooth", "Enable BlueTooth",   "checkbox",  null,null));
         CheckBox chc=((CheckBox)((CheckBoxControl)getControl("bluetooth")).getControl());
          // A Bluetooth flag that was never saved reads as false.
          chc.setChecked(SettingsDraft.live(this.contextActivity).getBoolean("BlueTooth", false));
            
        
         
          // The ids "save" and "cancel" are the strings onAction compares, bound here to F10 and
          // F11.
          this.registerAction(new ActionData(null, "save", "F10", "Сохранить"));
          this.registerAction(new ActionData(null, "cancel", "F11", "Отмена"));
          
          
        
    	
    }
    
    
    
    @Override
    protected void onAction(String action) {
        // The cast requires the panel to be hosted by MainActivity.
        MainActivity activity =(MainActivity)this.contextActivity;

        if (action.equals("save")) {
         // Values are saved before the panel is removed, while its controls can still be read.
         saveset();	
         activity.removeCurrentPanel();
         activity.setForm(null,null, false);
        }
        
        if (action.equals("cancel")) {
             activity.removeCurrentPanel();
             activity.setForm(null,null, false);
            }

    }
    
    /**
     * Writes to the live settings under the key names "LoginString", "Name" and "BlueTooth".
     */
    protected void saveset(){
    	SharedPreferences.Editor ed=SettingsDraft.live(this.contextActivity).edit();
    	TextControl txc=((TextControl)getControl("server"));
    	TextControl tname=((TextControl)getControl("name"));
    	CheckBoxControl cb=((CheckBoxControl)getControl("bluetooth"));
    	
    	ed.putString("LoginString", txc.getValue());
    	ed.putString("Name", tname.getValue());
    	ed.putBoolean("BlueTooth", cb.getBoolValue());
    	
    	// commit is synchronous, so the values are on disk before the panel closes.
    	ed.commit();
    	
    }
    
    protected String retrieveset(String key){
    	return retrieveset(key,null);
    }
    
    /**
     * The one-argument overload passes null as the default, so a missing key returns null, which
     * the fields above receive through setText.
     */
    protected String retrieveset(String key,String defval){
    	return SettingsDraft.live(this.contextActivity).getString(key,defval);
    	
    }
    
    
    
    public  static final String PREF_NAME="WMSURI";
    
    
}
