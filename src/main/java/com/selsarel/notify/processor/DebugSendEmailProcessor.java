/*
 * Sends every notification to the debug address from Params, with display name "DEBUG", instead of
 * to the recipient. Everything else comes from SendEmailProcessor.
 */
package com.selsarel.notify.processor;

import com.selsarel.da.User;
import com.selsarel.util.Params;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.InternetAddress;

public class DebugSendEmailProcessor extends SendEmailProcessor
{
    protected InternetAddress constructAddress( User user ) throws UnsupportedEncodingException
    {
        return new InternetAddress( Params.getInstance().getDebugEmail(),"DEBUG" );
    }
}
// for emacs: :mode=java:
