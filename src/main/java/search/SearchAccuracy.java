package search;

/**
 * Score bounds of a text-to-image search: the accuracy below which a hit is dropped, and the
 * minimum and maximum score the service is asked to match within.
 */
public enum SearchAccuracy {
    /**
     * Hits scoring under 0.2 are dropped, and the service is asked for scores from 0.0 to 1.0.
     */
    ACCURACY_DEFAULT(0.2f, 0.0f, 1.0f);

    private final float accuracy;
    private final float minScore;
    private final float maxScore;

    SearchAccuracy(float accuracy, float minScore, float maxScore) {
        this.accuracy = accuracy;
        this.minScore = minScore;
        this.maxScore = maxScore;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getMinScore() {
        return minScore;
    }

    public float getMaxScore() {
        return maxScore;
    }
}
