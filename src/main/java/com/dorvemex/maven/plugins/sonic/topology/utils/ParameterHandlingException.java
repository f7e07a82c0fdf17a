package com.dorvemex.maven.plugins.sonic.topology.utils;

/**
 * Exception thrown when topology parameters are missing or configured
 * more than once, to lead to a visible error in the build
 */
public class ParameterHandlingException extends Exception{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown for duplicate or missing topology parameters.
	 */
	public ParameterHandlingException(){
		
	}
	
	public ParameterHandlingException(String message){
		super(message);
	}
}
