/*
 * Holds a form read from XML: its label, form class, timer settings, sound file, exception
 * handlers, controls with their values, and actions. buildPart walks an XmlCursor that is
 * positioned on a form element. It fills these fields section by section (tag, parameters,
 * actions) until the closing form tag or the end of input, and ControlData and ActionData parse
 * their own elements from the same cursor. Values under data attach only to controls already built
 * from metadata, so metadata must come first in the document.
 */
package ru.az.terminal.transport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

public class Form implements Part {

  public static final String TAG_FORM = "form";
  public static final String TAG_LABEL = "label";

  // ---- Тэги и типы форм ----
  public static final String TAG_TAG = "tag";
  public static final String TAG_NAME  = "code";
  // ---- Тэги форм ----
  public static final String TAG_ATTR = "attr";
  public static final String TAG_ATTR_NAME = "name";
  public static final String TAG_ATTR_VALUE = "value";

  // ---- Тэги параметров ----
  public static final String TAG_PARAMETERS = "parameters";
  public static final String TAG_PARAMS_META = "metadata";
  public static final String TAG_PARAMS_DATA = "data";
  public static final String TAG_PARAMS = "PARAMS";
  // ---- Тэги действий ----
  public static final String TAG_ACTIONS = "actions";

  // ---- Тэги классов форм ----
  public static final String CLASS_MAIN     = "MainMenuForm";
  /**
   * These are named values for formClass, but buildPart stores whatever string the class attribute
   * holds without checking it against them.
   */
  public static final String CLASS_SETTINGS = "SettingsForm";
  public static final String CLASS_DYNAMIC  = "DynamicForm";
  public static final String CLASS_IMAGE    = "ImageForm";
  public static final String CLASS_MENU     = "MenuForm";
  public static final String CLASS_LOGIN    = "LoginForm";


  private String                    label         = null;
  private String                    formClass     = CLASS_DYNAMIC;
  /**
   * syncInterval keeps 5000 unless a timer attribute parses as an integer, while fSync becomes
   * true for any timer attribute, even one that fails to parse.
   */
  private int                       syncInterval  = 5000;
  private boolean                   fSync         = false;
  private String                    soundFile     = null;
  /**
   * Only setTagValue fills this map; buildPart never touches it. LinkedHashMap keeps insertion
   * order, and re-putting a key replaces its value but keeps its position.
   */
  private LinkedHashMap<Object, Object> tags       = new LinkedHashMap<>();
  private ArrayList<ControlData>    controls      = new ArrayList<>();
  private ArrayList<ActionData>     actions       = new ArrayList<>();
  private ArrayList<ExceptionHandler> exceptionHandlers = new ArrayList<>();
  private ArrayList<String>         timerActions  = new ArrayList<>();

  public Form() {
  }

  public Form(String label, String formClass) {
    this.label     = label;
    this.formClass = formClass;
  }

  public String getLabel()                { return label; }
  public String getFormClass()            { return formClass; }
  /**
   * getTags and getTimerActions return the live collections, so callers that change them change
   * this form.
   */
  public LinkedHashMap<Object, Object>  getTags() { return tags; }
  public int    getTimerInterval()        { return syncInterval; }
  public boolean isSync()                 { return fSync; }
  public ArrayList<String> getTimerActions() { return timerActions; }
  public String getSoundFile()            { return soundFile; }


  public void setTagValue(Object key, Object value) {
    tags.put(key, value);
  }

  /**
   * Copies the list into a fresh array, so changes to the result's slots leave the form's list
   * untouched, though the ControlData objects themselves are shared.
   */
  public ControlData[] getControls() {
    ControlData[] out = new ControlData[controls.size()];
    controls.toArray(out);
    return out;
  }

  public ActionData[] getActions() {
    ActionData[] out = new ActionData[actions.size()];
    actions.toArray(out);
    return out;
  }

  /**
   * Scans in order and returns the first handler whose code equals the argument, or null if none
   * does. Objects.equals makes a null code match a handler whose code is null.
   */
  public ExceptionHandler getExceptionHandler(String code) {
    for (int i = 0; i < exceptionHandlers.size(); i++) {
      ExceptionHandler handler = exceptionHandlers.get(i);
      if (Objects.equals(handler.getCode(), code)) return handler;
    }
    return null;
  }

  public void buildPart(XmlCursor c) throws Exception {

    // Returns without reading anything when the cursor is not on a form element, leaving every
    // field unchanged.
    if (!Objects.equals(c.getName(), TAG_FORM)) return;

    this.label = c.getAttribute(TAG_LABEL);
    // Each pass reads one node. A section handler below consumes nodes up to its own closing tag,
    // so the later checks in the same pass see that end tag and do nothing. End of input stops
    // every loop quietly, leaving a partly filled form.
    do {
      if (!c.read()) break;

      // Парсим тэги формы
      if (c.isElement() && Objects.equals(c.getName(), TAG_TAG)) {
        do {
          if (!c.read()) break;

          if (c.isElement() && Objects.equals(c.getName(), TAG_ATTR)) {
            String attrName = c.getAttribute(TAG_ATTR_NAME);
            // The names are distinct, so at most one branch fires per attr; onTimer values
            // accumulate in order, while class and sound keep the last one seen.
            if (attrName.equals("class"))    this.formClass = c.getAttribute(TAG_ATTR_VALUE);
            if (attrName.equals("sound"))    this.soundFile = c.getAttribute(TAG_ATTR_VALUE);
            if (attrName.equals("onTimer"))  this.timerActions.add(c.getAttribute(TAG_ATTR_VALUE));
            if (attrName.equals("timer")) {
              // For example, the value " 300 " is trimmed and stored as 300, while "abc" throws;
              // the catch then keeps the previous interval and fSync is still set.
              try { this.syncInterval = Integer.parseInt(c.getAttribute(TAG_ATTR_VALUE).trim()); }
              catch (Exception ex) {}
              this.fSync = true;
            }
            if (attrName.equals("exceptionhandler")) {
              ExceptionHandler exceptionHandler = new ExceptionHandler(c.getAttribute("code"),
                                                                       c.getAttribute("actioncode"),
                                                                       c.getAttribute("showmessage"));
              exceptionHandlers.add(exceptionHandler);
            }
          }

          if (c.isEndElement() && Objects.equals(c.getName(), TAG_TAG)) break;
        } while (true);
      }

      // Парсим параметры
      if (c.isElement() && Objects.equals(c.getName(), TAG_PARAMETERS)) {
        do {
          if (!c.read()) break;

          if (c.isElement() && Objects.equals(c.getName(), TAG_PARAMS_META)) {
            while (c.read()) {
              if (c.isElement() && Objects.equals(c.getName(), TAG_PARAMS)) {
                // An empty PARAMS has no children, so the inner loop that runs until a closing
                // PARAMS is not entered.
                if (c.isEmptyElement()) continue;
                do {
                  if (!c.read()) break;
                  if (c.isElement()) {
                    // Every child element of PARAMS becomes a control in document order, and
                    // ControlData reads its own element from the shared cursor.
                    ControlData ctrl = new ControlData();
                    ctrl.buildPart(c);
                    controls.add(ctrl);
                  }
                  if (c.isEndElement() && Objects.equals(c.getName(), TAG_PARAMS)) break;
                } while (true);
              }
              if (c.isEndElement() && Objects.equals(c.getName(), TAG_PARAMS_META)) break;
            }
          }

          if (c.isElement() && Objects.equals(c.getName(), TAG_PARAMS_DATA)) {
            while (c.read()) {
              if (c.isElement() && Objects.equals(c.getName(), TAG_PARAMS)) {
                if (c.isEmptyElement()) continue;
                do {
                  if (!c.read()) break;
                  if (c.isElement()) {
                    // Data elements are matched to controls by element name against control code.
                    // An element with no matching control is skipped, and the first matching
                    // control wins.
                    String name = c.getName();
                    for (int i = 0; i < controls.size(); i++) {
                      ControlData ctrl = controls.get(i);
                      if (ctrl.getCode().equals(name)) {
                        // Dispatch by type: container goes to setContainerListValues,
                        // containerlist to setListViewValues, and struct, graphic and listbox to
                        // setListValues. Any other type takes its value attribute through setData.
                        if (Objects.equals(ctrl.getType(), "struct") ||
                            Objects.equals(ctrl.getType(), "graphic") ||
                            Objects.equals(ctrl.getType(), "container") ||
                            Objects.equals(ctrl.getType(), "listbox") ||
                            Objects.equals(ctrl.getType(), "containerlist")) {
                          if (Objects.equals(ctrl.getType(), "container") ||
                              Objects.equals(ctrl.getType(), "containerlist")) {
                            if (Objects.equals(ctrl.getType(), "container"))
                              ctrl.setContainerListValues(c);
                            else
                              ctrl.setListViewValues(c);
                          } else {
                            ctrl.setListValues(c);
                          }
                        } else {
                          ctrl.setData(c.getAttribute(TAG_ATTR_VALUE));
                        }
                        break;
                      }
                    }
                  }
                  if (c.isEndElement() && Objects.equals(c.getName(), TAG_PARAMS)) break;
                } while (true);
              }
              if (c.isEndElement() && Objects.equals(c.getName(), TAG_PARAMS_DATA)) break;
            }
          }

          if (c.isEndElement() && Objects.equals(c.getName(), TAG_PARAMETERS)) break;
        } while (true);
      }

      // Парсим действия
      if (c.isElement() && Objects.equals(c.getName(), TAG_ACTIONS)) {
        do {
          if (!c.read()) break;

          // Only action elements inside actions become ActionData entries, kept in document order.
          if (c.isElement() && Objects.equals(c.getName(), "action")) {
            ActionData action = new ActionData();
            action.buildPart(c);
            actions.add(action);
          }

          if (c.isEndElement() && Objects.equals(c.getName(), TAG_ACTIONS)) break;
        } while (true);
      }

      if (c.isEndElement() && Objects.equals(c.getName(), TAG_FORM)) break;
    } while (true);
  }

  public void writePart(XmlSink w) throws Exception {
  }
}
