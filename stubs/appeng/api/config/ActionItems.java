// Stand-in for AE2's appeng.api.config.ActionItems: the button actions this mod and the encoding terminal name.
package appeng.api.config;

public enum ActionItems {
    S_CLOSE, ENCODE
}
