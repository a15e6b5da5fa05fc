/*
 * Wraps an XmlPullParser so that callers move one node at a time with read and then query the
 * current node. The predicates and getters never move the parser, so every query describes
 * whatever node the last read reached.
 */
package ru.az.terminal.transport;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull-курсор поверх {@link XmlPullParser}: один сдвиг {@link #read()} за раз,
 * предикаты над текущим узлом, значение "как есть".
 */
public final class XmlCursor {
    private final XmlPullParser parser;

    public XmlCursor(XmlPullParser parser) {
        this.parser = parser;
    }

    /** Сдвигает курсор к следующему узлу. Возвращает false на конце потока. */
    public boolean read() throws XmlPullParserException, IOException {
        // Returns false once next() lands on END_DOCUMENT, so a loop over read stops after the
        // last real node.
        return parser.next() != XmlPullParser.END_DOCUMENT;
    }

    public boolean isElement() {
        return eventType() == XmlPullParser.START_TAG;
    }

    public boolean isEndElement() {
        return eventType() == XmlPullParser.END_TAG;
    }

    public boolean isText() {
        int t = eventType();
        return t == XmlPullParser.TEXT || t == XmlPullParser.CDSECT;
    }

    private int eventType() {
        try {
            return parser.getEventType();
        } catch (XmlPullParserException e) {
            return XmlPullParser.END_DOCUMENT;
        }
    }

    public String getName() {
        return parser.getName();
    }

    public String getValue() {
        return parser.getText();
    }

    public String getAttribute(String name) {
        // A null namespace matches the attribute by its name alone.
        return parser.getAttributeValue(null, name);
    }

    /** Текущий START_TAG, завершённый как "/&gt;". */
    public boolean isEmptyElement() {
        try {
            // isEmptyElementTag is only valid on a START_TAG, which is why the event type is
            // checked first.
            return parser.getEventType() == XmlPullParser.START_TAG && parser.isEmptyElementTag();
        } catch (XmlPullParserException e) {
            return false;
        }
    }
}
