/*
 * Reads three optional source attributes (href, file, resourceName) from a location element; the
 * Bitmap is Transient, so Simple XML neither reads nor writes it.
 */
package alnevia.immo.office.vcl;

import android.graphics.Bitmap;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Transient;

@Element(name = "location")
public class mbFormImageLocation {
    @Attribute(required = false)
    public String href;

    @Attribute(required = false)
    public String file;

    @Attribute(required = false)
    public String resourceName;

    @Transient
    public Bitmap picture;
}
