/*
 * Maps an error code to an action code and to a flag saying whether the user sees the message; the
 * flag comes either as a boolean or as XML text.
 */
package ru.az.terminal.transport;

public class ExceptionHandler {
	
	private String code;
	private String actionCode;
	private boolean showMessage;
	
	public ExceptionHandler(String code,
							String actionCode,
							String showMessage){
	
		this.code = code;
		this.actionCode = actionCode;
		try {
			// After trimming, "1" or "true" in any case gives true and "0" or "false" gives false.
			// Null or anything else, such as "yes", throws and falls back to true, so only an
			// explicit false hides the message.
			this.showMessage = xmlConvertToBoolean(showMessage);
		} catch (Exception e) {
			this.showMessage = true; // установить по умолчанию
		}
	}
	
	public ExceptionHandler(String code,
							String actionCode,
							boolean showMessage){
	
		this.code = code;
		this.actionCode = actionCode;
		this.showMessage = showMessage;
	}
	
	public String getCode(){
		return this.code;
	}
	
	public String getActionCode(){
		return this.actionCode;
	}
	
    public boolean getShowMessage(){
        return this.showMessage;
    }

    public boolean isShowMessage(){
        return this.showMessage;
    }

    private static boolean xmlConvertToBoolean(String value){
		if (value == null)
			throw new IllegalArgumentException("null");
		String trimmed = value.trim();
		if ("1".equals(trimmed) || "true".equalsIgnoreCase(trimmed))
			return true;
		else if ("0".equals(trimmed) || "false".equalsIgnoreCase(trimmed))
			return false;
		throw new IllegalArgumentException(value);
	}

}
