// Stand-in for AE2's appeng.api.stacks.AEFluidKey: a fluid (the stand-in FluidStack carries no components).
package appeng.api.stacks;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class AEFluidKey extends AEKey {
    private static final String ID_FIELD = "id";
    public static final int AMOUNT_BUCKET = 1000;

    static final AEKeyType TYPE = new AEKeyType(ResourceLocation.fromNamespaceAndPath("ae2", "f"), 125, 1000) {
        @Override
        protected <T> DataResult<AEKey> decodeFields(DynamicOps<T> ops, Map<String, T> fields) {
            var id = fields.get(ID_FIELD);
            return id == null ? DataResult.error(() -> "Missing fluid id")
                    : ResourceLocation.CODEC.parse(ops, id).flatMap(rl -> {
                        var fluid = BuiltInRegistries.FLUID.get(rl);
                        return fluid == null ? DataResult.error(() -> "Unknown fluid " + rl) : DataResult.success(of(fluid));
                    });
        }

        @Override
        protected AEKey readFromPacket(RegistryFriendlyByteBuf buffer) {
            return of(BuiltInRegistries.FLUID.get(buffer.readResourceLocation()));
        }
    };

    private final Fluid fluid;

    private AEFluidKey(Fluid fluid) {
        this.fluid = fluid;
    }

    public static AEFluidKey of(Fluid fluid) {
        return new AEFluidKey(fluid);
    }

    public static AEFluidKey of(FluidStack stack) {
        return of(stack.getFluid());
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    public Fluid getFluid() {
        return fluid;
    }

    @Override
    public Object getPrimaryKey() {
        return fluid;
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.FLUID.getKey(fluid);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("fluid_type." + getId().getNamespace() + "." + getId().getPath());
    }

    public FluidStack toStack(int amount) {
        return new FluidStack(fluid, amount);
    }

    /**
     * Compares the fluid only, since this stub keeps no components; AE2's matches also requires
     * the stack's components to equal the key's.
     */
    public boolean matches(FluidStack stack) {
        return stack.getAmount() > 0 && stack.getFluid() == fluid;
    }

    /** Fluids have no item form: nothing drops. */
    @Override
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {
    }

    @Override
    protected <T> DataResult<Void> encodeFields(DynamicOps<T> ops, Map<String, T> out) {
        return ResourceLocation.CODEC.encodeStart(ops, getId()).map(id -> {
            out.put(ID_FIELD, id);
            return null;
        });
    }

    @Override
    protected void writeToPacket(RegistryFriendlyByteBuf buffer) {
        buffer.writeResourceLocation(getId());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEFluidKey other && other.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return fluid.hashCode();
    }

    @Override
    public String toString() {
        return "AEFluidKey[" + getId() + "]";
    }
}
