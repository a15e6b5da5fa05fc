/*
 * Hosts the terminal UI as a stack of BasePanel fragments and sends hardware input to whichever
 * panel is on top. setForm turns a server Form into a panel by its form class. setPanel detaches
 * the current top, then showPanel attaches, pushes and starts the new panel, so earlier panels
 * stay on the stack below it. Keys, broadcast scanner results and photo-scan triggers reach only
 * panels.peek(). Settings from SettingsDraft.live control the status bar, Bluetooth, the scan
 * broadcast action and extra, and photo scanning.
 */
package ru.az.terminal;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;

import az.terminal.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.EmptyStackException;
import java.util.Stack;

import ru.az.barcode.BarCodeData;
import ru.az.barcode.BarCodeType;
import ru.az.barcode.BlueToothManager;
import ru.az.barcode.BtMessageHandler;
import ru.az.terminal.container.DynForm;
import ru.az.terminal.container.ImageForm;
import ru.az.terminal.container.MainMenuForm;
import ru.az.terminal.container.MenuForm;
import ru.az.terminal.transport.Form;
import ru.az.terminal.transport.MethodObject;

public class MainActivity extends FragmentActivity  {

	/**
	 * Top entry is the panel on screen and the only one whose timer runs and that gets keys and
	 * scans.
	 */
	public Stack<BasePanel> panels = new Stack<>();
	private MediaPlayer mp;
	/**
	 * Saved in onCreate and restored in onDestroy.
	 */
	private Thread.UncaughtExceptionHandler systemHandler;
	private SharedPreferences prefs;
	private ScanBroadcastReceiver sbr;
	private BlueToothManager manager;
	private BtMessageHandler messageHandler;

	/**
	 * Matched in onRequestPermissionsResult to restart Bluetooth after the user grants access.
	 */
	private static final int REQUEST_BLUETOOTH_CONNECT = 41;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		systemHandler = Thread.getDefaultUncaughtExceptionHandler();
		// handleExceptions turns every uncaught exception into a RuntimeException carrying the
		// original message plus the printed stack trace. That exception is then passed to the
		// saved system handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				// the system handler logs the rethrown error and ends the process
				try {
					handleExceptions(t,e);
				} catch (RuntimeException r) {
					systemHandler.uncaughtException(t, r);
				}
			}
		});
		setContentView(R.layout.main);
		// An enabled callback that does nothing swallows the system back gesture, so back never
		// pops a panel or closes the activity.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// ignore system back
			}
		});
		if(getActionBar()!=null) {
			getActionBar().setDisplayShowHomeEnabled(true);
			getActionBar().setDisplayUseLogoEnabled(false);
			getActionBar().setIcon(R.drawable.x71);
			getActionBar().setTitle("AZ.WMS");
		}
		// MediaPlayer.create can return null, so sound() checks mp before playing.
		mp = MediaPlayer.create(this, R.raw.beep);
		if(mp!=null) {
			AudioAttributes attr = new AudioAttributes.Builder()
		        .setUsage(AudioAttributes.USAGE_MEDIA)
		        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
		        .build();
			mp.setAudioAttributes(attr);
        }
		prefs = SettingsDraft.live(this);
		messageHandler = new BtMessageHandler(this);
		manager = new BlueToothManager(this, messageHandler);
		applyStatusBar();
		// Starts at the login form, which LoginForm builds entirely by itself from the "LoginForm"
		// class name.
		Form form = new Form("Регистрация","LoginForm");
		setForm(form, null, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return this.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.id_settings) {
			Intent intent = new Intent();
			intent.setClass(this, PrefActivity.class);
			startActivity(intent);
			return true;
		}
		if (id == R.id.help) {
			showAbout();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Never returns normally. The message is the original message, a space, then the full stack
	 * trace text.
	 */
	private static void handleExceptions(Thread t, Throwable e) {
		final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
		throw new RuntimeException(e.getMessage()+" "+writer.toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyStatusBar();
		// Each resume creates and registers a fresh receiver. The unregister in onPause pairs with
		// it, so only one receiver is registered at a time.
		startBluetoothIfAllowed();
		if(getScanBroadcastAction()!=null && getScanBroadcastExtra()!=null) {
			sbr = new ScanBroadcastReceiver();
			sbr.setIntentStringExtra( getScanBroadcastExtra() );
			sbr.setScanEvent(new ScanBroadcastReceiver.ScanEventHandler() {
				@Override
				public void onScan() {
					scanReceive();
				}
			});
			IntentFilter filter = new IntentFilter(getScanBroadcastAction());
			// Exported so scan broadcasts sent by other apps can be received.
			ContextCompat.registerReceiver(this, sbr, filter, ContextCompat.RECEIVER_EXPORTED);
		}
    }

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onPause() {
		super.onPause();
		if(sbr!=null) {
			// The handler is cleared before unregistering; sbr itself stays set and is replaced on
			// the next resume.
			sbr.setScanEvent(null);
			unregisterReceiver(sbr);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Bluetooth runs only between onResume and onStop.
		if(manager!=null)
			manager.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Thread.setDefaultUncaughtExceptionHandler(systemHandler);
		if(mp!=null)
			mp.release();
	}

	/**
	 * Это процедура обработки форм, полученных с сервера. Если пришла форма, то мы создаем ее и отрисовываем а стеке
	 * Если пришел null, то это сигнал обратиться к стеку и вытащить форму
	 */
	public void setForm(Form dto, MethodObject object, boolean replace) {
		// A null form pops the top panel and hands it to showPanel, which attaches it again and
		// pushes it back. On an empty stack, a dialog shows the exception message instead.
		if(dto==null) {
			try {
				BasePanel panel = this.panels.pop();
				showPanel(panel);
			} catch(EmptyStackException e) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setMessage(e.getMessage()).setTitle("Внимание!");
				dlg.create().show();
			}
		} else {
			BasePanel panel = null;
			// Known form classes get their own panel types, and any other class name is rendered
			// as a DynForm.
			switch(dto.getFormClass()) {
				case "MenuForm":
					panel = new MenuForm(this, dto, object);
					setPanel(panel, replace);
					break;
				case "MainMenuForm":
					panel = new MainMenuForm(this, dto, object);
					setPanel(panel, replace);
					break;
				case "LoginForm":
					try {
						panel = new LoginForm(this, dto, object);
					} catch(Exception e) {
						// If the login panel cannot be built, the activity closes and nothing is
						// pushed.
						finish();
						break;
					}
					setPanel(panel, replace);
					break;
				case "SettingsForm":
					panel = new WmsSettings(this, dto, object);
					setPanel(panel, replace);
					break;
				case "ImageForm":
					panel = new ImageForm(this, dto, object);
					setPanel(panel, replace);
					break;
				default:
					panel = new DynForm(this, dto, object);
					setPanel(panel, replace);
					break;
			}
		}
	}

	private void setPanel(BasePanel panel, boolean replace) {
		try {
			// The outgoing panel keeps its stack slot; only its timer stops and its fragment is
			// removed. peek throws on an empty stack, which is the first-panel case.
			BasePanel current = this.panels.peek();
			current.setTimerState(false);
			getSupportFragmentManager().beginTransaction().remove(current).commit();
		} catch (EmptyStackException e) {
			// empty stack — no panel to remove
		}
		showPanel(panel);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Action and volume keys are consumed on both down and up but act only on up, so each
		// press fires once. All other keys go to the default dispatch.
		if(event.getAction()==KeyEvent.ACTION_UP) {
			if(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN) {
	        	// Volume down starts the top panel's camera scan only when the PhotoScanner
	        	// setting is on, and is swallowed either way.
	        	if(isPhotoScanner() && !panels.isEmpty()) {
	        		final BasePanel panel=panels.peek();
	        		if(panel!=null)
	        			panel.doScan();
	        	}
	        	return true;
	        }
			if(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP) { return true; }
			if(isActionKey(event.getKeyCode())) {
				if(!panels.isEmpty()) {
					final BasePanel panel=panels.peek();
					if(panel!=null) {
						// Names match those panels register actions under: F10 gives "F10", and
						// Enter or numpad Enter gives "Return", the keys LoginForm binds to logoff
						// and login.
						String key=keyCodeName(event.getKeyCode());
						boolean isEnter = event.getKeyCode()==KeyEvent.KEYCODE_ENTER || event.getKeyCode()==KeyEvent.KEYCODE_NUMPAD_ENTER;
						final String name = isEnter ? "Return" : key;
						panel.execByKey(name);
					}
				}
				return true;
			}
		} else if(event.getAction()==KeyEvent.ACTION_DOWN){
			if(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN) { return true; }
			if(event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP) { return true; }
			if(isActionKey(event.getKeyCode()))
			{ return true; }
		}
		return super.dispatchKeyEvent(event);
	}

	private static String keyCodeName(int keyCode) {
		// F-key codes are consecutive, so F7 maps to "F" + (F7 - F1 + 1) = "F7". Any other key
		// falls back to its decimal key code.
		if(keyCode>=KeyEvent.KEYCODE_F1 && keyCode<=KeyEvent.KEYCODE_F12)
			return "F"+(keyCode-KeyEvent.KEYCODE_F1+1);
		if(keyCode==KeyEvent.KEYCODE_ENTER || keyCode==KeyEvent.KEYCODE_NUMPAD_ENTER)
			return "Return";
		return String.valueOf(keyCode);
	}

	private void showPanel(BasePanel panel) {
		// Replaces whatever fragment is in frameLayout1, then pushes the panel and starts its
		// timer, whether the panel is new or was just popped.
		getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout1, panel).commit();
		this.panels.push(panel);
		panel.setTimerState(true);
	}

	public void removeCurrentPanel() {
		if(this.panels.size()==0)
			return;
		try {
			// The panel beneath is not re-attached here.
			BasePanel panel = panels.pop();
			panel.setTimerState(false);
			getSupportFragmentManager().beginTransaction().remove(panel).commit();
		} catch (EmptyStackException e) {
			// empty stack — no panel to remove
		}
	}

	public BasePanel getCurrentPanel() {
		if(this.panels.size()==0)
			return null;
		return this.panels.peek();
	}

	public void sound() {
		if(mp!=null)
			mp.start();
	}

	private void startBluetoothIfAllowed() {
		if(manager==null)
			return;
		// Always cancels first, so a resume never leaves an earlier run going and a disabled
		// setting leaves Bluetooth stopped.
		manager.cancel();
		if(!getBlueToothPrefs())
			return;
		// From Android 12, BLUETOOTH_CONNECT is a runtime permission. Without it, a request is
		// made and the start waits for onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S
				&& checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)!=PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH_CONNECT);
			return;
		}
		manager.start("", 200, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Restarts only if this request was granted and the Bluetooth setting is still on.
		if(requestCode==REQUEST_BLUETOOTH_CONNECT && grantResults.length>0
				&& grantResults[0]==PackageManager.PERMISSION_GRANTED && manager!=null && getBlueToothPrefs()) {
			manager.cancel();
			manager.start("", 200, false);
		}
	}

	public boolean getBlueToothPrefs() {
		if(prefs!=null)
			return prefs.getBoolean("BlueTooth", false);
		return false;
	}

	public boolean isPhotoScanner() {
		if(prefs!=null)
			return prefs.getBoolean("PhotoScanner", false);
		return false;
	}

	public boolean isUseActionBar() {
		if(prefs!=null)
			return prefs.getBoolean("UseActionBar", true);
		return false;
	}

	private void applyStatusBar() {
		WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		if(isHideStatusBar()) {
			controller.hide(WindowInsetsCompat.Type.statusBars());
			// A swipe from the edge brings the hidden status bar back temporarily.
			controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		} else {
			controller.show(WindowInsetsCompat.Type.statusBars());
		}
	}

	private static long versionCode(PackageInfo info) {
		// The long version code exists from API 28; older releases only have the int field.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
			return info.getLongVersionCode();
		return info.versionCode;
	}

	private void showAbout() {
		String version="";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Reads as "name (code)"; if the package lookup fails, the version stays empty.
			version = pi.versionName+" ("+versionCode(pi)+")";
		} catch(PackageManager.NameNotFoundException ignored) {}
		String message = getApplicationInfo().loadLabel(getPackageManager()).toString()
				+"\nКомпания: "+getString(R.string.about_company)
				+"\nВерсия: "+version
				+"\n\nКомпоненты:\n"+getString(R.string.about_components);
		TextView content = new TextView(this);
		content.setText(message);
		// 16 dp in pixels, e.g. density 2.0 gives 32 px of padding on each side.
		int pad = (int)(16*getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, pad);
		content.setTextIsSelectable(true);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(content);
		new AlertDialog.Builder(this)
			.setTitle(R.string.help)
			.setView(scroll)
			.setPositiveButton(R.string.about_close, null)
			.show();
	}

	public boolean isHideStatusBar() {
		if(prefs!=null)
			return prefs.getBoolean("HideStatusBar", false);
		return false;
	}

	public String getScanBroadcastAction() {
		if(prefs!=null)
			return prefs.getString("ScanIntentAction", "android.intent.ACTION_DECODE_DATA");
		return null;
	}

	public String getScanBroadcastExtra() {
		if(prefs!=null)
			return prefs.getString("ScanIntentExtra", "barcode_string");
		return null;
	}

	private void scanReceive() {
		// Ignores missing or empty results, and hands the code, typed ANY, only to the top panel.
		if(sbr!=null && sbr.getBarcodeString()!=null && sbr.getBarcodeString().length()>0) {
			BarCodeData bc = new BarCodeData(sbr.getBarcodeString(), BarCodeType.ANY);
			if(!panels.isEmpty()) {
				BasePanel panel = panels.peek();
				if(panel!=null)
					panel.setBarCode(bc);
			}
		}
	}

	/**
	 * Enter, numpad Enter and F1 through F12 are the keys routed to panel actions.
	 */
	private static boolean isActionKey(int keyCode) {
		return keyCode==KeyEvent.KEYCODE_ENTER
				|| keyCode==KeyEvent.KEYCODE_NUMPAD_ENTER
				|| (keyCode>=KeyEvent.KEYCODE_F1 && keyCode<=KeyEvent.KEYCODE_F12);
	}

	/**
	 * Broadcasts the scanner-enable action with ENABLE_SCANNER false; intent_scanner_enable sends
	 * the same action with true.
	 */
	public void intent_scanner_disable() {
		Intent i = new Intent();
        i.setAction("urovo.rcv.action.SCANNER_ENABLE");
        i.putExtra("ENABLE_SCANNER", false);
        sendBroadcast(i);
	}

	public void intent_scanner_enable() {
		Intent i = new Intent();
        i.setAction("urovo.rcv.action.SCANNER_ENABLE");
        i.putExtra("ENABLE_SCANNER", true);
        sendBroadcast(i);
	}

	public static class ScanBroadcastReceiver extends BroadcastReceiver {
		
		// приемная сторона счиателя широковещательных сообщений от модуля
		// укажите в настройках правильное имя модуля в Intent.Action.... и имя поля строки в Extra
		
		private String barcodeString;
		private String intentStringExtra;
		private ScanEventHandler scanEvent;
		@Override
		public void onReceive(Context context, Intent intent) {
			try	{
				// A byte-array extra takes precedence and is decoded as UTF-8; otherwise the same
				// key is read as a string. The value is stored before notifying, because
				// scanReceive reads it back through getBarcodeString.
				byte[] byteArray = intent.getByteArrayExtra(intentStringExtra);
				String str = null;
				if(byteArray==null) {
					str = intent.getStringExtra(intentStringExtra);
				} else {
					str = new String(byteArray, "UTF-8");
				}
				this.barcodeString = str;
				if(scanEvent!=null)
					scanEvent.onScan();
			} catch (Exception e) {
				// Any failure while reading the extra is shown as a short toast instead of
				// escaping the receiver.
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		public String getBarcodeString() {
			return barcodeString;
		}
		public void setBarcodeString(String barcodeString) {
			this.barcodeString = barcodeString;
		}
		public String getIntentStringExtra() {
			return intentStringExtra;
		}
		public void setIntentStringExtra(String intentExtra) {
			this.intentStringExtra = intentExtra;
		}
		public void setScanEvent(ScanEventHandler scanEvent) {
			this.scanEvent = scanEvent;
		}
		public interface ScanEventHandler {
			void onScan();
		}
	}
}
