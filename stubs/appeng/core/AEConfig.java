// Stand-in for AE2's appeng.core.AEConfig: only the client option this mod reads, at its default.
package appeng.core;

public final class AEConfig {
    private static final AEConfig INSTANCE = new AEConfig();
    private boolean useLargeFonts;

    public static AEConfig instance() {
        return INSTANCE;
    }

    public boolean isUseLargeFonts() {
        return useLargeFonts;
    }
}
