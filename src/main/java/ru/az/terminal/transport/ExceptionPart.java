/*
 * Carries an error result as code, message and stack, read from and written to an exception
 * element. Code 0 means no error, which haveError checks. The no-argument constructor starts in
 * that state with empty texts, and the getters turn null texts into empty strings.
 */
package ru.az.terminal.transport;

public class ExceptionPart implements Part {
	
	public final static String NAME = "exception";
	public final static String STACK = "stack";
	public final static String MESSAGE = "message";
    public final static String CODE = "code";
    
    public static final int ERROR_CODE_OK = 0;
	
	private int code; // error code
	private String message; // error message
	private String stack;  // stack trace

	
	public ExceptionPart() {
		code = ERROR_CODE_OK;
		message  = "";
		stack = "";
	}
	
	public ExceptionPart(int code, String message, String stack) {
		this.code = code;
		this.message = message;
		this.stack = stack;
	}
	
	public boolean haveError(){
		return this.code != ERROR_CODE_OK;
	}
	
	public int getErrorCode(){
		return this.code;
	}
	
	public String getMessage(){
		if (this.message != null)
			return this.message;
		else 
			return "";	
	}
	
	public String getStack(){
		if (this.stack != null)
			return this.stack;
		else 
			return "";	
	}

	public void setErrorCode(int code){
		this.code = code;
	}
	
	public void setMessage(String message){
		this.message = message;
	}
	
	public void setStack(String stack){
		this.stack = stack;
	}

	@Override
	public void buildPart(XmlCursor reader) throws Exception {
		
		// Acts only when the cursor is on the exception start element; otherwise the part keeps
		// its current values. Reading stops at the matching end tag or at end of input.
		if (NAME.equals(reader.getName())){
			while (reader.read()){
				if (reader.isElement()){
				
					// Each child's value is the text node right after its start tag, so an empty
					// child leaves the field unchanged, and a non-numeric code throws
					// NumberFormatException out of buildPart.
					if (CODE.equals(reader.getName())){
						reader.read();
						if (reader.isText())
							this.code = Integer.parseInt(reader.getValue().trim());
					}

					if (MESSAGE.equals(reader.getName())){
						reader.read();
						if (reader.isText())
							this.message = reader.getValue();
					}

					if (STACK.equals(reader.getName())){
						reader.read();
						if (reader.isText())
							this.stack = reader.getValue();
					}
					
				}
				
				if (reader.isEndElement() && NAME.equals(reader.getName()))
					break;
			}
		}													
	}

	/**
	 * Always writes all three children, with code as decimal text.
	 */
	@Override
	public void writePart(XmlSink writer) throws Exception {
		writer.writeStartElement(NAME);
		writer.writeElementString(CODE, Integer.toString(this.code));
		writer.writeElementString(MESSAGE, this.message);
		writer.writeElementString(STACK, this.stack);
		writer.writeEndElement();
	}



}
