package com.belbeno.controls.dto;

/**
 * Grade levels, by integer grade.
 */
public enum Grade {
    POOR,
    FAIR,
    GOOD,
    EXCELLENT;

    /**
     * @param score an integer grade
     * @return POOR below 50, FAIR below 70, GOOD below 90, else EXCELLENT
     */
    public static Grade getGradeForScore(final int score) {
        if (score < 50) {
            return POOR;
        }
        if (score < 70) {
            return FAIR;
        }
        return (score < 90) ? GOOD : EXCELLENT;
    }
}
