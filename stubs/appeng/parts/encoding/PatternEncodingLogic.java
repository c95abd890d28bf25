// Stand-in for AE2's appeng.parts.encoding.PatternEncodingLogic: only the members this mod calls.
package appeng.parts.encoding;

public class PatternEncodingLogic {
}
