/*
 * Carries an object's identifiers (class, class code, state, state code and object code) as
 * optional values that round-trip through the attributes of an object element. buildPart copies
 * each attribute that is present, and writePart emits only the fields that are not null.
 */
package ru.az.terminal.transport;

import java.util.Objects;

public class MethodObject implements Part {

  public static final String NAME = "object";
  public static final String CLASS = "class";
  public static final String CLASS_CODE = "classcode";
  public static final String CODE = "code";
  public static final String STATE = "state";
  public static final String STATE_CODE = "statecode";

  /**
   * A null field means the attribute was absent or was never set, and writePart then omits it.
   */
  private ru.az.common.Long objClass = null;
  private String objClassCode = null;
  private ru.az.common.Long objState = null;
  private String objStateCode = null;
  private ru.az.common.Long objCode = null;

  public MethodObject() {
  }

  public ru.az.common.Long getObjClass() {
    return objClass;
  }

  /**
   * The numeric setters take a primitive and wrap it, so once set these fields cannot be cleared
   * back to null through the setters.
   */
  public void setObjClass(long objClass) {
    this.objClass = new ru.az.common.Long(objClass);
  }

  public String getObjClassCode() {
    return objClassCode;
  }

  public void setObjClassCode(String objClassCode) {
    this.objClassCode = objClassCode;
  }

  public ru.az.common.Long getObjCode() {
    return objCode;
  }

  public void setObjCode(long objCode) {
    this.objCode = new ru.az.common.Long(objCode);
  }

  public ru.az.common.Long getObjState() {
    return objState;
  }

  public void setObjState(long objState) {
    this.objState = new ru.az.common.Long(objState);
  }

  public String getObjStateCode() {
    return objStateCode;
  }

  public void setObjStateCode(String objStateCode) {
    this.objStateCode = objStateCode;
  }

  /**
   * Reads only the current element's attributes without advancing the cursor, so MethodPart and
   * ResponsePart continue reading after it; a non-object element is ignored.
   */
  public void buildPart(XmlCursor r) throws Exception {
    if (!Objects.equals(r.getName(), NAME)) return;

    if (r.getAttribute(CLASS) != null) this.objClass = new ru.az.common.Long(r.getAttribute(CLASS));
    if (r.getAttribute(CLASS_CODE) != null) this.objClassCode = r.getAttribute(CLASS_CODE);
    if (r.getAttribute(STATE) != null) this.objState = new ru.az.common.Long(r.getAttribute(STATE));
    if (r.getAttribute(STATE_CODE) != null) this.objStateCode = r.getAttribute(STATE_CODE);
    if (r.getAttribute(CODE) != null) this.objCode = new ru.az.common.Long(r.getAttribute(CODE));
  }

  public void writePart(XmlSink w) throws Exception {
    w.writeStartElement(NAME);
    if (this.objClass != null) w.writeAttributeString(CLASS, this.objClass.toString());
    if (this.objClassCode != null) w.writeAttributeString(CLASS_CODE, this.objClassCode);
    if (this.objState != null) w.writeAttributeString(STATE, this.objState.toString());
    if (this.objStateCode != null) w.writeAttributeString(STATE_CODE, this.objStateCode);
    if (this.objCode != null) w.writeAttributeString(CODE, this.objCode.toString());
    w.writeEndElement();
  }

}
