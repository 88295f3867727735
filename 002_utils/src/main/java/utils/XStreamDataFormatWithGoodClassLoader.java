package utils;

import com.thoughtworks.xstream.XStream;

import org.apache.camel.dataformat.xstream.XStreamDataFormat;

public class XStreamDataFormatWithGoodClassLoader extends XStreamDataFormat {
    public XStreamDataFormatWithGoodClassLoader() {
        XStream xStream = new XStream();
        // This is where we set the class loader.
        xStream.setClassLoader(this.getClass().getClassLoader());
        // Pass the XStream object to the parent class.
        super.setXstream(xStream);
    }
}
