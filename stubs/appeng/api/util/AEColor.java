// Stand-in for AE2's appeng.api.util.AEColor: the 16 dye colours and transparent, with the fields this mod reads.
package appeng.api.util;

public enum AEColor {
    WHITE("white", 0xF0F0F0), ORANGE("orange", 0xF9801D), MAGENTA("magenta", 0xC74EBD),
    LIGHT_BLUE("light_blue", 0x3AB3DA), YELLOW("yellow", 0xFED83D), LIME("lime", 0x80C71F),
    PINK("pink", 0xF38BAA), GRAY("gray", 0x474F52), LIGHT_GRAY("light_gray", 0x9D9D97),
    CYAN("cyan", 0x169C9C), PURPLE("purple", 0x8932B8), BLUE("blue", 0x3C44AA),
    BROWN("brown", 0x835432), GREEN("green", 0x5E7C16), RED("red", 0xB02E26),
    BLACK("black", 0x1D1D21), TRANSPARENT("fluix", 0x8F60C8);

    public final String registryPrefix;
    public final int mediumVariant;
    public final int blackVariant;
    public final String translationKey;

    AEColor(String registryPrefix, int rgb) {
        this.registryPrefix = registryPrefix;
        this.mediumVariant = rgb;
        // The dark variant is worked out as half the medium colour here, while AE2 gives each
        // colour its own dark, medium and bright values.
        this.blackVariant = (rgb >> 1) & 0x7F7F7F; // half brightness
        this.translationKey = "gui.ae2." + registryPrefix;
    }

    /** Tint index 0 is the dark variant, any other the medium one. */
    public int getVariantByTintIndex(int tintIndex) {
        return tintIndex == 0 ? blackVariant : mediumVariant;
    }
}
