package org.jf.dexlib2;

import com.google.common.collect.Maps;

import java.util.EnumMap;
import java.util.HashMap;

public class Opcodes {
    public final int apiLevel;
    public final int artVersion;
    private final HashMap<String, Opcode> opcodesByName;

    private final Opcode[] opcodeTable = new Opcode[256];
    private final EnumMap<Opcode, Short> valueByOpcode;

    /**
     * From 21 upward the argument is the API level. Below that, an artVersion in 0..38 decides
     * apiLevel; otherwise the argument is used.
     */
    private Opcodes(int apiOrArtVersion, int artVersion) {
        if (apiOrArtVersion >= 21) {
            apiLevel = apiOrArtVersion;
            this.artVersion = VersionMap.mapApiToArtVersion(apiLevel);
        } else {
            apiLevel = artVersion >= 0 && artVersion < 39 ? VersionMap.mapArtVersionToApi(artVersion) : apiOrArtVersion;
            this.artVersion = artVersion;
        }

        valueByOpcode = new EnumMap<Opcode, Short>(Opcode.class);
        opcodesByName = Maps.newHashMap();

        // Opcodes with no value for this version are left out of every lookup. Payload formats get
        // a value and a name entry but no opcodeTable slot.
        int apiOrArtVersionToUse = isArt() ? this.artVersion : apiLevel;
        for (Opcode opcode: Opcode.values()) {
            Short value = (isArt() ? opcode.artVersionToValueMap : opcode.apiToValueMap).get(apiOrArtVersionToUse);
            if (value != null) {
                if (!opcode.format.isPayloadFormat) {
                    opcodeTable[value] = opcode;
                }
                valueByOpcode.put(opcode, value);
                opcodesByName.put(opcode.name.toLowerCase(), opcode);
            }
        }
    }

    /**
     * API 20 with artVersion -1, so isArt() is false.
     */
    public static Opcodes getDefault() {
        return forApi(20);
    }

    public static Opcodes forApi(int api) {
        return new Opcodes(api, VersionMap.NO_VERSION);
    }

    public Short getValue(Opcode opcode) {
        return valueByOpcode.get(opcode);
    }

    /**
     * Names are stored lowercased, so this lookup ignores case.
     */
    public Opcode getOpcodeByName(String opcodeName) {
        return opcodesByName.get(opcodeName.toLowerCase());
    }

    public boolean isArt() {
        return artVersion != VersionMap.NO_VERSION;
    }
}
