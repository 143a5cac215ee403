/*
 * Mutable holder of a status code, an index and a done flag.
 */
package com.talvidex.lenwave.upload;

public class UploadStatus {
	public int status;
	public int index;
	public boolean done;
	

}
