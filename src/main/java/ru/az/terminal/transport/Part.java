/*
 * Contract for pieces that read themselves from an XmlCursor and write to an XmlSink.
 */
package ru.az.terminal.transport;

public interface Part {

  void buildPart(XmlCursor cursor) throws Exception;

  void writePart(XmlSink sink) throws Exception;
}
