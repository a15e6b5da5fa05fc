/*
 * Writes XML through an XmlSerializer while a stack keeps the names of open tags, so
 * writeEndElement always closes the innermost open tag without the caller naming it.
 */
package ru.az.terminal.transport;

import java.io.IOException;
import java.util.ArrayDeque;

import org.xmlpull.v1.XmlSerializer;

/**
 * Запись XML поверх {@link XmlSerializer}: имена открытых тегов хранит сам стек,
 * так что закрывающие теги пишутся в правильном порядке без участия вызывающего кода.
 */
public final class XmlSink {
    private final XmlSerializer writer;
    private final ArrayDeque<String> stack = new ArrayDeque<>();

    public XmlSink(XmlSerializer writer) {
        this.writer = writer;
    }

    public void writeStartElement(String name) throws IOException {
        writer.startTag(null, name);
        stack.push(name);
    }

    public void writeEndElement() throws IOException {
        // Calling this with no open element makes ArrayDeque.pop throw NoSuchElementException.
        String name = stack.pop();
        writer.endTag(null, name);
    }

    /** &lt;name&gt;text&lt;/name&gt; в одной паре тегов. */
    public void writeElementString(String name, String text) throws IOException {
        writeStartElement(name);
        // Null text still writes both tags, which gives an empty element.
        if (text != null) {
            writer.text(text);
        }
        writeEndElement();
    }

    public void writeAttributeString(String name, String value) throws IOException {
        // A null value is written as an empty attribute, and attributes must follow
        // writeStartElement before any text or child element.
        writer.attribute(null, name, value == null ? "" : value);
    }
}
