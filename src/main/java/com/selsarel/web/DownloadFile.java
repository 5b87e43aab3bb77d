/*
 * Streams a file to the HTTP response as a download. It first sets the content type, falling back
 * to a generic download type when none is given, then the length and an attachment
 * Content-Disposition header, then copies the file in 64 KB blocks and flushes.
 */
package com.selsarel.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

public class DownloadFile {
	public static void downloadFile(HttpServletResponse response, File file, String contentType, String destFileName) throws IOException {
		final int BLOCK_SIZE = 0xFFFF;
		
		FileInputStream fileIn = new FileInputStream(file);
		long fileLen = file.length();
		
		int readBytes = 0;
		int totalRead = 0;
		byte[] buffer = new byte[BLOCK_SIZE];
		
		if(contentType == null) {
			contentType = "application/x-msdownload";
		}
		
		response.setContentType(contentType);
		// The content length is the file size read before streaming, cast to int.
		response.setContentLength((int)fileLen);
		
		String contentDisposition = "attachment;";
		if(destFileName != null) {
			// The name is URL-encoded as UTF-8, so for example a space becomes '+'.
			contentDisposition = new StringBuffer(contentDisposition).append(" filename=").
				append(URLEncoder.encode(destFileName, "UTF-8")).toString();
		}
		
		response.setHeader("Content-Disposition", contentDisposition);
		
    	try {
    		// Copies until as many bytes as the file length have been written; the finally block
    		// closes the input stream even when a write throws.
    		while(totalRead<fileLen) {
    			readBytes = fileIn.read(buffer, 0, BLOCK_SIZE);
    			totalRead += readBytes;
    			response.getOutputStream().write(buffer, 0, readBytes);
    		}
    	} finally {
    		fileIn.close();
    	}
		response.flushBuffer();
	}
}
