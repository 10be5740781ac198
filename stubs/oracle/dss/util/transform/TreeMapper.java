// Stand-in for the BI client's tree mapper: what a tree collection asks for a node's layer and member.
package oracle.dss.util.transform;

public interface TreeMapper
{
    LayerInterface getLayer(TreeNode node) throws TransformException;

    MemberInterface getMember(TreeNode node);
}
