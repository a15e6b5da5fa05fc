/*
 * Writes a batch of controls as one data block: each ControlData added is written inside data and
 * PARAMS, in the order addData received it.
 */
package ru.az.terminal.transport;

import java.util.ArrayList;

public class DataPart implements Part {
	public static final String NAME = "data";
	public static final String PARAMS = "PARAMS";
	public static final String VALUE = "value";
	private ArrayList<ControlData> data = new ArrayList<ControlData>();

	/**
	 * Does nothing, so a data block cannot be read back into this class.
	 */
	@Override
	public void buildPart(XmlCursor reader) throws Exception {
	}

	@Override
	public void writePart(XmlSink writer) throws Exception {
		writer.writeStartElement(NAME);

		writer.writeStartElement(PARAMS);
		
		for (int i=0; i < this.data.size(); i++){
			data.get(i).writePart(writer);
			
		}
		
		writer.writeEndElement();
		
		writer.writeEndElement();
	}
		
	public void addData(ControlData controlData){
		this.data.add(controlData);
	}
}
