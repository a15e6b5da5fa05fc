/*
 * Holds one global factory in a static field, and CreateReader asks that factory for a reader.
 * setFactory must be called first, because until then CreateReader returns null.
 */
package ru.az.barcode;

/**
 * Базовый класс фабрики сканеров
 */
public abstract class BarReaderFactory {
    /**
     * CreateReader returns whatever this yields, unchanged, so each call gets what the subclass
     * builds.
     */
    protected abstract BarReader CreateInstance();

    // глобальная фабрика
    private static BarReaderFactory factory;

    public static BarReaderFactory getFactory() {
        return factory;
    }
    public static void setFactory(BarReaderFactory factory) {
        BarReaderFactory.factory = factory;
    }

    public static  BarReader CreateReader(){
        if(getFactory()!=null)
        {
            return getFactory().CreateInstance();
        }
        return null;
    }
}
