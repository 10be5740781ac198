/*
 * Checks how region parameter values reach the salesTree query: through executeWithParams with or
 * without ExecuteDC, and through setInitialParams applied when the definition is loaded. It reuses
 * OperationsTest's run, tree and value helpers, and checks that ParameterValueManagerImpl matches
 * parameters by name.
 */
package oracle.dss.adfm.adapterdatacontrol;

import static oracle.dss.adfm.adapterdatacontrol.OperationsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Vector;

import example.HostExample;
import oracle.adf.model.adapter.AdapterDCService;
import oracle.dss.adfm.bimodel.ParameterValueManagerImpl;
import oracle.dss.selection.parameter.ItemValueParameter;

import org.junit.jupiter.api.Test;

public class ParametersTest
{
    @Test
    public void executeWithParamsRecordsFirstThenRerunsOnChange() throws Exception
    {
        AdapterDCService dc = HostExample.createDataControl("Sales", "SalesModel");
        dc.getDefinition("SalesModel.salesTree", 0);
        // With ExecuteDC FALSE the value is recorded and nothing is run, so the tree stays at ALL.
        run(dc, "executeWithParams", "region", "[East]", "ExecuteDC", "FALSE");
        assertEquals(ALL, tree(dc, 2));
        // The same value with ExecuteDC TRUE leaves the tree at ALL.
        run(dc, "executeWithParams", "region", "[East]", "ExecuteDC", "TRUE");
        assertEquals(ALL, tree(dc, 2));
        // A changed value with TRUE reruns the query, so only West and North remain.
        run(dc, "executeWithParams", "region", "[West,North]", "ExecuteDC", "TRUE");
        assertEquals("West(2023 2024) North(2023 2024)", tree(dc, 2));
        assertEquals(220.25, value(dc, "West", "2024", "Sales"));
        // Without ExecuteDC, the changed value still reruns the query.
        run(dc, "executeWithParams", "region", "[East]");
        assertEquals("East(2023 2024)", tree(dc, 2));

        dc = HostExample.createDataControl("Sales", "SalesModel");
        // A Vector of members is accepted as well as the bracketed string form.
        run(dc, "executeWithParams", "region", new Vector<String>(List.of("West", "North")), "ExecuteDC", "FALSE");
        run(dc, "executeWithParams", "region", new Vector<String>(List.of("West")), "ExecuteDC", "TRUE");
        assertEquals("West(2023 2024)", tree(dc, 2));
    }

    @Test
    public void initialParamsReachTheQueryThroughTheDefinition() throws Exception
    {
        AdapterDCService dc = HostExample.createDataControl("Sales", "SalesModel");
        assertEquals(true, ((BIDatacontrol)dc.getDataControlInstance()).invokeOperation(
            new oracle.adf.model.BindingContext(), action(dc, "setInitialParams", "region", "[West]")));
        // Loading the definition after setInitialParams is what applies the value to the query.
        dc.getDefinition("SalesModel.salesTree", 0);
        assertEquals("West(2023 2024)", tree(dc, 2));
        assertEquals(7, value(dc, "West", "2024", "Units"));
    }

    @Test
    public void valueManagerMatchesParametersByName()
    {
        ParameterValueManagerImpl pvm = new ParameterValueManagerImpl();
        ItemValueParameter stored = param("region", new Vector<String>(java.util.List.of("East")));
        pvm.setValue(stored, "ignored");
        ItemValueParameter asked = param("region", null);
        // Matching is by name: a different parameter object with the same name gets the stored
        // value.
        assertEquals("ignored", pvm.getValue(asked));
        assertEquals("ignored", pvm.getValue(asked));
        // The value comes from setValue, not from the parameter's default.
        assertEquals("ignored", pvm.getValue(stored));
        // An unknown name gives null.
        assertNull(pvm.getValue(param("year", null)));
    }

    private static ItemValueParameter param(String name, Object defaultValue)
    {
        ItemValueParameter p = new ItemValueParameter();
        p.setName(name);
        p.setDefaultValue(defaultValue);
        return p;
    }
}
