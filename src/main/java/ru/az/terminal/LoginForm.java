/*
 * Builds the login screen as a BasePanel with password, operator and server controls and two
 * actions, and drives sign-in. The login action, bound to Return, clears the password field and
 * ends any earlier session. It then calls Connection.login with the chosen server URL and requests
 * the main form, which it passes to MainActivity.setForm. The logoff action, bound to F10, ends
 * the session and closes the activity. Operator name, server URL and server name come from
 * SettingsDraft.live, and only the operator name is written back.
 */
package ru.az.terminal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;

import ru.az.terminal.container.BaseControl;
import ru.az.terminal.container.ListControl;
import ru.az.terminal.container.TextControl;
import ru.az.terminal.transport.ActionData;
import ru.az.terminal.transport.Connection;
import ru.az.terminal.transport.ControlData;
import ru.az.terminal.transport.Envelope;
import ru.az.terminal.transport.Form;
import ru.az.terminal.transport.MethodObject;
import ru.az.terminal.transport.MethodPart;
import ru.az.terminal.transport.ResponsePart;

public class LoginForm extends BasePanel {
	
	/**
	 * Both values are read before the password EditText is cleared, so this attempt uses the typed
	 * password but it never stays on screen. Logging off first ends any earlier session, and the
	 * operator name is saved only when non-empty. The result is Connection.login's verdict.
	 */
	private boolean login() {
		String user=getControl("user").getValue();
		String pass=getControl("password").getValue();
		final TextControl tc = (TextControl)getControl("password");
		EditText edit = (EditText)tc.getControl();
		edit.setText("");
		Connection.logoff(this.contextActivity);
		String url = getControl("servers").getValue();
		if(user!=null && user.length()>0)
			saveset();
		return Connection.login(this.contextActivity, url, user, pass);
	}

	@Override
	protected void onAction(String act) {
			if(act.equals("login")) {
				if(!login())
					return;
				// After a successful login, asks the server for the main form: a method part with
				// facade MAINFORM carrying one TERMINALMAIN object. If exec fails, the fresh
				// session is dropped and the login form stays shown.
				MethodPart method = new MethodPart();
				method.setFacadeCode("MAINFORM");
				MethodObject obj = new MethodObject();
				obj.setObjClassCode("TERMINALMAIN");
				method.addObject(obj);
				Envelope env = new Envelope();
				env.setPart("method", method);
				env.setContext(this.contextActivity);
				if(!Connection.exec(env)) { 
					Connection.logoff(this.contextActivity); 
					return;
				}
				Form form = (Form)env.getPart("form");
				ResponsePart response = (ResponsePart)env.getPart("response");
				// A missing response part passes a null object to setForm.
				MethodObject object = response!=null?response.getObject():null;
				((MainActivity)contextActivity).setForm(form, object, false);
			}
			if(act.equals("logoff")) {
				Connection.logoff(this.contextActivity);
				this.getActivity().finish();
			}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the stored server URL and name, so changes made in the settings screen appear
		// when this form is shown again.
		BaseControl bc = getControl("servers");
		if(bc instanceof ListControl)
			((ListControl)bc).setSingleItem(getSharedLoginString(), getSharedLoginName());
	}

	public LoginForm() {
		super();
	}

	public LoginForm(Context contextActivity, Form dto, MethodObject object) {
		super(contextActivity, dto, object);
		
		ControlData pass = new ControlData("password","Пароль","string", null, null);
		addControl(pass);
		// The cast assumes a "string" control is a TextControl wrapping an EditText; the lookup
		// works only because the control was added on the line above.
		EditText edit = (EditText)((TextControl)getControl("password")).getControl();
		edit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		ControlData oper = new ControlData("user","Оператор","string", null, null);
		// The operator field also takes barcodes: prefix 20 with CODE39 or CODE128, and it is
		// prefilled with the last saved operator name.
		oper.addBarPrefix("20");
		oper.addBarType("CODE39");
		oper.addBarType("CODE128");
		oper.setData( retrieveset("UserName") );
		addControl(oper);
		
		final ControlData serv=new ControlData("servers","Сервер","struct", null, null);
		serv.setListValue(getSharedLoginString(), getSharedLoginName());
		addControl( serv );
		
		ActionData actLogin = new ActionData(null,"login","Return","Вход");
		// Keeps the login form open after the action, so a failed login leaves the operator on it.
		actLogin.setCloseForm(false);
		registerAction(actLogin);
		registerAction(new ActionData(null,"logoff","F10","Отмена"));
	}
	
	protected String retrieveset(String name) {
		SharedPreferences settings = SettingsDraft.live(this.contextActivity);
		// Null when no operator name has been saved yet.
		return settings.getString(name,null);
	}
	
	protected String getSharedLoginString() {
		SharedPreferences settings = SettingsDraft.live(contextActivity);
		return settings.getString("LoginString","http://203.0.113.9:8910/WMS/login");
	}
	
	protected String getSharedLoginName() {
		SharedPreferences settings = SettingsDraft.live(contextActivity);
		return settings.getString("Name","WMS");
	}
	
	protected void saveset() {
		SharedPreferences settings = SettingsDraft.live(this.contextActivity);
		SharedPreferences.Editor ed = settings.edit();
		ed.putString("UserName", getControl("user").getValue());
		// commit writes synchronously, so the name is stored before Connection.login runs.
		ed.commit();
	}
}
