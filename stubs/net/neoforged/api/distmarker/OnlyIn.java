// Stand-in for NeoForge's net.neoforged.api.distmarker.OnlyIn: a marker; the stand-in host strips nothing.
package net.neoforged.api.distmarker;

public @interface OnlyIn {
    Dist value();
}
