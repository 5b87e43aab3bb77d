/*
 * Collects translation keys from lines of search output and writes them as XML, with every place
 * each key was found. main feeds each line of the input file to parse. parse takes the text before
 * the second colon as the location, then decodes each string literal that follows a
 * ".translate(\"" marker. addLocation records each key in keyMap and the sorted keys set, and
 * those two fields are the shared state. printXML reads them, so it must run after all parse
 * calls.
 */
import com.selsarel.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Collects the string keys passed to translate(...) calls from search output
 * and writes them, with their locations, as XML.
 */
public class SimpleParse
{
    /**
     * The key literal begins right after this marker's opening quote, so parse skips the marker's
     * length before decoding.
     */
    public final static String   EXP_START              = ".translate(\"";

    /**
     * Maps each key to the List of locations where it was found, in the order they were seen.
     */
    private Map keyMap;
    /**
     * A TreeSet, so printXML writes keys in natural String order. It always holds the same keys as
     * keyMap because addLocation adds to both together.
     */
    private Set keys;

    public static void main(String[] args)
    {
        SimpleParse sp = new SimpleParse();
        try
        {
            BufferedReader br = new BufferedReader(new FileReader(args[0]));
            String s;
            // Every line is parsed before anything is written, so the XML covers the whole input
            // file.
            while ((s = br.readLine()) != null) {
                sp.parse(s);
            }
            sp.printXML(args[1]);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void printXML(String filename) throws IOException
    {
        // Each key in keys has a list in keyMap, so the get below never returns null. Keys and
        // locations both pass through Utils.xmlEscape.
        Writer wr = new FileWriter(filename);
        wr.write("<?xml version=\"1.0\"?>\n");
        wr.write("<translation>\n");
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            wr.write("\t<entry>\n");
            wr.write("\t\t<key>" +  Utils.xmlEscape(key) + "</key>\n");
            wr.write("\t\t<locations>\n");
            for (Iterator it = ((List) keyMap.get(key)).iterator(); it.hasNext();) {
                wr.write("\t\t\t<location>" + Utils.xmlEscape((String) it.next()) + "</location>\n");
            }
            wr.write("\t\t</locations>\n");
            wr.write("\t</entry>\n");
        }
        wr.write("</translation>\n");
        wr.close();
    }

    void addLocation(String key, String location)
    {
        List l = (List) keyMap.get(key);
        // On a key's first sighting this creates its list and registers the key. Later sightings
        // only append, so a key used twice on one line gets the same location twice.
        if(l == null) {
            l = new ArrayList();
            keyMap.put(key, l);
            keys.add(key);
        }
        l.add(location);
    }

    /**
     * line contains generated output, for example,
     * 0.0.0.0:1:25:"a.src" = "foo.bar.Source"
     */
    public void parse(String line)
    {
        int pos = line.indexOf(':');
        if(pos != -1)
            pos = line.indexOf(':', pos + 1);
        if(pos != -1) {
            String where = line.substring(0, pos);
            // After each key, pos is the index just past its closing quote, so the next search
            // finds the next translate call on the same line. The loop ends when no marker is
            // left.
            do {
                int start;
                if((start = line.indexOf(EXP_START, pos)) == -1)
                    break;
                start += EXP_START.length();
                StringBuffer sb = new StringBuffer();
                pos = getJavaString(line, start, sb);
                String key = sb.toString();
                addLocation(key, where);
            } while(true);
        } else
            log("String not understood: " + line);

    }

    private final void log(String message)
    {
        System.out.println(message);
    }

    /**
     * Copies characters up to an unescaped quote. It decodes \t, \n, \", \' and \\, and any other
     * escape keeps only the character after the backslash. It returns the index past the closing
     * quote, or the text length if there is none. For example, a\"b" read from 0 gives a"b and
     * returns 5.
     */
    private final int getJavaString(String text, int start, StringBuffer sb)
    {
        while(start < text.length())
        {
            char ch = text.charAt(start++);
            if(ch == '"')
                break;
            if(ch == '\\')
            {
                switch(ch = text.charAt(start++))
                {
                case 116: // 't'
                    sb.append('\t');
                    break;

                case 110: // 'n'
                    sb.append('\n');
                    break;

                case 34: // '"'
                    sb.append('"');
                    break;

                case 39: // '\''
                    sb.append('\'');
                    break;

                case 92: // '\\'
                    sb.append('\\');
                    break;

                default:
                    sb.append(ch);
                    break;
                }
            } else {
                sb.append(ch);
            }
        }
        return start;
    }

    private final void init()
    {
        keyMap = new HashMap();
        keys = new TreeSet();
    }

    public SimpleParse()
    {
        init();
    }

}
