package com.selsarel.dataImport;

/*************************************************************************************************
 * This exception supposed to be thrown from the data import functionality if some errors occured
 *************************************************************************************************/
public class InvalidFileFormatException extends Exception {
	public InvalidFileFormatException(String msg){
		super(msg);
	}
}
