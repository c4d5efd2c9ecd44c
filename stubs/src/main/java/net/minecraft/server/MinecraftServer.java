// Stand-in for Minecraft's server: its directory and its commands.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

public class MinecraftServer {
    private final Path serverDirectory;
    private final Commands commands = new Commands();

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console's command source, as a dedicated server reads commands from its console. */
    public CommandSourceStack createCommandSourceStack() {
        // Has no permission level, position or level, which Minecraft's console source carries.
        return new CommandSourceStack(this);
    }
}
