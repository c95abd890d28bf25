// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelBaker: only the members this mod calls.
package net.minecraft.client.resources.model;

public class ModelBaker {
}
