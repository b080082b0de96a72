/*
 * Checks that the factory singleton's assistant is exactly TestAssitant; comparing getClass
 * rejects subclasses such as TestAssitant.First.
 */
package ralleza.office;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConvertAssitantFactoryTest {

    @Test
    public void usesTheLastRegisteredAssitant() {
        assertEquals(TestAssitant.class, ConvertAssitantFactory.getInstance().getAssitant().getClass());
    }
}
