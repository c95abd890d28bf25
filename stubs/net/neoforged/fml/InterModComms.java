// Stand-in for FML's net.neoforged.fml.InterModComms: records the messages mods send each other.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

public final class InterModComms {
    private static final List<IMCMessage> MESSAGES = new ArrayList<>();

    private InterModComms() {
    }

    public static synchronized boolean sendTo(String senderModId, String modId, String method, Supplier<?> thing) {
        MESSAGES.add(new IMCMessage(senderModId, modId, method, thing));
        return true;
    }

    /** The messages sent to a mod, in the order they were sent. */
    public static synchronized Stream<IMCMessage> getMessages(String modId) {
        // Messages are kept after reading, so each call returns them again, while the real queue
        // hands each one out once.
        return MESSAGES.stream().filter(message -> message.modId().equals(modId)).toList().stream();
    }

    /** Every message sent so far, for the loader's report. */
    public static synchronized List<IMCMessage> sent() {
        return List.copyOf(MESSAGES);
    }

    public record IMCMessage(String senderModId, String modId, String method, Supplier<?> messageSupplier) {
    }
}
