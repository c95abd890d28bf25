/*
 * Packs a frequency and a unit id into one int key, and draws random unit ids that are nonzero and
 * not already in use.
 */
package org.evbevex.part;

import java.util.Random;
import java.util.function.Predicate;

import org.evbevex.Ae2bcMod;
import org.evbevex.core.unit.UnitIdentityKey;

public interface Pp2mpKey {

    static int key(short frequency, short unitId) {
        return UnitIdentityKey.pack(frequency, unitId);
    }

    static short newUnitId(Random generator, Runnable rebuild, Predicate<Short> exist) {
        // rebuild runs once, before any candidate is tested with exist.
        rebuild.run();
        var cycles = 0;
        short newUnitId;

        do {
            // nextInt(1 << 16) yields 0..65535, which the cast maps onto every short value. The
            // loop has no limit and keeps drawing until it finds a free nonzero id.
            newUnitId = (short) generator.nextInt(1 << 16);
            cycles++;
        } while (newUnitId == 0 || exist.test(newUnitId));

        // Logged at debug level only when more than 25 draws were needed; the id is printed
        // unsigned, so a short of -1 shows as 65535.
        if (cycles > 25 && Ae2bcMod.LOGGER.isDebugEnabled()) {
            Ae2bcMod.LOGGER.debug("Generating a new pattern P2P unit ID '{}' took {} cycles",
                    Short.toUnsignedInt(newUnitId),
                    cycles);
        }

        return newUnitId;
    }
}
