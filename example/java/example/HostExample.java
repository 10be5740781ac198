/*
 * Builds a BI data control the way a host does and exercises it through ADF bindings.
 * createDataControl turns a small XML definition into the adapter's definition, then into a data
 * control through the factory the definition names. action wraps one operation in a method action
 * binding; when an iterator is given, the binding can find it through its container. main runs
 * adapter_execute, reads the tree and rows iterators, then pivots through a binding tied to the
 * tree iterator so that the next read shows the new order. printStructure and printRecords walk
 * nested definitions and record maps recursively.
 */
package example;

import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.adf.model.BindingContext;
import oracle.adf.model.adapter.AbstractDefinition;
import oracle.adf.model.adapter.AdapterDCService;
import oracle.adf.model.adapter.DataControlFactoryImpl;
import oracle.adf.model.adapter.dataformat.AccessorDef;
import oracle.adf.model.adapter.dataformat.AttributeDef;
import oracle.adf.model.adapter.dataformat.ParamDef;
import oracle.adf.model.adapter.dataformat.StructureDef;
import oracle.adf.model.adapter.generic.DataControlStructure;
import oracle.adf.model.binding.DCInvokeMethod;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.binding.meta.OperationDefinition;
import oracle.dss.adfm.adapterdatacontrol.BIAdapter;
import oracle.jbo.uicli.binding.JUCtrlActionBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Plays the host's part: creates the data control from its definition, prints a query's structure,
 * opens the data control, prints a tree query's records and a rowset's rows, pivots and prints
 * the tree again. The biModel and the server data are this example's resources.
 */
public class HostExample
{
    public static void main(String[] args) throws Exception
    {
        // "Sales" becomes the data control's name, and "SalesModel" is the biModel id written into
        // the definition's bi_app_model_name attribute.
        AdapterDCService dc = createDataControl("Sales", "SalesModel");
        System.out.println("Structure of SalesModel.salesTree:");
        // The id "SalesModel.salesTree" selects the query; accessors are printed two spaces deeper
        // on each level.
        printStructure((StructureDef)dc.getDefinition("SalesModel.salesTree", 0), "  ");

        BindingContext ctx = new BindingContext();
        // No iterator is passed, so the binding's container is empty. The instance name's middle
        // part, "salesTree", names the query.
        Object provider = action(dc, "adapter_execute", "Sales.salesTree.adapter_execute", null).execute(ctx);
        // This is an identity comparison, so it prints true only when the very same provider
        // object comes back.
        System.out.println("adapter_execute returned the data provider: " + (provider == dc.getDataProvider()));

        JUIteratorBinding tree = new JUIteratorBinding(dc, "salesTree");
        // executeQuery runs before getCollection so that the collection holds the query's current
        // records.
        tree.executeQuery();
        System.out.println("Records of salesTree:");
        // The collection is a map from accessor name to records, and before the pivot the outer
        // layer is "Region".
        printRecords((Iterable)((Map)tree.getCollection()).get("Region"), "  ");

        JUIteratorBinding rows = new JUIteratorBinding(dc, "salesRows");
        rows.executeQuery();
        System.out.println("Rows of salesRows:");
        for (Object row : (Iterable)rows.getCollection())
        {
            // Each flat row is a map keyed by layer and measure names.
            System.out.println("  " + ((Map)row).get("Product_Line") + " " + ((Map)row).get("Year")
                               + " Sales=" + ((Map)row).get("Sales") + " Units=" + ((Map)row).get("Units"));
        }

        // Passing the tree iterator ties the pivot to it, so the read on the last line sees the
        // pivoted tree.
        JUCtrlActionBinding pivot = action(dc, "pivot", "Sales.salesTree.pivot", tree);
        pivot.getParamsMap().put("sourceLayerName", "Region");
        pivot.getParamsMap().put("targetLayerName", "Year");
        // The tests show that flags 2 with these layers gives the layout [Year, Region], which
        // puts Region after Year on its edge.
        pivot.getParamsMap().put("flags", Integer.valueOf(2));
        System.out.println("pivot Region after Year: " + pivot.execute(ctx));
        System.out.println("Records of salesTree after the pivot:");
        // After the pivot the outer accessor is "Year". Reading "Region" here would return null
        // and fail when iterated.
        printRecords((Iterable)((Map)tree.getCollection()).get("Year"), "  ");
    }

    /**
     * The host's start: the definition through the adapter, then the factory it names.
     */
    public static AdapterDCService createDataControl(String name, String appModel) throws Exception
    {
        // The empty DOM document only serves to create elements: a "definition" root with one
        // "bi-definition" child.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element metadata = doc.createElement("definition");
        Element biDefinition = doc.createElement("bi-definition");
        biDefinition.setAttribute("bi_app_model_name", appModel);
        metadata.appendChild(biDefinition);
        AbstractDefinition def = new BIAdapter().createDefinition(new DataControlStructure(name, metadata));
        // Reflection needs an accessible no-argument constructor. A missing class or constructor
        // surfaces through the method's throws clause.
        DataControlFactoryImpl factory =
            (DataControlFactoryImpl)Class.forName(def.getFactoryClassName()).getDeclaredConstructor().newInstance();
        return (AdapterDCService)factory.createDataControl(def);
    }

    /**
     * A method action binding on the operation, whose instance name "dc.query.op" names its query.
     */
    public static JUCtrlActionBinding action(AdapterDCService dc, String operation, String instanceName,
                                             JUIteratorBinding iterator)
    {
        Map<String, DCIteratorBinding> container = new java.util.HashMap<String, DCIteratorBinding>();
        if (iterator != null)
        {
            // The key is the iterator's definition name, which is how the binding looks the
            // iterator up.
            container.put(iterator.getIteratorDefName(), iterator);
        }
        // The result is named after the data control, as "<name>.result".
        return new JUCtrlActionBinding(dc, new DCInvokeMethod(operation, instanceName, dc.getName() + ".result"),
                                       container, iterator);
    }

    private static void printStructure(StructureDef def, String indent)
    {
        for (AttributeDef attr : def.getAttributes())
        {
            System.out.println(indent + "attribute " + attr.getName() + " : " + attr.getJavaType());
        }
        for (OperationDefinition op : def.getOperations())
        {
            StringBuilder params = new StringBuilder();
            for (ParamDef param : op.getParameters())
            {
                // The separator is empty only while the builder is empty, so the list reads "a :
                // T, b : U".
                params.append(params.length() == 0 ? "" : ", ").append(param.getName()).append(" : ").append(param.getJavaType());
            }
            System.out.println(indent + "operation " + op.getName() + "(" + params + ")");
        }
        for (AccessorDef accessor : def.getAccessors())
        {
            System.out.println(indent + "accessor " + accessor.getName());
            // Nested structures are cast to StructureDef, so an accessor with any other structure
            // type throws ClassCastException.
            printStructure((StructureDef)accessor.getStructure(), indent + "  ");
        }
    }

    private static void printRecords(Iterable records, String indent)
    {
        for (Object record : records)
        {
            Map values = (Map)record;
            Object value = values.get("dataValue");
            // The label is always printed. " = value" is added only when the record has a non-null
            // "dataValue".
            System.out.println(indent + values.get("Label") + (value != null ? " = " + value : ""));
            for (Object child : values.values())
            {
                // Every Iterable value in a record counts as a child level, and children print in
                // the map's iteration order.
                if (child instanceof Iterable)
                {
                    printRecords((Iterable)child, indent + "  ");
                }
            }
        }
    }
}
