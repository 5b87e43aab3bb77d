/*
 * Shifts the last-modified time of each file named in a list file by a whole number of hours. Each
 * non-blank line is resolved against a root directory, which is args[2] if given and the current
 * directory otherwise. Files that don't exist are reported and skipped. At the end it prints how
 * many of the counted lines were processed. On an exception it also reports the progress so far
 * and the last line read.
 */
package com.ixravex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;

/**
 * Time shifter. Shifts the modification date of files that are listed in the file
 * given as argument one by a number of hours. Files are assumed to be of format
 *  extra-path\file3.doc
 *  extra-path\file2.doc
 * etc.
 *
 */
    //NOPMD
public class TimeShift {

    /**
     * USAGE TimeShift <filename> offset [rootpath]
     */
    public static void main(String[] args) {
        // With fewer than two arguments it prints usage and returns without touching any file.
        if(args.length < 2)
        {
            PrintStream out = System.out;
            out.println("Time shifter.\n"
                        + "USAGE " + TimeShift.class.getName() + " <filename> offeset [rootpath]."
                        + "\nfilename -- file that contains list of filenames to process"
                        + "\noffset -- offset in hours to apply, for example, +1 or -3"
                        + "\nrootpath -- (optional) root path to use. It will be prepended to file paths");
            return ;
        }
        int cntTotal = 0, cntProcessed = 0;
        // Declared outside the try so that the catch block can report the line being handled when
        // the failure occurred.
        String s = "";
        try {
            File root;
            if(args.length >= 3)
                root = new File(args[2]);
            else
                root = new File(".");
            // For example, "-3" becomes -3 * 3600 * 1000 = -10800000 milliseconds.
            long offset = Long.parseLong(args[1]) * 3600 * 1000; //hours to milliseconds

            BufferedReader br = new BufferedReader(new FileReader(args[0]));
            while ((s = br.readLine()) != null) {
                // Blank lines are not counted in cntTotal.
                if("".equals(s))
                    continue;
                cntTotal++;
                // Missing files count toward the total but not toward processed.
                File f = new File(root, s);
                if(!f.exists()) {
                    System.out.println("File does not exist(" + s + ')');
                    continue;
                }
                f.setLastModified(f.lastModified() + offset);
                cntProcessed++;
            }
            System.out.println("Processed " + cntProcessed + " out of " + cntTotal);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Before exception thrown processed " + cntProcessed + " out of " + cntTotal);
            System.out.println("Last filename=\"" + s + "\" (probably caused the exception)");
        }
    }

    //NOPMD
    
    static final Class classForName(final String name, boolean wholeClass)
    {
        
        // Loads the named class and, when wholeClass is false, returns its component type instead.
        // For "[Ljava.lang.String;" that is String.class, and for a non-array class it is null.
        // ClassNotFoundException is rethrown as NoClassDefFoundError with the original as its
        // cause.
        try {
            
            Class __clss = Class.forName(name);
            
            if (!wholeClass) {
                
                __clss = __clss.getComponentType();
            }
            return __clss;
        } catch (final ClassNotFoundException e) {
            
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
