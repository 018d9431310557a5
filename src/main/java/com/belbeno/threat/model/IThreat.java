package com.belbeno.threat.model;

import java.util.Collection;

/**
 * A threat that a team's assets are graded against; it is reached through its threat vectors.
 */
public interface IThreat {

    /**
     * @return the name used in paths and bundles
     */
    String getName();

    /**
     * @return the type of this threat
     */
    Type getType();

    /**
     * @return the threat vectors of this threat, in model order
     */
    Collection<IThreatVector> getThreatVectors();

    /**
     * The known threat types, one per threat of the threat model.
     */
    enum Type {
        MALWARE("malware"),
        PHISHING("phishing");

        private final String m_name;

        Type(final String name) {
            m_name = name;
        }

        /**
         * @return the name used in paths and bundles
         */
        public String getName() {
            return m_name;
        }

        /**
         * @param name the name of a threat type
         * @return the type with that name
         * @throws IllegalArgumentException when no type has that name
         */
        public static Type getThreatType(final String name) {
            for (Type type : values()) {
                if (type.m_name.equals(name)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown threat type: " + name);
        }
    }
}
