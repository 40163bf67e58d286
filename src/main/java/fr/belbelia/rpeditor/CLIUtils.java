/*
 * Shares one Scanner over standard input; askContinue returns true only for a line reading "y" or
 * "Y", so an empty answer declines.
 */
package fr.belbelia.rpeditor;

import java.util.Scanner;

public class CLIUtils {

    private static final Scanner scanner = new Scanner(System.in);

    public static boolean askContinue() {
        System.out.print("Continue ? [Y/n] ");
        String answer = CLIUtils.scanner.nextLine();
        return answer.toUpperCase().equals("Y");
    }

    public static Scanner scanner() {
        return CLIUtils.scanner;
    }
}
