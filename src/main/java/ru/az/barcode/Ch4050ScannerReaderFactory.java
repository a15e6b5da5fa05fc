/*
 * Factory that returns a new Ch4050Scanner on each CreateReader call.
 */
package ru.az.barcode;

/**
 * фабрика сканеров
 */
public class Ch4050ScannerReaderFactory extends BarReaderFactory {
    @Override
    protected BarReader CreateInstance() {
        return new Ch4050Scanner();
    }
}
