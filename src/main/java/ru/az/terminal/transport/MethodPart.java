/*
 * Represents a method element: optional action, facade and facade code attributes plus a nested
 * objects list of MethodObject entries. buildPart reads the attributes, then reads children until
 * the closing method tag, delegating each object element to MethodObject. writePart emits the same
 * shape, and objects can also be built up in code through addObject.
 */
package ru.az.terminal.transport;

import java.util.ArrayList;
import java.util.Objects;

public class MethodPart implements Part {

  public static final String NAME = "method";
  public static final String ACTION = "action";
  public static final String FACADE = "facade";
  public static final String FACADE_CODE = "facadecode";
  public static final String OBJECTS = "objects";

  private ru.az.common.Long action = null;
  private ru.az.common.Long facade = null;
  private String facadeCode = null;
  private MethodObject[] objects = null;

  public MethodPart() {
  }

  public ru.az.common.Long getAction() {
    return action;
  }

  public void setAction(long action) {
    this.action = new ru.az.common.Long(action);
  }

  public ru.az.common.Long getFacade() {
    return facade;
  }

  public void setFacade(long facade) {
    this.facade = new ru.az.common.Long(facade);
  }

  public String getFacadeCode() {
    return facadeCode;
  }

  public void setFacadeCode(String facadeCode) {
    this.facadeCode = facadeCode;
  }

  public MethodObject[] getObjects() {
    return objects;
  }

  /**
   * Allocates an array one longer and copies the old entries, so each call costs time proportional
   * to the current count; the first call replaces null with a one-element array.
   */
  public void addObject(MethodObject obj) {
    if (this.objects != null) {
      MethodObject[] objs = new MethodObject[this.objects.length + 1];
      for (int i=0; i<this.objects.length; ++i)
        objs[i] = this.objects[i];
      objs[objs.length - 1] = obj;
      this.objects = objs;
    } else
      this.objects = new MethodObject[] { obj };
  }

  public void buildPart(XmlCursor r) throws Exception {
    if (!Objects.equals(r.getName(), NAME)) return;

    if (r.getAttribute(ACTION) != null) this.action = new ru.az.common.Long(r.getAttribute(ACTION));
    if (r.getAttribute(FACADE) != null) this.facade = new ru.az.common.Long(r.getAttribute(FACADE));
    if (r.getAttribute(FACADE_CODE) != null) this.facadeCode = r.getAttribute(FACADE_CODE);

    do {
      if (!r.read()) break;
      // A self-closing objects element is skipped and leaves the array as it was, possibly null.
      // An objects element with a body replaces the array wholesale, discarding earlier addObject
      // results, and if there are several such elements the last one wins.
      if (r.isElement() && Objects.equals(r.getName(), OBJECTS)) {
        if (r.isEmptyElement()) continue;
        ArrayList<MethodObject> list = new ArrayList<>();
        do {
          if (!r.read()) break;
          if (r.isElement() && Objects.equals(r.getName(), MethodObject.NAME)) {
            MethodObject obj = new MethodObject();
            obj.buildPart(r);
            list.add(obj);
          }
          if (r.isEndElement() && Objects.equals(r.getName(), OBJECTS)) break;
        } while (true);
        this.objects = new MethodObject[list.size()];
        list.toArray(this.objects);
      }
      if (r.isEndElement() && Objects.equals(r.getName(), NAME)) break;
    } while (true);

  }

  public void writePart(XmlSink w) throws Exception {
    w.writeStartElement(NAME);

    if (this.action != null) w.writeAttributeString(ACTION, this.action.toString());
    if (this.facade != null) w.writeAttributeString(FACADE, this.facade.toString());
    if (this.facadeCode != null) w.writeAttributeString(FACADE_CODE, this.facadeCode);

    // The objects wrapper is written even when there are no objects, so the output always contains
    // it.
    w.writeStartElement(OBJECTS);
    if (this.objects != null) {
      for (int i=0; i<this.objects.length; ++i)
        this.objects[i].writePart(w);
    }
    w.writeEndElement();

    w.writeEndElement();
  }
}
