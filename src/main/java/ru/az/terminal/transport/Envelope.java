/*
 * Holds the top-level parts of one message, keyed by name, and reads or writes them as a single
 * envelope element. buildPart scans forward, hands each recognised child element to a new part of
 * the matching type and stores it under that name. writePart emits the stored parts in the order
 * their keys were first added, because a LinkedHashMap keeps that order even when a repeated key
 * replaces a part.
 */
package ru.az.terminal.transport;

import android.content.Context;

import java.util.LinkedHashMap;

public class Envelope implements Part {
	public static final String NAME = "envelope";
	public static final String DATA = "data";
	public static final String FORM = "form";
	
	private Context context;
	
	/**
	 * Key is the element name a part was read under, or whatever setPart was given.
	 */
	private LinkedHashMap<String, Part> parts = new LinkedHashMap<String, Part>();

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setPart(String key, Part value){
		parts.put(key, value);
	}
	
	public Part getPart(String key){
		return parts.get(key);
	}
	

	@Override
	public void buildPart(XmlCursor reader) throws Exception {
        // Every element read is checked against the known names, whatever its depth. Reading stops
        // at the envelope end tag or when input runs out, and a name seen twice replaces the
        // earlier part.
        while (reader.read()){
            if (reader.isElement()){
	        	if ("session".equals(reader.getName())){
	                SessionPart value = new SessionPart();
	                value.buildPart(reader);
	                setPart("session", value);
	            }
	
	        	if ("method".equals(reader.getName())){
	                MethodPart value = new MethodPart();
	                value.buildPart(reader);
	                setPart("method", value);
	            }
	
	        	if (FORM.equals(reader.getName())){
		            Form value = new Form();
	                value.buildPart(reader);
	                setPart(FORM, value);
	            }
	
		        if (ExceptionPart.NAME.equals(reader.getName())){
		            ExceptionPart value = new ExceptionPart();
	                value.buildPart(reader);
	                setPart(ExceptionPart.NAME, value);
	            }
		      
	        	if ("response".equals(reader.getName())){
	                ResponsePart value = new ResponsePart();
	                value.buildPart(reader);
	                setPart("response", value);
	            }
            }
            if (reader.isEndElement() && NAME.equals(reader.getName()))
                break;
        }        
    }
	
	@Override
	public void writePart(XmlSink writer) throws Exception {
		writer.writeStartElement(Envelope.NAME);
        
        for (Part p : this.parts.values())
        {
        	p.writePart(writer);
        }		
		writer.writeEndElement();
	}
}
