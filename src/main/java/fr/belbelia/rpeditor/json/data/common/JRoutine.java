/*
 * Holds a routine as name and command string pairs in an ArrayList, so getCommands gives them back
 * in the order addCommand received them. The live list is returned, so changes made through it
 * show up in the routine.
 */
package fr.belbelia.rpeditor.json.data.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a routine file: named edition command lines, kept in file order.
 */
public class JRoutine {
    
    /**
     * Duplicates are kept: two calls with the same name both stay, in call order.
     */
    private final List<Command> commands = new ArrayList<>();
    
    public void addCommand(String name, String command) {
        commands.add(new Command(name, command));
    }
    
    public List<Command> getCommands() {
        return commands;
    }
    
    public static class Command {
        private final String name;
        private final String command;
        
        public Command(String name, String command) {
            this.name = name;
            this.command = command;
        }
        
        public String getName() {
            return name;
        }
        
        public String getCommand() {
            return command;
        }
    }
}
