/*
 * Turns a URL string into a SAX InputSource that reads the URL's opened stream.
 */
package nl.evnofen.utils;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.InputSource;

public class FileUtils
{
    public static InputSource getInputSourceFromURL(final String urlString) throws IOException
    {
        // A malformed string throws MalformedURLException, which is a subtype of IOException.
        URL url = new URL(urlString);
        System.out.println(url.toString());
        // The stream is not closed here, so whoever reads the InputSource must close it.
        return new InputSource(url.openStream());
    }
}
