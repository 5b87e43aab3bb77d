/*
 * Parses a multipart servlet request with the Commons FileUpload disk-backed parser and sorts the
 * resulting items into two maps that later getter calls read by field name. Form fields go into a
 * map from field name to a list of items in request order. File items go into a map from field
 * name to a single item. parseRequest must run before the getters: until then getParameter returns
 * null and getFiles is empty. The constructor sets a temp-directory repository and a 10 kB
 * in-memory threshold for the inherited parser.
 */
package com.selsarel.web.upload;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.log4j.Category;

/**
 * This class is a wrapper around {@link org.apache.commons.fileupload.DiskFileUpload}
 * which provides access to the uploaded files and form parameters by name.
 */
public class FileUpload extends DiskFileUpload {

  private String encoding;
  /**
   * Field name to FileItem; if two file inputs share a name, the later one replaces the earlier.
   */
  private Map files;
  /**
   * Field name to a List of form-field FileItems, so repeated fields keep every value.
   */
  private Map parameters;
  /**
   * Per-file byte limit; 0 turns the check off.
   */
  private long maxFileSize;

  /**
   * @see org.apache.commons.fileupload.FileUpload#parseRequest(javax.servlet.http.HttpServletRequest)
   */
  public List parseRequest(HttpServletRequest request)
    throws FileUploadException {
    try {
      List items = super.parseRequest(request);
      // Kept for getParameter decoding; null when the request declares no charset.
      encoding = request.getCharacterEncoding();
      Iterator iter = items.iterator();
      while (iter.hasNext())  {
        FileItem item = (FileItem) iter.next();
        if (item.isFormField()) {
          List l = (List) parameters.get(item.getFieldName());
          if (l == null) {
            l = new ArrayList();
            parameters.put(item.getFieldName(), l);
          }
          l.add(item);
        }
        else  {
          // With a limit of 1000, a 1500-byte file throws; because the exception is a
          // FileUploadException, the catch below logs and rethrows it, and the maps keep whatever
          // was added before it.
          if ((maxFileSize != 0) && (item.getSize() > maxFileSize)) {
            throw new FileSizeTooBigException(
              item.getName(), item.getSize(), maxFileSize);
          }
          // An empty name comes from a file input left blank; such items are not mapped but stay
          // in the returned list.
          if (item.getName().length() > 0) {
            files.put(item.getFieldName(), item);
          }
        }
      }
      return items;
    }
    catch (FileUploadException fue) {
      log.error(fue);
      throw fue;
    }
  }

  public String getParameter(String name)  {
    List l = (List) parameters.get(name);
    if ((l != null) && (l.size() > 0)) {
      FileItem i = (FileItem) l.get(0);
      if (i != null) {
        try {
          // Only the first value of the field is returned, decoded with the request charset when
          // one was given, otherwise with the platform default.
          return (encoding != null) ? i.getString(encoding) : i.getString();
        }
        catch (UnsupportedEncodingException ignore) {
          return i.getString();
        }
      }
      return null;         
    }
    return null;
  }

  public Iterator getParameterNames()  {
    return parameters.keySet().iterator();
  }

  public Collection getParameterValues(String name)  {
    // Returns the raw list of FileItems, not strings, or null for an unknown name.
    return (Collection) parameters.get(name);
  }

  public FileItem getFile(String name)  {
    return (FileItem) files.get(name);
  }

  public Collection getFiles()  {
    return files.values();
  }

  /**
   * Deletes stored content only for mapped file items; form fields and blank file inputs are
   * untouched, and the map entries remain.
   */
  public void deleteFiles() {
    for (Iterator iter = getFiles().iterator(); iter.hasNext(); ) {
      FileItem item = (FileItem)iter.next();
      item.delete();
    }
  }

  public long getMaxFileSize() {
    return maxFileSize;
  }

  public void setMaxFileSize(long maxFileSize) {
    this.maxFileSize = maxFileSize;
  }

  private final void initFields() {
    files = new HashMap();
    parameters = new HashMap();

    maxFileSize = 0;
  }

  public FileUpload() {
    initFields();
    setRepositoryPath(System.getProperty("java.io.tmpdir"));
    // Items larger than this are written to the temp directory rather than held in memory.
    setSizeThreshold(10 * 1024); // threshold is 10 kB.
  }

  private final static Category log =
    Category.getInstance(FileUpload.class);

  /**
   * Carries the file name, actual size and limit, which are also spelled out in the message.
   */
  public static class FileSizeTooBigException
    extends FileUploadException {

    private long size;
    private long maxSize;
    private String filename;

    public FileSizeTooBigException(String filename, long size, long maxSize) {
      super("File " + filename + " is too big (" + size +
            " bytes). Max size allowed is " + maxSize + " bytes.");
      this.filename = filename;
      this.size = size;
      this.maxSize = maxSize;
    }
  }
}
