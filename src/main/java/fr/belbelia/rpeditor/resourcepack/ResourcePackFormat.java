/*
 * Maps each pack format number to the range of game versions given by minVersion and maxVersion,
 * and turns a number back into its constant by scanning the declared values.
 */
package fr.belbelia.rpeditor.resourcepack;

import org.jetbrains.annotations.Nullable;

public enum ResourcePackFormat {

    FORMAT_1("1.6.1", "1.8.9", 1),
    FORMAT_2("1.9", "1.10.2", 2),
    FORMAT_3("1.11", "1.12.2", 3),
    FORMAT_4("1.13", "1.14.4", 4),
    FORMAT_5("1.15", "1.16.1", 5),
    FORMAT_6("1.16.2", "1.16.5", 6),
    FORMAT_7("1.17", "1.17.1", 7),
    FORMAT_8("1.18", "1.18.2", 8),
    FORMAT_9("1.19", "1.19.2", 9),
    FORMAT_11("22w42a", "22w44a", 11),
    FORMAT_12("22w45a", "1.19.3", 12),
    FORMAT_13( "1.19.4", "23w13a", 13),
    FORMAT_14("23w14a", "23w14a", 14);

    private String minVersion;
    private String maxVersion;
    private int packFormat;


    private ResourcePackFormat(String minVersion, String maxVersion, int packFormat) {
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.packFormat = packFormat;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public int getPackFormat() {
        return packFormat;
    }

    @Override
    public String toString() {
        return "ResourcePackFormat{" +
                "minVersion='" + minVersion + '\'' +
                ", maxVersion='" + maxVersion + '\'' +
                ", packFormat=" + packFormat +
                '}';
    }

    @Nullable
    public static ResourcePackFormat fromPackFormatID(int packFormat) {
        // Walks values() in declaration order and returns the first constant whose packFormat
        // equals the argument, so a number with no constant, such as 10 or 15, falls through to
        // null and callers must check the result.
        for(ResourcePackFormat value : ResourcePackFormat.values()) {
            if(value.packFormat == packFormat) {
                return value;
            }
        }
        return null;
    }
}
