/*
 * Bar code symbologies; ANY tags data whose symbology is unknown.
 */
package ru.az.barcode;

/**
 * Типы бар кодов
 */
public enum BarCodeType {
    CODABAR,
    CODE39,
    CODE128,
    CODE93,
    EAN8,
    EAN13,
    EAN128,
    I2OF5,
    UPCE,
    UPCA,
    ANY
}
