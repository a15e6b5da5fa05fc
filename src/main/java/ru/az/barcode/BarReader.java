/*
 * Base scanner that passes each read bar code to one Notify callback. Init registers the callback
 * and Terminate drops it. StartRead and StopRead do nothing here, and subclasses may override
 * them.
 */
package ru.az.barcode;

/**
 * Базовый класс для сканера
 */
public  abstract class BarReader {
    public interface Notify {
        void onRead(BarCodeData data);
    }
    protected BarReader(){ notify=null;}
    protected void OnRead(BarCodeData data)
    {
        // The field is copied to a local so that a Terminate racing this call cannot null it
        // between the check and the call.
        Notify local=notify;
        if(local!=null)local.onRead(data);
    }

    private Notify notify;
    // Инициализация сканера
    public void Init(Notify notify) {
        this.notify = notify;
    }

    // деструктор
    public void Terminate(){notify=null;}

    // запуск чтения
    public void StartRead() {
    }

    // остановка чтения
    public void StopRead() {
    }
}
