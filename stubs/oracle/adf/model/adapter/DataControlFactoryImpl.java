// Stand-in for the host framework's data control factory: makes the data control for a definition.
package oracle.adf.model.adapter;

import oracle.adf.model.DataControl;

public class DataControlFactoryImpl
{
    public DataControlFactoryImpl()
    {
    }

    /** The host's entry: the definition's data control, wrapped under the definition's name. */
    public DataControl createDataControl(AbstractDefinition def)
    {
        Object instance = def.createDataControl();
        return createDataControl(def.getName(), def.getName(), instance, def);
    }

    protected DataControl createDataControl(String name, String title, Object instance,
                                            AbstractDefinition def)
    {
        return new AdapterDCService(name, title, instance, def);
    }
}
