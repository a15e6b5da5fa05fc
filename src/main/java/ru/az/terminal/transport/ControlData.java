/*
 * Models one form control: buildPart fills its code, label, type and display settings from an XML
 * definition, one of the three list loaders fills its option list from a data element, and
 * writePart sends the chosen value back. The element's own name becomes code, and every reading
 * loop stops at the end tag with that same name, so code must be set by a constructor or by
 * buildPart before a loader runs. List entries are key/value pairs whose value is a label string,
 * a ContainerData or a ListViewData, depending on which loader filled them. data holds the
 * selected value; setData sets it, a top-level ID element in any loader sets it, and getData reads
 * it back trimmed.
 */
package ru.az.terminal.transport;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Objects;

public class ControlData implements Part {

	public static final String CONTROL_LABEL = "LabelControl";
	public static final String CONTROL_BUTTON = "button";
	public static final String CONTROL_IMAGE = "image";
	
	/**
	 * Only these two type values make writePart wrap the value in an ID child; every other type,
	 * container included, writes it as an attribute of the control element itself.
	 */
	public static final String CONTROL_LIST = "struct";
	public static final String CONTROL_LISTVIEW = "containerlist"; 
	public static final String CONTROL_CONTAINER = "container"; // элемент для контейнеров 

	private static final String CONTROL_MULTIPLY = "multiply"; // элементы с множественным выбором
	
	public static final String CONTROL_LISTBOX = "listbox";
	
	public static final String CONTROL_DATE = "date";
	public static final String CONTROL_CHECKBOX = "checkbox";
	public static final String CONTROL_NUMBER = "number";
	public static final String CONTROL_STRING = "string";
	public static final String CONTROL_GRAPHIC = "graphic";
	
	/**
	 * LIST names both the list wrapper and each item inside it; the loaders tell them apart by
	 * nesting, not by name.
	 */
	public static final String TAG_LIST = "LIST";
	public static final String TAG_LIST_ID = "ID";
	public static final String TAG_LIST_LABEL = "LABEL";
	
	/**
	 * buildPart reads prop and attr children of a tag element, each with name and value
	 * attributes; prop holds display and input settings, attr holds class, visibility and link
	 * settings.
	 */
	public static final String TAG_PROP = "prop";
	public static final String TAG_ATTR = "attr";
    public static final String TAG_ATTR_NAME = "name";
    public static final String TAG_ATTR_VALUE = "value";
    public static final String TAG_TAG = "tag";
    public static final String TAG_LABEL = "label";
    public static final String TAG_VALUE = "value";
    public static final String TAG_TYPE = "type";
    public static final String TAG_CONTAINER_VIRTUAL = "VIRTUAL";
    
    
	private String code = null;
	private String label = null;
	private String type = null;
	private String data = null;
	private boolean readOnly = false;
	private boolean exceptBarcode = false;
	private boolean hidden = false;
	private boolean u2hidden = false;
	private boolean showInActionBarTitle = false;
	private boolean showInActionBarSubtitle = false;
	private boolean horizontallyScrolling = false;
	private String controlLink = null;
	
	private int precision; // точность вывода элемента
	private int maxscale; // максимальное количество символов для хранения
	
	/**
	 * Defaults to one row; a parsed rows or u2rows prop replaces it.
	 */
	private int rows = 1;
	/**
	 * Set once a u2rows prop parses, after which rows props are ignored, so u2rows wins whatever
	 * the order of the two.
	 */
	private boolean u2rows = false;
	
	/**
	 * Filled by bartype props and addBarType in the order read; duplicates are kept.
	 */
	private ArrayList<String> barTypes = new ArrayList<String>();
	private ArrayList<String> barPrefixes = new ArrayList<String>(); // префиксы штрих кодов
	/**
	 * Option entries keyed by item ID. Entries are only appended, never replaced, so an ID
	 * repeated in the input appears twice.
	 */
	private ArrayList<AbstractMap.SimpleEntry<Object, Object>> list;
	private String submitCode = null;
	/**
	 * Stays at four unless a containers prop parses.
	 */
	private int maxContainers = 4; // для контейнеров максимальное количество записей
	
	/**
	 * These style values keep 0 or null when no matching prop is present, and the numeric ones
	 * also keep them when the prop does not parse.
	 */
	private int columnscount = 0; // количество колонок на форме
	private int fontsize = 0; // размер шрифта элемента
	private int labelfontsize = 0; // размер шрифта надписи
	private String fontcolor = null; // цвет шрифта элемента
	private int fontstyle = 0; // стиль шрифта элемента
	private String labelfontcolor = null; // цвет шрифта надписи
	private int labelfontstyle = 0; // стиль шрифта надписи
	private String backgroundcolor = null; // цвет фона элемента
	private String labelbackgroundcolor = null; // цвет фона надписи
	

	/**
	 * Every constructor creates the option list, so getList and setListValue never see null.
	 */
	public ControlData() {
		this.list = new ArrayList<AbstractMap.SimpleEntry<Object,Object>>();
	}

	public ControlData(String code, String label, String type, String data, String submitCode) {
		this.code = code;
		this.label = label;
		this.type = type;
		this.data = data;
		this.submitCode = submitCode;
		this.list = new ArrayList<AbstractMap.SimpleEntry<Object,Object>>();
	}

    
	/**
	 * Same as the five-argument constructor plus element style; the label style values keep their
	 * 0/null defaults.
	 */
	public ControlData(String code, String label, String type, String data, String submitCode, int fontsize, String fontcolor, int fontstyle, String backgroundcolor) {
		this.code = code;
		this.label = label;
		this.type = type;
		this.data = data;
		this.submitCode = submitCode;
		this.list = new ArrayList<AbstractMap.SimpleEntry<Object, Object>>();
		this.fontsize = fontsize;
		this.fontcolor = fontcolor;
		this.fontstyle = fontstyle;
		this.backgroundcolor = backgroundcolor;
	}
	
	public String getCode() {
		return this.code;
	}

	public String getLabel(){
		return this.label;
	}
	
	public boolean isHidden() {
		return this.hidden;
	}
	
	public boolean isU2Hidden(){
		return this.u2hidden;
	}
	
	public boolean isShowInActionBarTitle(){
		return this.showInActionBarTitle;
	}

	public boolean isShowInActionBarSubTitle(){
		return this.showInActionBarSubtitle;
	}

	public String getControlLink(){
		return this.controlLink;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * Trims the stored value and maps blank to null: "  12 " gives "12", while "   " or null gives
	 * null. writePart sends this form, not the raw field.
	 */
	public String getData() {
		if (this.data != null){
			String value = this.data.trim();
			if (value.length() > 0)
				return value;
		}
		return null;
	}

	/**
	 * Returns the internal list itself, so additions made by a caller show up in this control;
	 * getBarPrefixes behaves the same way.
	 */
	public ArrayList<String> getBarTypes() {
		return barTypes;
	}

	public ArrayList<String> getBarPrefixes() {
		return barPrefixes;
	}
	public void addBarType(String barType){
		this.barTypes.add(barType);
	}
	
	public void addBarPrefix(String barPrefix){
		this.barPrefixes.add(barPrefix);
	}

	public String getSubmitCode() {
		return submitCode;
	}
	/**
	 * Stores the value untrimmed; trimming and the blank check happen only when it is read through
	 * getData.
	 */
	public void setData(String data){
		this.data = data;
	}
	public boolean isReadOnly(){
		return this.readOnly;
	}
	
	public boolean isExceptBarcode(){
		return this.exceptBarcode;
	}

	public boolean isHorizontallyScrolling(){
		return this.horizontallyScrolling;
	}

	public int getPrecision(){
		return this.precision;
	}

	public int getMaxScale(){
		return this.maxscale;
	}
	
	public int getRows(){
		return this.rows;
	}
	
	public int getMaxContainers(){
		return this.maxContainers;
	}
	
	public int getColumnsCount(){
		return this.columnscount;
	}
	
	public int getFontSize(){
		return this.fontsize;
	}
	
	public int getLabelFontSize(){
		return this.labelfontsize;
	}
	
	public String getLabelFontColor(){
		return this.labelfontcolor;
	}
	
	public int getLabelFontStyle(){
		return this.labelfontstyle;
	}
	
	public String getFontColor(){
		return this.fontcolor;
	}
	
	public int getFontStyle(){
		return this.fontstyle;
	}
	
	public String getBackGroundColor(){
		return this.backgroundcolor;
	}
	
	public String getLabelBackGroundColor(){
		return this.labelbackgroundcolor;
	}
	
	public ArrayList<AbstractMap.SimpleEntry<Object, Object>> getList() {
		return list;
	}
	
	/**
	 * Drops the entry when key or value is null. The loaders replace a missing ID with an empty
	 * string, so for plain lists only a missing label drops an item.
	 */
	public void setListValue(Object key, Object value){
		if (key != null && value != null)
			this.list.add(new AbstractMap.SimpleEntry<Object, Object>(key, value));
	}

	// загрузка списка контролов из xml файла
	public void setListValues(XmlCursor reader) throws Exception{
	     // Expects the cursor on this control's own start element; an empty element carries no
	     // list, so list and data stay untouched.
	     if (reader.isEmptyElement())
             return;													
        try {
        	// Reset at each item, so an item without an ID or LABEL child gets none.
        	String listID = null;
        	String listLabel = null;
    		// Walks the control's children up to the end tag named after code; running out of
    		// input returns with whatever was read so far.
    		do  {
    			if (!reader.read())
    				return;
    			
    			// An ID directly under the control holds the selected value; IDs inside list items
    			// are consumed by the inner loop and never reach this check.
    			if (reader.isElement() && TAG_LIST_ID.equals(reader.getName())){
    				this.data = reader.getAttribute(TAG_VALUE);
    			}

    			if (reader.isElement() && TAG_LIST.equals(reader.getName())){
    				// An empty list wrapper ends the whole method at once, not only the list scan.
    				if (reader.isEmptyElement())
       					 return;
    				boolean wasItem; // последний прочитанный тег был элементом списка
       				// Scans the wrapper's children, treating nested LIST start tags as items.
       				// After an item the cursor sits on that item's own LIST end tag, which looks
       				// like the wrapper's end, so wasItem keeps the loop going. Example: in
       				// <LIST><LIST>..</LIST><LIST>..</LIST></LIST> the first item's end tag leaves
       				// wasItem true, the next read finds the second item, and only the final end
       				// tag, reached with wasItem false, stops the loop.
       				items: do  {
    					if (!reader.read())
    						   break;

    					if (reader.isElement() && TAG_LIST.equals(reader.getName())){
    						wasItem = true;
    						listID = null; listLabel = null;
    						// Reads the item's children up to its end tag, keeping the value
    						// attribute of ID and LABEL; at end of input the loops unwind and the
    						// outer read returns.
    						do  {
                    			if (!reader.read())
                    				continue items;
                    			
                    			if (reader.isElement() && TAG_LIST_ID.equals(reader.getName())){
                    				listID = reader.getAttribute(TAG_VALUE);
                    			}

                    			if (reader.isElement() && TAG_LIST_LABEL.equals(reader.getName())){
                    				listLabel = reader.getAttribute(TAG_VALUE);
                    			}
                			} while (!(reader.isEndElement() && TAG_LIST.equals(reader.getName())));												
    						if (listID == null) listID = ""; // идентификатор элемента может отсутствовать
    						// Key is the item ID and value the label string; with a null label
    						// setListValue skips the entry.
    						this.setListValue(listID, listLabel);
    					}
    					else {
    						// Any node that does not start an item clears wasItem, including the
    						// wrapper's own end tag, which therefore stops the loop.
    						wasItem = false;
    					}
    				} while (!(reader.isEndElement() && TAG_LIST.equals(reader.getName())) || wasItem);	
    			}
            } while (!(reader.isEndElement() && Objects.equals(reader.getName(), this.code)));												
		} catch(Exception ex){
            // Rethrows unchanged; nothing is rolled back, so entries added before the failure stay
            // in the list.
            throw ex;
		}
    }

	
	// загрузка списка контейнеров из xml файла
	public void setContainerListValues(XmlCursor reader) throws Exception{
	     // Same walk as setListValues, but each item also gathers PLACE, PLANCOUNT, FIXEDCOUNT,
	     // COLOR and STATUS and is stored as a ContainerData.
	     if (reader.isEmptyElement())
             return;													
        try {
        	// As in setListValues, these are reset at each item, so a child missing from an item
        	// stays null.
        	String listID = null;
        	String listLabel = null;
        	String listPlace = null;
        	String listPlanCount = null;
        	String listFixedCount = null;
        	String listStatus = null;
        	String listColor = null;
        	
    		do  {
    			if (!reader.read())
    				return;
    			
    			if (reader.isElement() && TAG_LIST_ID.equals(reader.getName())){
    				this.data = reader.getAttribute(TAG_VALUE);
    			}

    			if (reader.isElement() && TAG_LIST.equals(reader.getName())){
    				if (reader.isEmptyElement())
       					 return;
    				boolean wasItem; // последний прочитанный тег был элементом списка
       				items: do  {
    					if (!reader.read())
    						   break;

    					if (reader.isElement() && TAG_LIST.equals(reader.getName())){
    						wasItem = true;
    						listID = null; listLabel = null; listPlace = null; listPlanCount = null; listFixedCount = null; listStatus = null; listColor = null;
    						do  {
                    			if (!reader.read())
                    				continue items;
                    			
                    			if (reader.isElement() && TAG_LIST_ID.equals(reader.getName())){
                    				listID = reader.getAttribute(TAG_VALUE);
                    			}

                    			if (reader.isElement() && TAG_LIST_LABEL.equals(reader.getName())){
                    				listLabel = reader.getAttribute(TAG_VALUE);
                    			}

                    			if (reader.isElement() && "PLACE".equals(reader.getName())){
                    				listPlace = reader.getAttribute(TAG_VALUE);
                    			}

                    			if (reader.isElement() && "PLANCOUNT".equals(reader.getName())){
                    				listPlanCount = reader.getAttribute(TAG_VALUE);
                    			}

                    			if (reader.isElement() && "FIXEDCOUNT".equals(reader.getName())){
                    				listFixedCount = reader.getAttribute(TAG_VALUE);
                    			}

                    			if (reader.isElement() && "COLOR".equals(reader.getName())){
                    				listColor = reader.getAttribute(TAG_VALUE);
                    			}
                    			
                    			if (reader.isElement() && "STATUS".equals(reader.getName())){
                    				listStatus = reader.getAttribute(TAG_VALUE);
                    			}

                			} while (!(reader.isEndElement() && TAG_LIST.equals(reader.getName())));												
    						if (listID == null) listID = ""; // идентификатор элемента может отсутствовать
    						// ContainerData gets id, label, place, plan count, fixed count, then
    						// color before status, all as unparsed strings. The value is never
    						// null, so every item is added, even one without LABEL.
    						this.setListValue(listID, new ContainerData(listID, listLabel, listPlace, listPlanCount, listFixedCount, listColor, listStatus));
    					}
    					else {
    						wasItem = false;
    					}
    				} while (!(reader.isEndElement() && TAG_LIST.equals(reader.getName())) || wasItem);	
    			}
            } while (!(reader.isEndElement() && Objects.equals(reader.getName(), this.code)));												
		} catch(Exception ex){
            throw ex;
		}
    }
	
	// загрузка списка элементов ListView
	public void setListViewValues(XmlCursor reader) throws Exception{
	     // Same walk again for list views: besides ID and LABEL, items gather CODE, DESCRIPTION,
	     // STATUS and STYLE and are stored as ListViewData.
	     if (reader.isEmptyElement())
             return;													
        try {
        	String listID = null;
        	String listLabel = null;
        	String listCode = null;
        	String listDesc = null;
        	String listStatus = null;
        	String listStyle = null;
        	
    		do  {
    			if (!reader.read())
    				return;
    			
    			if (reader.isElement() && TAG_LIST_ID.equals(reader.getName())){
    				this.data = reader.getAttribute(TAG_VALUE);
    			}

    			if (reader.isElement() && TAG_LIST.equals(reader.getName())){
    				if (reader.isEmptyElement())
       					 return;
    				boolean wasItem; // последний прочитанный тег был элементом списка
       				items: do  {
    					if (!reader.read())
    						   break;

    					if (reader.isElement() && TAG_LIST.equals(reader.getName())){
    						wasItem = true;
    						listID = null; listLabel = null; listCode = null; listDesc = null; listStatus = null; listStyle = null;
    						do  {
                    			if (!reader.read())
                    				continue items;
                    			
                    			if (reader.isElement() && TAG_LIST_ID.equals(reader.getName())){
                    				listID = reader.getAttribute(TAG_VALUE);
                    			}

                    			if (reader.isElement() && TAG_LIST_LABEL.equals(reader.getName())){
                    				listLabel = reader.getAttribute(TAG_VALUE);
                    			}

                    			if (reader.isElement() && "CODE".equals(reader.getName())){
                    				listCode = reader.getAttribute(TAG_VALUE);
                    			}

                    			if (reader.isElement() && "DESCRIPTION".equals(reader.getName())){
                    				listDesc = reader.getAttribute(TAG_VALUE);
                    			}

                    			if (reader.isElement() && "STATUS".equals(reader.getName())){
                    				listStatus = reader.getAttribute(TAG_VALUE);
                    			}
                    			
                    			if (reader.isElement() && "STYLE".equals(reader.getName())){
                    				listStyle = reader.getAttribute(TAG_VALUE);
                    			}

                			} while (!(reader.isEndElement() && TAG_LIST.equals(reader.getName())));												
    						if (listID == null) listID = ""; // идентификатор элемента может отсутствовать
    						// In the ListViewData call, code comes before label. The value is
    						// never null, so every item is added, keyed by its ID or by an empty
    						// string.
    						this.setListValue(listID, new ListViewData(listID, listCode, listLabel, listDesc, listStatus, listStyle));
    					}
    					else {
    						wasItem = false;
    					}
    				} while (!(reader.isEndElement() && TAG_LIST.equals(reader.getName())) || wasItem);	
    			}
            } while (!(reader.isEndElement() && Objects.equals(reader.getName(), this.code)));												
		} catch(Exception ex){
            throw ex;
		}
    }

	/**
	 * Reads the control definition: the element name becomes code, its label and type attributes
	 * fill those fields, then each tag child is scanned for prop and attr entries. Settings that
	 * are absent keep their current values, so calling this again on a filled control only adds to
	 * it, and bar types and prefixes accumulate.
	 */
	@Override
	public void buildPart(XmlCursor reader) throws Exception {
        this.code = reader.getName();
        this.label = reader.getAttribute(TAG_LABEL);
        this.type = reader.getAttribute(TAG_TYPE);

        // An empty control element has no tag children, so the three attributes above are all it
        // defines.
        if (!reader.isEmptyElement()){													
            do {
				 // End of input returns with what was read so far.
				 if (!reader.read())
					 return;
				 
				 if (reader.isElement() && TAG_TAG.equals(reader.getName())){
					 			
				        // Reads up to the tag's end tag; end of input breaks out to the outer loop
				        // test, whose next read then returns.
				        do {
							 if (!reader.read())
								 break;
								 

							 // name is used without a null check, so every prop must carry a name
							 // attribute.
							 if (reader.isElement() && TAG_PROP.equals(reader.getName())){
								 String name = reader.getAttribute(TAG_ATTR_NAME);
								 String value = reader.getAttribute(TAG_ATTR_VALUE);

								 // Numeric props need a non-empty value, are trimmed before
								 // parsing, and keep the previous value if parsing fails: " 12 "
								 // sets 12, while "abc" changes nothing.
								 if (name.equals("rows") && !this.u2rows && value != null && value.length() != 0){									 
									 try {
										 this.rows = Integer.parseInt(value.trim());
									 } catch (Exception ex){
									 }
								 }

								 // Sets rows and locks it against rows props: rows=3 then u2rows=5
								 // gives 5, and u2rows=5 then rows=3 still gives 5.
								 if (name.equals("u2rows") && value != null && value.length() != 0){									 
									 try {
										 this.rows = Integer.parseInt(value.trim());
										 this.u2rows = true;
									 } catch (Exception ex){
									 }
								 }
								 
								 if (name.equals("containers") && value != null && value.length() != 0){
									 try {
										 this.maxContainers = Integer.parseInt(value.trim());
									 } catch (Exception ex){
									 }
								 }

								 if (name.equals("columnscount") && value != null && value.length() != 0){
									 try {
										 this.columnscount = Integer.parseInt(value.trim());
									 } catch (Exception ex){
									 }
								 }

								 if (name.equals("labelfontsize") && value!=null && value.length() != 0){
									 try{
										 this.labelfontsize = Integer.parseInt(value.trim());
									 } catch (Exception e){
									 }
								 }
								 
								 if (name.equals("fontsize") && value!=null && value.length() != 0){
									 try{
										 this.fontsize = Integer.parseInt(value.trim());
									 } catch (Exception e){
									 }
								 }				

								 // Color props take any non-null value as is, untrimmed and
								 // possibly empty.
								 if (name.equals("fontcolor") && value!=null) this.fontcolor = value;				

								 if (name.equals("backgroundcolor") && value!=null) this.backgroundcolor = value;				
								 										 								
								 if (name.equals("labelbackgroundcolor") && value!=null) this.labelbackgroundcolor = value;
								 
								 if (name.equals("labelfontcolor") && value!=null) this.labelfontcolor = value;				
								 
								 if (name.equals("fontstyle") && value!=null && value.length() != 0){
									 try{
										 this.fontstyle = Integer.parseInt(value.trim());
									 } catch (Exception e){
									 }
								 }	
								 
								 if (name.equals("labelfontstyle") && value!=null && value.length() != 0){
									 try{
										 this.labelfontstyle = Integer.parseInt(value.trim());
									 } catch (Exception e){
									 }
								 }	
								 
								 // Each bartype or barprefix prop appends one entry; nothing here
								 // removes or deduplicates them.
								 if (name.equals("bartype") && value!=null) this.barTypes.add(value);				

								 if (name.equals("barprefix") && value!=null) this.barPrefixes.add(value);				

								 // A submit prop replaces the submit code given to the
								 // constructor.
								 if (name.equals("submit") && value!=null) this.submitCode = value;				

								 // These flags turn on only for the exact lowercase value "true"
								 // and are never turned back off here, so "TRUE" or "false" leaves
								 // them unchanged.
								 if (name.equals("readonly") && value!=null && value.equals("true")) this.readOnly = true;				

								 if (name.equals("exceptbarcode") && value!=null && value.equals("true")) this.exceptBarcode = true;				
								 
								 if (name.equals("horizontallyscrolling") && value!=null && value.equals("true")) this.horizontallyScrolling = true;				
								 
								 if (name.equals("precision") && value!=null && value.length() != 0){
									 try{
										 this.precision = Integer.parseInt(value.trim()); 
									 } catch (Exception e){
										 
									 }								 
								 }
								 
								 if (name.equals("maxscale") && value!=null && value.length() != 0){
									 try{
										 this.maxscale = Integer.parseInt(value.trim());
									 } catch (Exception e){
										 
									 }								 
								 }

							 }

							 // attr entries dereference name, and for the flag names also value,
							 // without null checks, so those attributes must be present; class and
							 // controllink store a null value as given.
							 if (reader.isElement() && TAG_ATTR.equals(reader.getName())){
								 String name = reader.getAttribute(TAG_ATTR_NAME);
								 String value = reader.getAttribute(TAG_ATTR_VALUE);
								 
								 // class replaces the type attribute read at the start, and type
								 // decides the output form in writePart.
								 if (name.equals("class")) this.type = value;
								 
								 if (name.equals("hidden") && value.equals("true")) this.hidden = true;

								 if (name.equals("actionbar") && value.equals("true")) this.showInActionBarTitle = true;

								 if (name.equals("actionbarsub") && value.equals("true")) this.showInActionBarSubtitle = true;

								 if (name.equals("controllink")) this.controlLink = value;
								 
								 if (name.equals("u2hidden") && value.equals("true")) this.u2hidden = true;
							 }
						} while (!(reader.isEndElement() && TAG_TAG.equals(reader.getName())));
						
				}					
			} while (!(reader.isEndElement() && Objects.equals(reader.getName(), this.code)));
        }
	}
	
	
	/**
	 * Sends the selected value back: plain controls as <code value=.../>, list and list-view
	 * controls as <code><ID value=.../></code>, the same ID form the loaders read. The value comes
	 * from getData, so it is trimmed, and blank becomes null.
	 */
	@Override
	public void writePart(XmlSink writer) throws Exception {
		if (!CONTROL_LIST.equals(getType()) && !CONTROL_LISTVIEW.equals(getType())){
			writer.writeStartElement(getCode());
			
			writer.writeAttributeString(ControlData.TAG_ATTR_VALUE, getData());

			writer.writeEndElement();
		}
		else {
			writer.writeStartElement(getCode());

			writer.writeStartElement(TAG_LIST_ID);
			writer.writeAttributeString(ControlData.TAG_ATTR_VALUE, getData());
			writer.writeEndElement();
			
			writer.writeEndElement();
		}
	}

}
