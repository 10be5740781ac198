/*
 * Checks value-handling rules of BIDatacontrol and the static bracket helpers of QueryModel. Probe
 * builds a BIDatacontrol over a bare definition, and its overrides only call the superclass so the
 * test can reach parseValue and parseString. The tests compare vectors as sets, turn single values
 * and bracketed strings into vectors, and strip or detect surrounding brackets.
 */
package oracle.dss.adfm.bimodel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.adf.model.adapter.generic.DataControlStructure;
import oracle.dss.adfm.adapterdatacontrol.BIDatacontrol;
import oracle.dss.adfm.adapterdatacontrol.BIDefinition;

import org.junit.jupiter.api.Test;

public class QueryModelRulesTest
{
    /**
     * Overrides parseValue and parseString with public methods that just call the superclass.
     */
    static class Probe extends BIDatacontrol
    {
        Probe() throws Exception
        {
            // The definition is named "P" and built over an empty element "d" from a new DOM
            // document, so it has no child metadata.
            super(new BIDefinition(new DataControlStructure("P",
                DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("d"))));
        }

        @Override
        public Vector parseValue(Object value)
        {
            return super.parseValue(value);
        }

        @Override
        public Vector<String> parseString(String value)
        {
            return super.parseString(value);
        }
    }

    /**
     * List.of rejects null items, so v cannot build a vector holding null.
     */
    private static Vector<Object> v(Object... items)
    {
        return new Vector<Object>(List.of(items));
    }

    @Test
    public void vectorsAreEqualWhenEachHoldsTheOthersValues() throws Exception
    {
        Probe dc = new Probe();
        // Vectors compare as sets: order and repeats are ignored, as the third case shows, but a
        // value missing from either side makes them unequal.
        assertFalse(dc.areVectorsEqual(v("a"), v("a", "b")));
        assertFalse(dc.areVectorsEqual(v("a", "c"), v("a")));
        assertTrue(dc.areVectorsEqual(v("b", "a", "a"), v("a", "b")));
        assertFalse(dc.areVectorsEqual(v(), v("x")));
    }

    @Test
    public void valuesParseIntoVectors() throws Exception
    {
        Probe dc = new Probe();
        Vector<Object> same = v("x");
        // A vector passed in comes back as the same instance, not a copy.
        assertSame(same, dc.parseValue(same));
        assertNull(dc.parseValue(null));
        // A bracketed string splits on commas and each part is trimmed, so "West " becomes "West".
        assertEquals(v("East", "West"), dc.parseValue("[East, West ]"));
        // Without brackets the string stays whole as one element, commas included.
        assertEquals(v("East, West"), dc.parseValue("East, West"));
        assertEquals(v(5), dc.parseValue(5));
        // parseString turns null into an empty vector, whereas parseValue returns null for null.
        assertEquals(v(), dc.parseString(null));
    }

    @Test
    public void encodedStringsLoseTheirBrackets()
    {
        // isEncoded needs both a leading '[' and a trailing ']'.
        assertTrue(QueryModel.isEncoded("[a]"));
        assertFalse(QueryModel.isEncoded("[a"));
        assertFalse(QueryModel.isEncoded("a]"));
        assertFalse(QueryModel.isEncoded(null));
        // removeBrackets strips only the outer pair, leaves an unbracketed string unchanged and
        // turns null into an empty result.
        assertEquals("x,y", QueryModel.removeBrackets("[x,y]").toString());
        assertEquals("abc", QueryModel.removeBrackets("abc").toString());
        assertEquals("", QueryModel.removeBrackets(null).toString());
    }
}
