/*
 * Handles only Spring RequestHandledEvents and reports each handled web request's URL, time and
 * duration. If a base URL is set, the data goes out as an HTTP GET query, and the whole response
 * is read. If a filename is set, one comma-separated record is appended to that file. Failures in
 * the host lookup, the HTTP call and file writing are printed and swallowed.
 */
package com.selsarel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.web.context.support.RequestHandledEvent;

public class PerformanceMonitoringListener implements ApplicationListener {

    private String URL;
    private String filename;

    public void onApplicationEvent(ApplicationEvent e) {
        if (e instanceof RequestHandledEvent) {
            RequestHandledEvent rhe = (RequestHandledEvent)e;
            // The two outputs are independent, so either, both or neither may run for one event,
            // depending on which setters were called.
            if (URL!=null) pingTimings(rhe);
            if (filename!=null) logTiming(rhe);
        }
    }

    public void pingTimings(RequestHandledEvent rhe) {
        String url = URL;
        // Builds a query such as ?url=%2Fhome&when=...&perf=153&host=name; url and when go through
        // the one-argument URLEncoder.encode, which uses the platform's default encoding, while
        // perf and host are appended as they are.
        url += "?url="+URLEncoder.encode(rhe.getURL());
        url += "&when="+URLEncoder.encode(new java.util.Date(rhe.getTimestamp()).toLocaleString());
        url += "&perf="+rhe.getTimeMillis();
        String hostname = "notFound";
        try {
            InetAddress localMachine = InetAddress.getLocalHost();
            hostname = localMachine.getHostName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        url += "&host="+hostname;
        try {
            URL ping = new URL(url);
            HttpURLConnection uc = (HttpURLConnection) ping.openConnection();
            // Reads the whole response so that the request completes
            readContents(uc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static final void readContents( HttpURLConnection uc )
    {
        BufferedReader in = null;
        try {
            in = new BufferedReader( new InputStreamReader( uc.getInputStream() ) );
            String inputLine;
            // Lines are read and discarded until the end of the stream.
            while( (inputLine = in.readLine()) != null ) {}
        } catch ( IOException ioe1 ) {
            ioe1.printStackTrace();
        }
    }

    public String getURL() {
        return URL;
    }

    // Set the base URL that the timings are sent to
    public void setURL(String value) {
        URL = value;
    }

    public void logTiming(RequestHandledEvent rhe) {
        String url = rhe.getURL();
        long time = rhe.getTimestamp();
        long timeToHandle = rhe.getTimeMillis();
        Date when = new Date(time);
        String ithappened = when.toLocaleString();
        // Each record starts with a newline, so it begins on its own line: request URL,
        // local-format time, then handling time in milliseconds.
        String output = "\n"+rhe.getURL()+','+ithappened+','+rhe.getTimeMillis();
        try {
            // The true flag opens the file in append mode, so earlier records are kept.
            BufferedWriter out = new BufferedWriter(new FileWriter(filename, true));
            out.write(output);
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getFilename() {
        return filename;
    }

    // Set the filename to save the performance data
    public void setFilename(String value) {
        filename = value;
    }

}
