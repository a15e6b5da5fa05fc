/*
 * Wraps a response element holding at most one object. When reading, each object child replaces
 * the previous one, so the last wins; writing emits an empty response when no object is set.
 */
package ru.az.terminal.transport;

import java.util.Objects;

public class ResponsePart implements Part {

  public static final String NAME = "response";

  private MethodObject resObj = null;

  public ResponsePart() {
  }

  public MethodObject getObject() {
    return resObj;
  }

  public void setObject(MethodObject obj) {
    this.resObj = obj;
  }

  public void buildPart(XmlCursor r) throws Exception {
    if (!Objects.equals(r.getName(), NAME)) return;

    do {
      if (!r.read()) break;
      if (r.isElement() && Objects.equals(r.getName(), MethodObject.NAME)) {
        MethodObject obj = new MethodObject();
        obj.buildPart(r);
        this.resObj = obj;
      }
      if (r.isEndElement() && Objects.equals(r.getName(), NAME)) break;
    } while (true);
  }

  public void writePart(XmlSink w) throws Exception{
    w.writeStartElement(NAME);
    if (this.resObj != null)
      this.resObj.writePart(w);
    w.writeEndElement();
  }
}
