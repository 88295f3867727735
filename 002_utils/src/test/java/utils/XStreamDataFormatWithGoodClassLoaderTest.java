/*
 * Runs two Camel routes that marshal a HelloEntity with XStreamDataFormatWithGoodClassLoader and
 * unmarshal it again. The test checks that the XML carries the message and that the result equals
 * the original, id and version included. The context is started before the producer template sends
 * and is stopped in the finally block even when an assertion fails.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.melvotec.hello.model.jpa.model.HelloEntity;

import org.apache.camel.CamelContext;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.impl.DefaultCamelContext;
import org.junit.Test;

public class XStreamDataFormatWithGoodClassLoaderTest {
    @Test
    public void marshalsAndUnmarshalsHelloEntityInRoutes() throws Exception {
        CamelContext camel = new DefaultCamelContext();
        camel.addRoutes(new RouteBuilder() {
            @Override
            public void configure() {
                from("direct:marshal").marshal(new XStreamDataFormatWithGoodClassLoader());
                from("direct:unmarshal").unmarshal(new XStreamDataFormatWithGoodClassLoader());
            }
        });
        camel.start();
        try {
            HelloEntity hello = new HelloEntity("Hello2");
            hello.setEntityId(5L);
            hello.setVersion(2L);
            ProducerTemplate template = camel.createProducerTemplate();
            // Direct endpoints run the route in the calling thread; String.class asks Camel to
            // convert the marshalled output to text.
            String xml = template.requestBody("direct:marshal", hello, String.class);
            assertTrue(xml, xml.contains("Hello2"));
            assertEquals(hello, template.requestBody("direct:unmarshal", xml));
        } finally {
            camel.stop();
        }
    }
}
