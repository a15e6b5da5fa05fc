/*
 * Reader that adds nothing to BarReader; its start and stop do nothing.
 */
package ru.az.barcode;

public class Ch4050Scanner extends BarReader{
    public Ch4050Scanner(){
        super();
    }
}
