/*
 * Runs on the main looper and turns BlueToothManager's messages into UI effects. Message what 2
 * passes the read text, as a BarCodeData of type ANY, to the panel on top of context.panels and
 * plays the activity's sound. Messages what 4 and what 5 show a toast, and other what codes are
 * ignored.
 */
package ru.az.barcode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.EmptyStackException;

import ru.az.terminal.BasePanel;
import ru.az.terminal.MainActivity;

public class BtMessageHandler extends Handler {
    private final MainActivity context;
    /**
     * Binding to the main looper means panel updates and toasts run on the UI thread, whatever
     * thread posts the message.
     */
    public BtMessageHandler(MainActivity context){super(Looper.getMainLooper()); this.context=context;}
    @Override
    public void handleMessage(Message msg)
    {
        String deviceName="";
        switch (msg.what)
        {
            // данные поступили по bluetooth от устройстав
            case 2:
            {
                // A null obj becomes empty text, and empty text is dropped.
                String barCode=msg.obj!=null?msg.obj.toString():"";
                if(barCode.length()>0)
                {
                    // данные пришли с внешнего устройства BT
                    BarCodeData barCodeData=new BarCodeData(barCode, BarCodeType.ANY);
                    try {
                        // текущая панель стека
                        if(!context.panels.isEmpty())
                        {
                            // Only the topmost panel receives the code, and the sound plays only
                            // when that panel is non-null. An EmptyStackException from peek is
                            // swallowed, so a stack emptied in between drops the code quietly.
                            BasePanel basePanel=context.panels.peek();
                            if(basePanel!=null) {
                                basePanel.setBarCode(barCodeData);
                                context.sound();
                            }
                        }
                    }
                    catch (EmptyStackException ex){
                    }
                }
                break;
            }
            // произошдло подключение к внешнему устройству
            case 4:
                if(context!=null) {
                    if(msg.getData()!=null) {
                        // The key is device_name. When the key is absent, getString gives null and
                        // the toast reads "Connected to null.".
                        deviceName = msg.getData().getString("device_name");
                    }
                    Toast.makeText(context, "Connected to "+deviceName+".",Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                Toast.makeText(context, msg.obj!=null?msg.obj.toString():"Empty message",Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
