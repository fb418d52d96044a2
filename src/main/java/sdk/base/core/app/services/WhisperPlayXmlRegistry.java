/*
 * Reads service declarations from an XML resource and turns each one into a Service through the
 * given factory. load walks the parser to the end of the document. readConfig builds one
 * ServiceConfig from a tag's attributes. Each resulting service goes into one of the two public
 * lists, chosen by tag name.
 */
package sdk.base.core.app.services;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.amazon.whisperlink.platform.ServiceConfig;
import com.amazon.whisperlink.platform.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sdk.base.core.service.Service;

/**
 * The services an application declares in its whisperplay XML, made by the service factory:
 * <pre>
 * &lt;whisperplay&gt;
 *   &lt;service name="sid" label="..." port="4000" descriptionName="..." version="1"/&gt;
 *   &lt;dialService name="..." .../&gt;   (same attributes)
 * &lt;/whisperplay&gt;
 * </pre>
 * name is required; the other attributes may be left out. A port above 32767 is kept in the
 * short the way Thrift keeps an unsigned i16.
 */
public class WhisperPlayXmlRegistry {
    /**
     * Both lists keep document order and grow with each load; nothing here removes entries or
     * drops duplicates.
     */
    public final List<Service> services = new ArrayList<Service>();
    public final List<Service> dialServices = new ArrayList<Service>();

    private final Context context;
    private final ServiceFactory factory;

    public WhisperPlayXmlRegistry(Context context, ServiceFactory factory) {
        this.context = context;
        this.factory = factory;
    }

    /**
     * Adds the services the XML declares.
     *
     * @param packageName the package of the application hosting them
     */
    public void load(XmlResourceParser parser, String packageName) throws XmlPullParserException, IOException {
        // Starts at the parser's current event, so tags the parser has already moved past are
        // lost. Every event other than a start tag named service or dialService is passed over, so
        // nesting and other tags don't matter.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            String tag = parser.getName();
            if (type == XmlPullParser.START_TAG && ("service".equals(tag) || "dialService".equals(tag))) {
                List<Service> target = "service".equals(tag) ? services : dialServices;
                // An exception from readConfig or from the factory stops the load, and the
                // services added so far stay in the lists.
                target.add(factory.createService(readConfig(parser, packageName)));
            }
        }
    }

    private ServiceConfig readConfig(XmlPullParser parser, String packageName) throws XmlPullParserException {
        ServiceConfig config = new ServiceConfig();
        config.name = parser.getAttributeValue(null, "name");
        if (config.name == null) {
            throw new XmlPullParserException("service without name", parser, null);
        }
        config.label = parser.getAttributeValue(null, "label");
        String port = parser.getAttributeValue(null, "port");
        // A non-numeric port throws NumberFormatException. For example, "40000" becomes -25536 in
        // the short.
        config.port = port != null ? (short) Integer.parseInt(port) : null;
        config.descriptionName = parser.getAttributeValue(null, "descriptionName");
        config.versionName = parser.getAttributeValue(null, "version");
        config.platformName = packageName;
        config.context = context;
        return config;
    }
}
