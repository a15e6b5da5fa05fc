/*
 * One scanned bar code: its text and the symbology it was read as.
 */
package ru.az.barcode;

public class BarCodeData {
    private final String code;
    private final BarCodeType type;

    public BarCodeData(String code, BarCodeType type) {
        this.code = code;
        this.type = type;
    }

    public String getCode() {
        return code;
    }
}
