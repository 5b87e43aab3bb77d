/*
 * Applies edit instructions from an XML document to files on disk. processDocumentFile parses the
 * document with external entities disabled and hands the root to process. process sends each
 * direct child named block or file to its handler and ignores every other child. A file element
 * writes a whole file from its text. A block element replaces, removes or inserts a marked region
 * inside an existing file. bQuiet, set true in init, silences only the skip and ignore messages;
 * create, replace, remove and insert messages always print.
 */
package com.ixravex.transform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * ResultProcessor applies the block and file instructions of an XML document
 * to the files they name.
 *
 */

    //NOPMD
public class ResultProcessor {

    protected boolean bQuiet;

    public java.io.File getRootDir()
    {
        return new File(".");
    }

    public void process(Element el) throws Exception
    {
        // Children are handled in document order, and each handler rereads its file, so a later
        // element sees the edits made by an earlier one.
        for(Iterator it = el.elementIterator(); it.hasNext();) {
            final Element e = (Element) it.next();
            if(e.getName().equals("block")) {
                processBlockTag(e);
                continue;
            }
            if(e.getName().equals("file")) {
                processFileTag(e);
                continue;
            }
        }
    }

    //NOPMD

    boolean linesEqual(String string1, String string2) {
        // Compares text line by line after splitting on \n and \r. Same reference or both null
        // gives true. Because StringTokenizer skips runs of delimiters, blank lines vanish, so
        // "a\n\nb" equals "a\r\nb".
        if(string1 == string2)
            return true;
        if(string1 == null || string2 == null)
            return false;
        
        StringTokenizer st1 = new StringTokenizer(string1, "\n\r");
        StringTokenizer st2 = new StringTokenizer(string2, "\n\r");
        while(st1.hasMoreTokens() && st2.hasMoreTokens())
        {
            String s1 = st1.nextToken();
            String s2 = st2.nextToken();
            if(!s1.equals(s2))
                return false;
        }
        
        //if something left unprocessed(only one string has more tokens) => not equal
        boolean z = true;
        // Tokens left on only one side mean the line counts differ.
        if((st1.hasMoreTokens() || st2.hasMoreTokens()))
            z = false;
        boolean z1 = z;
        return z1;
    }

    //NOPMD
    private final void processFileTag(Element e) throws Exception
    {
        String name = e.attributeValue("filename");
        
        // Only the exact attribute value "true" allows overwriting. A missing attribute means
        // false.
        boolean bOverwriteIfExist = "true".equals(e.attributeValue("overwrite"));
        String comment = e.attributeValue("comment");
        if(name != null)
        {
            File f = new File(name);
            if(f.exists())
            {
                if(!bOverwriteIfExist)
                {
                    if(!bQuiet)
                        System.out.println("SKIPPING CREATION of file " + name + " (overwrite=false)"
                                       + (comment != null ? ("\n:: " + comment) : ""));
                    return;
                }

                String oldContent = "";
                BufferedReader br = new BufferedReader(new FileReader(name));
                String s;
                // readLine drops line terminators, so the old content is the lines joined with no
                // breaks. For example, a file holding "a\nb" gives "ab", which is then compared
                // with the element text as is.
                while ((s = br.readLine()) != null) {
                    oldContent += s;
                }

                if(oldContent.equals(e.getStringValue()))
                {
                    if(!bQuiet)
                        System.out.println("SKIPPING REWRITING FILE " + name + " No changes detected. "
                                    + (comment != null ? ("\n:: " + comment) : ""));
                    return;
                }
            }
            // Reached for a new file, or for an existing one whose content differs while overwrite
            // is true.
            System.out.println("CREATING FILE " + name + (comment != null ? ("\n:: " + comment) : ""));
            FileWriter fw;
            (fw = new FileWriter(name)).write(e.getStringValue());
            fw.close();
            return;
        } else
            throw new IOException("Can't create file when no @filename is specified");
    }

    //NOPMD
    private final void processBlockTag(Element e) throws Exception
    {
        // Reads the whole target file and finds the first block-start marker. If it is found, the
        // region after it is replaced when the body is non-empty and removed when the body is
        // empty. If it is not found, a non-empty body is inserted next to the insert marker,
        // wrapped in both markers.
        String name = e.attributeValue("filename");
        if(name != null)
        {
            BufferedReader br = new BufferedReader(new FileReader(name));
            String blockStart = e.attributeValue("block-start"); 
            String blockEnd = e.attributeValue("block-end"); 
            String insertMarker = e.attributeValue("insert-marker"); 
            String insertAfter = e.attributeValue("insert-after"); 
            boolean bAddBlanks = "true".equals(e.attributeValue("add-blanks")); //NOPMD
            String comment = e.attributeValue("comment");
            StringBuffer sb = new StringBuffer(4096);
            String line;
            // Every line is rebuilt with '\n', so CRLF endings become LF, and a final newline is
            // present when the file is written back.
            while ((line = br.readLine()) != null) {
                sb.append(line).append('\n');
            }
            String replacement;
            replacement = e.getStringValue();
            if(bAddBlanks)
                replacement = "\n" + replacement + '\n';
            String res = sb.toString();
            int end, start = res.indexOf(blockStart);
            if(start != -1) { // replace existing pattern
                // The end marker is searched for only after the start marker.
                end = res.indexOf(blockEnd, start + blockStart.length());
                // Without an end marker, the old region runs to the end of the file.
                String replacementPart = end != -1 ? res.substring(start + blockStart.length(), end)
                                  : res.substring(start + blockStart.length());
                if((!bAddBlanks && !"".equals(replacement)) || (bAddBlanks && !"\n\n".equals(replacement))) { // replace
                    // An identical region leaves the file untouched.
                    if(replacement.equals(replacementPart)) {//old and new patterns are equal => don't rewrite
                        if(!bQuiet)
                            System.out.println("SKIPPING block replacement." + (comment != null ? (" \"" + comment + '"') : "")
                                            + " No changes detected. \n(file:" + name + ')');
                        return;
                    }
                    System.out.println("REPLACING block." + (comment != null ? (" \"" + comment + '"') : "")
                                    + "\n(file:" + name + ')');
                    FileWriter fw;
                    (fw = new FileWriter(name)).write(res.substring(0, start + blockStart.length()));
                    fw.write(replacement);
                    // With no end marker, the old tail after block-start is dropped and no end
                    // marker is written.
                    if(end != -1)
                        fw.write(res.substring(end));
                    fw.close();
                } else { // delete
                    // The delete path cuts from the start of block-start through the end of
                    // block-end. With no end marker, everything from block-start onward is
                    // dropped.
                    System.out.println("REMOVING block (empty body)." + (comment != null ? (" \"" + comment + '"') : "") 
                                       + "\n(file:" + name + ')');
                    FileWriter fw;
                    (fw = new FileWriter(name)).write(res.substring(0, start));
                    if(end != -1)
                        fw.write(res.substring(end + blockEnd.length()));
                    fw.close();
                }
            } else { // not found pattern => insert
                if((!bAddBlanks && !"".equals(replacement)) || (bAddBlanks && !"\n\n".equals(replacement))) { // not empty 
                    // first, check if we have insert marker
                    start = res.indexOf(insertMarker);
                    if(start == -1) {
                        throw new Exception("Neither start ('" +  blockStart + "') nor insert marker ('" + insertMarker + "')"
                                            + "have been found.");
                    }
                    System.out.println("INSERTING block." + (comment != null ? (" \"" + comment + '"') : "")
                                        + "\n(file:" + name + ')');
                    FileWriter fw = new FileWriter(name);
                    // The marker is kept either way. With marker "M", markers "<s>" and "</e>",
                    // body "b" and no blanks, "X\nM\n" becomes "X\nM<s>b</e>\n" after the marker
                    // and "X\n<s>b</e>M\n" before it.
                    if("true".equals(insertAfter)) {
                        fw.write(res.substring(0, start + insertMarker.length()));
                        if(bAddBlanks)
                            fw.write('\n');
                        fw.write(blockStart);
                        fw.write(replacement);
                        fw.write(blockEnd);
                        if(bAddBlanks)
                            fw.write('\n');
                        fw.write(res.substring(start + insertMarker.length()));
                    } else {
                        fw.write(res.substring(0, start));
                        if(bAddBlanks)
                            fw.write('\n');
                        fw.write(blockStart);
                        fw.write(replacement);
                        fw.write(blockEnd);
                        if(bAddBlanks)
                            fw.write('\n');
                        fw.write(res.substring(start));
                    }
                    fw.close();
                } else { // empty => do nothing
                    // An empty body with no existing block changes nothing.
                    if(!bQuiet)
                        System.out.println("IGNORING EMPTY block." + (comment != null ? (" \"" + comment + '"') : "")
                                            + "\n(file:" + name + ')');
                }
            }
            return;
        } else
            throw new IOException("Can't update file when no @filename is specified");
    }

    public void processDocumentFile(File file) throws Exception
    {
        // The two features are set before read so that entity declarations are not fetched while
        // parsing.
        SAXReader reader = new SAXReader();
        // external entities are not resolved
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = reader.read(file);
        process(document.getRootElement());
    }

    public static void main(String[] args) {
        try {
            ResultProcessor rp = new ResultProcessor();
            // args[0] names the instruction document. Any exception is printed, and processing
            // stops at the element that failed.
            rp.processDocumentFile(new File(args[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void init()
    {
        // Quiet by default, so skipped and ignored items print nothing.
        bQuiet = true;
    }

    public ResultProcessor()
    {
        init();
    }

}
