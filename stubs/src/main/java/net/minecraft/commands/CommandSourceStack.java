// Stand-in for Minecraft's command source: the server's console, whose feedback is printed and kept.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final List<Component> feedback = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * broadcastToOps is ignored here. Minecraft would also relay the message to operators when it
     * is set.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        Component component = message.get();
        feedback.add(component);
        System.out.println("[Server] " + component.getString());
    }

    public List<Component> getFeedback() {
        return feedback;
    }
}
