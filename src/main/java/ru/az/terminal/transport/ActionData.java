/*
 * Holds one action parsed from an "action" XML element: its code, action code and label come from
 * attributes, display and behaviour flags from nested tag/prop and tag/attr elements, and
 * parameter names from params/param elements. buildPart fills the fields by reading the cursor
 * forward to the end of the action, and writePart emits nothing. Getters expose the result, and
 * only closeForm can be changed afterwards, through its setter.
 */
package ru.az.terminal.transport;

import java.util.ArrayList;

/**
 * Action data
 */
public class ActionData implements Part {

    public static final String ACTION = "action";

    private static final String CODE = "code";
    private static final String NAME = "name";
    private static final String ACTIONCODE = "actioncode";

    private static final String PARAMS = "params";
    private static final String PARAM = "param";

    private static final String TAG = "tag";
    private static final String TAG_PROP = "prop";
    private static final String TAG_PROP_NAME = "name";
    private static final String TAG_PROP_VALUE = "value";
    private static final String TAG_ATTR = "attr";

    /**
     * Code, action code and label stay null until the four-argument constructor or buildPart sets
     * them.
     */
    private ru.az.common.Long code = null;
    private String actioncode = null;
    private String label = null;

    private String key = null;
    private boolean system = false;
    /**
     * Defaults to true; only an attr named closeform with value false clears it.
     */
    private boolean closeForm = true;
    private ArrayList<String> param = new ArrayList<String>();
    private boolean hidden = false;
    /**
     * 0 means no usable fontsize was given, because a failed parse leaves the field unchanged;
     * fontstyle works the same way.
     */
    private int fontsize = 0;
    private String fontcolor = null;
    private int fontstyle = 0;
    private String backgroundcolor = null;

    public ActionData() {
    }

    public ActionData(ru.az.common.Long code, String actioncode, String key, String label) {
        this.actioncode = actioncode;
        this.key = key;
        this.code = code;
        this.label = label;
    }

    public ru.az.common.Long getCode() {
        return code;
    }

    public String getActionCode() {
        return actioncode;
    }

    public String getLabel() {
        return label;
    }

    public void addParam(String id) {
        param.add(id);
    }

    /**
     * Copies the list into a new array of matching size, so changes to the result do not touch the
     * stored names. With no params the result is an empty array, not null.
     */
    public String[] getParams() {
        String[] res = new String[param.size()];
        param.toArray(res);
        return res;
    }

    public String getKey() {
        return key;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isCloseForm() {
        return closeForm;
    }

    public void setCloseForm(boolean close) {
        closeForm = close;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getFontSize() {
        return fontsize;
    }

    public String getFontColor() {
        return fontcolor;
    }

    public String getBackGroundColor() {
        return backgroundcolor;
    }

    public int getFontStyle() {
        return fontstyle;
    }

    @Override
    public void buildPart(XmlCursor cursor) throws Exception {
        final String name = cursor.getName();

        // Nothing is read unless the cursor is already on an action element; otherwise every field
        // keeps its prior value.
        if (ACTION.equals(name)) {
            code = new ru.az.common.Long(cursor.getAttribute(CODE));
            actioncode = cursor.getAttribute(ACTIONCODE);
            label = cursor.getAttribute(NAME);
            // The outer loop walks the children of the action and stops at its end tag. The tag
            // and params sections are handled in nested loops that each stop at their own end tag.
            while (cursor.read()) {
                if (cursor.isElement() && TAG.equals(cursor.getName())) {
                    // An empty tag element has no children, so its inner loop is skipped.
                    if(!cursor.isEmptyElement()) {
                        while (cursor.read()) {
                            if (cursor.isElement() && TAG_PROP.equals(cursor.getName())) {
                                String propName = cursor.getAttribute(TAG_PROP_NAME);
                                String tagVal = cursor.getAttribute(TAG_PROP_VALUE);
                                // The prop checks are independent ifs, so each prop is tested
                                // against every known name, and unrecognised names are ignored.
                                if (propName.equals("key")) {
                                    key = tagVal;
                                }
                                // Only the value system sets this flag, and no prop resets it to
                                // false.
                                if (propName.equals("type") && tagVal.equals("system")) {
                                    system = true;
                                }
                                if (propName.equals("fontsize") && tagVal != null && tagVal.length() != 0) {
                                    try {
                                        // The value is trimmed first, so " 14 " gives 14. Text
                                        // such as "big" throws, the exception is swallowed, and
                                        // the previous size is kept.
                                        fontsize = Integer.parseInt(tagVal.trim());
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                }
                                if (propName.equals("fontcolor") && tagVal != null) {
                                    fontcolor = tagVal;
                                }
                                if (propName.equals("backgroundcolor") && tagVal != null) {
                                    backgroundcolor = tagVal;
                                }
                                if (propName.equals("fontstyle") && tagVal != null && tagVal.length() != 0) {
                                    try {
                                        fontstyle = Integer.parseInt(tagVal.trim());
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                }
                            }
                            // attr entries only move flags away from their defaults (closeform
                            // false, hidden true); any other value does nothing.
                            if (cursor.isElement() && TAG_ATTR.equals(cursor.getName())) {
                                String attrName = cursor.getAttribute(TAG_PROP_NAME);
                                String tagVal = cursor.getAttribute(TAG_PROP_VALUE);
                                if (attrName.equals("closeform") && tagVal.equals("false")) {
                                    closeForm = false;
                                }
                                if (attrName.equals("hidden") && tagVal.equals("true")) {
                                    hidden = true;
                                }
                            }
                            if (cursor.isEndElement() && TAG.equals(cursor.getName())) {
                                break;
                            }
                        }
                    }
                }
                if (cursor.isElement() && PARAMS.equals(cursor.getName())) {
                    if(!cursor.isEmptyElement()) {
                        while (cursor.read()) {
                            if (cursor.isElement() && PARAM.equals(cursor.getName())) {
                                // Parameter names keep document order, and duplicates are kept.
                                param.add(cursor.getAttribute("name"));
                            }
                            if (cursor.isEndElement() && PARAMS.equals(cursor.getName())) {
                                break;
                            }
                        }
                    }
                }
                if (cursor.isEndElement() && ACTION.equals(cursor.getName())) {
                    break;
                }
            }
        }
    }

    /**
     * Writes no XML for this part.
     */
    @Override
    public void writePart(XmlSink sink) throws Exception {
        // не нужно
    }

}
