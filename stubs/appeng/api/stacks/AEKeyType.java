// Stand-in for AE2's appeng.api.stacks.AEKeyType: a kind of key (items, fluids), compared by identity.
package appeng.api.stacks;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public abstract class AEKeyType {
    private final ResourceLocation id;
    private final int amountPerOperation;
    private final int amountPerUnit;

    protected AEKeyType(ResourceLocation id, int amountPerOperation, int amountPerUnit) {
        this.id = id;
        this.amountPerOperation = amountPerOperation;
        this.amountPerUnit = amountPerUnit;
    }

    public static AEKeyType items() {
        return AEItemKey.TYPE;
    }

    public static AEKeyType fluids() {
        return AEFluidKey.TYPE;
    }

    public ResourceLocation getId() {
        return id;
    }

    public int getAmountPerOperation() {
        return amountPerOperation;
    }

    /** The amount of one item or one bucket. */
    public int getAmountPerUnit() {
        return amountPerUnit;
    }

    /** Reads a key of this type from the fields of its map form (see AEKey.CODEC). */
    protected abstract <T> DataResult<AEKey> decodeFields(DynamicOps<T> ops, Map<String, T> fields);

    protected abstract AEKey readFromPacket(RegistryFriendlyByteBuf buffer);

    @Override
    public String toString() {
        return id.toString();
    }
}
