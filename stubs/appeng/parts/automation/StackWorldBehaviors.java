// Stand-in for AE2's appeng.parts.automation.StackWorldBehaviors: only the members this mod calls.
package appeng.parts.automation;

public class StackWorldBehaviors {
}
