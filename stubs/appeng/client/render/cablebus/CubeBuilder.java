// Stand-in for AE2's appeng.client.render.cablebus.CubeBuilder: only the members this mod calls.
package appeng.client.render.cablebus;

public class CubeBuilder {
}
